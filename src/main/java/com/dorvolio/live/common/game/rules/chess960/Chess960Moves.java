/*
 * Generates legal Chess960 moves on a 12x12 byte grid whose playable cells are indices 2 to 9. The
 * first index is the file and the second runs from rank 8 at 2 down to rank 1 at 9. getMoves
 * copies side to move, en passant file and castling rights from the board's properties into shared
 * fields on cd, then calls generateMoves. generateMoves walks the requested squares and calls
 * addMove for each candidate target. addMove replays each target on a scratch grid and keeps it
 * only if isAttacked finds the mover's king safe; survivors become Move objects.
 */
package com.dorvolio.live.common.game.rules.chess960;

import com.dorvolio.live.common.game.rules.Move;
import com.dorvolio.live.common.game.rules.Piece;
import com.dorvolio.live.common.game.rules.Square;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

/**
 * A cell holds a color in bits 0x60 (32 or 64) plus a piece code in the low bits: 1 pawn, 2 rook,
 * 3 knight, 4 bishop, 5 queen, 6 king.
 */
class Chess960Moves {

	/**
	 * Tries one move of kind moveKind (0 plain, 1 en passant, 2 promotion, 3 double pawn step, 4
	 * king step, 5 and 6 rook, 7 and 8 castling) and appends a MoveCandidate when the mover's king
	 * is not attacked afterwards.
	 */
	static boolean addMove(Chess960Board cd, Collection<MoveCandidate> moves, int i0, int j0, int i1, int j1, byte color, byte moveKind) {
		// The locals read cd.board into valueBoard and cd.valueBoard into cb; cb is overwritten as
		// scratch on every trial and the live grid is not written here.
		byte[][] valueBoard = cd.board;
		byte[][] cb = cd.valueBoard;
		// A target carrying the mover's color bits is refused, except for castling kinds, whose
		// target may be the mover's own rook.
		if ((valueBoard[i1][j1] & color) != 0 && moveKind != 7 && moveKind != 8) {
			return false;
		}
		// One candidate per promotion piece, each replayed on a fresh copy of the grid.
		if (moveKind == 2) {
			int kingI = 0;
			int kingJ = 0;
			for (int pt = 3; pt <= 6; ++pt) {
				byte aKK = (byte) (color + 6);
				for (int i = 0; i < 12; ++i) {
					System.arraycopy(valueBoard[i], 0, cb[i], 0, 12);
				}
				// pt 3, 4, 5, 6 map to codes 3 knight, 4 bishop, 2 rook, 5 queen, which getMoves
				// turns back into n, b, r, q.
				int promotion = pt == 3 ? 3 : pt == 4 ? 4 : pt == 5 ? 2 : 5;
				cb[i1][j1] = cb[i0][j0];
				cb[i0][j0] = 0;
				cb[i1][j1] = (byte) (color + promotion);
				boolean found = false;
				// The king is searched on the scratch grid, so after a king move it is found at
				// its new cell.
				for (int i = 2; i < 10 && !found; ++i) {
					for (int j = 2; j < 10; ++j) {
						if (cb[i][j] == aKK) {
							kingI = i;
							kingJ = j;
							found = true;
							break;
						}
					}
				}
				// A trial that leaves the mover's king attacked is dropped without touching moves.
				if (!isAttacked(cb, kingI, kingJ, color)) {
					// 96 minus a color swaps 32 and 64, giving the opponent.
					int associatedColor = 96 - color;
					aKK = (byte) (associatedColor + 6);
					found = false;
					for (int i = 2; i < 10 && !found; ++i) {
						for (int j = 2; j < 10; ++j) {
							if (cb[i][j] == aKK) {
								kingI = i;
								kingJ = j;
								found = true;
								break;
							}
						}
					}
					MoveCandidate mc = new MoveCandidate();
					mc.fromIndex = (i0 - 2) + (j0 - 2) * 8;
					mc.toIndex = (i1 - 2) + (j1 - 2) * 8;
					mc.kind = moveKind;
					// Records whether the move attacks the opponent king, measured on the scratch
					// grid.
					mc.kingAttacked = isAttacked(cb, kingI, kingJ, associatedColor);
					mc.promotion = promotion;
					moves.add(mc);
				}
			}
		} else {
			byte aKK = (byte) (color + 6);
			for (int i = 0; i < 12; ++i) {
				System.arraycopy(valueBoard[i], 0, cb[i], 0, 12);
			}
			// Kind 7 puts the king on column 8 and the rook named by rr on column 7 of the same
			// row, moving each only if it is not already there.
			if (moveKind == 7) {
				if (i0 != 8) {
					cb[8][j1] = cb[i0][j0];
					cb[i0][j0] = 0;
				}
				// The property's first letter becomes a grid column: 'a' gives 2 and 'h' gives 9.
				int rookFile = cd.getProperty("rr").charAt(0) - 97 + 2;
				if (rookFile != 7) {
					cb[7][j0] = cb[rookFile][j0];
					cb[rookFile][j0] = 0;
				}
			} else
			if (moveKind == 8) {
				// Kind 8 mirrors this with the king on column 4 and the rook named by lr on column
				// 5.
				if (i0 != 4) {
					cb[4][j1] = cb[i0][j0];
					cb[i0][j0] = 0;
				}
				int rookFile = cd.getProperty("lr").charAt(0) - 97 + 2;
				if (rookFile != 5) {
					cb[5][j0] = cb[rookFile][j0];
					cb[rookFile][j0] = 0;
				}
			} else {
				cb[i1][j1] = cb[i0][j0];
				cb[i0][j0] = 0;
				if (moveKind == 1) {
					// The pawn taken en passant stands on the destination file but on the mover's
					// starting row j0, so that cell is cleared too.
					cb[i1][j0] = 0;
				}
			}
			int kingI = 0;
			int kingJ = 0;
			boolean found = false;
			for (int i = 2; i < 10 && !found; ++i) {
				for (int j = 2; j < 10; ++j) {
					if (cb[i][j] == aKK) {
						kingI = i;
						kingJ = j;
						found = true;
						break;
					}
				}
			}
			if (!isAttacked(cb, kingI, kingJ, color)) {
				int associatedColor = 96 - color;
				aKK = (byte) (associatedColor + 6);
				found = false;
				for (int i = 2; i < 10 && !found; ++i) {
					for (int j = 2; j < 10; ++j) {
						if (cb[i][j] == aKK) {
							kingI = i;
							kingJ = j;
							found = true;
							break;
						}
					}
				}
				MoveCandidate mc = new MoveCandidate();
				mc.fromIndex = (i0 - 2) + (j0 - 2) * 8;
				mc.toIndex = (i1 - 2) + (j1 - 2) * 8;
				mc.kind = moveKind;
				mc.kingAttacked = isAttacked(cb, kingI, kingJ, associatedColor);
				moves.add(mc);
			}
		}
		// True only when the live target had no color bits, so the sliding loops stop after a
		// capture or a refused square; an empty target returns true even when the trial was
		// illegal, so a pinned ray is still walked.
		return (valueBoard[i1][j1] & 0x60) == 0;
	}

