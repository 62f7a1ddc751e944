/*
 * Applies Chess960 rules to a board whose state lives in string properties: "wk"/"bk" hold king
 * squares, "lr"/"rr" the files of the castling rooks, "cs" the castling rights, "ep" the en
 * passant square and "sm" the side to move. getBoardByName parses a FEN, builds 64 squares, places
 * pieces and fills these properties. assignRookFiles runs after the pieces are placed and before
 * the castling string is built. makeMove checks legality through Chess960Moves, moves the pieces,
 * then updates every property, the half-move clock and the position record. One shared instance is
 * handed out by getInstance.
 */
package com.dorvolio.live.common.game.rules.chess960;

import com.dorvolio.live.common.game.rules.Board;
import com.dorvolio.live.common.game.rules.Move;
import com.dorvolio.live.common.game.rules.Piece;
import com.dorvolio.live.common.game.rules.Square;
import com.dorvolio.live.common.game.rules.GameRules;
import com.dorvolio.live.common.game.rules.chess.FenParser;
import com.dorvolio.live.tools.Assert;
import java.util.Iterator;
import java.util.Map;

// Colours are plain ints: 1 = white, 2 = black.
public class Chess960Rules implements GameRules {

	/**
	 * Static, so every instance parses through the same parser object.
	 */
	private static final FenParser fenParser = new FenParser();

	/**
	 * Records each king's square as "wk" or "bk" and picks the rook files stored in "lr" and "rr".
	 * A home-rank rook seen before its king in the map's iteration order becomes the left rook,
	 * the first one seen after it the right rook. Castling letters A–H or a–h then override this
	 * by comparing the lettered file with the king's file.
	 */
	private void assignRookFiles(Board board, FenParser.ParsedFen parsedFen) {
		Character leftWhiteRook = null;
		Character rightWhiteRook = null;
		Character rightBlackRook = null;
		Character whiteKingPos = null, blackKingPos = null;
		Character leftBlackRook = null;
		for (Map.Entry<String, String> entry : parsedFen.getPieces().entrySet()) {
			String square = entry.getKey();
			String p = entry.getValue();

			Piece.PieceType pt = PieceTypes.fromSymbol(p.toLowerCase());
			int color = (p.charAt(0) >= 'A' && p.charAt(0) <= 'Z') ? 1 : 2;
			if (pt.equals(PieceTypes.KING)) {
				String s = (color == 1) ? "wk" : "bk";
				// Fails on a second king of the same colour, since the property is already set.
				Assert.assertFalse(board.getPropertyNames().contains(s));
				board.setProperty(s, square);
				// Only the file letter is kept, for comparing against rook files.
				char ks = square.charAt(0);
				if (color == 1)
					whiteKingPos = ks;
				else
					blackKingPos = ks;
			} else if (pt.equals(PieceTypes.ROOK)) {
				char file = square.charAt(0);
				char rank = square.charAt(1);
				if (color == 1 && rank == '1') {
					// Whether the king has been met yet decides left or right, so the result
					// follows the order of the map's entries.
					if (whiteKingPos == null)
						leftWhiteRook = file;
					else if (rightWhiteRook == null)
						rightWhiteRook = file;
				} else if (color == 2 && rank == '8') {
					if (blackKingPos == null)
						leftBlackRook = file;
					else if (rightBlackRook == null)
						rightBlackRook = file;
				}
			}
		}

		// Example: rights "HAha" with the white king on e give 'h' > 'e', so the right rook file
		// is h, and 'a' makes a the left one. Each letter sets both colours' files.
		char[] cs = parsedFen.getCastlingRights().toCharArray();
		for (char c : cs) {
			if (c >= 'A' && c <= 'H') {
				if (Character.toLowerCase(c) > whiteKingPos) {
					rightBlackRook = rightWhiteRook = Character.toLowerCase(c);
				} else {
					leftBlackRook = leftWhiteRook = Character.toLowerCase(c);
				}
			} else if (c >= 'a' && c <= 'h') {
				if (c > blackKingPos) {
					rightBlackRook = rightWhiteRook = c;
				} else {
					leftBlackRook = leftWhiteRook = c;
				}
			}
		}

		// White's file is used when known, then black's, and "*" when neither side has one.
		if (rightWhiteRook != null)
			board.setProperty("rr", Character.toString(rightWhiteRook));
		else if (rightBlackRook != null)
			board.setProperty("rr", Character.toString(rightBlackRook));
		else
			board.setProperty("rr", "*");
		if (leftWhiteRook != null)
			board.setProperty("lr", Character.toString(leftWhiteRook));
		else if (leftBlackRook != null)
			board.setProperty("lr", Character.toString(leftBlackRook));
		else
			board.setProperty("lr", "*");
	}

