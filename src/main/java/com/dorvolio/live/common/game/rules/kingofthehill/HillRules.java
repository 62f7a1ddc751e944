/*
 * Rules singleton for king of the hill: it builds the starting HillBoard, leaves legality to
 * MoveGenerator and applies moves. makeMove checks legality and moves the piece through relocate.
 * It then updates, in order, the castling rook and king square, the en passant capture and target,
 * promotion, castling rights, side to move, halfmove clock and the repetition record. Board state
 * lives in the properties sm (side to move, 1 or 2), cs (castling rights), ep (en passant square
 * or -) and wk/bk (king squares). The squares keep the byte array in step with these moves.
 */
package com.dorvolio.live.common.game.rules.kingofthehill;

import static com.dorvolio.live.common.game.rules.kingofthehill.PieceKinds.BISHOP;
import static com.dorvolio.live.common.game.rules.kingofthehill.PieceKinds.KING;
import static com.dorvolio.live.common.game.rules.kingofthehill.PieceKinds.KNIGHT;
import static com.dorvolio.live.common.game.rules.kingofthehill.PieceKinds.PAWN;
import static com.dorvolio.live.common.game.rules.kingofthehill.PieceKinds.QUEEN;
import static com.dorvolio.live.common.game.rules.kingofthehill.PieceKinds.ROOK;

import com.dorvolio.live.common.game.rules.Board;
import com.dorvolio.live.common.game.rules.Move;
import com.dorvolio.live.common.game.rules.Piece;
import com.dorvolio.live.common.game.rules.Square;
import com.dorvolio.live.common.game.rules.GameRules;
import com.dorvolio.live.tools.Assert;

public class HillRules implements GameRules
{
	private static final Object lock = new Object();
	private static HillRules instance;

	/**
	 * Creates the instance lazily; the second null check inside the lock stops a caller that
	 * waited on the lock from building another one.
	 */
	public static HillRules getInstance()
	{
		if (instance == null)
		{
			synchronized (lock)
			{
				if (instance == null)
					instance = new HillRules();
			}
		}
		return instance;
	}

	/**
	 * The piece leaves its square first, which zeroes that cell. Clearing the target then removes
	 * any captured piece, and adding the mover writes its value into the target cell.
	 */
	private void relocate(Piece piece, Square targetSquare, Board board)
	{
		piece.getSquare().removePiece(piece);
		targetSquare.clear();
		targetSquare.addPiece(piece);
	}