	/**
	 * Scans the box startI to endI by startJ to endJ in 1-based coordinates and dispatches each
	 * piece of the given color on its low three bits.
	 */
	private static Collection<MoveCandidate> generateMoves(Chess960Board cd, byte color, boolean any, int startI, int endI, int startJ, int endJ) {
		byte[][] board = cd.board;
		Collection<MoveCandidate> moves = new LinkedList<MoveCandidate>();
		// Adding 1 turns 1-based bounds into grid indices; isLegal passes e2 as 5 and 7, which
		// reach cell 6, 8.
		for (int i = startI + 1; i <= endI + 1; ++i) {
			for (int j = startJ + 1; j <= endJ + 1; ++j) {
				byte aBoard = board[i][j];
				if ((aBoard & 0x60) == color) {
					switch (aBoard & 0x07) {
						case 0x03: {
							// Knight jumps; the two-cell frame keeps offsets of 2 inside the
							// array, and addMove refuses own pieces.
							addMove(cd, moves, i, j, i + 1, j + 2, color, (byte) 0);
							addMove(cd, moves, i, j, i + 1, j - 2, color, (byte) 0);
							addMove(cd, moves, i, j, i - 1, j + 2, color, (byte) 0);
							addMove(cd, moves, i, j, i - 1, j - 2, color, (byte) 0);
							addMove(cd, moves, i, j, i + 2, j + 1, color, (byte) 0);
							addMove(cd, moves, i, j, i + 2, j - 1, color, (byte) 0);
							addMove(cd, moves, i, j, i - 2, j + 1, color, (byte) 0);
							addMove(cd, moves, i, j, i - 2, j - 1, color, (byte) 0);
							break;
						}
						case 0x01: {
							// White, color 64, advances toward lower j, that is toward rank 8 at
							// index 2.
							if (color == 64) {
								// A pawn on j 3 steps onto the last rank, so kind 2 makes addMove
								// emit the four promotions; otherwise kind 0.
								int firstRow = j == 3 ? 2 : 0;
								if ((board[i][j - 1] & 0x60) == 0) {
									addMove(cd, moves, i, j, i, j - 1, color, (byte) firstRow);
									// j 8 is rank 2, the only row allowed a double step, which
									// needs both cells ahead empty and is tagged kind 3.
									if (j == 8) {
										if ((board[i][j - 2] & 0x60) == 0) {
											addMove(cd, moves, i, j, i, j - 2, color, (byte) 3);
										}
									}
								}
								// Captures need the diagonal cell to hold the other color, 32 for
								// white.
								if ((board[i - 1][j - 1] & 0x60) == 32) {
									addMove(cd, moves, i, j, i - 1, j - 1, color, (byte) firstRow);
								}
								if ((board[i + 1][j - 1] & 0x60) == 32) {
									addMove(cd, moves, i, j, i + 1, j - 1, color, (byte) firstRow);
								}
								//en passant
								if (cd.spareByte == i - 3 && j == 5) {
									// spareByte is the en passant file counted from 0, so i minus
									// 3 equal to it means the target file i minus 1 is that file;
									// j 5 is rank 5. The Byte.MAX_VALUE set by getMoves never
									// matches.
									addMove(cd, moves, i, j, i - 1, j - 1, color, (byte) 1);
								}
								if (cd.spareByte == i - 1 && j == 5) {
									addMove(cd, moves, i, j, i + 1, j - 1, color, (byte) 1);
								}
							} else {
								// Black mirrors white: it advances toward higher j, promotes from
								// j 8, double-steps from j 3 and takes en passant from j 6.
								int firstRow = j == 8 ? 2 : 0;
								if ((board[i][j + 1] & 0x60) == 0) {
									addMove(cd, moves, i, j, i, j + 1, color, (byte) firstRow);
									if (j == 3) {
										if ((board[i][j + 2] & 0x60) == 0) {
											addMove(cd, moves, i, j, i, j + 2, color, (byte) 3);
										}
									}
								}
								if ((board[i - 1][j + 1] & 0x60) == 64) {
									addMove(cd, moves, i, j, i - 1, j + 1, color, (byte) firstRow);
								}
								if ((board[i + 1][j + 1] & 0x60) == 64) {
									addMove(cd, moves, i, j, i + 1, j + 1, color, (byte) firstRow);
								}
								//en passant
								if (cd.spareByte == i - 3 && j == 6) {
									addMove(cd, moves, i, j, i - 1, j + 1, color, (byte) 1);
								}
								if (cd.spareByte == i - 1 && j == 6) {
									addMove(cd, moves, i, j, i + 1, j + 1, color, (byte) 1);
								}
							}
							break;
						}
						case 0x04: {
							for (int m = 0; m <= 3; ++m) {
								int di, dj;
								switch (m) {
									case 0:
										di = 1;
										dj = 1;
										break;
									case 1:
										di = 1;
										dj = -1;
										break;
									case 2:
										di = -1;
										dj = 1;
										break;
									default:
										di = -1;
										dj = -1;
										break;
								}
								int x = i;
								int y = j;
								// Each ray steps one cell further until addMove reports a
								// non-empty or refused target.
								do {
									x += di;
									y += dj;
								} while (addMove(cd, moves, i, j, x, y, color, (byte) 0));
							}
							break;
						}
						case 0x02: {
							// kinds 5 and 6 mark a rook leaving one of its corner squares
							int rookKind = color == 64 ? i == 9 && j == 9 ? 5 : i == 2 && j == 9 ? 6 : 0
									: i == 9 && j == 2 ? 5 : i == 2 && j == 2 ? 6 : 0;
							// Straight rays, each move tagged with rookKind.
							for (int m = 0; m <= 3; ++m) {
								int di, dj;
								switch (m) {
									case 0:
										di = 1;
										dj = 0;
										break;
									case 1:
										di = -1;
										dj = 0;
										break;
									case 2:
										di = 0;
										dj = 1;
										break;
									default:
										di = 0;
										dj = -1;
										break;
								}
								int x = i;
								int y = j;
								do {
									x += di;
									y += dj;
								} while (addMove(cd, moves, i, j, x, y, color, (byte) rookKind));
							}
							break;
						}
						case 0x05: {
							int di, dj;
							// The queen combines the four diagonal and four straight rays.
							for (int m = 0; m <= 7; ++m) {
								switch (m) {
									case 0:
										di = 1;
										dj = 1;
										break;
									case 1:
										di = 1;
										dj = -1;
										break;
									case 2:
										di = -1;
										dj = 1;
										break;
									case 3:
										di = -1;
										dj = -1;
										break;
									case 4:
										di = 1;
										dj = 0;
										break;
									case 5:
										di = -1;
										dj = 0;
										break;
									case 6:
										di = 0;
										dj = 1;
										break;
									default:
										di = 0;
										dj = -1;
										break;
								}
								int x = i;
								int y = j;
								do {
									x += di;
									y += dj;
								} while (addMove(cd, moves, i, j, x, y, color, (byte) 0));
							}
							break;
						}
						case 0x06: {
							addMove(cd, moves, i, j, i + 1, j, color, (byte) 4);
							addMove(cd, moves, i, j, i + 1, j + 1, color, (byte) 4);
							addMove(cd, moves, i, j, i, j + 1, color, (byte) 4);
							addMove(cd, moves, i, j, i - 1, j + 1, color, (byte) 4);
							addMove(cd, moves, i, j, i - 1, j, color, (byte) 4);
							addMove(cd, moves, i, j, i - 1, j - 1, color, (byte) 4);
							addMove(cd, moves, i, j, i, j - 1, color, (byte) 4);
							addMove(cd, moves, i, j, i + 1, j - 1, color, (byte) 4);
							//castle
							if (color == 64) {
								// Grid columns of the king and of the left and right rooks, from
								// properties wk, lr and rr.
								int kingColumn = cd.getProperty("wk").charAt(0) - 97 + 2;
								int qrColumn = cd.getProperty("lr").charAt(0) - 97 + 2;
								int krColumn = cd.getProperty("rr").charAt(0) - 97 + 2;
								// Index 0 of the castle flags comes from the lowercase letters of
								// cs and is read for color 64.
								if (cd.castleKingside[0]) {
									// Cells around king and rook up to columns 7 and 8 must be
									// empty and the king's path to 8 unattacked. With king 6 and
									// rook 9, cells 7 and 8 must be empty and 6 to 8 unattacked.
									if (isRangeEmpty(board, 7, kingColumn - 1, 9) && isRangeEmpty(board, kingColumn + 1, krColumn - 1, 9)
											&& isRangeEmpty(board, krColumn + 1, 8, 9) && !isAnyAttacked(board, kingColumn, 8, 9, color)) {
										addMove(cd, moves, i, j, krColumn, j, color, (byte) 7);
										// Besides king onto rook, each column two or more right of
										// the king is offered as the same castle; king 6, rook 9
										// adds column 8.
										for (int pos = i + 2; pos <= 9; ++pos) {
											if (pos == krColumn) {
												continue;
											}
											addMove(cd, moves, i, j, pos, j, color, (byte) 7);
										}
									}
								}
								if (cd.castleQueenside[0]) {
									// Queenside mirrors this toward columns 4 and 5. With king 6
									// and rook 2, cells 3 to 5 must be empty and 4 to 6
									// unattacked.
									if (isRangeEmpty(board, Math.min(4, qrColumn + 1), qrColumn - 1, 9)
											&& isRangeEmpty(board, qrColumn + 1, kingColumn - 1, 9)
											&& isRangeEmpty(board, kingColumn + 1, 5, 9) && !isAnyAttacked(board, Math.min(4, kingColumn), Math.max(4, kingColumn), 9, color)) {
										addMove(cd, moves, i, j, qrColumn, j, color, (byte) 8);
										// Columns from 2 up to two left of the king are also
										// offered, skipping the rook; king 6, rook 2 adds 3 and 4.
										for (int pos = 2; pos <= i - 2; ++pos) {
											if (pos == qrColumn) {
												continue;
											}
											addMove(cd, moves, i, j, pos, j, color, (byte) 8);
										}
									}
								}
							} else {
								// Black repeats the same tests on row 2, with the king column from
								// bk and flags at index 1.
								int kingColumn = cd.getProperty("bk").charAt(0) - 97 + 2;
								int qrColumn = cd.getProperty("lr").charAt(0) - 97 + 2;
								int krColumn = cd.getProperty("rr").charAt(0) - 97 + 2;
								if (cd.castleKingside[1]) {
									if (isRangeEmpty(board, 7, kingColumn - 1, 2) && isRangeEmpty(board, kingColumn + 1, krColumn - 1, 2)
											&& isRangeEmpty(board, krColumn + 1, 8, 2) && !isAnyAttacked(board, kingColumn, 8, 2, color)) {
										addMove(cd, moves, i, j, krColumn, j, color, (byte) 7);
										for (int pos = i + 2; pos <= 9; ++pos) {
											if (pos == krColumn) {
												continue;
											}
											addMove(cd, moves, i, j, pos, j, color, (byte) 7);
										}
									}
								}
								if (cd.castleQueenside[1]) {
									if (isRangeEmpty(board, Math.min(4, qrColumn + 1), qrColumn - 1, 2)
											&& isRangeEmpty(board, qrColumn + 1, kingColumn - 1, 2)
											&& isRangeEmpty(board, kingColumn + 1, 5, 2) && !isAnyAttacked(board, Math.min(4, kingColumn), Math.max(4, kingColumn), 2, color)) {
										addMove(cd, moves, i, j, qrColumn, j, color, (byte) 8);
										for (int pos = 2; pos <= i - 2; ++pos) {
											if (pos == qrColumn) {
												continue;
											}
											addMove(cd, moves, i, j, pos, j, color, (byte) 8);
										}
									}
								}
							}
							break;
						}
					}
					// With any set, the result is the moves of the first scanned piece that has
					// any.
					if (any && !moves.isEmpty()) {
						return moves;
					}
				}
			}
		}
		return moves;
	}

