/*
 * Generates legal moves for a mailbox chess position held in HillBoard: a 12x12 byte array whose
 * playable 8x8 area is indices 2..9, with each square holding 0 or a side bit (64 or 32, masked by
 * 0x60) plus a piece code 1..6. getMoves copies the side to move, en-passant file and castling
 * letters from the board's properties into HillBoard fields, then generateMoves walks the
 * requested squares and passes every candidate to tryMove. tryMove plays each candidate on the
 * scratch array savedBoard through applyMove and keeps it only if isAttacked finds the mover's
 * king unattacked, also recording whether the move checks the other king. Kept moves are turned
 * back into square names and shared Move objects, and isLegal reuses this for a single origin
 * square.
 */
package com.dorvolio.live.common.game.rules.kingofthehill;

import com.dorvolio.live.common.game.rules.Piece;
import com.dorvolio.live.common.game.rules.Square;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

/**
 * Stateless helpers; the only shared state is in the HillBoard passed in, whose flags, castling
 * arrays and savedBoard are overwritten by getMoves and tryMove.
 */
class MoveGenerator {

	/**
	 * Tests one candidate from (fx,fy) to (tx,ty) and appends it to moves if it leaves the mover's
	 * king unattacked; for moveType 2 up to four moves are appended, one per promotion piece. The
	 * return value tells a sliding piece whether to keep going: true only when the target on the
	 * real board was empty.
	 */
	static boolean tryMove(HillBoard pos, Collection<Move> moves, int fx, int fy, int tx, int ty,
								   byte side, byte moveType) {
		byte[][] board = pos.board;
		// Scratch copy, overwritten on every trial, so pos.board itself is never changed here.
		byte[][] board2 = pos.savedBoard;

		// A square holding the mover's own bit yields no move and ends a slide; border cells must
		// carry that bit for slides to stop at the edge.
		if ((board[tx][ty] & side) != 0)
			return false;

		if (moveType == 2) {  // promotion
			int type = 0;

			int x0 = 0;
			int y0 = 0;

			// Each pass starts from a fresh copy of all 12 rows, because applyMove left the
			// previous promotion on board2.
			for (int i = 0; i < 4; i++) {
				byte king = (byte) (side + 6);
				for (int j = 0; j < 12; j++)
					System.arraycopy(board[j], 0, board2[j], 0, 12);

				// Tried in the order knight (3), bishop (4), rook (2), queen (5); applyMove adds
				// the code to side, so a side 64 queen becomes 69.
				switch (i) {
					case 0:
						type = 3;
						break;
					case 1:
						type = 4;
						break;
					case 2:
						type = 2;
						break;
					default:
						type = 5;
						break;
				}
				applyMove(board2, fx, fy, tx, ty, side, (byte) moveType, type);

				boolean found = false;
				// The inner break leaves only the y loop; the found test in the outer condition
				// stops the x loop. Each side needs a king in 2..9, otherwise x0,y0 keep stale
				// values (0 on the first pass) and isAttacked indexes outside the array.
				for (int x = 2; x < 10 && !found; x++)
					for (int y = 2; y < 10; y++) {
						if (board2[x][y] == king) {
							found = true;
							x0 = x;
							y0 = y;
							break;
						}
					}

				// Moves that leave the own king attacked, such as moving a pinned piece, are
				// dropped here.
				if (!isAttacked(board2, x0, y0, side)) {
					// 96 - side swaps 64 and 32.
					int side2 = 96 - side;
					king = (byte) (side2 + 6);

					found = false;
					for (int x = 2; x < 10 && !found; x++)
						for (int y = 2; y < 10; y++) {
							if (board2[x][y] == king) {
								found = true;
								x0 = x;
								y0 = y;
								break;
							}
						}

					Move m = new Move();
					// Index is file (fx-2) plus 8 times row (fy-2), so fy 2 gives 0..7; e.g. fx 6,
					// fy 8 gives 4 + 48 = 52.
					m.from = (fx - 2) + (fy - 2) * 8;
					m.to = (tx - 2) + (ty - 2) * 8;
					m.type = (byte) moveType;
					m.givesCheck = isAttacked(board2, x0, y0, side2);
					m.promotion = type;
					moves.add(m);
				}
			}
		}
		else {
			byte king = (byte) (side + 6);

			int x0 = 0;
			int y0 = 0;

			for (int i = 0; i < 12; i++)
				System.arraycopy(board[i], 0, board2[i], 0, 12);

			// Piece code 0 is passed because applyMove only reads it for moveType 2.
			applyMove(board2, fx, fy, tx, ty, side, (byte) moveType, 0);

			boolean found = false;
			for (int x = 2; x < 10 && !found; x++)
				for (int y = 2; y < 10; y++) {
					if (board2[x][y] == king) {
						found = true;
						x0 = x;
						y0 = y;
						break;
					}
				}

			if (!isAttacked(board2, x0, y0, side)) {
				int side2 = 96 - side;
				king = (byte) (side2 + 6);

				found = false;
				for (int x = 2; x < 10 && !found; x++)
					for (int y = 2; y < 10; y++) {
						if (board2[x][y] == king) {
							found = true;
							x0 = x;
							y0 = y;
							break;
						}
					}

				Move m = new Move();
				m.from = (fx - 2) + (fy - 2) * 8;
				m.to = (tx - 2) + (ty - 2) * 8;
				m.type = (byte) moveType;
				m.givesCheck = isAttacked(board2, x0, y0, side2);
				moves.add(m);
			}
		}

		// Read from the original board: a capture ends a slide after adding the move, only an
		// empty square lets it continue.
		return (board[tx][ty] & 0x60) == 0;
	}

