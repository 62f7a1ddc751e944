/*
 * Defines the six chess piece types, each with its one-letter lower-case symbol and the byte code
 * that ChessPiece adds to its colour base. fromSymbol looks a type up by that symbol.
 */
package com.dorvolio.live.common.game.rules.chess;

import java.util.HashMap;
import java.util.Map;

public final class PieceTypes {
    /**
     * A colour 2 king gets 0x20 + 6 = 0x26, which ChessPosition writes in FEN as "k".
     */
    public static final ChessPiece.ChessPieceType king = new ChessPiece.ChessPieceType("k", (byte) 6);
    public static final ChessPiece.ChessPieceType queen = new ChessPiece.ChessPieceType("q", (byte) 5);
    public static final ChessPiece.ChessPieceType rook = new ChessPiece.ChessPieceType("r", (byte) 2);
    public static final ChessPiece.ChessPieceType bishop = new ChessPiece.ChessPieceType("b", (byte) 4);
    public static final ChessPiece.ChessPieceType knight = new ChessPiece.ChessPieceType("n", (byte) 3);
    public static final ChessPiece.ChessPieceType pawn = new ChessPiece.ChessPieceType("p", (byte) 1);

    /**
     * Keyed by each type's name, so only the lower-case letters k, q, r, b, n and p are found.
     * fromSymbol returns null for anything else, including upper-case FEN letters.
     */
    private static final Map<String, ChessPiece.ChessPieceType> piecesBySymbol = new HashMap<String, ChessPiece.ChessPieceType>();

    static {
        piecesBySymbol.put(king.getName(), king);
        piecesBySymbol.put(queen.getName(), queen);
        piecesBySymbol.put(rook.getName(), rook);
        piecesBySymbol.put(bishop.getName(), bishop);
        piecesBySymbol.put(knight.getName(), knight);
        piecesBySymbol.put(pawn.getName(), pawn);
    }

    public static ChessPiece.ChessPieceType fromSymbol(final String symbol) {
        return piecesBySymbol.get(symbol);
    }
}
