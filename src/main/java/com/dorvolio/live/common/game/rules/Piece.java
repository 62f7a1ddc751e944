/*
 * A piece with a type, a colour number and the square it currently stands on, identified by a key
 * that is unique within the running process. The constructor registers the piece on its board.
 * Square.addPiece and Square.removePiece keep the piece's square link current through setSquare,
 * and remove takes the piece off the board's map.
 */
package com.dorvolio.live.common.game.rules;

import com.dorvolio.live.tools.Assert;

/**
 * Piece.
 *
 */
public class Piece {

    /**
     * Shared by every piece; each constructor increments it and appends the result to the key.
     */
    private static volatile long idCounter = 0;

    private PieceType type;
    private int colour;
    private Square square = null;
    private final String key;

    private final Board board;

    public Piece(Board board, String key, PieceType pieceType, int color) {
        Assert.assertNotNull(key);
        // The given key "p" becomes "p1" for the first piece created and "p2" for the next,
        // regardless of type or board.
        this.key = key + (++idCounter);
        // setType and setColour can be overridden and run before board is assigned, so an override
        // sees getSquare() as null here.
        setType(pieceType);
        setColour(color);
        this.board = board;
        board.addPiece(this);
    }

    public void remove() {
        board.removePiece(this);
    }

    public Square getSquare() {
        return square;
    }

    public int getColour() {
        return colour;
    }

    public String getKey() {
        return key;
    }

    public PieceType getType() {
        return type;
    }

    /**
     * Identity rests on the key alone, so type, colour and square can change without affecting
     * equality or hash.
     */
    public boolean equals(Object other) {
        return other != null && key.equals(((Piece) other).key);
    }

    void setSquare(Square square) {
        this.square = square;
    }

    public void setColour(int color) {
        this.colour = color;
    }

    public void setType(PieceType type) {
        Assert.assertNotNull(type);
        this.type = type;
    }

    public int hashCode() {
        return key.hashCode();
    }

    public String toString() {
        StringBuilder s = new StringBuilder();

        s.append(key).append("(");
        // Colour 1 prints as "w" and any other value as "b". Example: a colour-1 piece of type "p"
        // keyed "p1" prints "p1(wP)".
        s.append(colour == 1 ? "w" : "b");
        s.append(type).append(")");

        return s.toString();
    }

    public static class PieceType {

        private final String name;

        public PieceType(String name) {
            Assert.assertNotNull(name);
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public boolean equals(Object other) {
            return other != null && name.equals(((PieceType) other).name);
        }

        public int hashCode() {
            return name.hashCode();
        }

        public String toString() {
            return name.toUpperCase();
        }
    }
}