	/**
	 * Clearing the target drops any piece standing there, which is how a normal capture removes
	 * it.
	 */
	private void movePiece(Piece piece, Square to, Board board) {
		piece.getSquare().removePiece(piece);
		to.clear();
		to.addPiece(piece);
	}

	@Override
	public Board getBoard() {
		return getBoardByName(Chess960Board.getStartingFen());
	}

	@Override
	public Board getBoardByName(final String fen) {
		final FenParser.ParsedFen parsedFen = fenParser.parse(fen);

		final Board board = new Chess960Board();

		// Colours alternate along each rank and flip once more at each new rank, so a1 gets 2
		// (black), b1 gets 1 and a2 gets 1.
		int color = 2;
		for (int i = 1; i <= 8; i++) {
			for (char j = 'a'; j <= 'h'; j++, color = 3 - color) {
				String name = j + "" + i;
				new BoardSquare(board, name, color);
			}
			color = 3 - color;
		}

		int j = 0;
		for (Map.Entry<String, String> entry : parsedFen.getPieces().entrySet()) {
			String square = entry.getKey();
			String p = entry.getValue();
			// Piece ids are "1", "2", ... in the order the parser's map yields the pieces.
			String id = Integer.toString(++j);

			Chess960Piece.PieceKind pt = PieceTypes.fromSymbol(p.toLowerCase());
			// Uppercase symbols are white (1), anything else black (2).
			int c = (p.charAt(0) >= 'A' && p.charAt(0) <= 'Z') ? 1 : 2;

			Chess960Piece piece = new Chess960Piece(board, id, pt, c);
			board.getSquare(square).addPiece(piece);
		}

		board.setProperty("sm", parsedFen.getActiveColor().equals("w") ? "1" : "2");
		// Must run before the castling string is built, because those checks read "lr" and "rr".
		assignRookFiles(board, parsedFen);

		String cs = parsedFen.getCastlingRights();
		StringBuilder sb = new StringBuilder();
		// Rights are stored with case swapped: white's K, or its rook file in upper case, gives
		// "k", and black's k gives "K". Example: "KQkq" becomes "kqKQ".
		if (cs.contains("K") || cs.contains(board.getProperty("rr").toUpperCase()))
			sb.append("k");
		if (cs.contains("Q") || cs.contains(board.getProperty("lr").toUpperCase()))
			sb.append("q");
		if (cs.contains("k") || cs.contains(board.getProperty("rr").toLowerCase()))
			sb.append("K");
		if (cs.contains("q") || cs.contains(board.getProperty("lr").toLowerCase()))
			sb.append("Q");

		board.setProperty("cs", sb.toString());

		String enPassant = parsedFen.getEnPassant();
		// A missing en passant square is stored as "-", which makeMove tests for.
		board.setProperty("ep", enPassant == null ? "-" : enPassant);

		// Both kings must be present, or the board is refused.
		Assert.assertNotNull(board.getProperty("wk"));
		Assert.assertNotNull(board.getProperty("bk"));

		return board;
	}

	@Override
	public boolean isLegal(Move move, Board board) {
		return Chess960Moves.isLegal(move, (Chess960Board) board);
	}

