/*
 * Controller for online games that turns connection events into calls on the screen, through the
 * callback object cast to BoardPresenter2. A login elsewhere sets sessionConflict and calls
 * onCallEnded, and each later onStart repeats that call. A lost connection maps to onCallAccepted
 * and hides the hint, while reconnected and restored both map to onCallDeclined. The saved PGN
 * comes from the online challenge, and the hint count is fixed at 1 while the chat is open.
 */
package com.dorvinex.chessapp.ui.boardscreen;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.dorvinex.analysis.EngineMove;
import com.dorvinex.chessapp.MyApplication;
import com.dorvinex.chessapp.pojo.GamePlay;
import com.dorvinex.chessapp.pojo.OnlineGamePlay;
import com.selmetec.chess.R;
import com.quatelio.wallet.model.Balance;
import com.selmetec.chat.ChatFragment;

public class OnlineBoardFragment extends BoardController implements BoardEventListener {

    private final BoardPresenter2 boardView;
    /**
     * Set on a login elsewhere, so the conflict notice is shown again on the next onStart.
     */
    private boolean sessionConflict;

    public OnlineBoardFragment(BoardViewCallbacks callbackObject, GamePlay gamePlay) {
        super(callbackObject, gamePlay);
        // The constructor throws ClassCastException unless the callback object implements
        // BoardPresenter2, as ChessComBoardFragment does.
        boardView = (BoardPresenter2) callbackObject;
    }

    /**
     * The overlay screen is shown when the board is already connected; otherwise the board layout
     * is shown.
     */
    @Override
    public void startSession(MyApplication application) {
        super.startSession(application);
        if (boardConnected)
            boardView.showOverlayScreen();
        else
            boardView.showBoardLayout(isUserWhite());
    }

    @Override
    public void onStart(Fragment fragment) {
        super.onStart(fragment);
        // Once a login elsewhere has been seen, every start repeats the conflict call.
        // ChessComBoardFragment shows its notice only while started, so a call made while stopped
        // is not lost.
        if (sessionConflict) {
            boardView.onCallEnded();
        }
        updatePlayerIconsAll();
    }

    @Override
    public void onDelayTimerFinished() {

    }

    @Override
    public void onResult(EngineMove result) {

    }

    @Override
    public void onWallet(Balance balance) {

    }

    @Override
    public void onLoginElsewhere() {
        // The flag is set before the presenter call, so a later onStart can repeat the notice.
        sessionConflict = true;
        boardView.onCallEnded();
    }

    @Override
    public void onConnectionLost() {
        boardView.onCallAccepted();
        view.setHintVisible(View.GONE, true);
    }

    @Override
    public void onTurnChanged(boolean isWhiteTurn, boolean updateClockToZero) {

    }


    @Override
    public void onReconnected() {
        boardView.onCallDeclined();
    }

    @Override
    public void onConnectionRestored() {
        boardView.onCallDeclined();
    }

    @Override
    public void undoMove() {
        // The base undo runs first, then the session is told a move was played on the board.
        super.undoMove();
        gameSession.onMovePlayedOnBoard();
    }

    @Override
    protected void updateGameState() {
        super.updateGameState();
        // Online analytics are set after the base state update has run.
        statsTracker.setOnlineAnalytics(gamePlay);
    }

    @Override
    public String getGameTitle() {
        return context.getString(R.string.game_without_level);
    }

    @Override
    boolean isOnlineGame() {
        return true;
    }

    @Override
    String getSavedPgn() {
        // This requires gamePlay to be an OnlineGamePlay; any other type throws
        // ClassCastException.
        OnlineGamePlay onlineGame = (OnlineGamePlay) gamePlay;
        return onlineGame.challenge.pgn;
    }

    @Override
    int getHintCount() {
        // While the shared ChatFragment.isChatOpen flag is set, the result is 1 whatever the base
        // value would be.
        if (ChatFragment.isChatOpen) {
            return 1;
        }
        return super.getHintCount();
    }
}
