/*
 * Callbacks through which PuzzleController reports board, flip, mistake, move-result, loading and
 * solved events to its screen.
 */
package com.dorvinex.common.puzzles;

public interface PuzzleCallbacks {

  public void hideLoading();

  public void setBoardFlipped(boolean flipped);

  public void updateMistakes(int i);

  public void onSolved();

  public void onMoveResult(boolean rejected);

  public void refreshBoard(byte[] board);
}
