/*
 * Controller for a live board game that reports itself as not an online game and whose session
 * always counts as over. The title is the game's result text, or the live caption while there is
 * no result. On game over it builds the result data, sends the mapped result to the board through
 * a command chosen by the current deep link, and then shows the on-screen game-over view. Every
 * onStart sets 20 dp player indicator icons on the board view.
 */
package com.dorvinex.chessapp.ui.boardscreen;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.dorvinex.analysis.EngineMove;
import com.dorvinex.chessapp.pojo.GameOverPojo;
import com.dorvinex.chessapp.pojo.GamePlay;
import com.dorvinex.chessapp.ui.MainActivity;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.selmetec.ble.commands.BoardCommands;
import com.selmetec.ble.commands.CommandBase;
import com.selmetec.ble.commands.StatusSender;
import com.selmetec.chess.R;
import com.quatelio.wallet.model.Balance;

public class LiveBoardFragment extends BoardController {

    public LiveBoardFragment(BoardViewCallbacks callbackObject, GamePlay gamePlay) {
        super(callbackObject, gamePlay);
    }

    @Override
    public void onResult(EngineMove result) {

    }

    @Override
    String getSavedPgn() {
        return null;
    }

    @Override
    public String getGameTitle() {
        // TextUtils.isEmpty is true for null as well as "", so both cases fall back to the live
        // caption.
        String status = getResultText(gameSession.mGame.getResultCode());
        if (TextUtils.isEmpty(status)) {
            status = context.getString(R.string.cap_live);
        }
        return status;
    }

    @Override
    public void onDelayTimerFinished() {

    }

    @Override
    public String getTurnMessage() {
        return context.getString(R.string.thinking);
    }

    @Override
    boolean isOnlineGame() {
        return false;
    }

    @Override
    public void onWallet(Balance balance) {

    }

    @Override
    boolean isUserPlayer(String pgn) {
        return false;
    }

    @Override
    protected void initGame(GamePlay gamePlay, GameBoardFragment2 fragment) {
        super.initGame(gamePlay, fragment);
    }

    @Override
    protected boolean isSessionOver() {
        // Always true, whatever the game state.
        return true;
    }

    @Override
    public void undoMove() {
        // Unlike the online controllers, this does not call super.undoMove(); it only notifies the
        // session that a move was played on the board.
        gameSession.onMovePlayedOnBoard();
    }

    @Override
    public void onTurnChanged(boolean isWhiteTurn, boolean updateClockToZero) {

    }

    @Override
    public void onGameOver(int result, int type) {
        // The raw result is turned into the user's result, which decides the coins awarded; both
        // go into the game-over data.
        int userResult = computeUserResult(result, gamePlay);
        int awardedCoins = awardCoins(userResult);
        GameOverPojo pojo = buildGameOverData(result, type, awardedCoins);
        // The board event comes from the result stored in the data object, not from the raw result
        // argument.
        int rst = pojo.result;
        StatusSender.GameEvent gameEvent = ChessAppUtils.toGameResult(rst);
        // The command type depends on the static MainActivity.currentDeepLink. The board is told
        // the result before the on-screen game-over view appears.
        BoardCommands cmd = CommandBase.createCommand(MainActivity.currentDeepLink);
        cmd.showGameResult(gameEvent, null);
        showGameOver(result, type, pojo);
    }

    private void setupBoardIndicators() {
        // 20 dp converted to pixels, used for both dimensions of the white and black indicator
        // sizes.
        int indicatorSize = (int) ChessAppUtils.dpToPixels(20, context);
        view.setWhiteBoardIndicatorSize(indicatorSize, indicatorSize);
        view.setBlackBoardIndicatorSize(indicatorSize, indicatorSize);
        view.setBlackBoardIndicator(R.drawable.ic_board_indicator_for_black_bg);
        view.setWhiteBoardIndicator(R.drawable.ic_profile_board_icon);
    }

    @Override
    public void onStart(Fragment fragment) {
        super.onStart(fragment);
        // Indicators are applied on every start, after the base start handling has run.
        setupBoardIndicators();
    }

}