	/**
	 * Collects legal moves for the side named by sm ('1' gives 64) from a 1-based box of squares.
	 */
	public static Set<Move> getMoves(Chess960Board cd, int startI, int endI, int startJ, int endJ) {
		Set<Move> result = new HashSet<Move>();
		// Reset first so an en passant file from an earlier call does not carry over.
		cd.spareByte = Byte.MAX_VALUE;
		int color = cd.getProperty("sm").equals("1") ? 64 : 32;
		String enPassant = cd.getProperty("ep");
		if (!enPassant.equals("-")) {
			// 'a' gives 0; generateMoves compares this with grid columns minus 3 or minus 1.
			cd.spareByte = (byte) (enPassant.charAt(0) - 97);
		}
		String castle = cd.getProperty("cs");
		// All four flags are set afresh on cd, which generateMoves reads as shared state.
		cd.castleKingside[0] = castle.indexOf("k") != -1;
		cd.castleKingside[1] = castle.indexOf("K") != -1;
		cd.castleQueenside[0] = castle.indexOf("q") != -1;
		cd.castleQueenside[1] = castle.indexOf("Q") != -1;
		Collection<MoveCandidate> moves = generateMoves(cd, (byte) color, false, startI, endI, startJ, endJ);
		for (MoveCandidate mc : moves) {
			// Index 52 gives file 52 mod 8 = 4, 'e', and rank '1' + 7 - 6, '2': e2.
			String fromColumn = "" + (char) ('a' + mc.fromIndex % 8);
			String fromRow = "" + (char) ('1' + 7 - mc.fromIndex / 8);
			String toColumn = "" + (char) ('a' + mc.toIndex % 8);
			String toRow = "" + (char) ('1' + 7 - mc.toIndex / 8);
			Square from = cd.getSquare(fromColumn + fromRow);
			Square to = cd.getSquare(toColumn + toRow);
			Piece piece = (Piece) from.getPieces().iterator().next();
			String promotionPc;
			if (mc.kind == 2) {
				switch (mc.promotion) {
					case 5:
						promotionPc = "q";
						break;
					case 4:
						promotionPc = "b";
						break;
					case 3:
						promotionPc = "n";
						break;
					case 2:
						promotionPc = "r";
						break;
					default:
						// addMove assigns only codes 2 to 5 to kind 2 candidates.
						throw new RuntimeException("?");
				}
			} else {
				promotionPc = null;
			}
			result.add(new Move(piece, from, to, promotionPc));
		}
		return result;
	}

