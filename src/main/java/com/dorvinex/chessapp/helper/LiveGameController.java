/*
 * Plays a live game relayed through LiveGameListener move by move onto the app board, and onto a
 * connected physical board when streaming is enabled. initGame reads the tournament code, game id
 * and resume flag from a LiveGameRelay. onStart rewinds the game, queues the moves already known
 * and starts the listener from the main-line ply count. Incoming moves join the pendingMoves
 * queue, and attemptMove plays them one at a time: off the board a Handler poll paces them 5
 * seconds apart, and on the board the next poll comes from onMovePlayedOnBoard. A server result is
 * held in pendingResult until the queue drains, and then the game-over dialog (id 4) is offered.
 */
package com.dorvinex.chessapp.helper;

import android.content.Context;
import android.os.Handler;
import android.preference.PreferenceManager;

import androidx.fragment.app.Fragment;

import com.dorvinex.chessapp.MyApplication;
import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.dorvinex.chessapp.ble.dfu.BoardUtils;
import com.dorvinex.chessapp.pojo.GamePlay;
import com.dorvinex.chessapp.pojo.LiveGameState;
import com.dorvinex.chessapp.pojo.MoveVO;
import com.dorvinex.chessapp.pojo.live.LiveGameRelay;
import com.dorvinex.chessapp.ui.AppDialog;
import com.dorvinex.chessapp.ui.boardscreen.GameBoardFragment2;
import com.dorvinex.chessapp.ui.boardscreen.GameEventListener;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.common.controller.GameHelper;
import com.dorvinex.common.ui.DialogClickListener;
import com.dorvinex.common.util.CrashLogger;
import com.selmetec.chess.R;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

public class LiveGameController extends BaseBoardController implements LiveGameListener.LiveGameCallback, DialogClickListener {

    private LiveGameListener listener;
    private Fragment hostFragment;
    private Handler handler;
    private String trnCode;
    private String gameId;
    /**
     * FIFO of moves waiting to be played, filled by collectPendingMoves and onNewMoves and drained
     * by popMove.
     */
    private Queue<MoveVO> pendingMoves = new LinkedList<>();
    private boolean shouldContinue;
    private int resumePly;
    /**
     * Main-line ply count taken in onStart, used as the listener's first move key.
     */
    private int startPly;
    /**
     * Result from the server, held until no moves remain; cleared once applied.
     */
    private Integer pendingResult;
    private boolean isStarted;
    /**
     * One shared instance, so removeCallbacks cancels any poll posted earlier.
     */
    private Runnable pollRunnable = this::pollMove;
    private boolean isStopped;
    private boolean cleanupDone;

    public LiveGameController(GameEventListener gameEventListener) {
        super(gameEventListener);
    }

    @Override
    public void initGame(GamePlay aGamePlay, GameBoardFragment2 hostFragment) {
        // Uses the calling thread's Looper, so initGame must run on a thread that has one, such as
        // the main thread.
        handler = new Handler();
        mGamePlay = aGamePlay;

        this.hostFragment = hostFragment;
        if (mGamePlay instanceof LiveGameRelay) {
            LiveGameRelay relay = (LiveGameRelay) mGamePlay;
            trnCode = relay.trnCode;
            gameId = relay.fcGameId;
            shouldContinue = relay.shouldContinue;
        }
        // gameId stays null when the game is not a LiveGameRelay.
        ChessAppUtils.saveStringPreference("lastplayedlivegame", gameId, hostFragment.getContext());
        // Ply saved by attemptMove after each played move; 1 when nothing was saved.
        resumePly = ChessAppUtils.getIntPreference("lastplynumber", hostFragment.getContext(), 1);
        initStreamState(hostFragment.getContext());

        writeLog("init Live Game trncode = " + trnCode + " fc game id = " + gameId + " is resume game = " + shouldContinue
                + " last ply = " + resumePly);
        logGameStart();

    }

