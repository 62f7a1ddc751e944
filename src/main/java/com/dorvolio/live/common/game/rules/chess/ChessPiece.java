/*
 * Gives each chess piece a one-byte code: a colour base (0x40 for colour 1, 0x20 otherwise) plus
 * its type's code. Whenever the colour or type changes, the new code is pushed into the owning
 * position's byte array if the piece stands on a syncing square.
 */
package com.dorvolio.live.common.game.rules.chess;

import com.dorvolio.live.common.game.rules.Board;
import com.dorvolio.live.common.game.rules.Piece;

class ChessPiece extends Piece {
    private byte code;
    private boolean isPawn;

    public ChessPiece(final Board board, final String name, final ChessPieceType type, final int colour) {
        super(board, name, type, colour);
        computeCode();
        isPawn = type == PieceTypes.pawn;
    }

    /**
     * A colour 1 rook gets 0x40 + 2 = 0x42, the byte that ChessPosition maps to "R". The cast
     * requires the current type to be a ChessPieceType.
     */
    private void computeCode() {
        int t = getColour() == 1 ? 0x40 : 0x20;
        code = (byte) t;
        code += (byte) ((ChessPieceType) getType()).getCode();
    }

    @Override
    public void setColour(final int colour) {
        super.setColour(colour);
        computeCode();
        final ChessSquare square = (ChessSquare) getSquare();
        // Only syncing squares mirror the code into the position's array. A piece with no square
        // just keeps the new code.
        if (square != null && square.isSyncing()) {
            square.writeToBoard(code);
        }
    }

    @Override
    public void setType(final Piece.PieceType type) {
        super.setType(type);
        computeCode();
        final ChessSquare square = (ChessSquare) getSquare();
        if (square != null && square.isSyncing()) {
            square.writeToBoard(code);
        }
    }

    public byte getCode() {
        return code;
    }


    public static class ChessPieceType extends Piece.PieceType {
        private final byte code;

        public ChessPieceType(final String name, final byte code) {
            super(name);
            this.code = code;
        }

        public byte getCode() {
            return code;
        }
    }
}
