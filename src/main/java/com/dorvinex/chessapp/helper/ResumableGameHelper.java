package com.dorvinex.chessapp.helper;

/**
 * A game session that can pick up again on the board: told when the position is set back and when
 * the board is ready to resume.
 */
public interface ResumableGameHelper {

    void onPositionReset();

    void onBoardReadyToResume();
}