    private void initStreamState(Context context) {
        mIsStreamOnBoard = ChessAppUtils.getBooleanPreferenceOrDefault(context, "isboardselected", false);
        // Starting as true lets the first move go out without waiting for a board reply.
        mIsOKReceived = true;
        // Streaming to the board needs the saved preference, a GKS or swap/neo board, and a live
        // GATT connection; failing any one turns it off.
        if (!mIsStreamOnBoard || !(isGksBoardType() || BoardUtils.isSwapOrNeoBoard(BleConnectionManager.getInstance().lastScanResult))
                || !isBoardConnected()) {
            mIsStreamOnBoard = false;
        } else {
            mIsStreamOnBoard = true;
        }
    }

    private void showGameOverDialog(String header, String body, int positive, int negative, int dialogId) {
        // The dialog shows only between onStart and onStop.
        if (isStarted) {
            AppDialog.newInstance(this, header, body, positive, negative, dialogId)
                    .show(hostFragment.getChildFragmentManager(), "enddialog");
        }
    }

    private void startListener(Fragment activity, int start) {
        writeLog("Live Game start lis");
        // Any earlier subscription is stopped first, so only one listener feeds this controller.
        if (listener != null) {
            listener.stopListening();
        }
        listener = new LiveGameListener(this);
        listener.listenTo((MyApplication) activity.getActivity().getApplication(), trnCode, gameId, start);
    }

    private void applyGameResult(Integer pendingResult) {
        if (pendingResult != null) {
            // The code is set before attemptMove, so hasNoPendingMove sees a code other than 3 and
            // the game-over branch can be reached.
            mGame.setResultCode(pendingResult);
            attemptMove();
            this.pendingResult = null;
        }
    }

    private void logGameStart() {
        CrashLogger crashLogger = CrashLogger.getInstance();
        crashLogger.setKey("trncode", trnCode);
        crashLogger.setKey("fcGameId", gameId);
        crashLogger.setBoolKey("isStreamGame", mIsStreamOnBoard);

        HashMap<String, Object> params = new HashMap<>();
        params.put("event", trnCode);
        if (mIsStreamOnBoard) {
            params.put("board", 1);
        } else {
            params.put("board", 0);
        }
        ChessAppUtils.logEventWithParams(mContext, "LiveGame", params);

    }

    /**
     * The skip runs first so the goForward steps it consumes are not queued by collectPendingMoves. The
     * getCurrentNodeIndex() value taken in between is handed back through goToNode afterwards.
     */
    private void restoreGame() {
        this.skipResumedPlies();
        int ply = mGame.getCurrentNodeIndex();
        this.collectPendingMoves();
        mGame.goToNode(ply);
    }

    /**
     * Each true goForward step queues one MoveVO. It uses clock[1] when getCurrentPosition().getToPlay() is 0 and clock[0]
     * otherwise, and the clock stays unset when readClockTimes returns null.
     */
    private void collectPendingMoves() {
        // The loop stops when goForward returns false at the end of the line; restoreGame then
        // moves back with goToNode.
        while (mGame.goForward()) {
            MoveVO livePeerMove = new MoveVO();
            String lastMove = this.getLastMoveToSend();
            String[] clock = GameHelper.readClockTimes(mGame);
            if (clock != null) {
                if (mGame.getCurrentPosition().getToPlay() == 0) {
                    livePeerMove.setClock(clock[1]);
                } else {
                    livePeerMove.setClock(clock[0]);
                }
            }
            livePeerMove.setMove(lastMove);
            pendingMoves.add(livePeerMove);
        }
    }

    /**
     * With shouldContinue and resumePly 3, goForward is called three times. For a fresh game nothing
     * happens.
     */
    private void skipResumedPlies() {
        if (shouldContinue) {
            int move = resumePly;
            while (move != 0) {
                move--;
                mGame.goForward();
            }
        }
    }


    private boolean isBoardConnected() {
        return BleConnectionManager.getInstance() != null && BleConnectionManager.getInstance().isGattConnected();
    }

    /**
     * Side effect: when getNextMove() is null, the queue is empty and getResultCode() is 3, a pending result is applied
     * here. Returns true only when getNextMove() is null, getResultCode() is not 3 and the queue is empty.
     */
    private boolean hasNoPendingMove() {
        if (mGame.getNextMove() == null && pendingMoves.isEmpty() && mGame.getResultCode() == 3) {
            if( pendingResult != null) {
                applyGameResult(pendingResult);
            }
        }
        return mGame.getNextMove() == null && mGame.getResultCode() != 3 && pendingMoves.isEmpty();
    }

