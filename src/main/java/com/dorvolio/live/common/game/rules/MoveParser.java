/*
 * Contract for turning a move string into a Move on a given board.
 */
package com.dorvolio.live.common.game.rules;

/**
 * MoveParser.
 *
 */
public interface MoveParser {

    public Move parse(String position, Board board);
}
