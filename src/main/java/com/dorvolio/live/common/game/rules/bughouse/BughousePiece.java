/*
 * A piece that carries a byte code made of its colour base plus its type's code. Whenever its type
 * or colour changes while it stands on a grid-writing square, it pushes that code into the
 * square's grid cell.
 */
package com.dorvolio.live.common.game.rules.bughouse;

import com.dorvolio.live.common.game.rules.Board;
import com.dorvolio.live.common.game.rules.Piece;

class BughousePiece extends Piece {

    private byte code;
    /**
     * Set once here by reference comparison with PieceTypes.pawn; a later setType does not change
     * it.
     */
    private boolean pawn;

    public BughousePiece(Board board, String key, BughousePieceType pieceType, int color) {
        super(board, key, pieceType, color);
        updateCode();
        pawn = (pieceType == PieceTypes.pawn);
    }

    private void updateCode() {
        // Colour 1 gives base 0x40 and any other colour gives 0x20. Example: a colour-1 queen gets
        // 0x40 + 0x05 = 0x45, which BughouseBoard prints as "Q".
        code = (byte) (getColour() == 1 ? 0x40 : 0x20);
        code += ((BughousePieceType) getType()).getCode();
    }

    public void setColour(int color) {
        super.setColour(color);

        updateCode();

        BughouseSquare square = (BughouseSquare) getSquare();
        // Hand squares do not write to the grid, so only a piece on a board square rewrites its
        // cell.
        if (square != null && square.getUpdatesBoard()) {
            square.setCode(code);
        }
    }

    public void setType(PieceType type) {
        super.setType(type);

        updateCode();

        BughouseSquare square = (BughouseSquare) getSquare();
        if (square != null && square.getUpdatesBoard()) {
            square.setCode(code);
        }
    }

    public byte getCode() {
        return code;
    }

    public boolean getPawn() {
        return pawn;
    }

    public static class BughousePieceType extends PieceType {

        private final byte code;

        public BughousePieceType(String name, byte code) {
            super(name);
            this.code = code;
        }

        public byte getCode() {
            return code;
        }
    }
}