	/**
	 * Throws a RuntimeException for an illegal move and changes nothing in that case. Otherwise it
	 * moves the piece, then updates "ep", the king square, pawn effects, castling rights, the side
	 * to move and the half-move clock, and finally records the position.
	 */
	@Override
	public void makeMove(Move move, Board board) {
		Chess960Board chessBoard = (Chess960Board) board;

		boolean isLegal = isLegal(move, chessBoard);
		if (!isLegal)
			throw new RuntimeException("Illegal move: " + move);

		Piece piece = move.getPiece();
		// Read before the move because a promotion changes the piece's type, and the half-move
		// clock still needs to know a pawn moved.
		Piece.PieceType sourcePieceType = piece.getType();
		Square from = move.getFrom();
		Square to = move.getTo();
		String p = move.getPromotion();

		// This must be read before any piece moves. A king stepping onto its own rook also leaves
		// the target square non-empty, so castling is left out where the clock is reset below.
		boolean moveClocking = !to.getPieces().isEmpty();

		// Set when a castling branch moves king and rook itself, so the plain move below is
		// skipped.
		boolean moveCastles = false;

		Assert.assertTrue(piece.getSquare().equals(from));

		if (piece.getType() == PieceTypes.KING) {
			int fromRank = Integer.parseInt(from.getName().substring(1));
			int toRank = Integer.parseInt(to.getName().substring(1));
			char fromFile = from.getName().charAt(0);
			char toFile = to.getName().charAt(0);

			String leftRookFile = chessBoard.getProperty("lr");
			String rightRookFile = chessBoard.getProperty("rr");
			Iterator<Piece> iterator = chessBoard.getSquare(to.getName()).getPieces().iterator();
			Piece targetPiece = iterator.hasNext() ? iterator.next() : null;

			// Castling is a king moving along its home rank by two or more files, or by one file
			// onto a piece of its own colour. Example: a white king on b1 stepping onto its rook
			// on a1 has fromFile - toFile == 1 and takes the queenside branch.
			if ((piece.getColour() == 1)
					&& (fromRank == 1)
					&& (toRank == 1)
					&& ((toFile - fromFile > 1)
					|| ((toFile - fromFile == 1)
					&& targetPiece != null
					&& targetPiece.getColour() == 1))) {
				// The king always ends on g1 and the rook on f1, whatever their start files. The
				// rook is lifted before the king is placed, since either may start on the other's
				// target square; nothing is cleared, so nothing is captured.
				Square kingPos2 = chessBoard.getSquare("g1");
				Square rookPos1 = chessBoard.getSquare(rightRookFile + "1");
				Square rookPos2 = chessBoard.getSquare("f1");
				Piece rook = rookPos1.getPieces().iterator().next();
				rookPos1.removePiece(rook);
				from.removePiece(piece);
				kingPos2.addPiece(piece);
				rookPos2.addPiece(rook);
				moveCastles = true;
			} else if ((piece.getColour() == 1)
					&& (fromRank == 1)
					&& (toRank == 1)
					&& ((fromFile - toFile > 1)
					|| ((fromFile - toFile == 1)
					&& targetPiece != null
					&& targetPiece.getColour() == 1))) {
				// White queenside: the king goes to c1 and the rook from the "lr" file to d1, in
				// the same order of steps.
				Square kingPos2 = chessBoard.getSquare("c1");
				Square rookPos1 = chessBoard.getSquare(leftRookFile + "1");
				Square rookPos2 = chessBoard.getSquare("d1");
				Piece rook = rookPos1.getPieces().iterator().next();
				rookPos1.removePiece(rook);
				from.removePiece(piece);
				kingPos2.addPiece(piece);
				rookPos2.addPiece(rook);
				moveCastles = true;
			} else if ((piece.getColour() == 2)
					&& (fromRank == 8)
					&& (toRank == 8)
					&& ((toFile - fromFile > 1)
					|| ((toFile - fromFile == 1)
					&& targetPiece != null
					&& targetPiece.getColour() == 2))) {
				// Black kingside: the king goes to g8 and the rook from the "rr" file to f8.
				Square kingPos2 = chessBoard.getSquare("g8");
				Square rookPos1 = chessBoard.getSquare(rightRookFile + "8");
				Square rookPos2 = chessBoard.getSquare("f8");
				Piece rook = rookPos1.getPieces().iterator().next();
				rookPos1.removePiece(rook);
				from.removePiece(piece);
				kingPos2.addPiece(piece);
				rookPos2.addPiece(rook);
				moveCastles = true;
			} else if ((piece.getColour() == 2)
					&& (fromRank == 8)
					&& (toRank == 8)
					&& ((fromFile - toFile > 1)
					|| ((fromFile - toFile == 1)
					&& targetPiece != null
					&& targetPiece.getColour() == 2))) {
				// Black queenside: the king goes to c8 and the rook to d8.
				Square kingPos2 = chessBoard.getSquare("c8");
				Square rookPos1 = chessBoard.getSquare(leftRookFile + "8");
				Square rookPos2 = chessBoard.getSquare("d8");
				Piece rook = rookPos1.getPieces().iterator().next();
				rookPos1.removePiece(rook);
				from.removePiece(piece);
				kingPos2.addPiece(piece);
				rookPos2.addPiece(rook);
				moveCastles = true;
			}
		}

		if (!moveCastles) {
			movePiece(piece, to, chessBoard);
		}

		// The old square is read before the reset, so an en passant chance lasts only for the move
		// right after a double step.
		String ep = chessBoard.getProperty("ep");
		chessBoard.setProperty("ep", "-");

        // update king position
		if (piece.getType() == PieceTypes.KING) {
			if (piece.getColour() == 1) {
				// Read from the piece's square, not from to, because castling puts the king on c
				// or g rather than the target square.
				chessBoard.setProperty("wk", piece.getSquare().getName());
			} else if (piece.getColour() == 2) {
				chessBoard.setProperty("bk", piece.getSquare().getName());
			}
		}

		if (piece.getType() == PieceTypes.PAWN) {
			if (!ep.equals("-")) {
				// An "ep" value that names no square is reported as an error.
				Square s = chessBoard.getSquare(ep);
				if (s == null)
					throw new RuntimeException("B\u0142\u0105d flagi ep.");
				// Example: a white pawn moving onto e6 while "ep" is e6 clears e5, the captured
				// pawn one rank behind.
				if (to.equals(s)) {
					int rank = Integer.parseInt(ep.substring(1));
					if (piece.getColour() == 1)
						rank--;
					else
						rank++;
					chessBoard.getSquare(ep.substring(0, 1) + rank).clear();
				}
			}

			int fromRank = Integer.parseInt(from.getName().substring(1));
			int toRank = Integer.parseInt(to.getName().substring(1));
			// Example: white e2-e4 gives epRank 3, so "ep" becomes e3.
			if (Math.abs(fromRank - toRank) == 2) {
				int epRank = (piece.getColour() == 1) ? toRank - 1 : toRank + 1;

				chessBoard.setProperty("ep", to.getName().substring(0, 1) + epRank);
			}

			if (toRank == 1 || toRank == 8) {
				// Without a promotion letter the pawn becomes a queen.
				char s = (p != null) ? p.charAt(0) : 'q';
				piece.setType(PieceTypes.fromSymbol("" + s));
			}
		}

		int color = piece.getColour();
		String castling = chessBoard.getProperty("cs");
		// lowercase letters in "cs" hold white's rights, uppercase ones black's
		if (!castling.equals("----")) {
			boolean blkr = false, wkr = false, bqr = false, wqr = false;

			// A king move drops both rights of its colour, while a rook leaving its start square
			// drops only that side's.
			if (piece.getType() == PieceTypes.KING) {
				if (color != 1) {
					blkr = true;
					bqr = true;
				} else {
					wkr = true;
					wqr = true;
				}
			} else if (piece.getType() == PieceTypes.ROOK) {
				if (from.getName().equals(chessBoard.getProperty("rr") + "1")) // white kingside rook
					wkr = true;
				else if (from.getName().equals(chessBoard.getProperty("lr") + "1")) // white queenside rook
					wqr = true;
				else if (from.getName().equals(chessBoard.getProperty("rr") + "8")) // black kingside rook
					blkr = true;
				else if (from.getName().equals(chessBoard.getProperty("lr") + "8")) // black queenside rook
					bqr = true;
			}
			// A piece landing on a rook's start square captures that rook, so its right goes too.
			if (to.getName().equals(chessBoard.getProperty("rr") + "1"))
				wkr = true;
			else if (to.getName().equals(chessBoard.getProperty("lr") + "1"))
				wqr = true;
			else if (to.getName().equals(chessBoard.getProperty("rr") + "8"))
				blkr = true;
			else if (to.getName().equals(chessBoard.getProperty("lr") + "8"))
				bqr = true;

			// Example: a white king move turns "kqKQ" into "--KQ".
			if (blkr)
				castling = castling.replace('K', '-');
			if (bqr)
				castling = castling.replace('Q', '-');
			if (wkr)
				castling = castling.replace('k', '-');
			if (wqr)
				castling = castling.replace('q', '-');

			chessBoard.setProperty("cs", castling);
		}

		// Flips the side to move between 1 and 2.
		chessBoard.setProperty("sm", Integer.toString(3 - Integer.parseInt(chessBoard.getProperty("sm"))));

		// Captures and pawn moves reset the clock, and every other move, castling included, adds
		// one.
		if ((moveClocking && !moveCastles) || sourcePieceType == PieceTypes.PAWN) {
			chessBoard.resetHalfMoveClock();
		} else {
			chessBoard.incrementHalfMoveClock();
		}

		// Recorded last, after the side to move and the rights have changed.
		chessBoard.recordPosition();
	}

	private static Chess960Rules instance;

	/**
	 * Creates the single instance lazily, checking again inside the lock so two threads cannot
	 * both create one.
	 */
	public static Chess960Rules getInstance() {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null)
					instance = new Chess960Rules();
			}
		}
		return instance;
	}

	private static final Object lock = new Object();

}
