/*
 * A square that maps its name to one cell of its BughouseBoard's byte grid. When updatesBoard is
 * true, adding a piece writes the piece's code and removing one writes 0. Squares built with
 * updatesBoard false, which the parser requires for hand squares, hold pieces without touching the
 * grid.
 */
package com.dorvolio.live.common.game.rules.bughouse;

import com.dorvolio.live.common.game.rules.Board;
import com.dorvolio.live.common.game.rules.Piece;
import com.dorvolio.live.common.game.rules.Square;
import com.dorvolio.live.tools.Assert;
import java.util.ArrayList;
import java.util.Collection;

class BughouseSquare extends Square {

    private final BughouseBoard board2;
    private final int file;
    private final int rank;
    private final boolean updatesBoard;

    public BughouseSquare(Board board, String key, int index) {
        // Squares built with this constructor write to the grid.
        this(board, key, index, true);
    }

    public void addPiece(Piece piece) {
        super.addPiece(piece);

        if (updatesBoard) {
            setCode(((BughousePiece) piece).getCode());
        }
    }

    public void clear() {
        Collection<Piece> pieces = getPieces();
        // Iterates over a copy because removePiece changes the live set, and iterating the set
        // itself would throw ConcurrentModificationException.
        for (Piece piece : new ArrayList<Piece>(pieces)) {
            removePiece(piece);
        }
        Assert.assertTrue(pieces.isEmpty());
    }

    public void removePiece(Piece piece) {
        super.removePiece(piece);
        if (updatesBoard) {
            setCode((byte) 0);
        }
    }

    public boolean getUpdatesBoard() {
        return updatesBoard;
    }

    public void setCode(byte code) {
        board2.cells[file][rank] = code;
    }

    public BughouseSquare(Board board, String key, int index, boolean updatesBoard) {
        super(board, key, index);
        // The board passed in must be a BughouseBoard, or the cast throws.
        board2 = (BughouseBoard) board;
        // Maps the name to grid indices: file a is 2 and h is 9, rank 8 is 2 and rank 1 is 9.
        // Example: "e4" becomes cell [6][6].
        file = key.charAt(0) + 2 - 'a';
        rank = 9 - (key.charAt(1) - '1');

        this.updatesBoard = updatesBoard;
    }
}
