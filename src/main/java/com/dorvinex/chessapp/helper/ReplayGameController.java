/*
 * Replays a stored game one move at a time, optionally streaming it to a connected board. initGame
 * stores the fragment and game data, decides the streaming mode and creates the Handler, so it
 * must run before onStart and cleanup. onStart walks the game forward to queue every move, rewinds
 * the game, and schedules makeMove for 3 seconds later. Without streaming, makeMove reposts itself
 * every 3 seconds. With streaming, each later move waits for onMovePlayedOnBoard. When the game
 * and the queue are both exhausted, a dialog offers to close, and "yes" reports game over to the
 * listener.
 */
package com.dorvinex.chessapp.helper;

import android.content.Context;
import android.os.Handler;
import android.preference.PreferenceManager;

import androidx.fragment.app.Fragment;

import com.dorvinex.chessapp.pojo.GamePlay;
import com.dorvinex.chessapp.pojo.MoveVO;
import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.dorvinex.chessapp.ble.dfu.BoardUtils;
import com.dorvinex.chessapp.ui.AppDialog;
import com.dorvinex.chessapp.ui.boardscreen.GameBoardFragment2;
import com.dorvinex.chessapp.ui.boardscreen.GameEventListener;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.common.controller.GameHelper;
import com.dorvinex.common.ui.DialogClickListener;
import com.selmetec.chess.R;

import java.util.LinkedList;
import java.util.Queue;

public class ReplayGameController extends BaseBoardController implements DialogClickListener
{

    Handler handler;
    private GameBoardFragment2 boardFragment;
    private Queue<MoveVO> moveQueue = new LinkedList<>();
    /**
     * cleanedUp blocks onMovePlayedOnBoard and onStart, started gates the end dialog, and stopped
     * keeps onStart from running the replay again.
     */
    private boolean cleanedUp, started, stopped;

    public ReplayGameController(GameEventListener mListener) {
        super(mListener);
        this.mListener = mListener;
    }

    /**
     * Posted on the handler, so every timed move runs through makeMove on the handler's thread.
     */
    private Runnable moveRunnable = new Runnable()
    {
        @Override
        public void run() {
            makeMove();
        }
    };

    @Override
    public void setAck(int ack)
    {
    }

    @Override
    public boolean shouldSendGameResultToBoard() {
        // The game result is sent to the board only while streaming.
        return mIsStreamOnBoard;
    }

    private void scheduleMove()
    {
        // Both branches use the same 3000 ms delay.
        if (mIsStreamOnBoard) {
            handler.postDelayed(moveRunnable, 3_000);
        } else {
            handler.postDelayed(moveRunnable, 3_000);
        }
    }


    @Override
    public boolean isOverBoardGame() {
        return false;
    }

    private void setupReplay() {
        resetState();
        // loadMoves leaves mGame at its last position, so goToStart is needed to begin the replay
        // from the first position.
        loadMoves(mGame);
        mGame.goToStart();
        resetState();
    }

    private void resetState() {
    }

    private boolean isBoardConnected() {
        return BleConnectionManager.getInstance() != null && BleConnectionManager.getInstance().isConnected();
    }

    private boolean isReplayFinished() {
        // Finished means no next move, a result code other than 3, and an empty queue.
        return mGame.getNextMove() == null && mGame.getResultCode() != 3
                && moveQueue.isEmpty();
    }

    private void writeLog(String s) {
        ChessAppUtils.logError("REPLAY" + s);
    }

    private void startTimer() {
        scheduleMove();
    }

    private void loadBoardSettings(Context context)
    {
        // The stored preference counts only if the board is GK-type and connected. Mode 8 turns
        // streaming on under those same two conditions even when the preference is off.
        mIsStreamOnBoard = ChessAppUtils.getBooleanPreferenceOrDefault(context, "isboardselected", false);
        // Starts as true so the first streamed move is not held back waiting for an
        // acknowledgement.
        mIsOKReceived = true;
        if (mIsStreamOnBoard && isGkBoard() && isBoardConnected())
        {
            mIsStreamOnBoard = true;
        }
        else
        {
            mIsStreamOnBoard = false;
        }
        if(mGamePlay.mode == 8 && isGkBoard() && isBoardConnected()) {
            mIsStreamOnBoard = true;
        }
    }

    private void showEndDialog(String title, String msg, int pbtn, int negativebtn, int clk_cod)
    {
        // The dialog is shown only between onStart and onStop.
        if(started)
            AppDialog.newInstance(this, title, msg, pbtn, negativebtn, clk_cod).show(boardFragment.getChildFragmentManager(), "enddialog");
    }

    @Override
    public void updateRatings(int mode) {

    }

    @Override
    public void gameCreated() {

    }

    @Override
    public boolean offerDraw() {
        return false;
    }

    @Override
    public void acceptDraw() {

    }

    @Override
    public void rejectDraw() {

    }

    @Override
    public boolean abortGame() {
        return false;
    }

    @Override
    public void onResign() {
        // The result code depends on the user's color, and onGameOver(true) is then called with it
        // set.
        int winner = isUserWhite() ? 2
                : 0;
        mGame.setResultCode(winner);
        onGameOver(true);
    }

    @Override
    public void onGameOver(boolean clearOldGameState) {

    }

    @Override
    public boolean getIsOkReceived() {
        return mIsOKReceived;
    }

    @Override
    public boolean isManualParking() {
        return false;
    }

    @Override
    public void onTimeOver(boolean isWhiteTimeOver, int loseCode)
    {
    }

