/*
 * Maps an integer game type code to the board controller that runs that kind of game; several
 * codes share a controller, such as 1 and 9 for EngineGameController, 6 and 8 for
 * ReplayGameController, and 10 and 16 for LichessGameHelper.
 */
package com.dorvinex.chessapp.helper;

import com.dorvinex.chessapp.ui.boardscreen.GameEventListener;
import com.selmetec.chesscom.live.ChessComLiveController;
import com.selmetec.lichess.LichessGameHelper;

public class GameHelperFactory {
    public static BaseBoardController createHelper(int i, GameEventListener listener) {
        // A code matching no branch, such as 3, 13 or anything above 16, returns null, so callers
        // must check the result.
        BaseBoardController gameHelper = null;
        if (i == 2) {
            gameHelper = new OnlineGameController(listener);
        } else if (i == 1 || i == 9) {
            gameHelper = new EngineGameController(listener);
        } else if (i == 4) {
            gameHelper = new ChessComGameController(listener);
        } else if (i == 5) {
            gameHelper = new ChessComLiveController(listener);
        } else if (i == 6 || i == 8) {
            gameHelper = new ReplayGameController(listener);
        } else if (i == 7) {
            gameHelper = new LiveGameController(listener);
        } else if (i == 10 || i == 16) {
            gameHelper = new LichessGameHelper(listener);
        } else if (i == 11) {
            gameHelper = new FirebaseGameHelper(listener);
        } else if (i == 12) {
            gameHelper = new com.selmetec.chessmove.OnlineGameController(listener);
        } else if (i == 14) {
            gameHelper = new EngineGameController2(listener);
        } else if (i == 15) {
            gameHelper = new OnlineGameHelper(listener);
        }
        return gameHelper;
    }
}
