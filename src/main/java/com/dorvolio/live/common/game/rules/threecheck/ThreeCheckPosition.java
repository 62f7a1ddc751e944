/*
 * Holds the game state as a 12x12 byte grid plus string properties kept on the Board. The grid is
 * indexed [file][rank], and its inner 8x8 area receives piece values from SquareRule. toFen
 * rebuilds a FEN-like string from the grid and the "cs", "sm" and "ep" properties. recordPosition
 * uses that string to count how often each position recurs, while a separate counter tracks half
 * moves since the last capture or pawn move.
 */
package com.dorvolio.live.common.game.rules.threecheck;

import com.dorvolio.live.common.game.rules.Board;

import java.util.HashMap;
import java.util.Map;

public final class ThreeCheckPosition extends Board {

	/**
	 * A template copied into every new position so that each instance gets its own grid.
	 */
	private static final byte[][] BASE_BOARD = new byte[12][12];

	private static final Map<Byte, String> PIECE_SYMBOLS;

	static {
		// Cells outside the inner 8x8 area are marked as off-board
		for (int r = 0; r < 12; r++) {
			for (int f = 0; f < 12; f++) {
				// Indices 2..9 on both axes are the playing area and start empty. The two-cell
				// border gets 96, a value that matches no piece symbol.
				int n = (r >= 2 && r < 10 && f >= 2 && f < 10) ? 0 : 96;
				BASE_BOARD[r][f] = (byte) n;
			}
		}

		PIECE_SYMBOLS = new HashMap<Byte, String>();
		// Keys are cell values as built by ThreeCheckPiece: 'A' is 65, a white pawn (64+1), and
		// '!' is 33, a black pawn (32+1).
		PIECE_SYMBOLS.put(new Byte((byte) 'A'), "P");
		PIECE_SYMBOLS.put(new Byte((byte) 'C'), "N");
		PIECE_SYMBOLS.put(new Byte((byte) 'D'), "B");
		PIECE_SYMBOLS.put(new Byte((byte) 'B'), "R");
		PIECE_SYMBOLS.put(new Byte((byte) 'E'), "Q");
		PIECE_SYMBOLS.put(new Byte((byte) 'F'), "K");
		PIECE_SYMBOLS.put(new Byte((byte) '!'), "p");
		PIECE_SYMBOLS.put(new Byte((byte) '#'), "n");
		PIECE_SYMBOLS.put(new Byte((byte) '$'), "b");
		PIECE_SYMBOLS.put(new Byte((byte) '"'), "r");
		PIECE_SYMBOLS.put(new Byte((byte) '%'), "q");
		PIECE_SYMBOLS.put(new Byte((byte) '&'), "k");
	}

	byte flags;
	private int halfMoves = 0;
	private Map<String, Integer> repetitions = new HashMap<String, Integer>();
	/**
	 * Indexed [file][rank] with rank index 2 meaning rank 8, as computed by SquareRule.
	 */
	final byte[][] board = new byte[12][12];
	final byte[][] attackMap = new byte[12][12];
	boolean[] canCastleKingSide = new boolean[2];
	boolean[] canCastleQueenSide = new boolean[2];

	public ThreeCheckPosition() {
		for (int i = 0; i < 12; i++) {
			System.arraycopy(BASE_BOARD[i], 0, board[i], 0, 12);
		}
	}

	/**
	 * Produces piece placement, side to move and castling flags, with en passant optional. No move
	 * counters are added.
	 */
	public String toFen(boolean withEp) {
		StringBuilder sb = new StringBuilder();
		for (int rank = 2; rank < 10; rank++) {
			int count = 0;
			for (int file = 2; file < 10; file++) {
				// Rank index 2 is rank 8, so output starts from the eighth rank as FEN does, and
				// files run a to h.
				byte v = board[file][rank];
				if (v != 0) {
					// Pending empty cells are flushed as a digit before a piece, for example three
					// empties then a knight gives "3N".
					if (count > 0) {
						sb.append(count);
					}

					sb.append(PIECE_SYMBOLS.get(new Byte(v)));
					count = 0;
				} else {
					count++;
				}
			}

			if (count > 0) {
				sb.append(count);
			}

			if (rank < 9) {
				sb.append("/");
			}
		}

		StringBuilder sbFlags = new StringBuilder();

		// Internal flags use lowercase for white and uppercase for black, so they are swapped
		// here: "kqKQ" becomes "KQkq", and "--KQ" becomes "kq".
		String castles = getProperty("cs");
		if (castles.indexOf("k") != -1) {
			sbFlags.append("K");
		}
		if (castles.indexOf("q") != -1) {
			sbFlags.append("Q");
		}
		if (castles.indexOf("K") != -1) {
			sbFlags.append("k");
		}
		if (castles.indexOf("Q") != -1) {
			sbFlags.append("q");
		}
		if (sbFlags.length() == 0) {
			sbFlags.append("-");
		}
		// An "sm" of "1" means white to move and any other value gives "b".
		sb.append(" ").append(getProperty("sm").equals("1") ? "w" : "b").append(" ").append(sbFlags);
		if (withEp) {
			sb.append(" ").append(getProperty("ep"));
		}
		return sb.toString();
	}

	public void incrementHalfMoves() {
		halfMoves++;
	}

	public void resetHalfMoves() {
		halfMoves = 0;
	}

	/**
	 * The key leaves out en passant, so positions differing only in the ep square count as one.
	 */
	public void recordPosition() {
		String fen = toFen(false);
		Integer occurence = repetitions.get(fen);
		// The first sighting stores 1, and later sightings add one.
		if (occurence == null) {
			repetitions.put(fen, 1);
		} else {
			repetitions.put(fen, occurence+1);
		}	
	}

}
