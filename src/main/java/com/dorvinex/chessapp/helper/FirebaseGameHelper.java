/*
 * Runs a chess game whose moves and final result are written to Firebase Realtime Database under a
 * broadcast path keyed by the challenge id. initGame stores the challenge and sets up the shared
 * ClockManager. After each move, onMoveMade builds a GameState from the current game and, when the
 * challenge sub type equals the default difficulty constant, sends the last move and that state in
 * one write through pushGameState; it then checks locally for a finished game and tells the
 * listener. Abort, time-over and confirmed resign or draw set the result code on mGame and go
 * through notifyGameOver, which for the same sub type pushes a final state via endGameWithResult.
 * initGame must run first, with an OnlineGamePlay, because later calls read challenge.
 */
package com.dorvinex.chessapp.helper;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.dorvinex.chessapp.pojo.GamePlay;
import com.dorvinex.chessapp.pojo.LocalChallenge;
import com.dorvinex.chessapp.pojo.LocalClockConfig;
import com.dorvinex.chessapp.pojo.MoveVO;
import com.dorvinex.chessapp.pojo.OnlineGamePlay;
import com.dorvinex.chessapp.ui.boardscreen.GameBoardFragment2;
import com.dorvinex.chessapp.ui.boardscreen.GameEventListener;
import com.dorvinex.chessmoves.model.GameState;
import com.selmetec.chess.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseGameHelper extends BaseBoardController {
    private LocalChallenge challenge;
    private String challengeId;
    private GameState gameState;
    private GameBoardFragment2 boardFragment;
    /**
     * Shared by every path built in pushGameState: each path is appended, read with toString, then
     * cleared with delete, so a path not cleared would be prefixed to the next one.
     */
    StringBuilder keyBuilder;
    private galtetix.position.Position position = new  galtetix.position.Position(
            "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1");
    public FirebaseGameHelper(GameEventListener listener) {
        super(listener);
        keyBuilder = new StringBuilder();
    }

    @Override
    public void onStart(Fragment fragment) {
        this.initPreferences(fragment.getContext());

        // Only a challenge whose sub type equals the default difficulty constant is announced as
        // started here; challenge is set in initGame.
        if (challenge.challengeSubType == com.dorvinex.chessapp.util.AppConstants.defaultDifficulty) {
            mListener.onGameStarted();
        }
    }

    @Override
    public void onStop() {

    }
    @Override
    public void gameCreated() {

    }
    @Override
    public void onResign() {
        // The side to move is the side resigning: a value of 1 shows the black-loses dialog, any
        // other value the white-loses one, and both dialogs use request code 2.
        if (mGame.getCurrentPosition().getToPlay()== 1) {//black resigns
            com.dorvinex.chessapp.ui.facetoface.GameActionDialog.newInstance(R.drawable.g_blk_resign_icon, R.string.are_you_sure, R.string.black_player_will_lose, R.string.btn_yes, R.string.btn_no, 2).show(boardFragment.getChildFragmentManager(), "dialog");
        } else {
            com.dorvinex.chessapp.ui.facetoface.GameActionDialog.newInstance(R.drawable.g_wht_resign_icon, R.string.are_you_sure, R.string.white_player_will_lose, R.string.btn_yes, R.string.btn_no, 2).show(boardFragment.getChildFragmentManager(), "dialog");
        }
    }

    @Override
    public void initGame(GamePlay mGamePlay, GameBoardFragment2 boardFragment) {
        this.mContext = boardFragment.getContext();
        this.mGamePlay = mGamePlay;
        this.boardFragment = boardFragment;

        // challengeId and challenge are filled only for an OnlineGamePlay; any other game play
        // leaves them unset.
        if (mGamePlay instanceof OnlineGamePlay) {
            OnlineGamePlay onlineGamePlay = ((OnlineGamePlay) mGamePlay);
            this.challengeId = onlineGamePlay.challengeId;
            challenge = onlineGamePlay.challenge;
        }

        // Clocks are set up only when the challenge has a clock config; both sides start at
        // basetime, and the index (0 when the user is white, 1 otherwise) goes to resumeClock
        // together with the clock list at ply 0.
        if (mGamePlay instanceof OnlineGamePlay && ((OnlineGamePlay) mGamePlay).challenge.clockConfig != null) {
            com.dorvinex.chessapp.ui.boardscreen.ClockManager clockManager = com.dorvinex.chessapp.ui.boardscreen.ClockManager.getInstance();

            LocalClockConfig localClockConfig = ((OnlineGamePlay) mGamePlay).challenge.clockConfig;
            clockManager.init(localClockConfig);
            clockManager.setClockTimes(localClockConfig.basetime, localClockConfig.basetime);
            int index  = isUserWhite() ? 0 : 1;
            clockManager.resumeClock(clockManager.getClocksWithIncrement(false, isUserWhite(), 0), index, 0);
        }
    }

    /**
     * The result code is read from mGame, so callers must set it first; for the default sub type
     * the final state is pushed to Firebase before the listener hears of the game end.
     */
    void notifyGameOver(int gameOverReason) {
        if (challenge.challengeSubType == com.dorvinex.chessapp.util.AppConstants.defaultDifficulty) {
            endGameWithResult(mGame.getResultCode(),  gameOverReason);
        }

        if (mListener != null) {
            mListener.onGameOver(mGame.getResultCode(), gameOverReason);
        }
    }
    @Override
    public void updateRatings(int value) {

    }

    @Override
    public void acceptDraw() {

    }

    @Override
    public void rejectDraw() {
    }

    @Override
    public boolean abortGame() {
        // Abort is recorded as result code 99 with reason 126, and the method reports false to its
        // caller.
        mGame.setResultCode(99);
        notifyGameOver(126);
        return false;
    }

    @Override
    public boolean offerDraw() {
        return false;
    }

    @Override
    public boolean shouldSendGameResultToBoard() {
        return true;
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
    public void onMoveMade() {
        // Runs for every move whatever the sub type, and besides reading the clocks it resumes and
        // starts the clock for the side now to move.
        List<Long> list = getClockTimes();
        if (challenge.challengeSubType == com.dorvinex.chessapp.util.AppConstants.defaultDifficulty) {
            DatabaseReference gameDbRef = FirebaseDatabase.getInstance().getReference();
            int gameResult[] = checkStatus(null);
            gameState = new GameState();
            // While the game runs the state is sent with isMoveOfP1 1, ack 0 and status 2; a
            // finished game switches status to 4 below.
            gameState.setIsMoveOfP1(1);
            String lastMoveToSend  = getLastMoveToSend();
            gameState.setLm(lastMoveToSend);
            gameState.setLp(getLastPly());
            gameState.setFen(getFEN());
            gameState.setAck(0);
            gameState.setStatus(2);
            if (list != null)
                gameState.setClocks(list);
            if (gameResult != null) {
                gameState.setStatus(4);
                int result = gameResult[0];
                int subResult = gameResult[1];
                gameState.setResult(result);
                // A sub result of -1 means none, so the sub status and sub result fields stay
                // unset.
                if (subResult != -1) {
                    gameState.setSubStatus(subResult);
                    gameState.setSubResult(subResult);
                }
            }
            pushGameState(gameDbRef, lastMoveToSend, gameState);
        }

        // Checked again outside the Firebase branch so the listener is told of a finished game for
        // every sub type, not only the one that writes to Firebase.
        int gameResult[] = checkStatus(null);
        if (gameResult != null) {
            mGame.setResultCode(gameResult[0]);
            if (mListener != null)
                mListener.onGameOver(gameResult[0], gameResult[1]);
        }
    }

    @Override
    public void onMovePlayedOnBoard() {

    }

    @Override
    public boolean getIsOkReceived() {
        return false;
    }

    @Override
    public void setAck(int ack) {

    }

    @Override
    public void onTimeOver(boolean outOfTime, int timeOverTurn) {
        // Result code 2 when outOfTime is true, otherwise 0; timeOverTurn is passed on as the
        // game-over reason.
        int result1 = 0;
        if (outOfTime) {
            result1 = 2;
        }
        mGame.setResultCode(result1);
        notifyGameOver(timeOverTurn);
    }

    @Override
    public void onGameOver(boolean b) {
    }

    /**
     * Returns 3 for a null or empty move and 1 for a promotion move without adding it; otherwise
     * the move goes to handleUserMove, always with the flag true, and its status is returned.
     */
    public int submitMove(MoveVO moveVO) {
        String move = moveVO.getMove();
        boolean isAdded = false;
        if (!TextUtils.isEmpty(move)) {
            boolean promotionMove = isPromotionMove(mGame, moveVO.getMove());
            if (promotionMove)
                return 1;
            else
                isAdded = true;
            return handleUserMove(moveVO, isAdded);
        }
        return 3;
    }

    private boolean isPromotionMove(galtetix.game.Game game, String fen) {
        com.dorvinex.chessapp.util.ChessAppUtils.logError("BF didPromoteOnBoard = " + fen);
        // A piece value of 0 counts as no piece found, so the move is not treated as a promotion.
        char piece = com.dorvinex.common.controller.GameHelper.getPieceForMove(game, fen);
        if (piece != 0 && galtetix.move.Move.isPromotion(piece)) {
            return true;
        }
        return false;

    }

    private List<Long> getClockTimes() {
        com.dorvinex.chessapp.ui.boardscreen.ClockManager clockManager = com.dorvinex.chessapp.ui.boardscreen.ClockManager.getInstance();
        int turn = mGame.getCurrentPosition().getToPlay();
        // A turn of 0 sets the flag true; the list taken at the current ply is used to resume the
        // clock for that turn and is also returned for storing in the GameState.
        boolean higGreater = turn == 0;
        int currentPlyCount = mGame.getCurrentPly();
        List<Long> currentClockArray = clockManager.getClocksWithIncrement(true, higGreater, currentPlyCount);
        clockManager.resumeClock(currentClockArray, turn, currentPlyCount);
        clockManager.startClock();
        return currentClockArray;
    }

    private int handleUserMove(MoveVO moveVO, boolean isWhiteTurnStarted) {
        int status = addUserMove(moveVO);

        // Only status 2 counts as accepted: the move is acknowledged with "-" and the listener
        // notified; any other status is returned without notifying.
        if (status == 2) {
            acknowledgeMove("-");
            mListener.onMoveSubmitted(moveVO, false, isWhiteTurnStarted);
        }

        return status;
    }

    /**
     * All paths go into one updateChildren map, so the move, the gameState and (on game over) the
     * broadcastlist copy are written atomically. For example, challengeId "c1" with mGame.getCurrentPly() of 5
     * writes /broadcast/c1/moves/4 and /broadcast/c1/gameState.
     */
    private void pushGameState(DatabaseReference gameDbRef, String move1, GameState gameState) {
        String clockTime = mGame.getPostComment();
        if (gameState.getLp() != null) {
            // The parity of the last ply picks which clock is shown: an even lp such as 4 gives
            // playerTurnIsP1 1 and clocks.get(1), an odd lp clocks.get(0); clocks must hold two
            // entries whenever lp is set, and without lp the post comment is kept.
            int playerTurnIsP1 = gameState.getLp() % 2 == 0 ? 1 : 0;
            List<Long> clocks = gameState.getClocks();
            if (playerTurnIsP1 == 0) {
                clockTime = com.dorvinex.chessapp.ui.boardscreen.ClockManager.getInstance().formatDisplay(clocks.get(0));
            } else {
                clockTime = com.dorvinex.chessapp.ui.boardscreen.ClockManager.getInstance().formatDisplay(clocks.get(1));
            }
        }
        Map<String, Object> map = new HashMap<>();
        MoveVO firebaseMoves = new MoveVO();
        firebaseMoves.setMove(move1);
        firebaseMoves.setClock(clockTime);
        // Moves are keyed from zero, so ply 1 is written as moves/0.
        int lastMoveNumber = mGame.getCurrentPly()- 1;
        keyBuilder.append('/').append("broadcast").append('/').append(challengeId).append('/').append("moves").append('/').append(lastMoveNumber);
        map.put(keyBuilder.toString(), firebaseMoves);
        keyBuilder.delete(0, keyBuilder.length());
        keyBuilder.append('/').append("broadcast").append('/').append(challengeId).append('/').append("gameState");
        // lc is overwritten only by non-empty clock text, so an empty value leaves any earlier lc
        // in place.
        if (!TextUtils.isEmpty(clockTime)) {
            gameState.setLc(clockTime);
        }
        map.put(keyBuilder.toString(), gameState);
        keyBuilder.delete(0, keyBuilder.length());
        // The same GameState object is stored under both keys, so the broadcastlist copy matches
        // the broadcast one.
        if (gameState.getResult() != null) {//update broadcastlist also in case of game over
            keyBuilder.append('/').append("broadcastlist").append('/').append(challengeId).append('/').append("Challenge").append('/').append("gameState");
            if (!TextUtils.isEmpty(clockTime)) {
                gameState.setLc(clockTime);
            }
            map.put(keyBuilder.toString(), gameState);
            keyBuilder.delete(0, keyBuilder.length());
        }

        // The completion listener only logs: success and failure both go to the app log, failure
        // also to CrashLogger, and nothing is retried.
        gameDbRef.updateChildren(map).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                String status;
                if (task.isSuccessful()) {
                    status = "move write success = " + move1 + " ack = " + gameState.getAck();
                } else {
                    status = "move write fail = " + move1 + " ack = " + gameState.getAck();
                    com.dorvinex.common.util.CrashLogger.getInstance().log(status);
                }
                com.dorvinex.chessapp.util.ChessAppUtils.logError(status);
            }
        });
        // Logged right after the write is started, before its result is known.
        com.dorvinex.chessapp.util.ChessAppUtils.logError("update chal = "+map);
    }

    private void endGameWithResult(int gameResult, int oppSubResult) {
        // An existing GameState from the last onMoveMade is reused, so its move, ply and FEN
        // fields are sent again with the final result; a new one has no lp, so pushGameState keeps
        // the post comment as clock text.
        if (gameState == null) {
            gameState = new GameState();
        }
        gameState.setSubStatus(null);
        gameState.setStatus(4);
        gameState.setResult(gameResult);
        List<Long> clocks = com.dorvinex.chessapp.ui.boardscreen.ClockManager.getInstance().getClocksWithIncrement(false, isUserWhite(), mLastPly);
        if(clocks != null)
            gameState.setClocks(clocks);
        if (oppSubResult != -1) {
            gameState.setSubResult(oppSubResult);
        }

        String move = getLastMoveToSend();
        pushGameState(FirebaseDatabase.getInstance().getReference(), move, gameState);
    }

    /**
     * Dialogs for msg 11, 16 and 12 use the msg itself as the request code, and 13 aborts at once.
     * A status of 1 then applies the result chosen by vibrate: 16 gives setResultCode(0) with 99, 11 gives
     * setResultCode(2) with 99, and 12 gives setResultCode(1) with 110.
     */
    public void showConfirmDialog(int msg, int vibrate, int status) {
        if (msg == 11) {
            com.dorvinex.chessapp.ui.facetoface.GameActionDialog.newInstance(R.drawable.g_wht_resign_icon, R.string.are_you_sure, R.string.white_player_will_lose, R.string.btn_yes, R.string.btn_no, 11).show(boardFragment.getChildFragmentManager(), "dialog");
        } else  if (msg == 16) {
            com.dorvinex.chessapp.ui.facetoface.GameActionDialog.newInstance(R.drawable.g_blk_resign_icon, R.string.are_you_sure, R.string.black_player_will_lose, R.string.btn_yes, R.string.btn_no, 16).show(boardFragment.getChildFragmentManager(), "dialog");
        } else  if (msg == 12) {
            com.dorvinex.chessapp.ui.facetoface.GameActionDialog.newInstance(R.drawable.ghost_draw_icon, R.string.are_you_sure, R.string.game_will_draw, R.string.btn_yes, R.string.btn_no, 12).show(boardFragment.getChildFragmentManager(), "dialog");
        } else if(msg == 13) {
            abortGame();
        }

        // The dialog step and the result step are independent, so one call can show a dialog and
        // also apply a result; a vibrate value other than 16, 11 or 12 changes nothing.
        if (status == 1) {
            if (vibrate == 16) {
                mGame.setResultCode(0);
                notifyGameOver(99);
            } else if (vibrate == 11) {
                mGame.setResultCode(2);
                notifyGameOver(99);
            }
            else if (vibrate == 12) {
                mGame.setResultCode(1);
                notifyGameOver(110);
            }
        }
    }
}
