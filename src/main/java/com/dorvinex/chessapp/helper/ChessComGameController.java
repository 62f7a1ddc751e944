/*
 * Plays a chess.com game by polling. initGame creates the handler and logs in. onErrorCode either
 * starts a challenge or schedules another login, onChallengeResponse asks for the current games,
 * and onGamesLoaded follows the first game or schedules another games fetch. Each poll runs
 * MovePollTask off the main thread; a newer activity timestamp triggers a game fetch, and its last
 * move is played into mGame and sent to the board before the next poll is queued. onStop removes
 * queued messages and remembers pending reloads and logins so onStart can queue them again.
 */
package com.dorvinex.chessapp.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dorvinex.chessapp.pojo.GamePlay;
import com.dorvinex.chessapp.util.AppConstants;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessapp.util.RandomStringGenerator;
import com.dorvinex.common.controller.GameHelper;
import com.dorvinex.common.util.PrefsCompat;
import com.dorvinex.common.util.StringCipher;
import com.dorvinex.chessapp.ui.boardscreen.GameBoardFragment2;
import com.dorvinex.chessapp.ui.boardscreen.GameEventListener;
import com.selmetec.GamesApiCallback;
import com.selmetec.chess.R;
import com.selmetec.chesscom.ChessComClient;
import com.selmetec.chesscom.ChessComController;
import com.selmetec.chesscom.pojo.AllGamesResponse;
import com.selmetec.chesscom.pojo.ChallengeResponse;
import com.selmetec.chesscom.pojo.GameData;
import com.selmetec.chesscom.pojo.GameDataResponse;
import com.selmetec.pojo.GameInfo;

import java.io.IOException;
import java.net.URISyntaxException;

/**
 * Works by polling. Handler what 1 polls the current game's moves and what 2 reloads the games
 * list, each every 10 s; what 3 logs in again 10 s after a failed login.
 */
public class ChessComGameController extends BaseBoardController implements GamesApiCallback {

    /**
     * Written by MovePollTask on a background thread and read on the main thread in onMoveMade, so
     * it is volatile. It is held as text and compared after Integer.parseInt.
     */
    private volatile String lastTimestamp;
    /**
     * Set by onStop, it stops a finishing MovePollTask from queuing the next poll.
     */
    private boolean stopped;
    /**
     * Records whether a games reload (what 2) was queued when onStop ran, so onStart can queue it
     * again.
     */
    private boolean reloadPending;
    /**
     * Records whether a login retry (what 3) was queued when onStop ran, so onStart can queue it
     * again.
     */
    private boolean reconnectPending;
    /**
     * Stays null until onGamesLoaded finds a game; onStart restarts polling only once this is set.
     */
    private String gameId;
    private ChessComHandler handler;
    private ChessComController chessComClient;
    private Context context;

    public ChessComGameController(GameEventListener gameEventListener) {
        super(gameEventListener);
    }


    @Override
    public void updateRatings(int result) {

    }


    @Override
    public void gameCreated() {

    }

    @Override
    public void onMoveMade() {
        String move = getLastMoveToSend();
        // Carries the timestamp last seen by polling or taken from the games list.
        GameInfo.ChessComGameInfo info = new GameInfo.ChessComGameInfo(gameId,lastTimestamp);
        chessComClient.sendMove(info,move);
    }

    @Override
    public void onMovePlayedOnBoard() {
    }

    @Override
    public boolean offerDraw() {
        return false;
    }

    @Override
    public boolean abortGame() {
        return false;
    }

    @Override
    public void acceptDraw() {

    }

    @Override
    public boolean isManualParking() {
        return isManualParking;
    }

    @Override
    public void rejectDraw() {

    }

    @Override
    public boolean getIsOkReceived() {
        return true;
    }

    @Override
    public void setAck(int ack) {

    }

    @Override
    public void onTimeOver(boolean isWhiteToMove, int gameResult) {

    }

    @Override
    public boolean shouldSendGameResultToBoard() {
        return true;
    }

    @Override
    public void onResign() {
        // Sets result 2 when the user plays white and 0 otherwise. onGameOver has an empty body in
        // this class.
        int result = isUserWhite() ? 2:0;
        mGame.setResultCode(result);
        onGameOver(true);
    }

    @Override
    public void onGameOver(boolean isDrawGame) {

    }

    @Override
    public boolean isOverBoardGame() {
        return false;
    }

    @Override
    public void initGame(GamePlay game, GameBoardFragment2 boardView) {
        mGamePlay = game;
        // The handler is created only here and is used by onStart, onStop and every callback that
        // schedules a poll or retry.
        handler = new ChessComHandler(this);
        this.context = boardView.getContext();
        // The login starts at once; its outcome arrives through the GamesApiCallback methods.
        connect(boardView.getContext());

    }

    /**
     * Logs in with the account saved by the chess.com login screen. The same device key is reused
     * on every login, including retries from onErrorCode.
     */
    protected void connect(Context context) {
        String key = getDeviceKey(context);
        // Each connect builds a new ChessComController, so a retry replaces the client that
        // sendMove and fetchCurrentGames use.
        chessComClient = new ChessComController(this);
        // The stored username and password are decrypted with a cipher built from
        // AppConstants.unusedCharsF.
        StringCipher cipher = new StringCipher(new String(AppConstants.unusedCharsF));
        chessComClient.login(cipher.decrypt(ChessAppUtils.getStringPreference("chesscomusername", context)),
                cipher.decrypt(ChessAppUtils.getStringPreference("chesscompass", context)), key);
    }

