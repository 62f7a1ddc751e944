package com.calberia;

import galtetix.position.Position;

/**
 * Interface for callbacks to be invoked whenever the player has made or taken/undone a move.
 *
 */
public interface MoveListener
{
	/**
	 * Callback invoked when the player has made a move.
	 *
	 * @param pos
	 * @param nodeType
	 * @param engine
	 */
	void onMoveMade(int pos, int nodeType,Position engine);

	/**
	 * Callback invoked when the player has undone a move.
	 *
	 * @param pos
	 * @param nodeType
	 * @param engine

	 */
	void onMoveUndone(int pos, int nodeType, Position engine);
}
