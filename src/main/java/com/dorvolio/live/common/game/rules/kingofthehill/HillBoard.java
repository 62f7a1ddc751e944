/*
 * Position for king of the hill. Besides the inherited squares and properties, it keeps a 12 by 12
 * byte array of piece values that its squares fill in. toFen reads that array and the sm, cs and
 * ep properties to build a FEN-like string. recordPosition uses that string without en passant as
 * a key and counts how often each position has occurred. The halfmove counter is stepped by the
 * rules after each move.
 */
package com.dorvolio.live.common.game.rules.kingofthehill;

import com.dorvolio.live.common.game.rules.Board;

import java.util.HashMap;
import java.util.Map;

public final class HillBoard extends Board
{
	private final static byte[][] INITIAL_BOARD;

	static
	{
		INITIAL_BOARD = new byte[12][12];

		// 12x12 board: the two-square border is marked with 0x60, the inner 8x8 is empty
		for (int y = 0; y < 12; y++)
			for (int x = 0; x < 12; x++)
			{
				INITIAL_BOARD[y][x] = (byte) ((y >= 2 && y < 10 && x >= 2 && x < 10) ? 0 : 0x60);
			}
	}

	/**
	 * Keys are piece values as HillPiece builds them, colour base plus kind value. A white pawn is
	 * 0x40 + 1, the byte 'A', shown as P. A black pawn is 0x20 + 1, the byte '!', shown as p.
	 */
	private static final Map<Byte, String> PIECE_SYMBOLS = new HashMap<Byte, String>();

	static
	{
		PIECE_SYMBOLS.put((byte) 'A', "P");
		PIECE_SYMBOLS.put((byte) 'C', "N");
		PIECE_SYMBOLS.put((byte) 'D', "B");
		PIECE_SYMBOLS.put((byte) 'B', "R");
		PIECE_SYMBOLS.put((byte) 'E', "Q");
		PIECE_SYMBOLS.put((byte) 'F', "K");

		PIECE_SYMBOLS.put((byte) '!', "p");
		PIECE_SYMBOLS.put((byte) '#', "n");
		PIECE_SYMBOLS.put((byte) '$', "b");
		PIECE_SYMBOLS.put((byte) '"', "r");
		PIECE_SYMBOLS.put((byte) '%', "q");
		PIECE_SYMBOLS.put((byte) '&', "k");
	}

	private int halfMoveClock = 0;
	private Map<String, Integer> positionCounts = new HashMap<String, Integer>();

	final byte[][] board = new byte[12][12];
	final byte[][] savedBoard = new byte[12][12];

	byte flags;
	boolean[] kingMoved = new boolean[2];
	boolean[] rookMoved = new boolean[2];

	public HillBoard()
	{
		for (int i = 0; i < 12; i++)
			System.arraycopy(INITIAL_BOARD[i], 0, board[i], 0, 12);
	}

	public String toFen(boolean includeEnPassant)
	{
		StringBuilder sb = new StringBuilder();

		// Rows 2 to 9 are the ones BoardSquare assigns to ranks 8 down to 1, so ranks come out in
		// FEN order and border cells are never read.
		for (int y = 2; y < 10; y++)
		{
			int empties = 0;
			for (int x = 2; x < 10; x++)
			{
				Byte bt = new Byte(board[x][y]);
				if (bt != 0)
				{
					if (empties > 0)
						sb.append(empties);
					sb.append(PIECE_SYMBOLS.get(bt));
					empties = 0;
				}
				else
					empties++;
			}
			if (empties > 0)
				sb.append(empties);
			if (y < 9)
				sb.append("/");
		}

		StringBuilder flags = new StringBuilder();
		// The cs property keeps white's rights in lowercase and black's in uppercase, so the
		// letters are swapped here into FEN case; no letter at all gives -.
		String filtr = getProperty("cs");
		if (filtr.indexOf("k") != -1)
			flags.append("K");
		if (filtr.indexOf("q") != -1)
			flags.append("Q");
		if (filtr.indexOf("K") != -1)
			flags.append("k");
		if (filtr.indexOf("Q") != -1)
			flags.append("q");
		if (flags.length() == 0)
			flags.append("-");

		sb.append(" ").append(getProperty("sm").equals("1") ? "w" : "b").append(" ");
		sb.append(flags);

		if (includeEnPassant)
		{
			sb.append(" ").append(getProperty("ep"));
		}

		return sb.toString();
	}

	public void incrementClock()
	{
		halfMoveClock++;
	}

	public void resetClock()
	{
		halfMoveClock = 0;
	}

	public void recordPosition()
	{
		String fen = toFen(false);
		Integer count = positionCounts.get(fen);
		if (count == null)
			positionCounts.put(fen, 1);
		else
			positionCounts.put(fen, count + 1);
	}
}