    private void writeLog(String s) {
        ChessAppUtils.logError(s);
    }

    private void pollMove() {
        attemptMove();
    }

    private void attemptMove() {
        writeLog("makeMove");
        // Once everything is played and a final result is known, polling stops and the close
        // prompt (id 4) is shown.
        if (hasNoPendingMove()) {
            handler.removeCallbacks(pollRunnable);
            showGameOverDialog(hostFragment.getString(R.string.game_over),
                    hostFragment.getString(R.string.do_you_want_to_close_the_game),R.string.btn_yes,R.string.btn_no,4);
        }
        if (mIsStreamOnBoard) {
            boolean isOkReceived = getIsOkReceived();
            boolean isBtConnected = isBoardConnected();
            writeLog("isOkReceived = " + isOkReceived + " isBt connected = " + isBtConnected);
            // This branch does not post pollRunnable again; the next poll is posted by
            // onMovePlayedOnBoard.
            if (isOkReceived && !hasNoPendingMove() && isBtConnected) {
                MoveVO lm = popMove();
                if (lm != null) {
                    addEngineMove(lm, false);
                    // The saved ply becomes resumePly the next time initGame runs.
                    ChessAppUtils.saveIntPreference("lastplynumber", mGame.getCurrentPly(), hostFragment.getContext());
                }
            }
        } else {

            if (!hasNoPendingMove() && !mIsStreamOnBoard) {
                MoveVO lm = popMove();
                if (lm != null) {
                    // Re-posting after removing keeps a single poll pending. When the queue runs
                    // out nothing is posted until onNewMoves calls attemptMove.
                    handler.removeCallbacks(pollRunnable);
                    handler.postDelayed(pollRunnable, 5000);
                    addEngineMove(lm, false);
                    ChessAppUtils.saveIntPreference("lastplynumber", mGame.getCurrentPly(), hostFragment.getContext());
                }
            }
        }
    }

    private MoveVO popMove() {
        MoveVO lm = null;
        // Returns null on an empty queue; callers then play nothing.
        if (!pendingMoves.isEmpty()) {
            lm = pendingMoves.remove();
            int ply = mGame.getCurrentPly();
            writeLog("popMove:lm = " + lm + " ply = " + ply);
        } else {
            writeLog("no move to pop");
        }

        return lm;
    }

    @Override
    public void onPositiveClick(int requestCode) {
        // Code 5 is the resume prompt and 4 is the game-over dialog. Accepting resume calls goToEndOfLine and
        // listens from startPly without restoreGame.
        if (requestCode == 5) {
            mGame.goToEndOfLine();
            startListener(hostFragment, startPly);
            startStreaming();
            ChessAppUtils.logError("LVGM HEL clk on rsm game");
        } else if (requestCode == 4) {
            mListener.onGameOver(mGame.getResultCode(), 126);
            ChessAppUtils.logError("LVGM HEL clk yes on gameover dlg");
        }
    }

    @Override
    public void onNegativeClick(int requestCode) {
        // Declining resume rebuilds the queue from the saved ply through restoreGame before
        // listening and streaming.
        if (requestCode == 5) {
            restoreGame();
            startListener(hostFragment, startPly);
            startStreaming();
            ChessAppUtils.logError("LVGM HEL clk on rsm game cal");
        }
    }

    @Override
    public void onNewMoves(MoveVO move, int ply) {
        writeLog("onNewMoves: new moves = " + move.getMove());
        // With an empty queue the move is tried at once; otherwise it waits behind the queued
        // moves for a later attemptMove.
        if (pendingMoves.isEmpty()) {
            writeLog("move queue is empty");
            pendingMoves.add(move);
            attemptMove();
        } else {
            writeLog("move queue is  not empty");
            pendingMoves.add(move);
        }
    }

