/*
 * Sets up and plays three-check games on a ThreeCheckPosition. getBoard builds the starting
 * position: 32 pieces, 64 SquareRule squares and the string properties that track side to move,
 * castling, en passant, king squares and check counters. makeMove checks legality through
 * MoveGenerator, moves the piece, then applies castling, en passant and promotion. After that it
 * updates castling rights, counts a check for the mover, flips the side to move and records the
 * position for repetition counting.
 */
package com.dorvolio.live.common.game.rules.threecheck;

import com.dorvolio.live.common.game.rules.Board;
import com.dorvolio.live.common.game.rules.Move;
import com.dorvolio.live.common.game.rules.Piece;
import com.dorvolio.live.common.game.rules.Square;
import com.dorvolio.live.common.game.rules.GameRules;
import com.dorvolio.live.tools.Assert;

public class ThreeCheckRules implements GameRules {

	/**
	 * Created lazily by getInstance and shared by every caller afterwards.
	 */
	private static ThreeCheckRules instance;
	private static final Object LOCK = new Object();

	/**
	 * The null test is repeated inside the lock so that two threads racing past the first test
	 * still create only one instance.
	 */
	public static ThreeCheckRules getInstance() {
		if (instance == null) {
			synchronized (LOCK) {
				if (instance == null) {
					instance = new ThreeCheckRules();
				}
			}
		}

		return instance;
	}
	
	/**
	 * The piece is taken off its origin before the destination is cleared, so clearing the
	 * destination removes only a captured piece. The board argument is not used here.
	 */
	private void placePiece(Piece piece, Square to, Board board) {
		piece.getSquare().removePiece(piece);
		to.clear();
		to.addPiece(piece);		
	}

