/*
 * Holds the six king-of-the-hill piece kinds, each with a one-letter lowercase name and a value
 * that HillPiece adds to its colour base, and looks them up by that name.
 */
package com.dorvolio.live.common.game.rules.kingofthehill;

import java.util.HashMap;
import java.util.Map;

public final class PieceKinds
{
	public static final HillPiece.PieceKind KING = new HillPiece.PieceKind("k", (byte) 6);
	public static final HillPiece.PieceKind QUEEN = new HillPiece.PieceKind("q", (byte) 5);
	public static final HillPiece.PieceKind ROOK = new HillPiece.PieceKind("r", (byte) 2);
	public static final HillPiece.PieceKind BISHOP = new HillPiece.PieceKind("b", (byte) 4);
	public static final HillPiece.PieceKind KNIGHT = new HillPiece.PieceKind("n", (byte) 3);
	public static final HillPiece.PieceKind PAWN = new HillPiece.PieceKind("p", (byte) 1);

	private final static Map<String, HillPiece.PieceKind> bySymbol = new HashMap<String, HillPiece.PieceKind>();

	static
	{
		bySymbol.put(KING.getName(), KING);
		bySymbol.put(QUEEN.getName(), QUEEN);
		bySymbol.put(ROOK.getName(), ROOK);
		bySymbol.put(BISHOP.getName(), BISHOP);
		bySymbol.put(KNIGHT.getName(), KNIGHT);
		bySymbol.put(PAWN.getName(), PAWN);
	}

	/**
	 * Returns null for any symbol that is not one of the six lowercase names, uppercase letters
	 * included.
	 */
	public static HillPiece.PieceKind fromSymbol(String symbol)
	{
		return bySymbol.get(symbol);
	}
}
