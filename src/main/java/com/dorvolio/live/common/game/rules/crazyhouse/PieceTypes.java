/*
 * Holds the six shared piece-type constants, each with a one-letter lowercase name and a byte
 * value that CrazyhousePiece adds to its colour base. It also offers lookup by that letter. The
 * rules compare types with ==, which works because these constants are the instances built here.
 */
package com.dorvolio.live.common.game.rules.crazyhouse;

import java.util.HashMap;
import java.util.Map;

public final class PieceTypes {

    /**
     * Values 1 to 6 stay below 0x20, so adding them to the 0x20 or 0x40 base never overlaps. For
     * example, a white king is 0x46.
     */
    public static final CrazyhousePiece.PieceType KING = new CrazyhousePiece.PieceType("k", (byte) 6);
    public static final CrazyhousePiece.PieceType QUEEN = new CrazyhousePiece.PieceType("q", (byte) 5);
    public static final CrazyhousePiece.PieceType ROOK = new CrazyhousePiece.PieceType("r", (byte) 2);
    public static final CrazyhousePiece.PieceType BISHOP = new CrazyhousePiece.PieceType("b", (byte) 4);
    public static final CrazyhousePiece.PieceType KNIGHT = new CrazyhousePiece.PieceType("n", (byte) 3);
    public static final CrazyhousePiece.PieceType PAWN = new CrazyhousePiece.PieceType("p", (byte) 1);

    private static final Map<String, CrazyhousePiece.PieceType> typesByLetter;

    static {
        typesByLetter = new HashMap<String, CrazyhousePiece.PieceType>();
        typesByLetter.put(KING.getName(), KING);
        typesByLetter.put(QUEEN.getName(), QUEEN);
        typesByLetter.put(ROOK.getName(), ROOK);
        typesByLetter.put(BISHOP.getName(), BISHOP);
        typesByLetter.put(KNIGHT.getName(), KNIGHT);
        typesByLetter.put(PAWN.getName(), PAWN);
    }

    /**
     * Returns null for any letter without an entry, including uppercase letters.
     */
    public static CrazyhousePiece.PieceType fromLetter(String letter) {
        return typesByLetter.get(letter);
    }

}
