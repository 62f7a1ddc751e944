package com.dorvinex.chessapp.ui.boardscreen;

import com.dorvinex.chessapp.pojo.GamePlay;

public class BoardModeFactory {


  /**
   * Maps gamePlay.mode to a controller. Modes 1 and 9, 4 and 5, 6 and 8, and 10 and 16 share classes.
   * Mode 5's controller is the BoardEventListener its ChessComLiveController needs, and takes the
   * BoardPresenter2 that its ChessComBoardFragment is.
   */
  public static BoardController create(BoardViewCallbacks owner, GamePlay gamePlay) {
      switch (gamePlay.mode) {
          case 1:
              return new OfflineGameScreen(owner, gamePlay);
          case 2:
              return new VideoCallBoardFragment(owner, gamePlay);
          case 4:
          case 5:
              return new OnlineBoardFragment(owner, gamePlay);
          case 6:
              return new EngineGameScreen(owner, gamePlay);
          case 7:
              return new LiveGameScreen(owner, gamePlay);
          case 8:
              return new EngineGameScreen(owner, gamePlay);
          case 9:
              return new OfflineGameScreen(owner, gamePlay);
          case 10:
              return new AssistedGameScreen(owner, gamePlay);
          case 11:
              return new AssistedGameScreen(owner, gamePlay);
          case 12:
              return new EloTrackingGameScreen(owner, gamePlay);
          case 14:
              return new BoardPresenter(owner, gamePlay);

          case 15:
              return new OnlineBoardScreen(owner, gamePlay);

          case 16:
              return new AssistedGameScreen(owner, gamePlay);
          // Unlisted modes, including 3 and 13, return null.
          default:
              return null;
      }

    }

}