    @Override
    public void onStart(Fragment fragment) {
        initPreferences(fragment.getContext());
        mAutoMationType = 0;
        mListener.setBoardPlayerType(0);
        stopped = false;
        // Pending retries are queued again with a fresh 10 s delay, not their remaining time.
        // Clearing the flags keeps a later onStart from queuing them twice.
        if (handler != null) {
            if (reconnectPending) handler.sendEmptyMessageDelayed(3, 10000L);
            if (reloadPending) handler.sendEmptyMessageDelayed(2, 10000L);
            // Polling restarts only when a game is known and no poll is already queued, so two
            // poll loops cannot run.
            if (gameId != null && !handler.hasMessages(1)) handler.sendEmptyMessageDelayed(1, 10000L);
            reconnectPending = false;
            reloadPending = false;
        }
    }

    @Override
    public void onStop() {
        // Set first, so a MovePollTask that is already running will not queue another poll when it
        // finishes.
        stopped = true;
        handler.removeMessages(1);
        // Checked before removal, because after removeMessages hasMessages would report false.
        reloadPending = handler.hasMessages(2);
        handler.removeMessages(2);
        reconnectPending = handler.hasMessages(3);
        handler.removeMessages(3);
    }

    /**
     * Error code 1 starts a challenge. Any other code shows a toast and logs in again after 10 s.
     */
    @Override
    public void onErrorCode(int errorCode) {
        if(errorCode == 1)
            //challenge
            chessComClient.startChallenge();
        else {
            Toast.makeText(context, R.string.msg_login_failed, Toast.LENGTH_LONG).show();
            // Each failed login queues another attempt after 10 s, with no limit in this class.
            handler.sendEmptyMessageDelayed(3, 10000L);
        }
    }

    @Override
    public void onChallengeResponse(ChallengeResponse response,int errorcode) {
        // When the response has no data, nothing further is scheduled.
        if(response != null && response.getData() !=null){
            chessComClient.fetchCurrentGames();
        }
    }

    @Override
    public void onGamesLoaded(AllGamesResponse response) {
        if(response != null && response.getData() !=null && response.getData()
                .getGames() != null && response.getData().getGames().size()>0){
            // Only the first game in the list is followed.
            GameData data = response.getData().getGames().get(0);
            gameId = String.valueOf(data.getId());
            lastTimestamp = String.valueOf(data.getTimestamp());
            handler.sendEmptyMessageDelayed(1, 10000L);
        }else {
            // With no games, the list is fetched again in 10 s through message 2.
            handler.sendEmptyMessageDelayed(2, 10000L);
        }
    }

    /**
     * Created without a Looper argument, so it runs on the looper of the thread that called
     * initGame. It holds a strong reference to the controller.
     */
    private static class ChessComHandler extends Handler {
        private final ChessComGameController mActivity;

        public ChessComHandler(ChessComGameController manager) {
            mActivity = manager;
        }

        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1) {
                mActivity.fetchMoves();
            }else if(msg.what == 2) {
                mActivity.chessComClient.fetchCurrentGames();
            }else if(msg.what == 3) {
                mActivity.connect(mActivity.context);
            }
        }
    }

    public static String generateRandomKey() {

        return new RandomStringGenerator(32).generate();
    }

    /**
     * Generates the key once and stores it under "cdcdi"; later calls return the stored value, so
     * the same key survives app restarts.
     */
    public static String getDeviceKey(Context context) {

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String key = sharedPref.getString("cdcdi", null);
        if (key == null) {
            key = generateRandomKey();
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("cdcdi", key);
            PrefsCompat.apply(editor);
        }
        return key;
    }

    void fetchMoves() {
        // The task receives the gameId current at call time.
        new MovePollTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,gameId);
    }

    static private class MovePollTask extends AsyncTask<String,Integer,String>{

        private final ChessComGameController controller;
        public MovePollTask(ChessComGameController controller) {
            this.controller = controller;
        }
        @Override
        protected String doInBackground(String... strings) {
            String lastMove = null;
            String gameId = strings[0];
            ChessComClient client = ChessComClient.getInstance();
            try {
                int timeStamp = client.getGameActivity(gameId);
                // A game fetch happens only when lastTimestamp is unset or the activity value is
                // larger. For example, stored 100 with 105 returned fetches, while 100 returned
                // does not.
                if(controller.lastTimestamp == null || timeStamp > Integer.parseInt(controller.lastTimestamp)) {
                    GameDataResponse gameData = controller.chessComClient.fetchGame(controller.gameId);
                    if(gameData != null && gameData.getData() != null){
                        // The timestamp advances only after a successful fetch, so a failed fetch
                        // is tried again on the next poll.
                        controller.lastTimestamp = String.valueOf(timeStamp);
                        GameData data = gameData.getData();
                        data.getFen();
                        // The move text joins from-square and to-square, for example e2 and e4
                        // give e2e4.
                        lastMove = data.getLastMoveFromSquare()+data.getLastMoveToSquare();
                    }
                }
            } catch (URISyntaxException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Null when there is nothing new or an error occurred; onPostExecute then only queues
            // the next poll.
            return lastMove;
        }

        @Override
        protected void onPostExecute(String lastMove) {
            if(lastMove != null) {
                try {
                    // The move is applied to mGame first, and sendMoveToBoard runs only if that
                    // succeeds and a listener exists. An illegal move is silently ignored.
                    GameHelper.engineMove(lastMove, controller.mGame);
                    if (null != controller.mListener) {
                        controller.sendMoveToBoard(lastMove);
                    }
                } catch (galtetix.move.IllegalMoveException e) {

                }
            }
            // The hasMessages check keeps a single pending poll, since onStart may have queued one
            // while this task ran.
            if (!controller.stopped && !controller.handler.hasMessages(1)) {
                controller.handler.sendEmptyMessageDelayed(1, 10000L);
            }

        }


    }
}