	/**
	 * Scans the inclusive 1-based ranges xa..xb and ya..yb, shifted by one into array columns and
	 * rows 2..9, and dispatches on the low three bits of each own piece. With one set, it returns
	 * as soon as a piece has produced any move, after all of that piece's moves are generated;
	 * otherwise it returns every legal move in the range, possibly none.
	 */
	private static Collection<Move> generateMoves(HillBoard pos, byte side, boolean one, int xa, int xb, int ya, int yb) {
		byte[][] board = pos.board;

		Collection<Move> moves = new LinkedList<Move>();

		for (int fx = xa + 1; fx <= xb + 1; fx++) {
			for (int fy = ya + 1; fy <= yb + 1; fy++) {
				// Only the side bits are compared, so side must be exactly 64 or 32.
				if ((board[fx][fy] & 0x60) == side) {
					int moveType = 0;

					switch (board[fx][fy] & 7) {
						case 1:
							// Side 64 pawns move toward lower y (row 2 is rank 8), side 32 pawns
							// toward higher y.
							if (side == 64) { // pawn
								// From fy 3 the next step reaches fy 2, the last rank, so every
								// move of this pawn is a promotion.
								if (fy == 3)
									moveType = 2;

								if ((board[fx][fy - 1] & 0x60) == 0) {
									tryMove(pos, moves, fx, fy, fx, fy - 1, side, (byte) moveType);
									// Double step only from fy 8 (rank 2) and only with both
									// squares ahead empty; moveType 3 marks it.
									if (fy == 8 && (board[fx][fy - 2] & 0x60) == 0)
										tryMove(pos, moves, fx, fy, fx, fy - 2, side, (byte) 3);
								}

								// Diagonal only onto a piece with side bits 32; en passant is
								// handled separately below.
								if ((board[fx - 1][fy - 1] & 0x60) == 32)
									tryMove(pos, moves, fx, fy, fx - 1, fy - 1, side, (byte) moveType);

								if ((board[fx + 1][fy - 1] & 0x60) == 32)
									tryMove(pos, moves, fx, fy, fx + 1, fy - 1, side, (byte) moveType);

								// pos.flags holds the en-passant file 0..7 or 127: file fx-3 is
								// the column left of this pawn, and fy 5 is rank 5; e.g. a pawn at
								// fx 6 (e-file) with flags 3 (d-file) captures onto fx 5.
								if (pos.flags == fx - 3 && fy == 5)
									tryMove(pos, moves, fx, fy, fx - 1, fy - 1, side, (byte) 1);

								if (pos.flags == fx - 1 && fy == 5)
									tryMove(pos, moves, fx, fy, fx + 1, fy - 1, side, (byte) 1);

							} else {
								// For side 32 promotion starts from fy 8, the double step from fy
								// 3 (rank 7), and en passant from fy 6 (rank 4).
								if (fy == 8)
									moveType = 2;

								if ((board[fx][fy + 1] & 0x60) == 0) {
									tryMove(pos, moves, fx, fy, fx, fy + 1, side, (byte) moveType);
									if (fy == 3 && (board[fx][fy + 2] & 0x60) == 0)
										tryMove(pos, moves, fx, fy, fx, fy + 2, side, (byte) 3);
								}

								if ((board[fx - 1][fy + 1] & 0x60) == 64)
									tryMove(pos, moves, fx, fy, fx - 1, fy + 1, side, (byte) moveType);

								if ((board[fx + 1][fy + 1] & 0x60) == 64)
									tryMove(pos, moves, fx, fy, fx + 1, fy + 1, side, (byte) moveType);

								if (pos.flags == fx - 3 && fy == 6)
									tryMove(pos, moves, fx, fy, fx - 1, fy + 1, side, (byte) 1);

								if (pos.flags == fx - 1 && fy == 6)
									tryMove(pos, moves, fx, fy, fx + 1, fy + 1, side, (byte) 1);
							}
							break;

						case 2: {
							// A rook leaving its own back-rank corner is tagged 6 on the a-file
							// and 5 on the h-file; applyMove treats both as ordinary moves.
							int moveType2 = 0;

							if (side == 64) {
								if (fx == 2 && fy == 9)
									moveType2 = 6;
								if (fx == 9 && fy == 9)
									moveType2 = 5;
							} else {
								if (fx == 2 && fy == 2)
									moveType2 = 6;
								if (fx == 9 && fy == 2)
									moveType2 = 5;
							}

							// Four straight rays, each walked until tryMove returns false.
							for (int dir = 0; dir < 4; dir++) {
								int dx = 0, dy = 0;
								switch (dir) {
									case 0:
										dx = +1;
										dy = 0;
										break;
									case 1:
										dx = -1;
										dy = 0;
										break;
									case 2:
										dx = 0;
										dy = +1;
										break;
									case 3:
										dx = 0;
										dy = -1;
										break;
								}

								int xx = fx;
								int yy = fy;

								while (true) {
									xx += dx;
									yy += dy;

									if (!tryMove(pos, moves, fx, fy, xx, yy, side, (byte) moveType2))
										break;
								}
							}
						}
						break;

						case 3:
							// All eight jumps are offered; tryMove discards own-piece and border
							// targets.
							tryMove(pos, moves, fx, fy, fx + 1, fy + 2, side, (byte) 0);
							tryMove(pos, moves, fx, fy, fx + 1, fy - 2, side, (byte) 0);
							tryMove(pos, moves, fx, fy, fx - 1, fy + 2, side, (byte) 0);
							tryMove(pos, moves, fx, fy, fx - 1, fy - 2, side, (byte) 0);
							tryMove(pos, moves, fx, fy, fx + 2, fy + 1, side, (byte) 0);
							tryMove(pos, moves, fx, fy, fx + 2, fy - 1, side, (byte) 0);
							tryMove(pos, moves, fx, fy, fx - 2, fy + 1, side, (byte) 0);
							tryMove(pos, moves, fx, fy, fx - 2, fy - 1, side, (byte) 0);
							break;

						case 4:
							// Four diagonal rays; the queen below uses the same walk over all
							// eight directions.
							for (int dir = 0; dir < 4; dir++) {
								int dx = 0, dy = 0;
								switch (dir) {
									case 0:
										dx = +1;
										dy = +1;
										break;
									case 1:
										dx = +1;
										dy = -1;
										break;
									case 2:
										dx = -1;
										dy = +1;
										break;
									case 3:
										dx = -1;
										dy = -1;
										break;
								}

								int xx = fx;
								int yy = fy;

								while (true) {
									xx += dx;
									yy += dy;

									if (!tryMove(pos, moves, fx, fy, xx, yy, side, (byte) 0))
										break;
								}
							}
							break;

						case 5:
							for (int dir = 0; dir < 8; dir++) {
								int dx = 0, dy = 0;
								switch (dir) {
									case 0:
										dx = +1;
										dy = +1;
										break;
									case 1:
										dx = +1;
										dy = -1;
										break;
									case 2:
										dx = -1;
										dy = +1;
										break;
									case 3:
										dx = -1;
										dy = -1;
										break;
									case 4:
										dx = +1;
										dy = 0;
										break;
									case 5:
										dx = -1;
										dy = 0;
										break;
									case 6:
										dx = 0;
										dy = +1;
										break;
									default:
										dx = 0;
										dy = -1;
										break;
								}

								int xx = fx;
								int yy = fy;

								while (true) {
									xx += dx;
									yy += dy;

									if (!tryMove(pos, moves, fx, fy, xx, yy, side, (byte) 0))
										break;
								}
							}
							break;

						// King steps use moveType 4.
						case 6:
							// king
							tryMove(pos, moves, fx, fy, fx + 1, fy, side, (byte) 4);
							tryMove(pos, moves, fx, fy, fx + 1, fy + 1, side, (byte) 4);
							tryMove(pos, moves, fx, fy, fx + 0, fy + 1, side, (byte) 4);
							tryMove(pos, moves, fx, fy, fx - 1, fy + 1, side, (byte) 4);
							tryMove(pos, moves, fx, fy, fx - 1, fy, side, (byte) 4);
							tryMove(pos, moves, fx, fy, fx - 1, fy - 1, side, (byte) 4);
							tryMove(pos, moves, fx, fy, fx + 0, fy - 1, side, (byte) 4);
							tryMove(pos, moves, fx, fy, fx + 1, fy - 1, side, (byte) 4);

							// Castling is tried only while the flag set by getMoves is true, the
							// squares between king and rook are empty, and the king's square plus
							// the two it crosses are not attacked; for side 64 kingside that is
							// columns 7 and 8 empty and 6..8 safe on row 9. tryMove still runs its
							// own check test on the result.
							if (side == 64) {
								if (pos.kingMoved[0]
										&& board[7][9] == 0
										&& board[8][9] == 0
										&& !isAttacked(board, 6, 9, side)
										&& !isAttacked(board, 7, 9, side)
										&& !isAttacked(board, 8, 9, side))
									tryMove(pos, moves, fx, fy, fx + 2, fy, side, (byte) 7);

								// Queenside also needs the b-file square empty, but only columns
								// 4..6 must be unattacked.
								if (pos.rookMoved[0]
										&& board[3][9] == 0
										&& board[4][9] == 0
										&& board[5][9] == 0
										&& !isAttacked(board, 4, 9, side)
										&& !isAttacked(board, 5, 9, side)
										&& !isAttacked(board, 6, 9, side))
									tryMove(pos, moves, fx, fy, fx - 2, fy, side, (byte) 8);

							} else {
								// Mirrored on row 2 (rank 8) using index 1 flags.
								if (pos.kingMoved[1]
										&& board[7][2] == 0
										&& board[8][2] == 0
										&& !isAttacked(board, 6, 2, side)
										&& !isAttacked(board, 7, 2, side)
										&& !isAttacked(board, 8, 2, side))
									tryMove(pos, moves, fx, fy, fx + 2, fy, side, (byte) 7);

								if (pos.rookMoved[1]
										&& board[3][2] == 0
										&& board[4][2] == 0
										&& board[5][2] == 0
										&& !isAttacked(board, 4, 2, side)
										&& !isAttacked(board, 5, 2, side)
										&& !isAttacked(board, 6, 2, side))
									tryMove(pos, moves, fx, fy, fx - 2, fy, side, (byte) 8);
							}
							break;
					}

					// The early exit is checked after a whole piece, so it may return several
					// moves.
					if (one && !moves.isEmpty()) {
						return moves;
					}
				}
			}
		}

		return moves;
	}

