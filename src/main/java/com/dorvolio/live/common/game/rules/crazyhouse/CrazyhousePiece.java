/*
 * Chess piece that carries a byte code, made of a colour base plus its type's value, and pushes
 * that code into its square's grid cell whenever its colour or type changes. This keeps
 * CrazyhouseBoard's grid in step with promotions and with the colour flip applied to captured
 * pieces.
 */
package com.dorvolio.live.common.game.rules.crazyhouse;

import com.dorvolio.live.common.game.rules.Board;
import com.dorvolio.live.common.game.rules.Piece;

class CrazyhousePiece extends Piece {

    /**
     * For example, a black knight has code 0x20 + 3 = 0x23.
     */
    private byte code;

    /**
     * Set only at construction and never changed by setType. A promoted pawn therefore still
     * reports true, which lets the rules turn it back into a pawn when it is captured.
     */
    private boolean pawn;

    public CrazyhousePiece(Board board, String id, PieceType type, int colour) {
        super(board, id, type, colour);
        updateCode();
        pawn = type == PieceTypes.PAWN;
    }

    private void updateCode() {
        // Colour 1 gets the 0x40 base and every other colour gets 0x20.
        int base = getColour() == 1 ? 0x40 : 0x20;
        code = (byte) base;
        // The type must be a CrazyhousePiece.PieceType, or the cast throws ClassCastException.
        code = (byte) (base + ((PieceType) getType()).getValue());
    }

    @Override
    public void setColour(int colour) {
        super.setColour(colour);
        updateCode();

        // The piece is assumed to stand on a TrackedSquare. Non-tracking hand squares are left
        // untouched.
        TrackedSquare square = (TrackedSquare) getSquare();
        if (square != null && square.isTracking()) {
            square.setCode(code);
        }
    }

    @Override
    public void setType(Piece.PieceType type) {
        super.setType(type);
        updateCode();

        TrackedSquare square = (TrackedSquare) getSquare();
        if (square != null && square.isTracking()) {
            square.setCode(code);
        }
    }

    public byte getCode() {
        return code;
    }

    public boolean isPawn() {
        return pawn;
    }

    /**
     * Piece type that adds the byte value used to build piece codes.
     */
    public static class PieceType extends Piece.PieceType {

        private final byte value;

        public PieceType(String name, byte value) {
            super(name);
            this.value = value;
        }

        public byte getValue() {
            return value;
        }

    }

}
