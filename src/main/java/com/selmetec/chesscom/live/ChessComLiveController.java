/*
 * Drives a live online game between the app's board screen and a LiveSessionManager connection.
 * initGame must run first: it takes the matched game and connection from ChessComLiveManager and
 * registers this object for game and connection callbacks. Moves, resignations, draw offers and
 * aborts become numbered commands that MoveTask sends off the calling thread, and they are skipped
 * while no connection or game is known. Incoming moves and the final result arrive through
 * onMoveReceived and onGameFinished. These add opponent moves, move the clocks on the UI thread
 * and map the server's result pair to the app's outcome and reason codes.
 */
package com.selmetec.chesscom.live;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dorvolio.live.client.game.ClientGame;
import com.dorvolio.live.common.game.rules.GameResult;
import com.dorvinex.chessapp.helper.BaseBoardController;
import com.dorvinex.chessapp.helper.EngineGameController;
import com.dorvinex.chessapp.pojo.GamePlay;
import com.dorvinex.chessapp.pojo.MoveVO;
import com.dorvinex.chessapp.pojo.OnlineGamePlay;
import com.dorvinex.chessapp.ui.MainActivity;
import com.dorvinex.chessapp.ui.boardscreen.BoardEventListener;
import com.dorvinex.chessapp.ui.boardscreen.ClockManager;
import com.dorvinex.chessapp.ui.boardscreen.GameBoardFragment2;
import com.dorvinex.chessapp.ui.boardscreen.GameEventListener;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.selmetec.ble.commands.CommandBase;
import com.selmetec.ble.message.ErrorLog2;
import com.selmetec.chess.R;

import java.util.List;

public class ChessComLiveController extends BaseBoardController implements LiveSessionManager.GameCallback, ChessComLiveManager.ConnectionListener {

    private BoardEventListener boardListener;
    private ClientGame game;
    private ChessComLiveManager boardManager;
    private Context context;
    private GameHandler handler;
    /**
     * Last output of computeResults. Index 0 is the outcome (-1 first entry aborted, 0 first entry
     * won, 1 draw, 2 second entry won, 3 otherwise) and index 1 is the reason code.
     */
    private int[] results;
    private LiveSessionManager liveClient;
    /**
     * True from a sent draw offer until the server's draw flags clear or accept, reject or game
     * over resets it; onMoveReceived uses it to detect a declined offer.
     */
    private boolean drawOffered;
    private GameBoardFragment2 boardFragment;

    public ChessComLiveController(GameEventListener listener) {
        super(listener);
        boardListener = (BoardEventListener)listener;
    }

    /**
     * Assumes initGame has already set boardManager.
     */
    @Override
    public void cleanup() {
        boardManager.clearChallengeListener();
    }

    @Override
    public boolean isOverBoardGame() {
        return false;
    }

    @Override
    public void setAck(int ack) {
        // no op
    }

    @Override
    public boolean shouldSendGameResultToBoard() {
        return true;
    }

    /**
     * When CommandBase.parseVersionNumber of the current deep link exceeds 401, returns the
     * acknowledgement flag set by onMovePlayedOnBoard; for lower values it always reports true.
     */
    @Override
    public boolean getIsOkReceived() {
        if (CommandBase.parseVersionNumber(MainActivity.currentDeepLink) > 401) {
            return mIsOKReceived;
        }
        return true;
    }

    @Override
    public boolean isManualParking() {
        return isManualParking;
    }

    @Override
    public void gameCreated() {
        //Not required
    }

    private void sendCommand(int command){
        sendCommandAsync(command, null);
    }