    @Override
    public void onGameResult(LiveGameState rating) {
        if (rating != null && rating.getR() != null) {
            Integer newResult = rating.getR();
            // Null states and code 3 are ignored; any other code is held and a finish is
            // attempted.
            if (newResult != 3) {
                pendingResult = newResult;
                writeLog("game result received = " + pendingResult);
                attemptMove();
            }
        }
    }

    @Override
    public void acceptDraw() {

    }

    @Override
    public void cleanup() {
        writeLog("Livegame cleanup");
        handler.removeCallbacks(pollRunnable);
        if (listener != null) {
            writeLog("LiveGame cleanup stop FIR");
            listener.stopListening();
        }
        // After cleanup, onStart returns early and leaves isStarted false.
        cleanupDone = true;
    }

    @Override
    public void gameCreated() {

    }

    @Override
    public boolean getIsOkReceived() {
        return mIsOKReceived;
    }

    @Override
    public boolean abortGame() {
        return false;
    }

    @Override
    public boolean offerDraw() {
        return false;
    }

    @Override
    public void onGameOver(boolean userWon) {

    }

    @Override
    public void onMoveMade() {

    }

    @Override
    public void onMovePlayedOnBoard() {
        // The board has confirmed a move: the next poll runs 9 seconds later and further moves may
        // be sent.
        handler.postDelayed(pollRunnable, 9000);
        mIsOKReceived = true;
    }

    @Override
    public void onResign() {
        int result = isUserWhite() ? 2 : 0;
        mGame.setResultCode(result);
        onGameOver(true);
    }

    @Override
    public void onStart(Fragment activity) {
        initPreferences(activity.getContext());
        mAutoMationType = 0;
        if( mListener != null)
        mListener.setBoardPlayerType(0);
        writeLog("Live game onStart is cleanup done = " + cleanupDone);
        // Once stopped or cleaned up, onStart does not restart. isStarted becomes true again only
        // if cleanup has not happened, so the dialog can still show.
        if (cleanupDone || isStopped) {
            isStarted = !cleanupDone;
            return;
        }
        if (isBoardConnected()) {
            writeLog("LiveGame onstart start FIR Battery = " + BatteryMonitor.getInstance().getBatteryPercent());
        }
        // Read before goToStart and restoreGame, and used as the listener's starting ply.
        startPly = mGame.getMainLinePlyCount();
        mGame.goToStart();
        restoreGame();
        this.startListener(hostFragment, startPly);

        // For a resumed game, streaming waits for the code-5 answer, since both click handlers
        // call startStreaming.
        if (shouldContinue) {
            this.mListener.onErrorReceived(mGame.getCurrentPosition().toFen());
        } else {
            startStreaming();
        }
        isStarted = true;
    }

    @Override
    public void onStop() {
        writeLog("LiveGame onStop");
        isStarted = false;
        isStopped = true;
    }

    /**
     * Queues every move from the start, without skipping resumed plies.
     */
    public void resumeGame() {
        mGame.goToStart();
        this.collectPendingMoves();
        startStreaming();
    }

    @Override
    public void onTimeOver(boolean userWon, int us) {

    }

    @Override
    public void rejectDraw() {

    }

    @Override
    public void setAck(int ack) {

    }

    public void startStreaming() {
        writeLog("startStreaming  is Ok received = " + this.mIsOKReceived + " is stream on board = " + mIsStreamOnBoard);
        // Both branches post the first poll 5 seconds later.
        if (mIsStreamOnBoard) {
            handler.postDelayed(pollRunnable, 5000);
        } else {
            handler.postDelayed(pollRunnable, 5000);
        }
    }

    @Override
    public void updateRatings(int userMoveValue) {

    }

    public boolean isGksBoardType() {
        return "GKS".equals(PreferenceManager.getDefaultSharedPreferences(hostFragment.getContext()).getString("boardtype", null));
    }

    @Override
    public boolean isManualParking() {
        return false;
    }

    @Override
    public boolean isOverBoardGame() {
        return false;
    }

    @Override
    public boolean shouldSendGameResultToBoard() {
        // Game results go to the board only while streaming on it.
        return mIsStreamOnBoard;
    }

}
