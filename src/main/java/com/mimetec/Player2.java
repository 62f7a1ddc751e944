/*
 * Pairs a display name with a side colour and applies moves to a BoardRules board as that colour.
 */
package com.mimetec;

public class Player2 {
    private Color2 color;
    private String name;
    public Player2(String name,Color2 color) {
        this.name = name;
        this.color = color;
    }
    public Color2 getColor() {
        return color;
    }
    /**
     * Delegates to the board with this player's colour and returns only the result part of what
     * the board reports.
     */
    public BoardRules.MoveResult applyMove(Move move, BoardRules board) {
        return board.applyMove(move,color).result;
    }
    @Override
    public String toString() {
        return name+"/"+color;
    }
    public enum Color2 {
        BLACK, WHITE
    }
}