    /**
     * Hands the command to a MoveTask on the shared AsyncTask thread pool, so the network send
     * leaves the calling thread; param is the move text for command 1 and null otherwise.
     */
    private void sendCommandAsync(int command, Object param){
        new MoveTask(this, game, command).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param);
    }

    /**
     * The local offer flag is cleared even when nothing can be sent.
     */
    @Override
    public void acceptDraw() {
        drawOffered = false;
        if(canSend()){
            sendCommand(3);
        }
        writeLog("Accept draw");
    }

    /**
     * Checks both result entries against a fixed order, where the first match wins, and returns
     * 126 when none match. Example: (ABANDONED, RESIGNED) gives 127 because ABANDONED is tested
     * first, and (WIN, CHECKMATED) gives 125.
     */
    private int resultCode(GameResult result1, GameResult result2) {
        int code = 126;
        if (result1 == GameResult.ABANDONED || result2 == GameResult.ABANDONED) {
            code = 127;
        } else if (result1 == GameResult.RESIGNED || result2 == GameResult.RESIGNED) {
            code = 99;
        } else if (result1 == GameResult.DRAW_BY_50_MOVE || result2 == GameResult.DRAW_BY_50_MOVE) {
            code = 121;
        } else if (result1 == GameResult.DRAW_BY_INSUFFICIENT_MATERIAL || result2 == GameResult.DRAW_BY_INSUFFICIENT_MATERIAL) {
            code = 123;
        } else if (result1 == GameResult.DRAW_AGREED || result2 == GameResult.DRAW_AGREED) {
            code = 110;
        } else if (result1 == GameResult.CHECKMATED || result2 == GameResult.CHECKMATED) {
            code = 125;
        } else if (result1 == GameResult.STALEMATE || result2 == GameResult.STALEMATE) {
            code = 124;
        } else if (result1 == GameResult.TIMEOUT || result2 == GameResult.TIMEOUT) {
            code = 120;
        }
        return code;
    }


    @Override
    public void onReconnected(){
        boardListener.onReconnected();
    }

    @Override
    public void onLoginElsewhere(){
        boardListener.onLoginElsewhere();
    }

    @Override
    public void onConnectionRestored() {
        boardListener.onConnectionRestored();
    }

    /**
     * True only when the list has at least two entries and either of the first two is true; a null
     * or shorter list counts as no offer.
     */
    private boolean anyDrawFlag(List<Boolean> flags){
        return flags != null && flags.size() >= 2 && (flags.get(0) || flags.get(1));
    }

    @Override
    public void rejectDraw() {
        drawOffered = false;
        if(canSend()){
            sendCommand(4);
        }
        writeLog("reject draw");
    }

    private void writeLog(String log){
        ErrorLog2.getInstance().logEntry("", "CC", log);
        ChessAppUtils.logError(log);
    }

    @Override
    public void updateRatings(int opponentRating) {
        //No op
    }

    /**
     * Refuses with a toast when nothing can be sent or the main line has no plies yet (count 0 or
     * less); otherwise sends command 6 and returns true.
     */
    @Override
    public boolean abortGame() {
        if(!canSend() || mGame.getMainLinePlyCount() <= 0) {
            Toast.makeText(context, R.string.msg_chesscom_abort_deny, Toast.LENGTH_LONG).show();
            return false;
        }
        sendCommand(6);
        writeLog("abort game");
        return true;
    }

    /**
     * Carries one numbered command to the background. It reads boardManager and liveClient from
     * the controller when it runs, but keeps the ClientGame captured at creation.
     */
    static class MoveTask extends AsyncTask{

        private final ChessComLiveController presenter;
        private int moveType;
        private ClientGame game;

        public MoveTask(ChessComLiveController presenter, ClientGame game,int type){
            this.presenter = presenter;
            this.game= game;
            this.moveType = type;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            boolean connectionAlive = presenter.boardManager.isConnected();
            LiveSessionManager client =  presenter.liveClient;
            ChessAppUtils.logError("" + moveType + " client " + client + " is connected " + connectionAlive);
            // 1 sends the move string passed as the first parameter, 2 resigns, 3 accepts a draw,
            // 4 declines it, 5 offers one and 6 aborts; any other number does nothing.
            switch (moveType){
                case 1:
                    String move = (String) objects[0];
                    client.sendGameMessage(game, move);
                    break;
                case 2:
                    client.resign(game);
                    break;
                case 3:
                    client.acceptDraw(game);
                    break;
                case 4:
                    client.declineDraw(game);
                    break;
                case 5:
                    client.offerDraw(game);
                    break;
                case 6:
                    client.abortGame(game);
                    break;
            }
            return null;
        }
    }

    /**
     * Order matters: context is set before ChessComLiveManager.getInstance uses it, and game and
     * liveClient must be taken from the manager before any command, since canSend checks both.
     */
    @Override
    public void initGame(GamePlay mGamePlay, GameBoardFragment2 fragment) {
        this.mGamePlay = mGamePlay;
        handler = new GameHandler(this);

        this.context = fragment.getContext();
        // onMatchOver saves the game through mContext when the screen is gone
        mContext = context;
        boardFragment = fragment;

        boardManager = ChessComLiveManager.getInstance(context);
        boardManager.setConnectionListener(this);

        game = boardManager.matchedGame;

        // A null connection leaves this controller without game callbacks and makes canSend false,
        // so every outgoing command is skipped.
        liveClient = boardManager.connection;
        if(liveClient!=null)
            liveClient.setGameListener(this);

        writeLog("init mGamePlay =" + mGamePlay.challengeId);
        if(mGamePlay instanceof OnlineGamePlay){
            OnlineGamePlay gp = (OnlineGamePlay)mGamePlay;
            ClockManager clockManager = ClockManager.getInstance();
            clockManager.init(gp.challenge.clockConfig);

            // The clock side index is 0 when the user is white and 1 otherwise; the clock list is
            // computed for the last ply before the clock resumes.
            int perspectivePlayer = isUserWhite() ? 0 : 1;
            List<Long> clocks = clockManager.getClocksWithIncrement(true, isUserWhite(), getLastPly());
            clockManager.resumeClock(clocks, perspectivePlayer, getLastPly());
        }
    }

    private static class GameHandler extends Handler {
        private final ChessComLiveController presenter;

        public GameHandler(ChessComLiveController presenter) {
            this.presenter = presenter;
        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
        }
    }

    /**
     * Returns the offer flag: true after sending, and unchanged from before when nothing could be
     * sent.
     */
    @Override
    public boolean offerDraw() {
        if(canSend()){
            drawOffered = true;
            sendCommand(5);
        }
        writeLog("offer draw");
        return drawOffered;

    }

    @Override
    public void onConnectionLost() {
        boardListener.onConnectionLost();
    }

    /**
     * A resign command goes out only when resigned is true and sending is possible; the draw flag
     * and the manager's game state are reset in every case.
     */
    @Override
    public void onGameOver(boolean resigned) {
        boolean canSend = canSend();
        writeLog("CC GameOver isResigned = " + resigned + " gameinitialized " + canSend);
        drawOffered = false;
        if(canSend){
            if(resigned){
                sendCommand(2);
            }
        }

        if(boardManager != null) {
            boardManager.resetGameState();
        }
    }

    /**
     * Sends the last move only when isUserTurn() reports false; when sending is impossible the
     * move is only logged.
     */
    @Override
    public void onMoveMade() {
        if(!isUserTurn()) {
            String move = getLastMoveToSend();
            if (canSend()) {
                sendCommandAsync(1, move);
                writeLog("move to send = " + move);
            } else {
                writeLog("not initialized, not sending move");
            }
        }
    }

    /**
     * True once both the connection and the matched game are known; every outgoing command checks
     * it.
     */
    private boolean canSend(){
        return liveClient!=null && game!= null;
    }

    @Override
    public void onMovePlayedOnBoard() {
        mIsOKReceived = true;
    }

    /**
     * Uses the computeResults scale: a white user resigning records 2 (second entry won) and a
     * black user records 0.
     */
    @Override
    public void onResign() {
        int gameResult = 0;
        if(isUserWhite()){
            gameResult = 2;
        }

        mGame.setResultCode(gameResult);
        onGameOver(true);
    }

    /**
     * Automation type and board player type are reset to 0 before the catch-up below.
     */
    @Override
    public void onStart(Fragment fragment) {
        initPreferences(fragment.getContext());

        mAutoMationType = 0;
        if (mListener != null) {
            mListener.setBoardPlayerType(0);
        }

        // Replays the game as last received, so a move that arrived before the screen started is
        // applied. onMoveReceived only adds it when the local ply count is behind the server's
        // move count, so the move is not added twice.
        if(game!=null && game.getLastMove()!=null){
            game.getLastMove();
            onMoveReceived(game);
        }
    }

    @Override
    public void onStop() {
        //No op
    }

    @Override
    public void onTimeOver(boolean isWhiteTimeout, int difference) {
        //No op
    }

    /**
     * Applies the final state: adds a last opponent move if local plies lag, then stores the
     * results, the ratings and the user's rating preference. It updates the clocks and game-over
     * view on the UI thread and saves through onMatchOver.
     */
    @Override
    public void onGameFinished(ClientGame game) {
        this.game = game;

        String lastMove = game.getLastMove();

        // Example: with 40 local plies and a server move count of 41 the final move is added; with
        // 41 it is skipped.
        if(lastMove!=null && mGame.getCurrentPly() < game.getMoveCount()){
            MoveVO vo = new MoveVO();
            vo.setMove(game.getLastMove());
            addOpponentMove(vo, false);
        }

        results = computeResults(game);
        writeLog("CC gameover" +game + " result = " + results[0] + " cc results " + game.getResults());
        mGame.setResultCode(results[0]);

        // Takes ratings index 0 for a white user and index 1 otherwise, and saves the value as a
        // string under cc_userrating.
        Integer rating = isUserWhite() ? game.getRatings().get(0) : game.getRatings().get(1);
        mListener.addRatings(game.getRatings(), game.getRatingChanges());

        ChessAppUtils.saveStringPreference("cc_userrating", String.valueOf(rating), context);
        if(mListener!=null) {
            List<Long> clocks = game.getActualClocksMs();
            // A board screen the user has left has no activity: nothing is shown, the game is still saved below.
            Activity activity = boardFragment.getActivity();
            if (activity != null) activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ClockManager.getInstance().resumeClock(clocks, mGame.getCurrentPosition().getToPlay(), getLastPly());
                    ClockManager.getInstance().startClock();
                    mListener.onGameOver(results[0], results[1]);
                }
            });
        }
        if(boardManager!=null)
            boardManager.resetGameState();

        super.onMatchOver(EngineGameController.buildChallenge(mGamePlay,mGame), 2, boardFragment);
    }

    /**
     * Ignores updates whose id differs from the current game's; this.game must already be set for
     * the comparison.
     */
    @Override
    public void onMoveReceived(ClientGame game) {
        if (this.game.getId().equals(game.getId())) {
            this.game = game;
            if (mListener != null) {
                boolean myMove = liveClient.isOwnGame(game);
                writeLog("my move " + myMove + " isuserturn " + isUserTurn());
                List<Long> clocks = game.getActualClocksMs();

                // Index 1 of the clock list is shown for a white user and index 0 otherwise; the
                // value is formatted and attached to the added move.
                long topTime = clocks.get(1);
                long bottomTime = clocks.get(0);

                long time = isUserWhite() ? topTime : bottomTime;

                String clock = ClockManager.getInstance().formatDisplay(time);

                // An opponent move is taken only from a game the connection reports as its own,
                // and only when it is not the user's turn.
                if (myMove && !isUserTurn()) {
                    String move = game.getLastMove();
                    // a five-character move carries a promotion piece, sent in upper case
                    if (move != null && move.length() == 5) {
                        // Example: "e7e8q" becomes "e7e8Q"; four-character moves pass unchanged.
                        char lastMove = move.charAt(move.length() - 1);
                        move = move.substring(0, 4) + Character.toUpperCase(lastMove);
                    }
                    int currPly = mGame.getMainLinePlyCount();

                    Integer moveCount = game.getMoveCount();

                    writeLog("From CC = " + move + " cc move count: " + moveCount + " our curr ply: " + currPly);

                    // Adds the move only while the local main line is behind the server's count,
                    // so a repeated update adds nothing.
                    if (currPly < moveCount) {
                        MoveVO vo = new MoveVO();
                        vo.setMove(move);
                        vo.setClock(clock);
                        addOpponentMove(vo, false);
                    }
                }

                Activity activity = boardFragment.getActivity();
                if (activity != null)
                    activity.runOnUiThread(() -> updateMoveList(clocks));
                // An offer from the opponent triggers mListener.onGameStarted(). Otherwise, a
                // pending offer of ours with no server draw flags fires onDrawRejected. This check
                // must come before the flag is cleared below, or the rejection would never be
                // seen.
                if (game.isDrawOffered(game.getOpponent(liveClient.getUsername()).getUsername())) {
                    mListener.onGameStarted();
                } else if (drawOffered && !anyDrawFlag(game.getDrawOffers())) {
                    mListener.onDrawRejected();
                }

                if(!anyDrawFlag(game.getDrawOffers())){
                    drawOffered = false;
                }
            }
        }
    }

    /**
     * Resumes the clocks from the server's millisecond list with the side to move and starts them;
     * onMoveReceived calls it on the UI thread.
     */
    private void updateMoveList(List<Long> clocks){
        ClockManager cm = ClockManager.getInstance();
        cm.resumeClock(clocks, mGame.getCurrentPosition().getToPlay(), getLastPly());
        cm.startClock();
    }

    /**
     * Returns {outcome, reason}: -1 when the first entry is ABORTED, 0 when it is WIN, 2 when the
     * second is WIN, 1 when either is a draw kind, else 3. With no results it returns {3, 126}.
     * Example: (STALEMATE, STALEMATE) gives {1, 124}, and a first entry of ABORTED keeps reason
     * 126 because resultCode has no ABORTED case.
     */
    int[] computeResults(ClientGame game) {
        int gameResult;
        int code = 126;
        if(game.getResults()!=null) {
            GameResult result1 = game.getResults().get(0);
            GameResult result2 = game.getResults().get(1);

            code = resultCode(result1, result2);
            if (result1 == GameResult.ABORTED) {
                gameResult = -1;
            } else if (result1 == GameResult.WIN) {
                gameResult = 0;
            } else if (result2 == GameResult.WIN) {
                gameResult = 2;
            } else if (isDrawOutcome(result1) || isDrawOutcome(result2)) {
                gameResult = 1;
            } else {
                gameResult = 3;
            }
        }else{
            gameResult = 3;
        }
        return new int[]{gameResult, code};
    }

    /**
     * These draw kinds count as outcome 1 and cover more kinds than resultCode does, so e.g.
     * DRAW_BY_REPETITION yields outcome 1 with reason 126.
     */
    private boolean isDrawOutcome(GameResult result) {
        return result == GameResult.DRAW_AGREED || result == GameResult.DRAW ||
            result == GameResult.DRAW_BY_50_MOVE || result == GameResult.DRAW_BY_75_MOVE ||
            result == GameResult.DRAW_BY_INSUFFICIENT_MATERIAL || result == GameResult.STALEMATE ||
            result == GameResult.DRAW_BY_REPETITION || result == GameResult.DRAW_BY_TIMEOUT_VS_INSUFFICIENT_MATERIAL ||
                        result == GameResult.DRAW_BY_TIMEOUT_VS_LONE_KING;
    }
}
