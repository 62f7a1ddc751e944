/*
 * Board square that mirrors its occupancy into CrazyhouseBoard's code grid when tracking is on.
 * Adding a piece writes the piece's code and removing one writes 0. Non-tracking squares, used for
 * the hands, hold pieces without touching the grid.
 */
package com.dorvolio.live.common.game.rules.crazyhouse;

import com.dorvolio.live.common.game.rules.Board;
import com.dorvolio.live.common.game.rules.Piece;
import com.dorvolio.live.common.game.rules.Square;
import com.dorvolio.live.tools.Assert;
import java.util.Collection;

class TrackedSquare extends Square {

    private final CrazyhouseBoard crazyhouseBoard;
    private final int file;
    private final int rank;
    private final boolean tracking;

    public TrackedSquare(Board board, String name, int colour) {
        this(board, name, colour, true);
    }

    @Override
    public void addPiece(Piece piece) {
        // The cell holds only the code of the most recently added piece.
        super.addPiece(piece);
        if (tracking) {
            setCode(((CrazyhousePiece) piece).getCode());
        }
    }

    @Override
    public void clear() {
        // Each occupant is removed through removePiece, so a tracking square's cell ends at 0.
        Collection<Piece> pieces = getPieces();
        for (Piece p : pieces) {
            removePiece(p);
        }
        Assert.assertTrue(pieces.isEmpty());
    }

    @Override
    public void removePiece(Piece piece) {
        super.removePiece(piece);
        if (tracking) {
            setCode((byte) 0);
        }
    }

    public boolean isTracking() {
        return tracking;
    }

    /**
     * Writes unconditionally. The callers in this package check isTracking first.
     */
    public void setCode(byte code) {
        this.crazyhouseBoard.codes[file][rank] = code;
    }

    public TrackedSquare(Board board, String name, int colour, boolean tracking) {
        super(board, name, colour);
        this.crazyhouseBoard = (CrazyhouseBoard) board;
        // indexes into the 12x12 code array, which has a two-cell border
        file = name.charAt(0) + 2 - 'a';
        // Ranks are flipped so that '1' maps to 9 and '8' maps to 2, and files run from 'a' at 2
        // to 'h' at 9. This puts rank 8 first in toFen's row loop.
        rank = 9 - (name.charAt(1) - '1');
        this.tracking = tracking;
    }

}