	@Override
	public Board getBoard()
	{
		// Builds a fresh position on each call: 32 pieces of colours 1 and 2 on their usual
		// starting squares, with all 64 squares created as updating squares, so each addPiece
		// below writes a value into the byte array.
		HillBoard position = new HillBoard();

		HillPiece a1 = new HillPiece(position, "WC", ROOK, 1);
		HillPiece b1 = new HillPiece(position, "WG", KNIGHT, 1);
		HillPiece c1 = new HillPiece(position, "WE", BISHOP, 1);
		HillPiece d1 = new HillPiece(position, "WB", QUEEN, 1);
		HillPiece e1 = new HillPiece(position, "WA", KING, 1);
		HillPiece f1 = new HillPiece(position, "WF", BISHOP, 1);
		HillPiece g1 = new HillPiece(position, "WH", KNIGHT, 1);
		HillPiece h1 = new HillPiece(position, "WD", ROOK, 1);

		HillPiece a2 = new HillPiece(position, "WI", PAWN, 1);
		HillPiece b2 = new HillPiece(position, "WJ", PAWN, 1);
		HillPiece c2 = new HillPiece(position, "WK", PAWN, 1);
		HillPiece d2 = new HillPiece(position, "WL", PAWN, 1);
		HillPiece e2 = new HillPiece(position, "WM", PAWN, 1);
		HillPiece f2 = new HillPiece(position, "WN", PAWN, 1);
		HillPiece g2 = new HillPiece(position, "WO", PAWN, 1);
		HillPiece h2 = new HillPiece(position, "WP", PAWN, 1);

		HillPiece a8 = new HillPiece(position, "BC", ROOK, 2);
		HillPiece b8 = new HillPiece(position, "BG", KNIGHT, 2);
		HillPiece c8 = new HillPiece(position, "BE", BISHOP, 2);
		HillPiece d8 = new HillPiece(position, "BB", QUEEN, 2);
		HillPiece e8 = new HillPiece(position, "BA", KING, 2);
		HillPiece f8 = new HillPiece(position, "BF", BISHOP, 2);
		HillPiece g8 = new HillPiece(position, "BH", KNIGHT, 2);
		HillPiece h8 = new HillPiece(position, "BD", ROOK, 2);

		HillPiece a7 = new HillPiece(position, "BI", PAWN, 2);
		HillPiece b7 = new HillPiece(position, "BJ", PAWN, 2);
		HillPiece c7 = new HillPiece(position, "BK", PAWN, 2);
		HillPiece d7 = new HillPiece(position, "BL", PAWN, 2);
		HillPiece e7 = new HillPiece(position, "BM", PAWN, 2);
		HillPiece f7 = new HillPiece(position, "BN", PAWN, 2);
		HillPiece g7 = new HillPiece(position, "BO", PAWN, 2);
		HillPiece h7 = new HillPiece(position, "BP", PAWN, 2);

		BoardSquare a1s = new BoardSquare(position, "a1", 2);
		BoardSquare b1s = new BoardSquare(position, "b1", 1);
		BoardSquare c1s = new BoardSquare(position, "c1", 2);
		BoardSquare d1s = new BoardSquare(position, "d1", 1);
		BoardSquare e1s = new BoardSquare(position, "e1", 2);
		BoardSquare f1s = new BoardSquare(position, "f1", 1);
		BoardSquare g1s = new BoardSquare(position, "g1", 2);
		BoardSquare h1s = new BoardSquare(position, "h1", 1);

		BoardSquare a2s = new BoardSquare(position, "a2", 1);
		BoardSquare b2s = new BoardSquare(position, "b2", 2);
		BoardSquare c2s = new BoardSquare(position, "c2", 1);
		BoardSquare d2s = new BoardSquare(position, "d2", 2);
		BoardSquare e2s = new BoardSquare(position, "e2", 1);
		BoardSquare f2s = new BoardSquare(position, "f2", 2);
		BoardSquare g2s = new BoardSquare(position, "g2", 1);
		BoardSquare h2s = new BoardSquare(position, "h2", 2);

		BoardSquare a3s = new BoardSquare(position, "a3", 2);
		BoardSquare b3s = new BoardSquare(position, "b3", 1);
		BoardSquare c3s = new BoardSquare(position, "c3", 2);
		BoardSquare d3s = new BoardSquare(position, "d3", 1);
		BoardSquare e3s = new BoardSquare(position, "e3", 2);
		BoardSquare f3s = new BoardSquare(position, "f3", 1);
		BoardSquare g3s = new BoardSquare(position, "g3", 2);
		BoardSquare h3s = new BoardSquare(position, "h3", 1);

		BoardSquare a4s = new BoardSquare(position, "a4", 1);
		BoardSquare b4s = new BoardSquare(position, "b4", 2);
		BoardSquare c4s = new BoardSquare(position, "c4", 1);
		BoardSquare d4s = new BoardSquare(position, "d4", 2);
		BoardSquare e4s = new BoardSquare(position, "e4", 1);
		BoardSquare f4s = new BoardSquare(position, "f4", 2);
		BoardSquare g4s = new BoardSquare(position, "g4", 1);
		BoardSquare h4s = new BoardSquare(position, "h4", 2);

		BoardSquare a5s = new BoardSquare(position, "a5", 2);
		BoardSquare b5s = new BoardSquare(position, "b5", 1);
		BoardSquare c5s = new BoardSquare(position, "c5", 2);
		BoardSquare d5s = new BoardSquare(position, "d5", 1);
		BoardSquare e5s = new BoardSquare(position, "e5", 2);
		BoardSquare f5s = new BoardSquare(position, "f5", 1);
		BoardSquare g5s = new BoardSquare(position, "g5", 2);
		BoardSquare h5s = new BoardSquare(position, "h5", 1);

		BoardSquare a6s = new BoardSquare(position, "a6", 1);
		BoardSquare b6s = new BoardSquare(position, "b6", 2);
		BoardSquare c6s = new BoardSquare(position, "c6", 1);
		BoardSquare d6s = new BoardSquare(position, "d6", 2);
		BoardSquare e6s = new BoardSquare(position, "e6", 1);
		BoardSquare f6s = new BoardSquare(position, "f6", 2);
		BoardSquare g6s = new BoardSquare(position, "g6", 1);
		BoardSquare h6s = new BoardSquare(position, "h6", 2);

		BoardSquare a7s = new BoardSquare(position, "a7", 2);
		BoardSquare b7s = new BoardSquare(position, "b7", 1);
		BoardSquare c7s = new BoardSquare(position, "c7", 2);
		BoardSquare d7s = new BoardSquare(position, "d7", 1);
		BoardSquare e7s = new BoardSquare(position, "e7", 2);
		BoardSquare f7s = new BoardSquare(position, "f7", 1);
		BoardSquare g7s = new BoardSquare(position, "g7", 2);
		BoardSquare h7s = new BoardSquare(position, "h7", 1);

		BoardSquare a8s = new BoardSquare(position, "a8", 1);
		BoardSquare b8s = new BoardSquare(position, "b8", 2);
		BoardSquare c8s = new BoardSquare(position, "c8", 1);
		BoardSquare d8s = new BoardSquare(position, "d8", 2);
		BoardSquare e8s = new BoardSquare(position, "e8", 1);
		BoardSquare f8s = new BoardSquare(position, "f8", 2);
		BoardSquare g8s = new BoardSquare(position, "g8", 1);
		BoardSquare h8s = new BoardSquare(position, "h8", 2);

		a1s.addPiece(a1);
		b1s.addPiece(b1);
		c1s.addPiece(c1);
		d1s.addPiece(d1);
		e1s.addPiece(e1);
		f1s.addPiece(f1);
		g1s.addPiece(g1);
		h1s.addPiece(h1);

		a2s.addPiece(a2);
		b2s.addPiece(b2);
		c2s.addPiece(c2);
		d2s.addPiece(d2);
		e2s.addPiece(e2);
		f2s.addPiece(f2);
		g2s.addPiece(g2);
		h2s.addPiece(h2);

		a8s.addPiece(a8);
		b8s.addPiece(b8);
		c8s.addPiece(c8);
		d8s.addPiece(d8);
		e8s.addPiece(e8);
		f8s.addPiece(f8);
		g8s.addPiece(g8);
		h8s.addPiece(h8);

		a7s.addPiece(a7);
		b7s.addPiece(b7);
		c7s.addPiece(c7);
		d7s.addPiece(d7);
		e7s.addPiece(e7);
		f7s.addPiece(f7);
		g7s.addPiece(g7);
		h7s.addPiece(h7);

		// White (1) to move, all four castling rights, no en passant square, kings on e1 and e8.
		position.setProperty("sm", "1");
		position.setProperty("cs", "kqKQ");
		position.setProperty("ep", "-");

		position.setProperty("wk", "e1");
		position.setProperty("bk", "e8");

		return position;
	}

