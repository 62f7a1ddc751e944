/*
 * Implements standard chess rules over ChessPosition boards. It builds the starting position or
 * one parsed from a FEN string, delegates legality to MoveGenerator, and applies moves by updating
 * pieces, squares and string properties. Position state lives in those properties: "sm" is the
 * side to move ("1" or "2"), "cs" the castling rights with white's letters in lower case, "ep" the
 * en passant target or "-", and "wk"/"bk" the king squares. makeMove keeps all of these in step
 * with each move, then updates the halfmove count and records the new position.
 */
package com.dorvolio.live.common.game.rules.chess;

import static com.dorvolio.live.tools.Assert.assertFalse;
import static com.dorvolio.live.tools.Assert.assertNotNull;
import static com.dorvolio.live.tools.Assert.assertTrue;

import com.dorvolio.live.common.game.rules.Board;
import com.dorvolio.live.common.game.rules.Move;
import com.dorvolio.live.common.game.rules.Piece;
import com.dorvolio.live.common.game.rules.Square;
import com.dorvolio.live.common.game.rules.GameRules;
import java.util.Map;


public class ChessRules implements GameRules {
	/**
	 * Created lazily by getInstance, which locks on lock. lock is declared later in the class, but
	 * every static initialiser runs during class initialisation, before any outside call can reach
	 * getInstance.
	 */
	private static ChessRules instance;

	private static final FenParser fenParser = new FenParser();

