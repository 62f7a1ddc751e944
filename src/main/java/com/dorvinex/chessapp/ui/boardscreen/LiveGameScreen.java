/*
 * Drives a board screen for a live game shown from relay data. With a board connected it shows an
 * overlay, and without one it lays out the board for the user's colour. The title falls back to a
 * "live" caption while the game has no result. The session always reports itself over, and moves
 * are never sent as online play. Saving steps back from the end of the line by the stored ply
 * count. Each state update copies the relay's codes and the result into analytics.
 */
package com.dorvinex.chessapp.ui.boardscreen;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.dorvinex.analysis.EngineMove;
import com.dorvinex.chessapp.MyApplication;
import com.dorvinex.chessapp.pojo.GameOverPojo;
import com.dorvinex.chessapp.pojo.GamePlay;
import com.dorvinex.chessapp.pojo.OnlineGamePlay;
import com.dorvinex.chessapp.pojo.live.LiveGameRelay;
import com.dorvinex.chessapp.ui.MainActivity;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.selmetec.ble.commands.BoardCommands;
import com.selmetec.ble.commands.CommandBase;
import com.selmetec.ble.commands.StatusSender;
import com.selmetec.chess.R;
import com.quatelio.wallet.model.Balance;

public class LiveGameScreen extends BoardController {
    public LiveGameScreen(BoardViewCallbacks b1, GamePlay gamePlay) {

        super(b1, gamePlay);
    }

    @Override
    public void onResult(EngineMove result) {

    }

    @Override
    public void startSession(MyApplication app) {
        super.startSession(app);
        // boardConnected decides between the overlay and the plain board layout, which is oriented
        // by isUserWhite.
        if (boardConnected)
            view.showOverlayScreen();
        else {
            view.showBoardLayout(isUserWhite());
        }
    }

    @Override
    public void onStart(Fragment f) {
        super.onStart(f);
        updatePlayerIconsAll();
    }

    @Override
    public void onTurnChanged(boolean canAnalyze, boolean hintControlVisible) {

    }

    @Override
    String getSavedPgn() {
        // Only works when gamePlay is an OnlineGamePlay, because the cast throws
        // ClassCastException otherwise.
        return ((OnlineGamePlay) gamePlay).challenge.pgn;
    }

    @Override
    protected void updatePlayerIconsAll() {
        // Player icons are replaced here by the board indicator alone.
        showBoardIndicator();
    }

    @Override
    public String getGameTitle() {
        String title = getResultText(gameSession.mGame.getResultCode());
        // An empty result text, meaning the game has no result yet, falls back to the live
        // caption.
        if (TextUtils.isEmpty(title)) {
            return context.getString(R.string.cap_live);
        }
        return title;
    }

    @Override
    protected boolean shouldShowClock() {
        return false;
    }

    @Override
    boolean isOnlineGame() {
        return false;
    }

    @Override
    public void onWallet(Balance registerBalance) {

    }

    @Override
    public void onDelayTimerFinished() {

    }

    @Override
    protected void initGame(GamePlay g, GameBoardFragment2 f1) {
        super.initGame(g, f1);
    }

    @Override
    protected boolean showsMoveClocks() {
        return true;
    }

    @Override
    protected boolean isSessionOver() {
        // Reports the session as over in every state.
        return true;
    }

    @Override
    protected String getFenForSave() {
        // With no saved ply, the default is 0. The loop below calls goBack() pp + 1 times, from the
        // end of the game. Example: stored 3 with current ply 10 gives pp 4, so goBack() is called
        // five times.
        int pp = ChessAppUtils.getIntPreference("lastplynumber", context, 0);
        gameSession.mGame.goToEndOfLine();
        if (pp < gameSession.mGame.getCurrentPly()) {
            pp = pp + 1;
        }
        for (; pp >= 0; pp--) {
            gameSession.mGame.goBack();
        }
        // The game is left at the position it stepped back to, so callers see the board moved as a
        // side effect.
        return gameSession.getFEN();
    }

    @Override
    public void undoMove() {
        super.undoMove();
        // After the base undo, the session is told a move was played on the board.
        gameSession.onMovePlayedOnBoard();
    }

    @Override
    protected void updateGameState() {
        super.updateGameState();
        // Requires gamePlay to be a LiveGameRelay. Any other type throws ClassCastException.
        // The relay's codes go into the record's tagline and summary, the result into width.
        statsTracker.analytics.setTagline(((LiveGameRelay) gamePlay).trnCode);
        statsTracker.analytics.setSummary(((LiveGameRelay) gamePlay).fcGameId);
        statsTracker.analytics.setWidth(gameSession.mGame.getResultCode());

    }

    /**
     * Sends the live game status to the board.
     */
    @Override
    void sendGameStatus(boolean gameOverCompleted) {
        // The command is built from the current deep link, and the gameOverCompleted flag does not
        // change what is sent.
        BoardCommands command = CommandBase.createCommand(MainActivity.currentDeepLink);
        command.showGameResult(StatusSender.GameEvent.liveGame, null);
    }

    @Override
    protected GameOverPojo buildGameOverData(int score, int elo, int mode) {
        GameOverPojo gameOverData = super.buildGameOverData(score, elo, mode);
        // Completed only when viewing the last ply of the main line and the result code is not 3.
        // For example, ply 40 of 40 with code 1 gives true, while ply 38 of 40 or code 3 gives
        // false.
        if (gameSession.mGame.getCurrentPly() == gameSession.mGame.getMainLineEndPly() && gameSession.mGame.getResultCode() != 3) {
            gameOverData.isCompleted = true;
        } else {
            gameOverData.isCompleted = false;
        }
        return gameOverData;
    }
}