	@Override
	public Board getBoardByName(String shortName)
	{
		// Named starting positions are not offered; every call throws.
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isLegal(Move move, Board board)
	{
		return MoveGenerator.isLegal(move, (HillBoard) board);
	}

	@Override
	public void makeMove(Move move, Board board)
	{
		HillBoard position = (HillBoard) board;

		// Any move MoveGenerator rejects is refused before the board is touched.
		if (!isLegal(move, position))
			throw new RuntimeException("Illegal move: " + move);

		Piece piece = move.getPiece();
		Piece.PieceType type = piece.getType();
		Square from = move.getFrom();
		Square to = move.getTo();
		String promotionType = move.getPromotion();

		// Coordinate pair such as e1g1, used below to recognise castling.
		String name = from.getName() + to.getName();

		// Read before relocate, because relocate clears the target square.
		boolean capture = !to.getPieces().isEmpty();

		Assert.assertTrue(piece.getSquare().equals(from));

		// relocate the piece to the target square
		relocate(piece, to, position);

		// en passant state
		String ep = position.getProperty("ep");
		// The old value is kept because only it can identify an en passant capture on this move.
		// It is reset at once, so every move except a pawn double step leaves it as -.
		position.setProperty("ep", "-");

		// castling moves the rook as well
		if (piece.getType() == KING)
		{
			// The king has already moved; only these four coordinate pairs also move a rook, e.g.
			// e1g1 takes the rook from h1 to f1.
			if (name.equals("e1g1"))
			{
				Piece hr = position.getSquare("h1").getPieces().iterator().next();
				relocate(hr, position.getSquare("f1"), position);
			}
			else if (name.equals("e1c1"))
			{
				Piece ar = position.getSquare("a1").getPieces().iterator().next();
				relocate(ar, position.getSquare("d1"), position);
			}
			else if (name.equals("e8g8"))
			{
				Piece hr = position.getSquare("h8").getPieces().iterator().next();
				relocate(hr, position.getSquare("f8"), position);
			}
			else if (name.equals("e8c8"))
			{
				Piece ar = position.getSquare("a8").getPieces().iterator().next();
				relocate(ar, position.getSquare("d8"), position);
			}

			// Keeps wk or bk on the king's new square, castling included.
			if (piece.getColour() == 1)
				position.setProperty("wk", to.getName());
			else if (piece.getColour() == 2)
				position.setProperty("bk", to.getName());
		}
		else if (piece.getType() == PAWN)
		{
			// capture - check en passant
			if (!ep.equals("-"))
			{
				Square epSq = position.getSquare(ep);
				if (epSq == null)
					throw new RuntimeException("Błąd flagi ep.");

				// A pawn landing on the old en passant square captures the pawn that
				// double-stepped past it, one rank back toward the mover: white taking on e6
				// clears e5, black taking on e3 clears e4.
				if (to.equals(epSq))
				{
					// capture en passant!
					int rank = Integer.parseInt(ep.substring(1));
					if (piece.getColour() == 1)
						rank--;
					else
						rank++;
					String capSq = ep.substring(0, 1) + rank;

					Square capSquare = position.getSquare(capSq);
					capSquare.clear();
				}
			}

			// a double step sets the en passant square
			int fromRank = Integer.parseInt(from.getName().substring(1));
			int toRank = Integer.parseInt(to.getName().substring(1));
			int d = Math.abs(fromRank - toRank);
			if (d == 2)
			{
				// The en passant square is the one passed over: white e2 to e4 gives e3, black e7
				// to e5 gives e6.
				int eprank = piece.getColour() == 1 ? toRank - 1 : toRank + 1;
				position.setProperty("ep", to.getName().substring(0, 1) + eprank);
			}

			// promotion
			if (toRank == 1 || toRank == 8)
			{
				// Uses the first character of the promotion string, or q when none is given;
				// PieceKinds.fromSymbol knows only the lowercase names k, q, r, b, n and p.
				// setType also refreshes the piece's value in the array.
				piece.setType(PieceKinds.fromSymbol("" + ((promotionType != null) ? promotionType.charAt(0) : 'q')));
			}
		}

		// castling rights: lowercase letters are white's, uppercase black's
		String cs = position.getProperty("cs");
		// Each flag below marks one right to strike; the checks are skipped once all four rights
		// are gone.
		if (!cs.equals("----"))
		{
			boolean cs_k = false, cs_K = false, cs_q = false, cs_Q = false;
			if (piece.getType() == KING)
			{
				if (piece.getColour() == 1)
				{
					cs_k = true;
					cs_q = true;
				}
				else
				{
					cs_K = true;
					cs_Q = true;
				}
			}
			else if (piece.getType() == ROOK)
			{
				if (from.getName().equals("h1"))
					cs_k = true;
				else if (from.getName().equals("a1"))
					cs_q = true;
				else if (from.getName().equals("h8"))
					cs_K = true;
				else if (from.getName().equals("a8"))
					cs_Q = true;
			}
			// A piece landing on a corner captures any rook still there.
			if (to.getName().equals("h1"))
				cs_k = true;
			else if (to.getName().equals("a1"))
				cs_q = true;
			else if (to.getName().equals("h8"))
				cs_K = true;
			else if (to.getName().equals("a8"))
				cs_Q = true;
			// A right is struck by replacing its letter with -, so the string keeps four
			// characters: a white rook leaving h1 turns kqKQ into -qKQ, and any piece landing on
			// h1 does the same.
			if (cs_k)
				cs = cs.replace('k', '-');
			if (cs_q)
				cs = cs.replace('q', '-');
			if (cs_K)
				cs = cs.replace('K', '-');
			if (cs_Q)
				cs = cs.replace('Q', '-');

			position.setProperty("cs", cs);
		}

		// Toggles the side to move between 1 and 2, since 3 - 1 = 2 and 3 - 2 = 1.
		position.setProperty("sm", Integer.toString(3 - Integer.parseInt(position.getProperty("sm"))));

		// update the variables for claiming a draw by the fifty move rule
		// and claiming a draw by the repetition of position

		if (capture || type == PAWN)
			position.resetClock();
		else
			position.incrementClock();

		// The clock was reset above for captures and for every pawn move. type was read before
		// promotion, so promotions and en passant captures, where capture is false, still reset
		// it. The position is recorded after the side to move changes, so whose turn it is forms
		// part of the repetition key.
		position.recordPosition();
	}
}