	public static ChessRules getInstance() {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new ChessRules();
				}
			}
		}
		return instance;
	}

	private static final Object lock = new Object();


	/**
	 * Clearing the destination removes any piece standing there, which is how captures happen. The
	 * moving piece must already be on a square.
	 */
	private void relocate(final Piece piece, final Square to, final Board b) {
		piece.getSquare().removePiece(piece);
		to.clear();
		to.addPiece(piece);
	}

	@Override
	public Board getBoard() {
		final Board board = new ChessPosition();
		final ChessPiece.ChessPieceType rook = PieceTypes.rook;
		final ChessPiece.ChessPieceType knight = PieceTypes.knight;
		final ChessPiece.ChessPieceType bishop = PieceTypes.bishop;
		final ChessPiece.ChessPieceType queen = PieceTypes.queen;
		final ChessPiece.ChessPieceType king = PieceTypes.king;
		final ChessPiece.ChessPieceType pawn = PieceTypes.pawn;
		final ChessPiece wC = new ChessPiece(board, "WC", rook, 1);
		final ChessPiece wG = new ChessPiece(board, "WG", knight, 1);
		final ChessPiece wE = new ChessPiece(board, "WE", bishop, 1);
		final ChessPiece wB = new ChessPiece(board, "WB", queen, 1);
		final ChessPiece wA = new ChessPiece(board, "WA", king, 1);
		final ChessPiece wF = new ChessPiece(board, "WF", bishop, 1);
		final ChessPiece wH = new ChessPiece(board, "WH", knight, 1);
		final ChessPiece wD = new ChessPiece(board, "WD", rook, 1);
		final ChessPiece wI = new ChessPiece(board, "WI", pawn, 1);
		final ChessPiece wJ = new ChessPiece(board, "WJ", pawn, 1);
		final ChessPiece wK = new ChessPiece(board, "WK", pawn, 1);
		final ChessPiece wL = new ChessPiece(board, "WL", pawn, 1);
		final ChessPiece wM = new ChessPiece(board, "WM", pawn, 1);
		final ChessPiece wN = new ChessPiece(board, "WN", pawn, 1);
		final ChessPiece wO = new ChessPiece(board, "WO", pawn, 1);
		final ChessPiece wP = new ChessPiece(board, "WP", pawn, 1);
		final ChessPiece bC = new ChessPiece(board, "BC", rook, 2);
		final ChessPiece bG = new ChessPiece(board, "BG", knight, 2);
		final ChessPiece bE = new ChessPiece(board, "BE", bishop, 2);
		final ChessPiece bB = new ChessPiece(board, "BB", queen, 2);
		final ChessPiece bA = new ChessPiece(board, "BA", king, 2);
		final ChessPiece bF = new ChessPiece(board, "BF", bishop, 2);
		final ChessPiece bH = new ChessPiece(board, "BH", knight, 2);
		final ChessPiece bD = new ChessPiece(board, "BD", rook, 2);
		final ChessPiece bI = new ChessPiece(board, "BI", pawn, 2);
		final ChessPiece bJ = new ChessPiece(board, "BJ", pawn, 2);
		final ChessPiece bK = new ChessPiece(board, "BK", pawn, 2);
		final ChessPiece bL = new ChessPiece(board, "BL", pawn, 2);
		final ChessPiece bM = new ChessPiece(board, "BM", pawn, 2);
		final ChessPiece bN = new ChessPiece(board, "BN", pawn, 2);
		final ChessPiece bO = new ChessPiece(board, "BO", pawn, 2);
		final ChessPiece bP = new ChessPiece(board, "BP", pawn, 2);


		// Square colours alternate, starting with a1 as 2 and b1 as 1.
		new ChessSquare(board, "a1", 2).addPiece(wC);
		new ChessSquare(board, "b1", 1).addPiece(wG);
		new ChessSquare(board, "c1", 2).addPiece(wE);
		new ChessSquare(board, "d1", 1).addPiece(wB);
		new ChessSquare(board, "e1", 2).addPiece(wA);
		new ChessSquare(board, "f1", 1).addPiece(wF);
		new ChessSquare(board, "g1", 2).addPiece(wH);
		new ChessSquare(board, "h1", 1).addPiece(wD);
		new ChessSquare(board, "a2", 1).addPiece(wI);
		new ChessSquare(board, "b2", 2).addPiece(wJ);
		new ChessSquare(board, "c2", 1).addPiece(wK);
		new ChessSquare(board, "d2", 2).addPiece(wL);
		new ChessSquare(board, "e2", 1).addPiece(wM);
		new ChessSquare(board, "f2", 2).addPiece(wN);
		new ChessSquare(board, "g2", 1).addPiece(wO);
		new ChessSquare(board, "h2", 2).addPiece(wP);
		new ChessSquare(board, "a3", 2);
		new ChessSquare(board, "b3", 1);
		new ChessSquare(board, "c3", 2);
		new ChessSquare(board, "d3", 1);
		new ChessSquare(board, "e3", 2);
		new ChessSquare(board, "f3", 1);
		new ChessSquare(board, "g3", 2);
		new ChessSquare(board, "h3", 1);
		new ChessSquare(board, "a4", 1);
		new ChessSquare(board, "b4", 2);
		new ChessSquare(board, "c4", 1);
		new ChessSquare(board, "d4", 2);
		new ChessSquare(board, "e4", 1);
		new ChessSquare(board, "f4", 2);
		new ChessSquare(board, "g4", 1);
		new ChessSquare(board, "h4", 2);
		new ChessSquare(board, "a5", 2);
		new ChessSquare(board, "b5", 1);
		new ChessSquare(board, "c5", 2);
		new ChessSquare(board, "d5", 1);
		new ChessSquare(board, "e5", 2);
		new ChessSquare(board, "f5", 1);
		new ChessSquare(board, "g5", 2);
		new ChessSquare(board, "h5", 1);
		new ChessSquare(board, "a6", 1);
		new ChessSquare(board, "b6", 2);
		new ChessSquare(board, "c6", 1);
		new ChessSquare(board, "d6", 2);
		new ChessSquare(board, "e6", 1);
		new ChessSquare(board, "f6", 2);
		new ChessSquare(board, "g6", 1);
		new ChessSquare(board, "h6", 2);
		new ChessSquare(board, "a7", 2).addPiece(bI);
		new ChessSquare(board, "b7", 1).addPiece(bJ);
		new ChessSquare(board, "c7", 2).addPiece(bK);
		new ChessSquare(board, "d7", 1).addPiece(bL);
		new ChessSquare(board, "e7", 2).addPiece(bM);
		new ChessSquare(board, "f7", 1).addPiece(bN);
		new ChessSquare(board, "g7", 2).addPiece(bO);
		new ChessSquare(board, "h7", 1).addPiece(bP);
		new ChessSquare(board, "a8", 1).addPiece(bC);
		new ChessSquare(board, "b8", 2).addPiece(bG);
		new ChessSquare(board, "c8", 1).addPiece(bE);
		new ChessSquare(board, "d8", 2).addPiece(bB);
		new ChessSquare(board, "e8", 1).addPiece(bA);
		new ChessSquare(board, "f8", 2).addPiece(bF);
		new ChessSquare(board, "g8", 1).addPiece(bH);
		new ChessSquare(board, "h8", 2).addPiece(bD);

		// Initial state: colour 1 to move, all four castling rights, no en passant square, and
		// kings on e1 and e8.
		board.setProperty("sm", "1");
		board.setProperty("cs", "kqKQ");
		board.setProperty("ep", "-");

		board.setProperty("wk", "e1");
		board.setProperty("bk", "e8");

		return board;
	}

	@Override
	public Board getBoardByName(final String name) {
		final FenParser.ParsedFen pf = fenParser.parse(name);
		final Board b = new ChessPosition();
		// c sets the square colours. It flips after every file and once more after each rank, so
		// each rank starts on the opposite colour: a1 is 2 and a2 is 1, matching getBoard.
		int c = 2;
		for (int rank = 1; rank <= 8; rank++) {
			for (char file = 'a'; file <= 'h'; file++, c = 3 - c) {
				final String name0 = "" + file + rank;
				new ChessSquare(b, name0, c);
			}
			c = 3 - c;
		}
		final Map<String, String> pieces = pf.getPieces();
		// Pieces get the ids "1", "2" and so on, in the order the parsed map yields its entries.
		int pieceId = 0;
		for (final Map.Entry<String, String> fenPiece : pieces.entrySet()) {
			final String pos = fenPiece.getKey();
			final String fenCode = fenPiece.getValue();
			pieceId++;
			final String id = Integer.toString(pieceId);
			// Types are looked up by lower-case symbol, and the letter's case alone decides
			// colour: upper case is colour 1.
			ChessPiece.ChessPieceType type = PieceTypes
					.fromSymbol(fenCode.toLowerCase());
			int color = fenCode.charAt(0) >= 'A' && fenCode.charAt(0) <= 'Z' ? 1
					: 2;
			ChessPiece p = new ChessPiece(b, id, type, color);
			Square sq = b.getSquare(pos);
			sq.addPiece(p);
			// Setting "wk"/"bk" here gives makeMove the king squares it updates later. The
			// assertion checks the property is not already present before it is set.
			if (type.equals(PieceTypes.king)) {
				final String kp = color == 1 ? "wk" : "bk";
				assertFalse(b.getProperties().contains(kp));
				b.setProperty(kp, pos);
			}
		}
		b.setProperty("sm", pf.getActiveColor().equals("w") ? "1" : "2");

		// FEN castling letters are stored with their case swapped, so "Kq" becomes "kQ". No rights
		// give an empty string rather than "-".
		final String cs = pf.getCastlingRights();
		StringBuilder csc = new StringBuilder();
		if (cs.contains("K")) {
			csc.append("k");
		}
		if (cs.contains("Q")) {
			csc.append("q");
		}
		if (cs.contains("k")) {
			csc.append("K");
		}
		if (cs.contains("q")) {
			csc.append("Q");
		}
		b.setProperty("cs", csc.toString());

		String fep = pf.getEnPassant();
		// A null en passant field from the parser is stored as "-", the value makeMove tests for.
		b.setProperty("ep", fep == null ? "-" : fep);

		// Both kings must have been found in the FEN.
		assertNotNull(b.getProperty("wk"));
		assertNotNull(b.getProperty("bk"));

		return b;
	}

	@Override
	public boolean isLegal(final Move move, final Board board) {
		// The board must be a ChessPosition, or the cast throws ClassCastException.
		return MoveGenerator.isLegal(move, (ChessPosition) board);
	}

	@Override
	public void makeMove(final Move move, final Board board) {
		final ChessPosition position = (ChessPosition) board;

		// Legality is checked before any change, so a rejected move leaves the board untouched.
		if (!isLegal(move, position)) {
			throw new RuntimeException("Illegal move: " + move);
		}

		final Piece piece = move.getPiece();
		final Piece.PieceType type = piece.getType();
		final Square from = move.getFrom();
		final Square to = move.getTo();
		final String promotion = move.getPromotion();
		final String moveString = from.getName() + to.getName();

		// Read before the relocation, because afterwards the destination holds the moving piece.
		// It is true when the destination held a piece before the move.
		final boolean canEnpass = !to.getPieces().isEmpty();
		assertTrue(piece.getSquare().equals(from));
		relocate(piece, to, position);

		// The previous en passant target is kept for the pawn branch below. The property is then
		// cleared, so only a new double step can set it again.
		final String canBeCaught = position.getProperty("ep");
		position.setProperty("ep", "-");

		if (piece.getType() == PieceTypes.king) {
			// Castling is recognised by the king's exact origin and destination. The rook is taken
			// from the corner with iterator().next(), which throws if that corner is empty.
			if (moveString.equals("e1g1")) {
				relocate(position.getSquare("h1").getPieces().iterator().next(),
						position.getSquare("f1"), position);

			} else if (moveString.equals("e1c1")) {
				relocate(position.getSquare("a1").getPieces().iterator().next(),
						position.getSquare("d1"), position);
			} else if (moveString.equals("e8g8")) {
				relocate(position.getSquare("h8").getPieces().iterator().next(),
						position.getSquare("f8"), position);

			} else if (moveString.equals("e8c8")) {
				relocate(position.getSquare("a8").getPieces().iterator().next(),
						position.getSquare("d8"), position);
			}
			// Keeps the king-square properties current for every king move, castling or not.
			if(piece.getColour() == 1){
				position.setProperty("wk", to.getName());
			}
			else if (piece.getColour() == 2){
				position.setProperty("bk", to.getName());
			}

		} else if (piece.getType() == PieceTypes.pawn) {
			if (!canBeCaught.equals("-")) {
				Square csp = position.getSquare(canBeCaught);
				if (csp == null) {
					throw new RuntimeException("B\u0142\u0105d flagi ep.");
				}
				// An en passant capture lands on the empty target square, so the captured pawn is
				// removed from the square one rank behind it, as seen by the mover. With ep "d6",
				// a colour 1 pawn taking on d6 clears d5.
				if (to.equals(csp)) {
					int capRank = Integer.parseInt(canBeCaught.substring(1));
					if (piece.getColour() == 1) {
						capRank--;
					} else {
						capRank++;
					}
					String capSquare = canBeCaught.substring(0, 1) + capRank;
					position.getSquare(capSquare).clear();
				}
			}
			int fromRank = Integer.parseInt(from.getName().substring(1));
			int toRank = Integer.parseInt(to.getName().substring(1));
			// A two-rank pawn step sets the en passant target to the square passed over. Colour 1
			// moving e2 to e4 sets "e3"; colour 2 moving d7 to d5 sets "d6".
			if (Math.abs(fromRank - toRank) == 2) {
				int targetRank = piece.getColour() == 1 ? toRank - 1
						: toRank + 1;
					position.setProperty("ep", to.getName().substring(0, 1)
						+ targetRank);
			}
			// Any pawn reaching rank 1 or 8 is promoted, and a null promotion gives a queen.
			// Otherwise the first character of the promotion string must be a lower-case symbol
			// known to PieceTypes.
			if (toRank == 1 || toRank == 8) {
				ChessPiece.ChessPieceType promoted = PieceTypes
						.fromSymbol("" + (promotion != null ? promotion.charAt(0)
								: 'q'));
				piece.setType(promoted);
			}
		}

		// White's castling rights are stored in lower case, Black's in upper case.
		final String csf0 = position.getProperty("cs");
		// "----" means every right is already gone. An empty string from a FEN without rights
		// still runs this block, but none of the replacements change it.
		if (!csf0.equals("----")) {
			boolean rmk = false, rmK = false, rmq = false, rmQ = false;
			if (piece.getType() != PieceTypes.king) {
				// A rook leaving its home corner drops only that side's right, so a move from h1
				// turns "kqKQ" into "-qKQ".
				if (piece.getType() == PieceTypes.rook) {
					if (from.getName().equals("h1")) {
						rmk = true;
					} else if (from.getName().equals("a1")) {
						rmq = true;
					} else if (from.getName().equals("h8")) {
						rmK = true;
					} else if (from.getName().equals("a8")) {
						rmQ = true;
					}
				}
			} else {
				// Any king move, including castling, removes both rights of its colour.
				if (piece.getColour() == 1) {
					rmk = true;
					rmq = true;
				} else {
					rmK = true;
					rmQ = true;
				}
			}
			// A piece landing on a corner captures the rook there, so that side's right goes too.
			if (to.getName().equals("h1")) {
				rmk = true;
			} else if (to.getName().equals("a1")) {
				rmq = true;
			} else if (to.getName().equals("h8")) {
				rmK = true;
			} else if (to.getName().equals("a8")) {
				rmQ = true;
			}
			// Lost rights are replaced by '-' rather than deleted, so a full four-letter string
			// keeps its length and ends as "----" when no rights are left.
			String csf1 = csf0;
			if (rmk) {
				csf1 = csf1.replace('k', '-');
			}
			if (rmq) {
				csf1 = csf1.replace('q', '-');
			}
			if (rmK) {
				csf1 = csf1.replace('K', '-');
			}
			if (rmQ) {
				csf1 = csf1.replace('Q', '-');
			}
			position.setProperty("cs", csf1);
		}
		// Flips the side to move between "1" and "2".
		position.setProperty("sm", Integer.toString(3 - Integer.parseInt(position.getProperty("sm"))));

		// Captures and pawn moves reset the halfmove count, and every other move increments it. En
		// passant captures reset it through the pawn test, since their destination was empty.
		if (canEnpass || type == PieceTypes.pawn) {
			position.resetHalfmove();
		} else {
			position.incrementHalfmove();
		}

		// Recorded after every property has been updated, so the stored FEN reflects the new side
		// to move and castling rights.
		position.recordPosition();

	}
}
