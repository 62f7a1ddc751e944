/*
 * Extends Square with the cell it owns in its ChessPosition's 12 by 12 byte array. When syncing,
 * every add and remove is mirrored into that cell as a piece code or as zero.
 */
package com.dorvolio.live.common.game.rules.chess;

import static com.dorvolio.live.tools.Assert.assertTrue;

import com.dorvolio.live.common.game.rules.Board;
import com.dorvolio.live.common.game.rules.Piece;
import com.dorvolio.live.common.game.rules.Square;
import java.util.Collection;

class ChessSquare extends Square {
    private final ChessPosition board;
    private final int file;
    private final int rank;
    /**
     * Set at construction. The three-argument constructor always creates syncing squares.
     */
    private final boolean syncing;

    public ChessSquare(final Board board, final String name, final int color) {
        this(board, name, color, true);
    }

    @Override
    public void addPiece(final Piece piece) {
        super.addPiece(piece);
        if (syncing) {
            writeToBoard(((ChessPiece) piece).getCode());
        }
    }

    /**
     * Each piece is detached from the square and then has remove() called on it. relocate relies
     * on this to discard a captured piece.
     */
    @Override
    public void clear() {
        final Collection<Piece> pieces = getPieces();
        for (final Piece p : pieces) {
            removePiece(p);
            p.remove();
        }
        assertTrue(pieces.isEmpty());
    }

    @Override
    public void removePiece(final Piece piece) {
        super.removePiece(piece);
        if (syncing) {
            writeToBoard((byte) 0);
        }
    }

    public boolean isSyncing() {
        return syncing;
    }

    public void writeToBoard(final byte val) {
        this.board.board[file][rank] = val;
    }


    /**
     * The board must be a ChessPosition. Coordinates are offset by the two-cell border: "e4" gives
     * file 'e' - 'a' + 2 = 6 and rank 9 - ('4' - '1') = 6, while rank 8 maps to index 2 and rank 1
     * to index 9.
     */
    public ChessSquare(final Board board, final String name, final int color, final boolean syncing) {
        super(board, name, color);
        this.board = (ChessPosition) board;
        file = name.charAt(0) + 2 - 'a';
        rank = 9 - (name.charAt(1) - '1');
        this.syncing = syncing;
    }
}
