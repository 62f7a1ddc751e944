/*
 * Keeps the local board in step with an online chess challenge stored in Firebase Realtime
 * Database. initGame loads the player and challenge and starts listening to the challenge node.
 * Each snapshot replaces the local challenge, queues the stored moves and applies the game state.
 * Once the status leaves 0, the listener moves to the gameState child only. Queued moves are
 * played one at a time, either on Handler timers or, when streaming to a physical board, after the
 * board acknowledges each move. Endings go through endGame, which writes into the shared gameState
 * before handing the challenge to onMatchOver.
 */
package com.dorvinex.chessapp.helper;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.dorvinex.chessapp.pojo.GamePlay;
import com.dorvinex.chessapp.pojo.LocalChallenge;
import com.dorvinex.chessapp.pojo.LocalPlayer;
import com.dorvinex.chessapp.pojo.MoveVO;
import com.dorvinex.chessapp.pojo.OnlineGamePlay;
import com.dorvinex.chessapp.ui.AppDialog;
import com.dorvinex.chessapp.ui.MainActivity;
import com.dorvinex.chessapp.ui.boardscreen.GameBoardFragment2;
import com.dorvinex.chessapp.ui.boardscreen.ClockManager;
import com.dorvinex.chessapp.ui.boardscreen.GameEventListener;
import com.dorvinex.chessapp.util.AppConstants;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Challenge;
import com.dorvinex.chessmoves.model.GameState;
import com.dorvinex.chessmoves.model.Player;
import com.dorvinex.common.controller.GameHelper;
import com.dorvinex.common.ui.DialogClickListener;
import com.selmetec.ble.commands.CommandBase;
import com.selmetec.ble.message.ErrorLog2;
import com.selmetec.chess.R;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class OnlineGameHelper extends BaseBoardController {
    public String challengeId;
    public Player player;
    DatabaseReference broadcastRef;
    ValueEventListener broadcastListener;
    private GameState gameState;
    /**
     * FIFO of remote moves still to be shown locally; resumeGame and updateClocks fill it,
     * processNextMove and scheduleNextMove drain it.
     */
    private Queue<MoveVO> pendingMoves = new LinkedList<>();
    StringBuilder textBuffer = new StringBuilder();
    private boolean isActive = true;
    /**
     * Cleared by scheduleNextMove when it posts moveProcessor, and set again by processNextMove or
     * playMove, so scheduleNextMove does not post twice while its own post is pending.
     */
    private boolean readyForMove = true;
    private boolean gameStateLoaded;
    private Handler handler;
    /**
     * Kept as one instance so cleanup can cancel every pending post with removeCallbacks.
     */
    private Runnable moveProcessor = () -> processNextMove();
    public LocalChallenge localChallenge;
    /**
     * Last result and sub-result seen; gameResult is what the end dialog reports to the listener.
     */
    private Integer gameResult, subResult;
    /**
     * Set in board-streaming mode while a move is being handed to the board; playMove clears it
     * when done.
     */
    private boolean moveBusy;
    private GameBoardFragment2 fragment;
    /**
     * True between onStart and onStop; showEndDialog and the finished check in processNextMove
     * only act while it is set.
     */
    private boolean started;
    public boolean playerVerified;
    private boolean destroyed;

    @Override
    public void onGameOver(boolean b) {
        // Only a true flag ends the game, via finishGame with its fixed result codes.
        if (b)
            finishGame();
    }

    @Override
    public void onMoveMade() {

    }

    @Override
    public void setAck(int i) {
        // Only logs whether it is the user's turn; the value passed in is not stored.
        ChessAppUtils.logError("update ack on resume = " + isUserTurn());
    }

    @Override
    public void onTimeOver(boolean b, int i) {
    }

    @Override
    public void onResign() {
    }

    @Override
    public void gameCreated() {
    }

    @Override
    public void acceptDraw() {
    }

    @Override
    public void rejectDraw() {
    }

    @Override
    public boolean offerDraw() {
        return true;
    }

    @Override
    public boolean isOverBoardGame() {
        // Counts as over-the-board when the challenge sub-type equals
        // AppConstants.maxChallengeCount.
        return localChallenge.challengeSubType == AppConstants.maxChallengeCount;
    }

    @Override
    public boolean isManualParking() {
        return isManualParking;
    }

    @Override
    public boolean getIsOkReceived() {
        // When the version parsed from the deep link is above 401 (for example 402), the board's
        // acknowledgement flag is returned; at 401 or below the answer is always true.
        if (CommandBase.parseVersionNumber(MainActivity.currentDeepLink) > 401) {
            return mIsOKReceived;
        }
        return true;
    }

    public OnlineGameHelper(GameEventListener mListener) {
        super(mListener);
        this.mListener = mListener;
    }
    private int subResultOrDefault(GameState gameState) {
        if (gameState.getSubResult() != null) {
            return gameState.getSubResult();
        }
        // Supplies 126 when the state carries no sub-result, so callers always get an int.
        return 126;
    }

    /**
     * Stores the state, refreshes names, ends the game on status 4 or -1, then checks players and
     * updates clocks. It returns whether the game is finished, except for a draw offer from the
     * other side, which returns true early and skips the player check and clock update.
     */
    private boolean applyGameState(GameState gameState, Context context) {
        if (localChallenge == null || gameState == null) {
            return false;
        }

        this.gameState = gameState;

        boolean finished = isGameOver(gameState);
        boolean aborted = isAborted(gameState);
        int subResult = subResultOrDefault(gameState);

        LocalPlayer p2 = localChallenge.p2;
        if (p2 != null && p2.playerId != null) {
            setPlayerNames(gameState, context);
        }

        if (finished) {
            gameResult = gameState.getResult();
            this.subResult = gameState.getSubResult();
            // getResult reads this.gameState, set above. The sub-result passed is the defaulted
            // local one, not the nullable field just stored.
            endGame(getResult(), subResult, this.gameState.getStatus());
        } else if (aborted) {
            if (mListener != null) {
                // An aborted game is ended only when a listener exists; a finished game is ended
                // regardless.
                endGame(getResult(), subResult, this.gameState.getStatus());
            }
        }

        if (gameState.getStatus() == 2 && gameState.getSubStatus() != null) {
            Integer drawOfferedBy = gameState.getDrawOfferedBy();

            boolean isChallengerCurrentPlayer = ChallengeUtils.isPlayerChallenger(localChallenge, player);

            // drawOfferedBy is compared with 1 when the user is the challenger and with 0
            // otherwise; for example, a challenger seeing drawOfferedBy 0 treats the offer as
            // coming from the other side.
            boolean drawOfferedByOtherSide = drawOfferedBy != null && drawOfferedBy != (isChallengerCurrentPlayer ? 1 : 0);

            if (gameState.getSubStatus() == 100 && drawOfferedByOtherSide) {
                return true;
            }
            if (gameState.getSubStatus() == 106 && drawOfferedBy != null) {
                // a pending draw offer needs no handling here
            }
        }

        playerVerified = checkPlayers(localChallenge, gameState);
        // updateClocks reads this.gameState, so the assignment at the top must come first.
        updateClocks(gameState);

        return finished;
    }

    /**
     * Rebuilds the whole challenge from the snapshot, replacing localChallenge, and appends every
     * stored move to pendingMoves in child order. The moves are only queued here; they are played
     * later through scheduleNextMove or processNextMove.
     */
    private boolean resumeGame(DataSnapshot dataSnapshot, Context context) {
        Challenge challenge = dataSnapshot.getValue(Challenge.class);
        this.localChallenge = ChallengeHelper.createLocalChallenge(challenge);
        GameState gameState = challenge.getGameState();
        checkPlayers(localChallenge, gameState);

        DataSnapshot movesSnapshot = dataSnapshot.child("moves");
        String movesResume = "not resumed";
        for (DataSnapshot childSnapshot : movesSnapshot.getChildren()) {
            MoveVO moveVO = new MoveVO();
            // moves are stored either as objects with a "move" child or as plain strings
            if (childSnapshot.hasChild("move")) {
                moveVO = childSnapshot.getValue(MoveVO.class);
                movesResume = "new resume";
            } else {
                String move = (String) childSnapshot.getValue();
                moveVO.setMove(move);
                movesResume = "old resume";
            }
            pendingMoves.add(moveVO);
        }
        ChessAppUtils.logError("SO game " + movesResume);
        return applyGameState(gameState, context);
    }

    private boolean checkPlayers(LocalChallenge localChallenge, GameState gamestate) {
        boolean playerVerified = true;
        if (gamestate != null) {
            if (localChallenge.p1.playerId.equals(player.getPlayerId())) {

            } else {
            }

            if (localChallenge.p2 != null && localChallenge.p2.playerId != null) {
                if (localChallenge.p2.playerId.equals(player.getPlayerId())) {

                } else {
                }
            }
        }
        return playerVerified;
    }

    /**
     * Runs from the Handler. It plays the head of the queue unless a board move is in progress.
     * Otherwise it marks the helper ready and, if the screen is started and the status is 4, asks
     * whether to close the game.
     */
    private void processNextMove() {
        if (!pendingMoves.isEmpty() && !moveBusy) {
            MoveVO moveVO = pendingMoves.remove();
            playMove(moveVO);
        } else {
            readyForMove = true;
            if (started)
                if (isGameFinished()) {
                    showEndDialog(fragment.getString(R.string.game_over), fragment.getString(R.string.do_you_want_to_close_the_game), R.string.btn_yes, R.string.btn_no, 4);
                }
        }
    }

    private void showEndDialog(String message, String title, int positiveTxtId, int negativeTxtId, int requestCode) {
        // The positive button reports gameResult with a fixed sub-result of 126; the negative
        // button does nothing.
        if (started)
            AppDialog.newInstance(new DialogClickListener() {
                @Override
                public void onPositiveClick(int requestCode) {
                    mListener.onGameOver(gameResult, 126);
                }

                @Override
                public void onNegativeClick(int requestCode) {

                }
            }, message, title, positiveTxtId, negativeTxtId, requestCode).show(fragment.getChildFragmentManager(), "enddialog");
    }

    /**
     * Keeps both the reference and the listener in fields so the listener can later be swapped or
     * removed.
     */
    private void listenToBroadcast(Context context) {
        DatabaseReference databaseRoot = FirebaseDatabase.getInstance().getReference();

        broadcastRef = databaseRoot.child("broadcast").child(challengeId);

        broadcastListener = createBroadcastListener(context, databaseRoot);
        broadcastRef.addValueEventListener(broadcastListener);
    }

    @Override
    public void initGame(GamePlay gamePlay, GameBoardFragment2 boardview) {
        // Must run before onStart and before any move is scheduled, because it creates the Handler
        // and initialises ClockManager from localChallenge's clock config, so localChallenge must
        // be set by then.
        mContext = boardview.getContext();
        this.mGamePlay = gamePlay;
        fragment = boardview;
        if (gamePlay instanceof OnlineGamePlay) {
            challengeId = ((OnlineGamePlay) gamePlay).challengeId;
            localChallenge = ((OnlineGamePlay) gamePlay).challenge;
        }


        player = ChessAppUtils.loadPlayer(boardview.getContext());

        if (!TextUtils.isEmpty(challengeId))
            listenToBroadcast(boardview.getContext());

        handler = new Handler();
        // The "isboardselected" preference, false by default, chooses between
        // acknowledgement-gated and timer-driven playback in scheduleNextMove.
        mIsStreamOnBoard = ChessAppUtils.getBooleanPreferenceOrDefault(mContext, "isboardselected", false);
        ClockManager.getInstance().init(localChallenge.clockConfig);
    }

    private void setPlayerNames(GameState gameState, Context context) {
        // Names are filled only while a header is still "?". isWhite == 1 means p1 plays white,
        // and a missing display name falls back to the anonymous string. The result is applied
        // either way.
        if (TextUtils.equals("?", mGame.getWhite()) || TextUtils.equals("?", mGame.getBlack())) {
            mGamePlay.white = new LocalPlayer();
            mGamePlay.black = new LocalPlayer();
            String white, black;
            LocalPlayer p2 = localChallenge.p2;
            if (localChallenge.isWhite == 1) {
                white = localChallenge.p1.displayName != null ? localChallenge.p1.displayName : context.getString(R.string.anonymous);
                black = p2.displayName != null ? p2.displayName : context.getString(R.string.anonymous);
            } else {
                white = p2.displayName != null ? p2.displayName : context.getString(R.string.anonymous);
                black = localChallenge.p1.displayName != null ? localChallenge.p1.displayName : context.getString(R.string.anonymous);
            }
            mGamePlay.white.displayName = white;
            mGamePlay.black.displayName = black;
            setGameHeaders();
        }
        applyResult(gameState);
    }

    private void applyResult(GameState gameState) {
        // Copies the result code into the game only when the status is 4 and a result is present.
        if (isGameOver(gameState)) {
            Integer result = gameState.getResult();
            if (result != null) {
                mGame.setResultCode(result);
            }
        }
    }

    private void updateClocks(GameState gameState) {
        if (mListener != null) {

            Integer lastPly = this.gameState.getLp();
            // queue the last move if the remote game is ahead of the local one
            if (lastPly != null && mGame != null && lastPly > mGame.getCurrentPly()) {
                String lastMove = this.gameState.getLm();

                MoveVO moveVO = new MoveVO();
                moveVO.setMove(lastMove);
                if (!TextUtils.isEmpty(this.gameState.getLc())) {
                    moveVO.setClock(this.gameState.getLc());
                }
                pendingMoves.add(moveVO);

                scheduleNextMove();
            }

            // The clock manager receives the side to move, the remote clocks, the user's turn and
            // the last ply. A non-null array from checkStatus then supplies the result and
            // sub-result for endGame.
            ClockManager.getInstance().takeAction(mGame.getCurrentPosition().getToPlay(), 0, gameState.getClocks(), isUserTurn(), getLastPly());
            int[] extectedResult = checkStatus(gameState.getSubResult());
            if (extectedResult != null) {
                endGame(extectedResult[0], extectedResult[1], gameState.getStatus());
            }
        }
    }

    private boolean isGameOver(GameState gameState) {
        // Status 4 means finished; isAborted uses -1.
        return gameState.getStatus() != null && (gameState.getStatus() == 4);
    }

    private ValueEventListener createBroadcastListener(Context context, DatabaseReference databaseRoot) {
        return new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                ChessAppUtils.logError("SO game ondataChange = " + mGamePlay.challengeId);
                // An empty node means there is no challenge data yet, so nothing is applied.
                if (dataSnapshot.getValue() == null) {
                    return;
                }

                // Stops here once the game is finished or a draw offer from the other side is
                // pending; otherwise the status decides whether to switch listeners.
                if (resumeGame(dataSnapshot, context)) {

                    return;
                }

                if (!(dataSnapshot.getValue() instanceof Challenge)) {
                    Bundle params = new Bundle();
                    // Records the class of the raw value in analytics before the typed read below.
                    params.putString("onDatachange", dataSnapshot.getValue().getClass().getName());
                    FirebaseAnalytics.getInstance(context).logEvent("Exception", params);
                }

                Challenge challenge = dataSnapshot.getValue(Challenge.class);
                GameState gameState = challenge.getGameState();
                // once the game has left the created state, listen to the game state node only
                if (gameState.getStatus() != 0) {
                    if (broadcastListener != null) {
                        broadcastRef.removeEventListener(broadcastListener);
                    }
                    broadcastRef = databaseRoot.child("broadcast").child(challengeId).child("gameState");
                    // addValueEventListener returns the listener it is given, so broadcastListener
                    // becomes gameStateListener and cleanup removes whichever one is current.
                    broadcastListener = broadcastRef.addValueEventListener(gameStateListener);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
    }

    private ValueEventListener gameStateListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // Each gameState snapshot replaces the shared field before it is applied.
            gameState = dataSnapshot.getValue(GameState.class);
            applyGameState(gameState, mContext);
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
        }
    };

    @Override
    public void onStart(Fragment fragment) {
        started = true;
        initPreferences(fragment.getContext());
        // Automation type 0 is both stored and passed to the listener.
        mAutoMationType = 0;
        if (mListener != null)
            mListener.setBoardPlayerType(mAutoMationType);
        // Re-applies a state that arrived before the screen started, so the board catches up on
        // resume.
        if (this.gameState != null) {
            applyGameState(gameState, fragment.getContext());
            gameStateLoaded = true;
        }
    }

    @Override
    public boolean shouldSendGameResultToBoard() {
        return mIsStreamOnBoard;
    }

    @Override
    public boolean abortGame() {
        // Uses -1 for result, sub-result and status; the sub-result of -1 leaves the stored
        // sub-result unchanged in endGame.
        mGame.setResultCode(-1);
        endGame(-1, -1, -1);
        return true;
    }

    @Override
    public void onStop() {
        started = false;
    }

    public boolean isAborted(GameState gameState) {
        return gameState.getStatus() != null && (gameState.getStatus() == -1);
    }

    public boolean isGameFinished() {
        return gameState != null && gameState.getStatus() != null && gameState.getStatus() == 4;
    }

    void scheduleNextMove() {
        // In streaming mode a move is played at once if the queue is non-empty, the board has
        // acknowledged and nothing is busy. In timer mode a post is made only when ready, after
        // 2000 ms if the game is already finished, otherwise 500 ms.
        if (mIsStreamOnBoard) {
            if (!pendingMoves.isEmpty() && mIsOKReceived && !moveBusy) {
                moveBusy = true;
                playMove(pendingMoves.remove());
            }
        } else if (readyForMove) {
            readyForMove = false;
            if (isGameFinished()) {
                handler.postDelayed(moveProcessor, 2000);
            } else {
                handler.postDelayed(moveProcessor, 500);
            }
        }
    }

    @Override
    public void onMovePlayedOnBoard() {
        ErrorLog2.getInstance().logEntry("A", "__", "set ack = 1 in firebase");
        // Marks the board acknowledgement and posts the next move after 2000 ms; processNextMove
        // itself does not check the flag.
        mIsOKReceived = true;
        handler.postDelayed(moveProcessor, 2000);
    }

    @Override
    public void cleanup() {
        // The stored listener may be the broadcast one or gameStateListener, depending on whether
        // the switch happened.
        if (broadcastRef != null && broadcastListener != null) {
            broadcastRef.removeEventListener(broadcastListener);
        }
        // Removes pending move posts so nothing runs after teardown.
        handler.removeCallbacks(moveProcessor);
        destroyed = true;
    }

    /**
     * Writes the ending into the shared gameState, which must already be loaded. Clocks from
     * ClockManager, computed for the user's colour at mLastPly, replace the stored ones only when
     * non-null. Any queued moves are then scheduled before the match is finished.
     */
    public void endGame(int result, int subResult, int status) {
        gameState.setSubStatus(null);
        gameState.setStatus(status);
        gameState.setResult(result);
        List<Long> remainingClocks = ClockManager.getInstance().getClocksWithIncrement(false, isUserWhite(), mLastPly);
        if (remainingClocks != null)
            gameState.setClocks(remainingClocks);
        if (subResult != -1) {
            gameState.setSubResult(subResult);
        }

        gameResult = result;
        this.subResult = subResult;
        scheduleNextMove();
        finishMatch();
    }

    public LocalChallenge finishMatch() {
        // The PGN and converted game state are stored on localChallenge before onMatchOver
        // receives it.
        localChallenge.pgn = GameHelper.gameToPgn(mGame);

        localChallenge.gameState = com.dorvinex.chessapp.util.ChallengeUtils.toLocalGameState(gameState);
        super.onMatchOver(localChallenge, 1, fragment);
        return localChallenge;
    }

    public void finishGame() {
        // Ends with result 2 if the user is white, otherwise 0, sub-result 99 and status 4; for
        // example, a white user gives endGame(2, 99, 4).
        endGame(isUserWhite() ? 2 : 0, 99, 4);
    }

    void playMove(MoveVO moveVO) {
        // In timer mode, marking ready and rescheduling here drains the queue at roughly 500 ms
        // per move. In streaming mode moveBusy is cleared last, and the next move waits for
        // scheduleNextMove or the board's acknowledgement.
        addEngineMove(moveVO, false);

        if (!mIsStreamOnBoard) {
            readyForMove = true;
            scheduleNextMove();
        }
        moveBusy = false;
    }

    public int getResult() {
        // Unboxes the stored Integer result, so callers depend on a result having been set.
        return gameState.getResult();
    }
}