	@Override
	public Board getBoard() {
		// Pieces are created before any square, so each one's power is already set when addPiece
		// writes it into the grid.
		Board b = new ThreeCheckPosition();
		
		final ThreeCheckPiece wc = new ThreeCheckPiece(b, "WC", PieceTypes.ROOK, 1);
		final ThreeCheckPiece wg = new ThreeCheckPiece(b, "WG", PieceTypes.KNIGHT, 1);
		final ThreeCheckPiece we = new ThreeCheckPiece(b, "WE", PieceTypes.BISHOP, 1);
		final ThreeCheckPiece wb = new ThreeCheckPiece(b, "WB", PieceTypes.QUEEN, 1);
		final ThreeCheckPiece wa = new ThreeCheckPiece(b, "WA", PieceTypes.KING, 1);
		final ThreeCheckPiece wf = new ThreeCheckPiece(b, "WF", PieceTypes.BISHOP, 1);
		final ThreeCheckPiece wh = new ThreeCheckPiece(b, "WH", PieceTypes.KNIGHT, 1);
		final ThreeCheckPiece wd = new ThreeCheckPiece(b, "WD", PieceTypes.ROOK, 1);
		final ThreeCheckPiece wi = new ThreeCheckPiece(b, "WI", PieceTypes.PAWN, 1);
		final ThreeCheckPiece wj = new ThreeCheckPiece(b, "WJ", PieceTypes.PAWN, 1);
		final ThreeCheckPiece wk = new ThreeCheckPiece(b, "WK", PieceTypes.PAWN, 1);
		final ThreeCheckPiece wl = new ThreeCheckPiece(b, "WL", PieceTypes.PAWN, 1);
		final ThreeCheckPiece wm = new ThreeCheckPiece(b, "WM", PieceTypes.PAWN, 1);
		final ThreeCheckPiece wn = new ThreeCheckPiece(b, "WN", PieceTypes.PAWN, 1);
		final ThreeCheckPiece wo = new ThreeCheckPiece(b, "WO", PieceTypes.PAWN, 1);
		final ThreeCheckPiece wp = new ThreeCheckPiece(b, "WP", PieceTypes.PAWN, 1);

		final ThreeCheckPiece bc = new ThreeCheckPiece(b, "BC", PieceTypes.ROOK, 2);
		final ThreeCheckPiece bg = new ThreeCheckPiece(b, "BG", PieceTypes.KNIGHT, 2);
		final ThreeCheckPiece be = new ThreeCheckPiece(b, "BE", PieceTypes.BISHOP, 2);
		final ThreeCheckPiece bb = new ThreeCheckPiece(b, "BB", PieceTypes.QUEEN, 2);
		final ThreeCheckPiece ba = new ThreeCheckPiece(b, "BA", PieceTypes.KING, 2);
		final ThreeCheckPiece bf = new ThreeCheckPiece(b, "BF", PieceTypes.BISHOP, 2);
		final ThreeCheckPiece bh = new ThreeCheckPiece(b, "BH", PieceTypes.KNIGHT, 2);
		final ThreeCheckPiece bd = new ThreeCheckPiece(b, "BD", PieceTypes.ROOK, 2);
		final ThreeCheckPiece bi = new ThreeCheckPiece(b, "BI", PieceTypes.PAWN, 2);
		final ThreeCheckPiece bj = new ThreeCheckPiece(b, "BJ", PieceTypes.PAWN, 2);
		final ThreeCheckPiece bk = new ThreeCheckPiece(b, "BK", PieceTypes.PAWN, 2);
		final ThreeCheckPiece bl = new ThreeCheckPiece(b, "BL", PieceTypes.PAWN, 2);
		final ThreeCheckPiece bm = new ThreeCheckPiece(b, "BM", PieceTypes.PAWN, 2);
		final ThreeCheckPiece bn = new ThreeCheckPiece(b, "BN", PieceTypes.PAWN, 2);
		final ThreeCheckPiece bo = new ThreeCheckPiece(b, "BO", PieceTypes.PAWN, 2);
		final ThreeCheckPiece bp = new ThreeCheckPiece(b, "BP", PieceTypes.PAWN, 2);

		// Each addPiece writes the piece's power into the grid: the white king on e1 puts 64+6=70
		// at board[6][9].
		new SquareRule(b, "a1", 2).addPiece(wc);
		new SquareRule(b, "b1", 1).addPiece(wg);
		new SquareRule(b, "c1", 2).addPiece(we);
		new SquareRule(b, "d1", 1).addPiece(wb);
		new SquareRule(b, "e1", 2).addPiece(wa);
		new SquareRule(b, "f1", 1).addPiece(wf);
		new SquareRule(b, "g1", 2).addPiece(wh);
		new SquareRule(b, "h1", 1).addPiece(wd);
		new SquareRule(b, "a2", 1).addPiece(wi);
		new SquareRule(b, "b2", 2).addPiece(wj);
		new SquareRule(b, "c2", 1).addPiece(wk);
		new SquareRule(b, "d2", 2).addPiece(wl);
		new SquareRule(b, "e2", 1).addPiece(wm);
		new SquareRule(b, "f2", 2).addPiece(wn);
		new SquareRule(b, "g2", 1).addPiece(wo);
		new SquareRule(b, "h2", 2).addPiece(wp);
		// Ranks 3 to 6 get squares with no pieces, leaving their cells at the zero copied from the
		// base board.
		new SquareRule(b, "a3", 2);
		new SquareRule(b, "b3", 1);
		new SquareRule(b, "c3", 2);
		new SquareRule(b, "d3", 1);
		new SquareRule(b, "e3", 2);
		new SquareRule(b, "f3", 1);
		new SquareRule(b, "g3", 2);
		new SquareRule(b, "h3", 1);
		new SquareRule(b, "a4", 1);
		new SquareRule(b, "b4", 2);
		new SquareRule(b, "c4", 1);
		new SquareRule(b, "d4", 2);
		new SquareRule(b, "e4", 1);
		new SquareRule(b, "f4", 2);
		new SquareRule(b, "g4", 1);
		new SquareRule(b, "h4", 2);
		new SquareRule(b, "a5", 2);
		new SquareRule(b, "b5", 1);
		new SquareRule(b, "c5", 2);
		new SquareRule(b, "d5", 1);
		new SquareRule(b, "e5", 2);
		new SquareRule(b, "f5", 1);
		new SquareRule(b, "g5", 2);
		new SquareRule(b, "h5", 1);
		new SquareRule(b, "a6", 1);
		new SquareRule(b, "b6", 2);
		new SquareRule(b, "c6", 1);
		new SquareRule(b, "d6", 2);
		new SquareRule(b, "e6", 1);
		new SquareRule(b, "f6", 2);
		new SquareRule(b, "g6", 1);
		new SquareRule(b, "h6", 2);
		new SquareRule(b, "a7", 2).addPiece(bi);
		new SquareRule(b, "b7", 1).addPiece(bj);
		new SquareRule(b, "c7", 2).addPiece(bk);
		new SquareRule(b, "d7", 1).addPiece(bl);
		new SquareRule(b, "e7", 2).addPiece(bm);
		new SquareRule(b, "f7", 1).addPiece(bn);
		new SquareRule(b, "g7", 2).addPiece(bo);
		new SquareRule(b, "h7", 1).addPiece(bp);
		new SquareRule(b, "a8", 1).addPiece(bc);
		new SquareRule(b, "b8", 2).addPiece(bg);
		new SquareRule(b, "c8", 1).addPiece(be);
		new SquareRule(b, "d8", 2).addPiece(bb);
		new SquareRule(b, "e8", 1).addPiece(ba);
		new SquareRule(b, "f8", 2).addPiece(bf);
		new SquareRule(b, "g8", 1).addPiece(bh);
		new SquareRule(b, "h8", 2).addPiece(bd);
		
		// "sm" is 1 for white to move and 2 for black. "cs" holds lowercase flags for white and
		// uppercase for black. "wk" and "bk" track the king squares, and "wc" and "bc" count
		// checks given by each colour.
		b.setProperty("sm", "1");
		b.setProperty("cs", "kqKQ");
		b.setProperty("ep", "-");
		b.setProperty("wk", "e1");
		b.setProperty("bk", "e8");
		b.setProperty("wc", "0");
		b.setProperty("bc", "0");
		
		return b;
	}

