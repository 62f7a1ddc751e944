/*
 * A named square holding a set of pieces, which keeps each piece's own square link in step with
 * that set. The constructor registers the square on its board by name, and subclasses define
 * clear.
 */
package com.dorvolio.live.common.game.rules;

import com.dorvolio.live.tools.Assert;
import java.util.Collection;
import java.util.HashSet;

/**
 * Square.
 *
 */
public abstract class Square {

    private final Collection<Piece> pieces = new HashSet<Piece>(1);

    final private String name;
    private final int index;
    private final Board board;

    public Square(Board board, String name, int index) {
        Assert.assertNotNull(name);

        this.name = name;
        this.index = index;
        this.board = board;
        board.addSquare(this);
    }

    /**
     * Adding a piece that is already present fails the assertion. The piece's square is set to
     * this one, but the piece is not taken out of any square it was in before.
     */
    public void addPiece(Piece piece) {
        Assert.assertFalse(pieces.contains(piece));
        pieces.add(piece);
        piece.setSquare(this);
    }

    public String getName() {
        return name;
    }

    public Collection<Piece> getPieces() {
        return pieces;
    }

    /**
     * Removing an absent piece fails the assertion; a removed piece is left with no square.
     */
    public void removePiece(Piece piece) {
        Assert.assertTrue(pieces.contains(piece));
        pieces.remove(piece);
        piece.setSquare(null);
    }

    /**
     * Equality uses the name, the same key the board uses for squares.
     */
    public boolean equals(Object other) {
        return other != null && name.equals(((Square) other).name);
    }

    public int hashCode() {
        return name.hashCode();
    }

    public String toString() {
        return name;
    }

    public abstract void clear();
}
