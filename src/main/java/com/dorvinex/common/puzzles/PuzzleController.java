/*
 * Drives one puzzle by wrapping the puzzle's FEN and move text in a PGN and loading it into the
 * shared BoardController. After each user move it compares that move with the next move of the
 * loaded line. A correct move advances the game and redraws, the end of the line completes the
 * puzzle, and a wrong move is undone and counted, failing the puzzle at three. Results leave only
 * through PuzzleCallbacks.
 */
package com.dorvinex.common.puzzles;

import android.os.Handler;

import com.dorvinex.common.controller.BoardController;
import com.dorvinex.common.controller.GameHelper;
import com.dorvinex.common.util.BoardUtil;

import java.io.IOException;

public class PuzzleController {

  private boolean finished;
  /**
   * Code of the next move in the loaded line; refreshed by every showPosition call and compared
   * against the user's last move.
   */
  private char expectedMove;
  /**
   * Side to move at the start of the puzzle; the user plays that side, and a value of 1 shows the
   * board rotated.
   */
  private int startPly;
  private int mistakeCount;
  private final PuzzleCallbacks callbacks;
  private final BoardController gameController;

  public PuzzleController(PuzzleCallbacks callbacks, PuzzleVO puzzle,
      BoardController gameController) {
    this.callbacks = callbacks;
    this.gameController = gameController;
    try {
      // On an IO or PGN syntax error the stack trace is printed and showPosition still runs on
      // whatever game the controller already holds.
      galtetix.game.Game game = loadGame(puzzle);
      gameController.game = game;
      game.goToStart();
      startPly = game.getCurrentPosition().getToPlay();
    } catch (IOException e) {
      e.printStackTrace();
    } catch (galtetix.pgn.PGNSyntaxError e) {
      e.printStackTrace();
    }
    showPosition();
  }

  private boolean isExpectedMove(char move) {
    return move == expectedMove;
  }

  private galtetix.game.Game loadGame(PuzzleVO puzzle) throws IOException, galtetix.pgn.PGNSyntaxError {
    final String pgnContent = "[Event \"?\"]\n" +
        "[Site \"?\"]\n" +
        "[Date \"????.??.??\"]\n" +
        "[Round \"?\"]\n" +
        "[White \"?\"]\n" +
        "[Black \"?\"]\n" +
        "[FEN \"%s\"]\n" +
        "[Result \"%s\"]\n" +
        "\n" +
        "%s\n";
    String w = String.format(pgnContent, puzzle.fen, "*", puzzle.notation);
    return GameHelper.loadGameFromPgn(w);
  }

  private void showPosition() {
    byte[] board = GameHelper.fenToBoardBytes(gameController.game.getCurrentPosition().toFen());
    if (startPly == 1) {
      board = BoardUtil.rotateBoard(board);
      gameController.boardFlipped = true;
      callbacks.setBoardFlipped(true);
    }
    callbacks.refreshBoard(board);
    updateExpectedMove(gameController.game);
  }

  private void failPuzzle() {
    finished = true;
    callbacks.hideLoading();
  }

  private void completePuzzle() {
    callbacks.hideLoading();
    callbacks.onSolved();
    finished = true;
  }

  private void updateExpectedMove(galtetix.game.Game game) {
    expectedMove = game.getNextMoveCode();
  }

  public void handleUserMove() {
    final galtetix.game.Game game = gameController.game;
    // new Handler() binds to the calling thread's looper, so the check runs on that thread 500 ms
    // later.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        char move = game.getLastMove().getCode();
        if (isExpectedMove(move)) {
          if (game.goForward()) {
            showPosition();
          } else {
            completePuzzle();
          }
        } else {
          game.deleteCurrentMove();
          showPosition();
          mistakeCount++;
          callbacks.updateMistakes(mistakeCount);
          // Example: the third wrong move makes mistakeCount 3, so onMoveResult gets false and the
          // puzzle fails; the first two pass true.
          boolean rejected = mistakeCount == 3;
          callbacks.onMoveResult(!rejected);

          if (rejected) {
            failPuzzle();
          }
        }
      }
    }, 500L);
  }

  public boolean isPlayerTurn() {
    return gameController.game.getCurrentPosition().getToPlay() == startPly && !finished;
  }
}
