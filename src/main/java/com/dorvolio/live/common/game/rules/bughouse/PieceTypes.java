/*
 * Shared BughousePieceType instances with their grid codes, plus a lookup by type name.
 * BughousePiece recognises pawns by reference to the pawn instance here, so pieces need these
 * instances rather than new types with the same name.
 */
package com.dorvolio.live.common.game.rules.bughouse;

import com.dorvolio.live.common.game.rules.bughouse.BughousePiece.BughousePieceType;
import java.util.HashMap;
import java.util.Map;

public final class PieceTypes {

    public static final BughousePieceType king = new BughousePieceType("k", (byte) 0x06);
    public static final BughousePieceType queen = new BughousePieceType("q", (byte) 0x05);
    public static final BughousePieceType rook = new BughousePieceType("r", (byte) 0x02);
    public static final BughousePieceType bishop = new BughousePieceType("b", (byte) 0x04);
    public static final BughousePieceType knight = new BughousePieceType("n", (byte) 0x03);
    public static final BughousePieceType pawn = new BughousePieceType("p", (byte) 0x01);
    public static final BughousePieceType wildcard = new BughousePieceType("x", (byte) 0x07);

    /**
     * Keyed by type name; wildcard is not added, so forCode("x") returns null, like any unknown
     * name.
     */
    private static final Map<String, BughousePieceType> byCode = new HashMap<String, BughousePieceType>();

    static {
        byCode.put(king.getName(), king);
        byCode.put(queen.getName(), queen);
        byCode.put(rook.getName(), rook);
        byCode.put(bishop.getName(), bishop);
        byCode.put(knight.getName(), knight);
        byCode.put(pawn.getName(), pawn);
    }

    public static BughousePieceType forCode(String code) {
        return byCode.get(code);
    }
}