	/**
	 * Loads the property strings into HillBoard fields and converts each generated move into
	 * square names; e.g. index 52 gives file 52 % 8 = 4 ('e') and rank 7 - 52/8 + 1 = 2, so "e2".
	 * Takes the same 1-based ranges as generateMoves.
	 */
	public static Set<com.dorvolio.live.common.game.rules.Move> getMoves(final HillBoard pos,
														 int xa, int xb, int ya, int yb) {
		Set<com.dorvolio.live.common.game.rules.Move> result = new HashSet<com.dorvolio.live.common.game.rules.Move>();

		// 127 matches no file, so en passant is off unless ep names one.
		pos.flags = (byte) 127;
		// "sm" equal to "1" selects side 64, anything else side 32.
		int side = pos.getProperty("sm").equals("1") ? 64 : 32;

		String ep = pos.getProperty("ep");
		if (!ep.equals("-"))
			pos.flags = (byte) (ep.charAt(0) - 97);
		String cs = pos.getProperty("cs");
		// Index 0 serves side 64 and index 1 side 32; a true entry lets generateMoves try that
		// castle.
		pos.kingMoved[0] = cs.indexOf("k") != -1;
		pos.kingMoved[1] = cs.indexOf("K") != -1;
		pos.rookMoved[0] = cs.indexOf("q") != -1;
		pos.rookMoved[1] = cs.indexOf("Q") != -1;

		Collection<MoveGenerator.Move> hillMoves = generateMoves(pos, (byte) side, false, xa, xb, ya, yb);
		for (MoveGenerator.Move hillMove : hillMoves) {
			String from = "" + (char) ((hillMove.from % 8) + 97) + (char) (7 - hillMove.from / 8 + 49);
			String to = "" + (char) ((hillMove.to % 8) + 97) + (char) (7 - hillMove.to / 8 + 49);
			Square fromSquare = pos.getSquare(from);
			Square toSquare = pos.getSquare(to);
			// The moving piece is taken as the first piece on the origin square.
			Piece piece = (Piece) fromSquare.getPieces().iterator().next();

			String promotion;
			// tryMove only produces codes 2..5 for promotions, so any other code throws.
			if (hillMove.type == 2)
				switch (hillMove.promotion) {
					case 2:
						promotion = "r";
						break;

					case 3:
						promotion = "n";
						break;

					case 4:
						promotion = "b";
						break;

					case 5:
						promotion = "q";
						break;

					default:
						throw new RuntimeException("?");
				}
			else
				promotion = null;

			result.add(new com.dorvolio.live.common.game.rules.Move(piece, fromSquare, toSquare, promotion));
		}

		return result;
	}

