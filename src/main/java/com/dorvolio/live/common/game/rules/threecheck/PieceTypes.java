/*
 * Defines the six shared PieceKind constants and indexes them by symbol for lookup. Each constant
 * pairs a one-letter lowercase symbol with a byte weight. ThreeCheckPiece adds the weight to a
 * colour bit to form the value stored in the board grid, so changing a weight changes the cell
 * values and the FEN letters they map to.
 */
package com.dorvolio.live.common.game.rules.threecheck;

import java.util.HashMap;
import java.util.Map;

public final class PieceTypes {

	public static final ThreeCheckPiece.PieceKind KING = new ThreeCheckPiece.PieceKind("k", (byte)6);
	public static final ThreeCheckPiece.PieceKind QUEEN = new ThreeCheckPiece.PieceKind("q", (byte)5);
	public static final ThreeCheckPiece.PieceKind ROOK = new ThreeCheckPiece.PieceKind("r", (byte)2);
	public static final ThreeCheckPiece.PieceKind BISHOP = new ThreeCheckPiece.PieceKind("b", (byte)4);
	public static final ThreeCheckPiece.PieceKind KNIGHT = new ThreeCheckPiece.PieceKind("n", (byte)3);
	public static final ThreeCheckPiece.PieceKind PAWN = new ThreeCheckPiece.PieceKind("p", (byte)1);

	/**
	 * Filled once in the static block below and only read after that.
	 */
	private static final Map<String, ThreeCheckPiece.PieceKind> pieceBySymbol = new HashMap<String, ThreeCheckPiece.PieceKind>();
	
	static {
		pieceBySymbol.put(KING.getName(), KING);
		pieceBySymbol.put(QUEEN.getName(), QUEEN);
		pieceBySymbol.put(ROOK.getName(), ROOK);
		pieceBySymbol.put(BISHOP.getName(), BISHOP);
		pieceBySymbol.put(KNIGHT.getName(), KNIGHT);
		pieceBySymbol.put(PAWN.getName(), PAWN);
	}

	/**
	 * Only the six lowercase symbols are registered, so any other string, including an uppercase
	 * letter, gets null back from HashMap.get.
	 */
	public static ThreeCheckPiece.PieceKind forSymbol(final String symbol) {
		return pieceBySymbol.get(symbol);
	}

}