    @Override
    public void onMovePlayedOnBoard() {
        // Board reports that arrive after cleanup are ignored.
        if(!cleanedUp)
        {
            writeLog("onMovePlayedOnBoard");
            mIsOKReceived = true;
            // The ply is recorded and OK is marked before the next move, so makeMove's streaming
            // check passes.
            mLastPly = mGame.getCurrentPly();
            makeMove();
        }
    }

    @Override
    public void onStart(Fragment fragment) {
        initPreferences(fragment.getContext());
        started = true;
        mAutoMationType = 0;
        if (mListener != null) {
            mListener.setBoardPlayerType(0);
        }
        writeLog("Replay game onStart is cleanup done = " + cleanedUp);
        // After onStop or cleanup, a later onStart does not restart the replay.
        if(!cleanedUp && !stopped)
        {
            if(isBoardConnected())
            {
                writeLog("LiveGame onstart start FIR Battery = " + BatteryMonitor.getInstance().batteryPercent);
            }
            mGame.goToStart();
            setupReplay();
            startTimer();
        }
    }

    @Override
    public void onStop() {
        started = false;
        stopped = true;
    }

    @Override
    public void onMoveMade() {

    }

    @Override
    public void initGame(GamePlay gamePlay, GameBoardFragment2 fragment) {
        boardFragment = fragment;
        mGamePlay = gamePlay;
        loadBoardSettings(boardFragment.getContext());
        handler = new Handler();
    }

    /**
     * Adds one MoveVO per pass while game.goForward() is true. When clocks are null, the move has no
     * clock. Otherwise game.getCurrentPosition().getToPlay() picks which of the two clock strings is used.
     */
    public void loadMoves(galtetix.game.Game game)
    {
        // Each goForward adds one queued move read through getLastMoveToSend. When the side to
        // play after the move is 0, the second clock string is used, otherwise the first. For
        // example, clocks {"a","b"} with toPlay 0 give "b".
        while(game.goForward())
        {
            MoveVO lm = new MoveVO();
            String clk;
            String move = getLastMoveToSend();
            String[] clks = GameHelper.readClockTimes(game);
            if(clks != null)
            {
                if(game.getCurrentPosition().getToPlay() == 0)
                    clk = clks[1];
                else
                    clk = clks[0];
                lm.setClock(clk);
            }
            lm.setMove(move);
            moveQueue.add(lm);
        }
    }

    public void makeMove()
    {
        writeLog("makeMove");

        // Showing the dialog does not return. The branches below check isReplayFinished again, so
        // no move is popped once the replay is done.
        if(isReplayFinished())
        {
            // Removing pending callbacks ends the 3-second self-rescheduling.
            handler.removeCallbacks(moveRunnable);
            Context context = boardFragment.getContext();
            if(context != null) {
                showEndDialog(context.getString(R.string.game_over), context.getString(R.string
                                .do_you_want_to_close_the_game), R.string.btn_yes,
                        R.string.btn_no, 4);
            }
        }

        if (mIsStreamOnBoard)
        {
            boolean okreceived = getIsOkReceived();
            writeLog("isOkReceived = " + okreceived);
            // If any condition fails, nothing is posted, and the replay waits for the next
            // onMovePlayedOnBoard.
            if (okreceived && !isReplayFinished() && isBoardConnected())
            {
                MoveVO mvo = popMove();
                if (mvo != null)
                {
                    addEngineMove(mvo, false);
                }
            }
        }
        else if(!isReplayFinished() && !mIsStreamOnBoard)
        {
            MoveVO mvo = popMove();
            if(mvo != null)
            {
                // Removing before posting keeps at most one pending callback, so moves stay 3
                // seconds apart.
                handler.removeCallbacks(moveRunnable);
                handler.postDelayed(moveRunnable, 3_000);
                addEngineMove(mvo, false);
                mLastPly = mGame.getCurrentPly();
            }
        }
    }

    public boolean isGkBoard() {
        // A GK device name decides the result first, and the stored boardtype is consulted only
        // otherwise. Needs boardFragment, which initGame sets.
        String boardType = PreferenceManager.getDefaultSharedPreferences(boardFragment.getContext()).getString("boardtype", null);
        if (BoardUtils.isGkDevice(BleConnectionManager.getInstance().deviceName)) {
            return true;
        } else {
            return "GKS".equals(boardType);
        }
    }

    /**
     * Returns null on an empty queue and only logs in that case.
     */
    public MoveVO popMove()
    {
        MoveVO move = null;
        if(!moveQueue.isEmpty())
        {
            move = moveQueue.remove();
            int ply = mGame.getCurrentPly();
            writeLog("popMove:lm = " + move + " ply = " + ply);
        }
        else
        {
            writeLog("no move to pop");
        }
        return move;
    }

    @Override
    public void onNegativeClick(int requestCode)
    {
    }

    @Override
    public void onPositiveClick(int requestCode)
    {
        // Code 4 matches the end dialog shown by makeMove. The result code is passed on with 126.
        if(requestCode == 4)
        {
            mListener.onGameOver(mGame.getResultCode(), 126);
            ChessAppUtils.logError("clk yes on gameover dlg =" + mGame.getResultCode());
        }
    }

    @Override
    public void cleanup()
    {
        writeLog("Replay game cleanup");
        // Stops pending moves. The flag then blocks the board-driven and onStart paths.
        handler.removeCallbacks(moveRunnable);
        cleanedUp = true;
    }
}