	/**
	 * Tells whether cell i, j is attacked by the side opposite color, checking pawns, knights,
	 * diagonal rays, straight rays, then the king. The cell may be empty, so castling can test
	 * path squares.
	 */
	static boolean isAttacked(byte[][] cb, int i, int j, int color) {
		int associatedColor = 96 - color;
		// The attacker's color plus the piece code: 3 knight, 4 bishop, 2 rook, 5 queen, 6 king.
		int pw = associatedColor + 3;
		int pb = associatedColor + 4;
		int pr = associatedColor + 2;
		int pq = associatedColor + 5;
		int pk = associatedColor + 6;
		byte[] rowBefore = cb[i - 1];
		byte[] rowAfter = cb[i + 1];

		if (color == 64) {
			// Black moves toward higher j, so a black pawn, 33, on a lower-j diagonal attacks a
			// white cell; 65 plays that role for black.
			if (rowBefore[j - 1] == 33 || cb[i + 1][j - 1] == 33) {
				return true;
			}
		} else {
			if (rowAfter[j + 1] == 65 || cb[i - 1][j + 1] == 65) {
				return true;
			}
		}
		// The frame around indices 2 to 9 keeps these two-cell offsets in bounds.
		if (rowAfter[j + 2] == pw) {//knight
			return true;
		}
		if (rowAfter[j - 2] == pw) {//knight
			return true;
		}
		if (rowBefore[j + 2] == pw) {//knight
			return true;
		}
		if (rowBefore[j - 2] == pw) {//knight
			return true;
		}
		if (cb[i + 2][j + 1] == pw) {//knight
			return true;
		}
		if (cb[i + 2][j - 1] == pw) {//knight
			return true;
		}
		if (cb[i - 2][j + 1] == pw) {//knight
			return true;
		}
		if (cb[i - 2][j - 1] == pw) {//knight
			return true;
		}
		for (int m = 0, di, dj; m <= 3; ++m) {
			switch (m) {
				case 0:
					di = 1;
					dj = 1;
					break;
				case 1:
					di = 1;
					dj = -1;
					break;
				case 2:
					di = -1;
					dj = 1;
					break;
				default:
					di = -1;
					dj = -1;
					break;
			}
			int x = i;
			int y = j;
			// A ray ends only at a nonzero cell, so the frame must be nonzero for it to stop; the
			// first piece met decides, bishop or queen attacking, anything else blocking.
			while (true) {
				x += di;
				y += dj;
				byte aB = cb[x][y];
				if (aB != 0) {
					if (aB == pb) {
						return true;
					} else if (aB == pq) {
						return true;
					}
					break;
				}
			}
		}
		for (int m = 0, di, dj; m <= 3; ++m) {
			switch (m) {
				case 0:
					di = 0;
					dj = 1;
					break;
				case 1:
					di = 0;
					dj = -1;
					break;
				case 2:
					di = 1;
					dj = 0;
					break;
				default:
					di = -1;
					dj = 0;
					break;
			}
			int x = i;
			int y = j;
			// Straight rays stop the same way and attack only with a rook or queen.
			while (true) {
				x += di;
				y += dj;
				byte aB = cb[x][y];
				if (aB != 0) {
					if (aB == pr) {
						return true;
					} else if (aB == pq) {
						return true;
					}
					break;
				}
			}
		}
		//king
		if (rowAfter[j] == pk) {
			return true;
		} else
		if (rowAfter[j + 1] == pk) {
			return true;
		} else
		if (cb[i][j + 1] == pk) {
			return true;
		} else
		if (rowAfter[j - 1] == pk) {
			return true;
		} else
		if (cb[i][j - 1] == pk) {
			return true;
		} else
		if (rowBefore[j + 1] == pk) {
			return true;
		} else
		if (rowBefore[j - 1] == pk) {
			return true;
		} else
		if (rowBefore[j] == pk) {
			return true;
		}
		return false;
	}

	/**
	 * An empty range gives false.
	 */
	static boolean isAnyAttacked(byte[][] cb, int startI, int endI, int j, int color) {
		for (int i = startI; i <= endI; ++i) {
			if (isAttacked(cb, i, j, color)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * When startI exceeds endI the loop never runs and the test passes, which the castling checks
	 * rely on.
	 */
	static boolean isRangeEmpty(byte[][] cb, int startI, int endI, int j) {
		for (int i = startI; i <= endI; ++i) {
			if (cb[i][j] != 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Legal when the move is among those generated for its from square alone; membership uses
	 * Move's own equality.
	 */
	public static boolean isLegal(Move move, Chess960Board cd) {
		String s = move.getFrom().getName();
		// File 'a' gives 1 and rank '1' gives 8, so e2 becomes 5, 7.
		int x = s.charAt(0) - 97 + 1;
		int y = 8 - (s.charAt(1) - 49);
		return getMoves(cd, x, x, y, y).contains(move);
	}

	/**
	 * Square indices 0 to 63 count the file first from rank 8; promotion is meaningful only for
	 * kind 2.
	 */
	public static final class MoveCandidate {
		int fromIndex;
		int toIndex;
		byte kind;
		boolean kingAttacked;
		int promotion;
	}
}
