/*
 * Connects a board controller to the shared LichessManager, in both directions. Local actions
 * (abort, draw, resign, moves) go out through manager.makeAction as LichessClient.ACTIONS with an
 * optional move string. Game-state callbacks update the inherited mGame, the clocks and the
 * listener. initGame must run first: it fetches the manager, registers this helper as its listener
 * and stores mFragment. onStart later uses the manager, and onLichessGameState uses the fragment,
 * so both fail without it.
 */
package com.selmetec.lichess;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import galtetix.move.Move;

import com.dorvinex.chessapp.helper.BaseBoardController;
import com.dorvinex.chessapp.pojo.GamePlay;
import com.dorvinex.chessapp.pojo.MoveVO;
import com.dorvinex.chessapp.pojo.OnlineGamePlay;
import com.dorvinex.chessapp.ui.boardscreen.GameEventListener;
import com.dorvinex.chessapp.ui.boardscreen.GameBoardFragment2;
import com.dorvinex.chessapp.ui.boardscreen.ClockManager;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Challenge;
import com.dorvinex.chessmoves.model.GameState;
import com.dorvinex.common.controller.GameHelper;

import java.util.List;

public class LichessGameHelper  extends BaseBoardController
        implements LichessManager.ILichessListener,
        LichessManager.ILichessgameListener {

    private static final String TAG = LichessObjectHelper.class.getSimpleName();
    private LichessManager manager;
    private GameBoardFragment2 mFragment;

    public LichessGameHelper(GameEventListener mListener) {
        super(mListener);
    }

    /**
     *
     * @return is game over ?
     */
    private boolean isGameOver(GameState gameState) {
        // A single status value ends the game here; any other status leaves it running.
        return gameState.getStatus() == 4;
    }

    /**
     * Is it my move on board ?
     *
     * @param lastPlayed : parity of the last played ply.
     */
    private boolean isUserTurn(int lastPlayed) {
        // White users get true only for parity 1, black users only for parity 0. Example: lp 5
        // gives 5 % 2 = 1, which is true for a white user.
        boolean myMove = false;
        if (isUserWhite()) {
            if (lastPlayed == 1)
                myMove = true;
        } else if (lastPlayed == 0) {
            myMove = true;
        }
        return myMove;
    }

    private void writeLog(String log) {
        // Log lines are sent through ChessAppUtils.sendBleMessage instead of a logger.
        ChessAppUtils.sendBleMessage(log);
    }

    // region : game play overrides
    @Override
    public boolean abortGame() {
        // No move text goes with the action, and the method returns false whatever the manager
        // does.
        manager.makeAction(null, LichessClient.ACTIONS.abortGame);
        return false;
    }

    @Override
    public void acceptDraw() {
        manager.makeAction(null, LichessClient.ACTIONS.acceptDraw);
    }

    @Override
    public boolean offerDraw() {
        // Returns false regardless of whether the offer went out.
        manager.makeAction(null, LichessClient.ACTIONS.offerDraw);
        return false;
    }

    @Override
    public void gameCreated() {
    }

    @Override
    public boolean isOverBoardGame() {
        return false;
    }

    @Override
    public boolean getIsOkReceived() {
        return false;
    }

    @Override
    public void setAck(int ackVal) {

    }

    @Override
    public void updateRatings(int ratingDiff) {
        //nothing to do

    }

    @Override
    public boolean shouldSendGameResultToBoard() {
        return true;
    }

    @Override
    public void rejectDraw() {
        manager.makeAction(null, LichessClient.ACTIONS.rejectDraw);
    }

    @Override
    public void onDrawRejected() {
        if (mListener != null) {
            mListener.onDrawRejected();
        }
    }

    /**
     * When isTimedOver is false, nothing is sent to lichess.
     */
    @Override
    public void onGameOver(boolean isTimedOver) {
        if(isTimedOver){
            // a locally ended game is resigned on lichess
            manager.makeAction(null, LichessClient.ACTIONS.resignGame);
        }
    }

    @Override
    public void initGame(GamePlay gamePlay, GameBoardFragment2 fragment) {
        this.mGamePlay = gamePlay;
        this.mFragment = fragment;
        // The manager is a singleton, so registering this helper replaces any listener set there
        // before.
        manager = LichessManager.getInstance();
        manager.setListener(this);

        if (gamePlay instanceof OnlineGamePlay) {
            OnlineGamePlay onlineGamePlay = (OnlineGamePlay) gamePlay;
            ClockManager clockManager = ClockManager.getInstance();

            // The clock is set up from the challenge's clock config before any resume. Other
            // GamePlay types leave the clock untouched.
            clockManager.init(onlineGamePlay.challenge.clockConfig);

            // This is the side to move, 0 for white and 1 for black.
            int colorTurn = mGame.getCurrentPosition().getToPlay();
            clockManager.resumeClock(clockManager.getClocksWithIncrement(true, isUserWhite(), getLastPly()), colorTurn, getLastPly());
        }
    }

    @Override
    public boolean isManualParking() {
        return false;
    }

    /**
     * Is it my move on board ?
     */
    boolean isMyMove() {
        // Uses the side to move from the current position: 0 matches a white user, 1 a black user.
        boolean isMyMove = false;
        if (isUserWhite()) {
            if (mGame.getCurrentPosition().getToPlay() == 0)
                isMyMove = true;
        } else if (mGame.getCurrentPosition().getToPlay() == 1) {
            isMyMove = true;
        }
        return isMyMove;
    }

    @Override
    public void onStart(Fragment baseGameFragment) {
        initPreferences(baseGameFragment.getContext());
        // Needs the manager from initGame; called earlier it would be null.
        manager.setGameListener(this);
        mAutoMationType = 0;
        if (mListener != null) {
            mListener.setBoardPlayerType(0);
        }
    }

    @Override
    public void onStop() {

    }
    //endregion

    //region lichess connection and game state
    @Override
    public void onConnected() {
        if (mListener != null) {
            mListener.onConnected();
        }
    }

    @Override
    public void onConnectionLost() {
        if (mListener != null) {
            mListener.onConnectionLost();
        }
    }

    /**
     * Challenge events are ignored by this helper.
     */
    @Override
    public void onLichessChallengeCancel(LichessClient.ACTIONS action, String challengeId) {
    }

    @Override
    public void onLichessChallengeReceived(Challenge challenge) {
    }

    @Override
    public void onLichessGameState(GameState gameState) {
        // Game over is computed first, so it is handled even when the state has no last move.
        boolean gameOver = isGameOver(gameState);
        if (!TextUtils.isEmpty(gameState.getLm())) {
            MoveVO moveVO = new MoveVO();
            List clocks = gameState.getClocks();
            if (clocks != null) {
                // Both entries are cast to Long, so the list must hold at least two Long values. A
                // white user's move gets clocks.get(1); a black user's gets clocks.get(0).
                long secondClock = (Long) clocks.get(1);
                long firstClock = (Long) clocks.get(0);
                long clock = !isUserWhite() ? firstClock : secondClock;
                moveVO.setClock(ClockManager.getInstance().formatClock(clock));
            }
            moveVO.setMove(gameState.getLm());
            // Parity of the last ply decides whether the move counts as the opponent's. Example: a
            // white user with lp 3 gives 1, so the move is checked.
            if (isUserTurn(gameState.getLp() % 2)) {
                String lastMoveToSend = getLastMoveToSend(mGame);
                // skip the echo of our own last move
                if (lastMoveToSend == null || !lastMoveToSend.equals(moveVO.getMove())) {
                    // Skipped when it equals the last move this side sent. An echo of our own move
                    // would otherwise be applied twice.
                    addOpponentMove(moveVO, false);
                }
            }
            // Clock updates run on the UI thread and are dropped when the fragment has no
            // activity.
            if (clocks != null && mFragment.getActivity() != null) {
                mFragment.getActivity().runOnUiThread(() -> {
                    ClockManager clockManager = ClockManager.getInstance();
                    clockManager.resumeClock(clocks, mGame.getCurrentPosition().getToPlay(), getLastPly());
                    clockManager.startClock();
                });
            }
        }
        if (gameOver) {
            // The result code is stored before the listener is told, so the game-over handler sees
            // it.
            mGame.setResultCode(gameState.getResult());
            // The game-over screen is shown from the UI thread too.
            if (mFragment.getActivity() != null) {
                mFragment.getActivity().runOnUiThread(() -> mListener.onGameOver(gameState.getResult(), 0));
            }
        }
    }
    //endregion

    //region on board activity interactions
    @Override
    public void onResign() {
        writeLog("game resigned");
        // The result code depends on the user's colour: 2 for a white user, 0 for black.
        // onGameOver(true) then posts the resign action.
        int result = isUserWhite() ? 2 : 0;
        mGame.setResultCode(result);
        onGameOver(true);
        writeLog("onResign");
    }

    @Override
    public void onDrawOfferReceived() {
        if (mListener != null) {
            mListener.onGameStarted();
        }
    }

    @Override
    public void onMoveMade() {
        String lastMove;
        // The last move is posted only when isUserTurn() returns false; otherwise nothing is sent.
        if(!isUserTurn()){
            lastMove = getLastMoveToSend();
            manager.makeAction(lastMove, LichessClient.ACTIONS.makeMove);
        }
    }

    /**
     * Called when a move is played on the board.
     */
    @Override
    public void onMovePlayedOnBoard() {

    }

    //endregion

    //region gameresume

    /**
     * Replays the moves missing in the local game, or resends the last move
     * when the local game is ahead of the given moves.
     */
    @Override
    public void resumeGame(String[] mMovesToResume) {
        // A null array is ignored. An empty one resends the last move unless mGame.getCurrentPly() is 0.
        if (mMovesToResume == null)
            return;
        // Compared with mGame.getCurrentPly(). Example: ply 7 with 6 moves resends; ply 6 with 6
        // moves applies nothing.
        int totalMovesToResume = mMovesToResume.length;

        //local game is ahead of the given moves
        if (mGame.getCurrentPly() > totalMovesToResume) {
            // The local game already holds the move the server lacks, so only it is sent again.
            String lastMove;
            lastMove = getLastMoveToSend();
            //resend the last move
            manager.makeAction(lastMove, LichessClient.ACTIONS.makeMove);
        } else {
            // Tells onGameLoaded whether any move was actually applied.
            boolean movedPlayed = false;
            // Applies only entries from index mGame.getCurrentPly() onward. Example: a getCurrentPly() of 4 with 6 moves
            // applies entries 4 and 5.
            for (int i = mGame.getCurrentPly(); i < totalMovesToResume; i++) {
                GameHelper.applyLastMove(mMovesToResume[i], mGame);
                int moveNumber = mGame.getCurrentMoveNumber();
                Move lastMove = mGame.getLastMove();
                mListener.onMovePlayed(lastMove, moveNumber);
                movedPlayed = true;
            }

            if (mListener != null) {
                // The listener gets the game as PGN even when no move was replayed. It then gets
                // the current position's FEN through onErrorReceived.
                mListener.onGameLoaded(GameHelper.gameToPgn(mGame), movedPlayed);
                mListener.onErrorReceived(mGame.getCurrentPosition().toFen());
            }
        }

    }
    //endregion

    @Override
    public void onTimeOver(boolean isLocal, int color) {
    }

}
