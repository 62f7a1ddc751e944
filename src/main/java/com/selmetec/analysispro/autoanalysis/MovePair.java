package com.selmetec.analysispro.autoanalysis;

import com.dorvinex.chessapp.ui.boardscreen.MoveObj;

/**
 * A class to encapsulate white and black moves and provide their indices.
 */
public class MovePair {
	public MoveObj whiteMove, blackMove;
	/**
	 * Move number shown with a trailing dot, e.g. 12 shows "12.".
	 */
	public int index;
}