	/**
	 * Answers whether (x0,y0) is attacked by the side 96 - side; for either colour the black_
	 * values are that opposing side's codes. It looks outward from the square for pawns, knight
	 * jumps, the first occupied cell on each diagonal and straight ray, and an adjacent king.
	 * Offsets up to 2 stay inside the 12x12 array for squares 2..9, and the rays stop only at a
	 * nonzero cell, so the border must be nonzero.
	 */
	static boolean isAttacked(byte[][] board, int x0, int y0, int side) {
		int side2 = 96 - side;
		int black_knight = side2 + 3;
		int black_bishop = side2 + 4;
		int black_rook = side2 + 2;
		int black_queen = side2 + 5;
		int black_king = side2 + 6;

		// A side 32 pawn (33) attacks toward higher y, so it threatens from y0-1; a side 64 pawn
		// (65) threatens from y0+1.
		if (side == 64) {
			if (board[x0 - 1][y0 - 1] == 33 || board[x0 + 1][y0 - 1] == 33)
				return true;
		} else {
			if (board[x0 - 1][y0 + 1] == 65 || board[x0 + 1][y0 + 1] == 65)
				return true;
		}

		if (board[x0 + 1][y0 + 2] == black_knight || board[x0 + 1][y0 - 2] == black_knight
				|| board[x0 - 1][y0 + 2] == black_knight || board[x0 - 1][y0 - 2] == black_knight
				|| board[x0 + 2][y0 + 1] == black_knight || board[x0 + 2][y0 - 1] == black_knight
				|| board[x0 - 2][y0 + 1] == black_knight || board[x0 - 2][y0 - 1] == black_knight)
			return true;

		for (int dir = 0; dir < 4; dir++) {
			int dx = 0, dy = 0;
			switch (dir) {
				case 0:
					dx = +1;
					dy = +1;
					break;
				case 1:
					dx = +1;
					dy = -1;
					break;
				case 2:
					dx = -1;
					dy = +1;
					break;
				case 3:
					dx = -1;
					dy = -1;
					break;
			}

			int xx = x0;
			int yy = y0;

			byte p;
			while (true) {
				xx += dx;
				yy += dy;

				p = board[xx][yy];
				// The first nonzero cell ends the ray, piece or border; only a bishop or queen
				// there attacks.
				if (p != 0)
					break;
			}

			if (p == black_bishop || p == black_queen)
				return true;
		}

		for (int dir = 0; dir < 4; dir++) {
			int dx = 0, dy = 0;
			switch (dir) {
				case 0:
					dx = +1;
					dy = 0;
					break;
				case 1:
					dx = -1;
					dy = 0;
					break;
				case 2:
					dx = 0;
					dy = +1;
					break;
				case 3:
					dx = 0;
					dy = -1;
					break;
			}

			int xx = x0;
			int yy = y0;

			byte p;
			while (true) {
				xx += dx;
				yy += dy;

				p = board[xx][yy];
				if (p != 0)
					break;
			}

			if (p == black_rook || p == black_queen)
				return true;
		}

		if (board[x0 + 1][y0] == black_king || board[x0 + 1][y0 + 1] == black_king
				|| board[x0][y0 + 1] == black_king || board[x0 - 1][y0 + 1] == black_king
				|| board[x0 - 1][y0] == black_king || board[x0 - 1][y0 - 1] == black_king
				|| board[x0][y0 - 1] == black_king || board[x0 + 1][y0 - 1] == black_king)
			return true;

		return false;
	}

