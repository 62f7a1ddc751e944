/*
 * Contract for a game variant: supplies boards, checks whether a move is legal and applies moves.
 */
package com.dorvolio.live.common.game.rules;

/**
 * Variant.
 *
 */
public interface GameRules {

    public Board getBoard();

    public Board getBoardByName(String name);

    public void makeMove(Move move, Board board);

    public boolean isLegal(Move move, Board board);
}