	@Override
	public Board getBoardByName(String name) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isLegal(Move move, Board board) {
	    // Legal means MoveGenerator lists this move for the position.
	    return MoveGenerator.containsMove(move, (ThreeCheckPosition) board);
	}

	@Override
	public void makeMove(Move move, Board board) {
		ThreeCheckPosition position = (ThreeCheckPosition) board;
		
		// Nothing is changed on the board before this check, so a rejected move leaves the
		// position as it was.
		if (!isLegal(move, position)) {
			throw new RuntimeException("Illegal move: " + move);
		}

		Piece p = move.getPiece();
		// The type is read before any promotion, so the half-move rule below sees a promoted piece
		// as a pawn.
		Piece.PieceType pt = p.getType();

		Square from = move.getFrom();
		Square to = move.getTo();

		String promotion = move.getPromotion();

		String fromTo = from.getName() + to.getName();
		// Read before placePiece clears the destination; an en passant capture lands on an empty
		// square, so it counts as not taking.
		boolean taking = !to.getPieces().isEmpty();

		Assert.assertTrue(p.getSquare().equals(from));
		this.placePiece(p, to, position);

		// En passant rules
		String ep = position.getProperty("ep");
		// Saved and reset first, so an en passant square is valid only for the one reply right
		// after the double push.
		position.setProperty("ep", "-");

		// Special rules
		if (p.getType() == PieceTypes.KING) {
			// A king move from e1 to g1 also moves the rook from h1 to f1; the three branches
			// below do the same for the other castling moves.
			if (fromTo.equals("e1g1")) {
				// This expects a piece on the corner square; iterator().next() throws
				// NoSuchElementException if the square is empty.
				Piece h1 = position.getSquare("h1").getPieces().iterator().next();
				Square f1 = position.getSquare("f1");
				this.placePiece(h1, f1, position);
			} else if (fromTo.equals("e1c1")) {
				Piece a1 = position.getSquare("a1").getPieces().iterator().next();
				Square d1 = position.getSquare("d1");
				this.placePiece(a1, d1, position);
			} else if (fromTo.equals("e8g8")) {
				Piece h8 = position.getSquare("h8").getPieces().iterator().next();
				Square f8 = position.getSquare("f8");
				this.placePiece(h8, f8, position);
			} else if (fromTo.equals("e8c8")) {
				Piece a8 = position.getSquare("a8").getPieces().iterator().next();
				Square d8 = position.getSquare("d8");
				this.placePiece(a8, d8, position);
			}
			// Keeps "wk" or "bk" on the king's new square, including after castling.
			if (p.getColour() == 1) {
				position.setProperty("wk", to.getName());
			} else if (p.getColour() == 2) {
				position.setProperty("bk", to.getName());
			}
		} else if (p.getType() == PieceTypes.PAWN) {
			// En passant
			if (!ep.equals("-")) {
				Square ses = position.getSquare(ep);
				if (ses != null) {
					if (to.equals(ses)) {
						// The captured pawn sits one rank behind the ep square from the mover's
						// side: with ep "d6" white captures on d6 and d5 is cleared, and with ep
						// "e3" black clears e4.
						int r = Integer.parseInt(ep.substring(1));
						r = p.getColour() == 1 ? (r - 1) : (r + 1);

						Square eps = position.getSquare(ep.substring(0, 1) + r);
						eps.clear();
					}
				} else {
					// An ep value that names no square on the board stops the move with an
					// exception.
					throw new RuntimeException("Błąd flagi ep.");
				}
			}

			// Set new en passant square
			int fr = Integer.parseInt(from.getName().substring(1));
			int tr = Integer.parseInt(to.getName().substring(1));
			int ssf = Math.abs(fr - tr);
			// Only a two-rank pawn step sets a new ep square, on the rank passed over: white e2e4
			// gives "e3" and black e7e5 gives "e6".
			if (ssf == 2) {
				int epr = p.getColour() == 1 ? (tr - 1) : (tr + 1);
				position.setProperty("ep", to.getName().substring(0, 1) + epr);
			}

			if (tr == 1 || tr == 8) {
				// The first character of the promotion string must be one of the lowercase symbols
				// registered in PieceTypes; with no promotion given, the piece becomes a queen.
				ThreeCheckPiece.PieceKind promoted = PieceTypes.forSymbol(promotion != null ? promotion.charAt(0) + "" : "q");
				p.setType(promoted);
			}
		}

		// Castling rules: lowercase flags belong to white, uppercase to black
		String castles = position.getProperty("cs");
		// "----" means all four rights are already gone, so the updates are skipped.
		if (!castles.equals("----")) {
			boolean clearQs = false, clearKs = false, clearqs = false, clearks = false;
			// Each flag is named for the character it clears: clearQs and clearKs clear white's
			// 'q' and 'k', while clearqs and clearks clear black's 'Q' and 'K'.
			if (p.getType() == PieceTypes.KING) {
				if (p.getColour() == 1) {
					clearQs = true;
					clearKs = true;
				} else {
					clearqs = true;
					clearks = true;
				}
			} else if (p.getType() == PieceTypes.ROOK) {
				// A rook leaving its corner clears only that side's right, for example h1 clears
				// 'k'.
				if (from.getName().equals("h1")) {
					clearKs = true;
				} else if (from.getName().equals("a1")) {
					clearQs = true;
				} else if (from.getName().equals("h8")) {
					clearks = true;
				} else if (from.getName().equals("a8")) {
					clearqs = true;
				}
			}
			// A piece landing on a corner captures the rook there, so that side's right goes too.
			if (to.getName().equals("h1")) {
				clearKs = true;
			} else if (to.getName().equals("a1")) {
				clearQs = true;
			} else if (to.getName().equals("h8")) {
				clearks = true;
			} else if (to.getName().equals("a8")) {
				clearqs = true;
			}

			// Cleared flags become '-' so the string keeps four characters: after a white king
			// move "kqKQ" becomes "--KQ".
			if (clearQs) {
				castles = castles.replace('q', '-');
			}
			if (clearKs) {
				castles = castles.replace('k', '-');
			}
			if (clearqs) {
				castles = castles.replace('Q', '-');
			}
			if (clearks) {
				castles = castles.replace('K', '-');
			}

			position.setProperty("cs", castles);
		}
		
    		// Three check
    		if (MoveGenerator.isKingAttacked(p.getColour(), position)) {
    		    // A check is counted when MoveGenerator reports an attack for the mover's colour
    		    // after the move; the counter goes to "wc" for colour 1 and "bc" otherwise, for
    		    // example from "0" to "1".
    		    String counterName = (p.getColour() == 1) ? "wc" : "bc";
    		    int checks = Integer.parseInt(position.getProperty(counterName));
    		    position.setProperty(counterName, Integer.toString(checks+1));
    		}

		// 3 minus the current value flips 1 to 2 and 2 to 1.
		position.setProperty("sm", Integer.toString(3 - Integer.parseInt(position.getProperty("sm"))));

		// Update halfmoves, repetitions
		if (!taking && pt != PieceTypes.PAWN) {
			// A quiet non-pawn move adds one half move, and a capture or any pawn move resets the
			// count to zero.
			position.incrementHalfMoves();
		} else {
			position.resetHalfMoves();
		}
		
		// Recorded last, so the repetition key includes the flipped side to move and the updated
		// castling flags.
		position.recordPosition();
	}
}