	/**
	 * Generates moves for the origin square only and tests membership, relying on the shared
	 * Move's equals and hashCode; e.g. "e2" gives x = 5 and y = 8 - 1 = 7, which generateMoves
	 * shifts to column 6, row 8.
	 */
	public static boolean isLegal(com.dorvolio.live.common.game.rules.Move move, HillBoard pos) {
		String from = move.getFrom().getName();
		int x = from.charAt(0) - 97 + 1;
		int y = 8 - (from.charAt(1) - 49);

		return getMoves(pos, x, x, y, y).contains(move);
	}

	/**
	 * Moves the piece in place, then applies special effects: type 1 clears the captured pawn at
	 * (tx, fy) beside the origin, 2 replaces the piece with side + type, 7 and 8 bring the rook
	 * from three columns right or four left to the square the king crossed. It always returns
	 * true.
	 */
	static boolean applyMove(byte[][] board, int fx, int fy, int tx, int ty, int side, byte moveType, int type) {
		board[tx][ty] = board[fx][fy];
		board[fx][fy] = 0;

		if (moveType == 1) { // en-passant
			board[tx][fy] = 0;
		}

		if (moveType == 2) { // promotion
			board[tx][ty] = (byte) (side + type);
		}

		if (moveType == 7) { // short castling
			board[fx + 1][fy] = board[fx + 3][fy];
			board[fx + 3][fy] = 0;
		}

		if (moveType == 8) { // long castling
			board[fx - 1][fy] = board[fx - 4][fy];
			board[fx - 4][fy] = 0;
		}

		return true;
	}

	/**
	 * from and to are 0..63 with row 0 at rank 8; type 0 ordinary, 1 en passant, 2 promotion
	 * (promotion then 2..5), 3 double step, 4 king step, 5 and 6 rook from a corner, 7 and 8
	 * castling.
	 */
	public static final class Move {
		int from;
		int to;
		byte type;
		boolean givesCheck;
		int promotion;
	}
}
