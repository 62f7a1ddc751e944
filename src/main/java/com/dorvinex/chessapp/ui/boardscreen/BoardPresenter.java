/*
 * Runs an online chess game screen that layers a video call, a per-move timeout and a head-to-head
 * rating summary on top of BoardController. initGame stores the view and the opponent and starts
 * HeadToHeadTask, whose result fills headToHead in the background. startSession then attaches the
 * shared VideoCallManager as chatHandler. Button clicks and the VideoCallView callbacks keep
 * videoCallActive and the call UI in step through callListener. onMoveMade may start a
 * TimeoutTimer, onTimeout undoes the move, and showGameOver merges headToHead into the
 * GameOverPojo before the base class shows it.
 */
package com.dorvinex.chessapp.ui.boardscreen;

import android.content.Intent;
import android.media.Ringtone;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.opentok.android.Publisher;
import com.opentok.android.Subscriber;
import com.dorvinex.analysis.EngineMove;
import com.dorvinex.chessapp.MyApplication;
import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.dorvinex.chessapp.ble.dfu.BoardUtils;
import com.dorvinex.chessapp.helper.NetworkHelper;
import com.dorvinex.chessapp.pojo.GameOverPojo;
import com.dorvinex.chessapp.pojo.GamePlay;
import com.dorvinex.chessapp.pojo.LocalPlayer;
import com.dorvinex.chessapp.pojo.MoveVO;
import com.dorvinex.chessapp.pojo.OnlineGamePlay;
import com.dorvinex.chessapp.pojo.VideoCallObj;
import com.dorvinex.chessapp.ui.MainActivity;
import com.dorvinex.chessapp.ui.conversation.VideoCallManager;
import com.dorvinex.chessapp.util.ChallengeUtils;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.ble.commands.CommandBase;
import com.selmetec.ble.message.ErrorLog2;
import com.selmetec.chat.ChatFragment;
import com.selmetec.chess.R;
import com.selmetec.java.MoveTimer;
import com.selmetec.stats.GameStats;
import com.quatelio.wallet.model.Balance;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BoardPresenter extends BoardController implements VideoCallManager.VideoCallView {
    private static final java.lang.String LOG_TAG = VideoCallBoardFragment.class.getSimpleName();
    /**
     * Filled by HeadToHeadTask.onPostExecute; stays null until the task finishes, and also when
     * the request failed or returned no bytes, in which case updateHeadToHeadStats reports zeros.
     */
    private GameStats headToHead;
    private GameBoardFragment2 gameView;
    /**
     * Despite its name, this holds the player on the side opposite the user, chosen in initGame
     * from isUserWhite.
     */
    private LocalPlayer localPlayer;
    private Ringtone ringtone;

    private GamePlay gamePlay2;
    private boolean muted;
    private boolean videoStopped;
    /**
     * Flipped by toggleCamera; it starts false, so the first toggle sets it true and logs the
     * value "2".
     */
    private boolean cameraOn;
    /**
     * The same object as the constructor's listener, cast once so that call-specific UI methods
     * can be reached; a listener that is not a BoardVideoView throws ClassCastException here.
     */
    private final BoardVideoView callListener;
    /**
     * Epoch milliseconds set in onPublisherReady and used by sendVideoEndEvent to compute the call
     * length.
     */
    private long videoStartTime;
    private boolean videoStarted;
    private TimeoutTimer moveTimer;
    /**
     * Destination square index of the previous timed move, passed to MoveTimer.moveTime as the
     * starting point of the next one; it begins at 0.
     */
    private int lastMoveIndex = 0;
    private VideoCallManager chatHandler;
    public boolean videoCallActive;
    private VideoCallObj videoCall;
    public BoardPresenter(BoardViewCallbacks listener, GamePlay gamePlay) {
        super(listener, gamePlay);
        callListener = (BoardVideoView) listener;
    }

    /**
     * Each call flips cameraOn and logs "1" when the camera goes off or "2" when it comes on.
     */
    private void toggleCamera() {
        if(cameraOn){
            cameraOn = false;
            sendVideoEvent("videocamera", String.valueOf(1));
        }
        else{
            cameraOn = true;
            sendVideoEvent("videocamera", String.valueOf(2));
        }
    }

    /**
     * Logs the same command three ways: as a UI action with the value, as an analytics event
     * tagged with source "1", and through sendBleMessage.
     */
    private void sendVideoEvent(String command, String value) {
        ChessAppUtils.logUiAction(context, command, value);
        HashMap<String, Object> params = new HashMap<>();
        params.put("source","1");
        ChessAppUtils.logEventWithParams(context, command, params);
        // sendBleMessage only writes a log entry prefixed "BRDPRES"; it sends nothing to the
        // board.
        sendBleMessage("A", "UI", value);
    }

    private void sendVideoEndEvent(LocalPlayer user2) {
        HashMap<String, Object> params = new HashMap<>();
        Long tsLong = System.currentTimeMillis();
        // The duration is in whole seconds, truncated: a start at 10,000 ms and an end at 75,500
        // ms gives 65.
        int duration = (int) ((tsLong - videoStartTime) / 1000);
        params.put("start_time", videoStartTime);
        params.put("with", user2.playerId);
        params.put("duration", duration);
        params.put("source","1");
        ChessAppUtils.logEventWithParams(context, "videoend", params);
    }

    private void startVideoCall() {
        // The opponent is whichever side the user is not playing.
        LocalPlayer user2 = gamePlay.isUserWhite ? gamePlay.black : gamePlay.white;
        sendVideoEvent("videochat", "call");
        Player basicPlayer2 = ChallengeUtils.toBasicPlayer(user2);
        VideoCallManager.getInstance().startVideoCall(userPlayer, basicPlayer2);

    }

    @Override
    public void onInactivityWarning(int playerIndex, String remainingTime) {
        super.onInactivityWarning(playerIndex, remainingTime);
    }

    @Override
    public void startSession(MyApplication app) {
        super.startSession(app);
        Player basicPlayer = ChallengeUtils.toBasicPlayer(localPlayer);
        chatHandler = VideoCallManager.getInstance();
        chatHandler.attachView(gameView.getContext(), this);
        // An incoming-call listener is registered only when no call is already running, so a
        // session restarted during a call does not listen a second time.
        if (!videoCallActive) {
            chatHandler.listenOpponentCall(userPlayer, basicPlayer);
        }
    }

    public void handleCallCommand(int commandId) {
        LocalPlayer user2 = gamePlay.isUserWhite ?  gamePlay.black : gamePlay.white;
        Player basicPlayer2 = ChallengeUtils.toBasicPlayer(user2);
        // 124 shows the outgoing banner and places the call; 125, the id the accept button passes
        // to checkMicPermission, hides the banner and joins the pending incoming call.
        if (commandId == 124) {
            callListener.showOutgoingCall(user2);
            startVideoCall();
        }
        else if (commandId == 125) {
            callListener.hideCallBanner();
            chatHandler.startIncomingCall(videoCall, userPlayer, basicPlayer2);
        }
    }

    @Override
    public void onButtonClick(View v) {
        LocalPlayer user2 = gamePlay.isUserWhite ? gamePlay.black : gamePlay.white;
        switch (v.getId()) {
            // Cancel and decline both reset the call state and disconnect; decline also tells the
            // caller the call was rejected.
            case R.id.vdo_cancel: //cancel outgoing call
                videoCallActive = false;
                callListener.resetVideoState();
                sendVideoEvent("videochat", "cancel");
                endCallUi(user2);
                break;
            case R.id.vdo_decline://decline incoming call
                videoCallActive = false;
                callListener.resetVideoState();
                sendVideoEvent("videochat", "decline");
                endCallUi(user2);
                chatHandler.rejectCall(videoCall, user2.playerId, userPlayer.getPlayerId());
                break;
            case R.id.overlayendcallicon:
            // Closing logs the end event with the call duration before the close event, and both
            // close buttons share this branch.
            case R.id.closevideo: //close active video
                videoCallActive = false;
                sendVideoEndEvent(user2);
                sendVideoEvent("videochat", "close");
                endCallUi(user2);
                break;
            case R.id.vdo_accept: //accept incoming call
                // Accepting only stops the ringtone and asks for the microphone permission; the
                // call itself starts later through handleCallCommand(125).
                stopRingtone();
                callListener.checkMicPermission(125);
                sendVideoEvent("videochat", "accept");
                break;
            case R.id.muteicon:
                // muted records the current state, so the branch turns audio back on when it is
                // already muted and shows the matching icon.
                if (muted) {
                    muted = false;
                    chatHandler.setAudioEnabled(true);
                    callListener.setEndCallIcon(R.drawable.ic_unmute_icon);
                } else {
                    muted = true;
                    chatHandler.setAudioEnabled(false);
                    callListener.setEndCallIcon(R.drawable.ic_mute_icon);
                }
                break;
            case R.id.stopvideo:
                if (videoStopped) {
                    videoStopped = false;
                    chatHandler.setVideoEnabled(true);
                    callListener.setStatusIcon(R.drawable.ic_video_white_icon);
                } else {
                    videoStopped = true;
                    chatHandler.setVideoEnabled(false);
                    callListener.setStatusIcon(R.drawable.ic_stop_video_icon);
                }
                break;
            default:
                super.onButtonClick(v);
                break;
        }
    }

    /**
     * The ringtone is stopped before disconnecting so it cannot keep ringing after the call UI is
     * gone.
     */
    private void endCallUi(LocalPlayer user2) {
        stopRingtone();
        chatHandler.disconnectCall();
    }

    private void sendBleMessage(String tag, String type, String value) {
        String message = "BRDPRES " + value;
        ErrorLog2.getInstance().logEntry(tag, type, message);
        ChessAppUtils.logError(message);
    }

    @Override
    public void stopSession() {
        super.stopSession();
    }

    public void sendOngoingCallBroadcast() {
        // The broadcast is skipped when context is null; receivers listen for the local action
        // "ongoingcall".
        if (context != null) {
            Intent intent = new Intent("ongoingcall");
            intent.putExtra("message", "");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    @Override
    public void onInactivityTick(String sideName, long millisLeft) {

    }

    @Override
    public void onMoveFinished(boolean isComputer) {
        galtetix.position.Position position = gameSession.mGame.getCurrentPosition();
        // The move timer starts only when it is not the user's turn and getPlyNumber() is at least 2. It
        // starts before the base class handles the finished move.
        if (position.getPlyNumber() >= 2 && !isUserTurn()) {
            int sideToMove = position.getToPlay();
            ClockManager.getInstance().startMoveTimer(sideToMove, 0);
        }
        super.onMoveFinished(isComputer);
    }

    public void stopRingtone() {
        if (ringtone != null) {
            ringtone.stop();
        }
    }

    @Override
    protected void stopMoveTimer() {
        // The base timer is stopped first, then the timer created in onMoveMade, if one was ever
        // created.
        super.stopMoveTimer();
        if (moveTimer != null) {
            moveTimer.cancel();
        }
    }

    @Override
    public void onStart(Fragment fragment) {
        super.onStart(fragment);
        updatePlayerIconsAll();
        // Casts the fragment's host to AppCompatActivity, so a fragment hosted elsewhere throws
        // ClassCastException here.
        chatHandler.resume((AppCompatActivity) fragment.getActivity());

    }

    @Override
    public void onStop() {
        super.onStop();
        chatHandler.onActivityStopped(true);
    }

    @Override
    int getHintCount() {
        // While ChatFragment.hasSentMessage is set, the hint count is fixed at 1.
        if (ChatFragment.hasSentMessage) {
            return 1;
        } else {
            return super.getHintCount();
        }
    }

    @Override
    protected void updateGameState() {
        super.updateGameState();
        statsTracker.setOnlineAnalytics(gamePlay);
    }

    @Override
    public void onResult(EngineMove bestMove) {
    }

    @Override
    public void onStartGame() {
        super.onStartGame();

    }

    @Override
    public void onTimeout() {
        // Undoes the last move; the override below also reports the change to gameSession.
        undoMove();
    }

    @Override
    public void onCallConnected(Publisher publisher, Subscriber subscriber, Player user1, Player user2) {
        // When the board is not connected, the board layout is shown instead of the overlay
        // screen. onCallNotConnected follows the same rule.
        videoCallActive = true;
        sendOngoingCallBroadcast();
        callListener.setVideoStreams(publisher, subscriber, isUserWhite());
        if (boardConnected) {
            callListener.showOverlayScreen();
        } else {
            callListener.showBoardLayout(isUserWhite());
        }
    }

    @Override
    public void onCallEnded() {
        videoCallActive = false;
        callListener.resetVideoState();
        broadcastAction("com.videocall.stop", false);
    }


    @Override
    public void onMoveMade(MoveVO moveVO, boolean promoWatch) {
        super.onMoveMade(moveVO, promoWatch);
        boolean moveAvailable = !TextUtils.isEmpty(moveVO.getMove());
        boolean updated = true;
        // updated stays true when no GATT link exists, so the timer below can start only while a
        // board is connected and BoardUtils rejects its last scan result.
        if (BleConnectionManager.getInstance() != null && BleConnectionManager.getInstance().isGattConnected()) {
            updated = BoardUtils.isSupportedBoard(BleConnectionManager.getInstance().lastScanResult);
        }
        // All three must hold: a deep-link version below 401, a non-empty move and an unsupported
        // connected board; then only game modes 2 and 14 get a timer.
        if (CommandBase.parseVersionNumber(MainActivity.currentDeepLink) < 401 && moveAvailable && !updated) {
            if (gamePlay.mode == 2 || gamePlay.mode == 14) {
                // posBefore, lm, goBack(), posAfter and goForward() are called in this exact order, so the two
                // positions are read on either side of goBack(). Keep the order when changing anything
                // here.
                galtetix.position.Position posBefore = gameSession.mGame.getCurrentPosition();
                galtetix.move.Move lm = gameSession.mGame.getLastMove();
                gameSession.mGame.goBack();
                galtetix.position.Position posAfter = gameSession.mGame.getCurrentPosition();
                gameSession.mGame.goForward();
                // The time depends on the distance from the previous move's destination
                // (lastMoveIndex) to this move's squares, whether it captured, and the positions
                // before and after it.
                int time = MoveTimer.moveTime(lastMoveIndex, lm.getFromSqi(), lm.getToSqi(), lm.isCapture(), posBefore, posAfter);
                // Saved so the next timed move measures from where this one landed.
                lastMoveIndex = lm.getToSqi();
                moveTimer = new TimeoutTimer(time, 1000, this);
                moveTimer.start();
            }
        }

    }

    @Override
    String getSavedPgn() {
        // This presenter is only valid for OnlineGamePlay games; any other GamePlay throws
        // ClassCastException.
        OnlineGamePlay onlineGamePlay = (OnlineGamePlay) gamePlay;
        return onlineGamePlay.challenge.pgn;
    }

    @Override
    protected void initGame(GamePlay gamePlay1, GameBoardFragment2 gamePage) {
        super.initGame(gamePlay1, gamePage);
        this.gameView = gamePage;
        this.gamePlay2 = gamePlay1;
        this.localPlayer = gamePlay1.isUserWhite ? gamePlay1.black : gamePlay1.white;
        String userId = gamePlay1.isUserWhite ? gamePlay1.white.playerId : gamePlay1.black.playerId;
        // Requests stats for the user (first) against the opponent (second); the task finishes
        // asynchronously, so headToHead may still be null when the game ends.
        new HeadToHeadTask(userId, localPlayer.playerId).execute();
    }

    @Override
    public void undoMove() {
        super.undoMove();
        // Notifies the session after the base undo so it sees the position as it stands after the
        // undo.
        gameSession.onMovePlayedOnBoard();
    }

    @Override
    protected void showGameOver(int boardResult, int i, GameOverPojo gameOverPojo) {
        // The stats are written into gameOverPojo before the base class receives it, and an active
        // call is ended first.
        updateHeadToHeadStats(boardResult, gameOverPojo);
        if (videoCallActive) {
            callListener.endVideoCall();
        }
        super.showGameOver(boardResult, i, gameOverPojo);
    }

    /**
     * Reads from headToHead by side: when the user is white, takebacks is white's current rating
     * and duration is black's; when the user is black, the two are swapped.
     */
    private void updateHeadToHeadStats(int boardResult, GameOverPojo gameOverPojo) {
        // current ratings of white and black
        int youWin = 0, youLost = 0, draw = 0, whiteRating = 0, blackRating = 0;
        // new ratings of white and black
        int whiteElo = 0, blackElo = 0;
        // rating changes of white and black
        int whiteRatingChange = 0, blackRatingChange = 0;
        if (headToHead != null) {
            youWin = headToHead.getWins();
            youLost = headToHead.getLosses();
            draw = headToHead.getDraws();
            if (isUserWhite()) {
                whiteRating = headToHead.getTakebacks();
                blackRating = headToHead.getDuration();
            } else {
                whiteRating = headToHead.getDuration();
                blackRating = headToHead.getTakebacks();
            }
            // 0 counts as a win for a white user and a loss for a black one, so it is a white-side
            // result; 2 is the reverse and 1 is a draw.
            if (boardResult == 0) {
                if (isUserWhite()) {
                    youWin++;
                    // Example: user white, takebacks 1500, duration 1600, result 0, checks 1510
                    // and promotions 1590 give whiteElo 1510, blackElo 1590 and changes of +10 and
                    // -10.
                    whiteElo = headToHead.getChecks();
                    blackElo = headToHead.getPromotions();
                } else {
                    youLost++;
                    blackElo = headToHead.getCaptures();
                    whiteElo = headToHead.getMoves();
                }
            } else if (boardResult == 2) {
                if (isUserWhite()) {
                    youLost++;
                    whiteElo = headToHead.getCaptures();
                    blackElo = headToHead.getMoves();
                } else {
                    youWin++;
                    blackElo = headToHead.getChecks();
                    whiteElo = headToHead.getPromotions();
                }
            } else if (boardResult == 1) {
                draw++;
                if (isUserWhite()) {
                    whiteElo = headToHead.getCastles();
                    blackElo = headToHead.getHints();
                } else {
                    blackElo = headToHead.getCastles();
                    whiteElo = headToHead.getHints();
                }
            } else if (boardResult != 3 && boardResult != -1) {
                // Any result other than -1, 0, 1, 2 or 3 sets both new ratings to 0.
                whiteElo = 0;
                blackElo = 0;
            } else {
                // ratings stay unchanged
                whiteElo = whiteRating;
                blackElo = blackRating;
            }
            // A change is computed only when a current rating is positive; otherwise it stays 0
            // even if the new rating is set.
            if (whiteRating > 0) {
                whiteRatingChange = whiteElo - whiteRating;
            }
            if (blackRating > 0) {
                blackRatingChange = blackElo - blackRating;
            }
        }
        gameOverPojo.won = youWin;
        gameOverPojo.lost = youLost;
        gameOverPojo.draw = draw;
        // Both lists are ordered white first, then black, for addRatings.
        List<Integer> ratings = new ArrayList<>();
        ratings.add(whiteRating);
        ratings.add(blackRating);
        List<Integer> ratingChanges = new ArrayList<>();
        ratingChanges.add(whiteRatingChange);
        ratingChanges.add(blackRatingChange);
        gameOverPojo.whitePlayer.elo = whiteElo;
        gameOverPojo.blackPlayer.elo = blackElo;
        addRatings(ratings, ratingChanges);
    }

    @Override
    public void onPublisherReady(Publisher publisher) {
        videoCallActive = true;
        callListener.showPreviewControls(publisher.getView());
        // Runs on every publisher-ready callback, so repeated callbacks alternate the camera value
        // that is logged.
        toggleCamera();
        videoStarted = true;
        videoStartTime = System.currentTimeMillis();
        HashMap<String, Object> params = new HashMap<>();
        params.put("start_time",videoStartTime);
        ChessAppUtils.logEventWithParams(context, "videostart", params);
    }

    @Override
    public void onSubscriberReady(Subscriber subscriber) {
        videoCallActive = true;
        callListener.arrangeVideoViews(subscriber.getView(), isUserWhite());
    }

    @Override
    public void onCallCancelled() {
        videoCallActive = false;
        callListener.hideIncomingBanner();
        // onCallEnded clears videoCallActive and resets the view again, then broadcasts
        // "com.videocall.stop".
        onCallEnded();
    }

    @Override
    boolean isOnlineGame() {
        return true;
    }

    @Override
    public void onWallet(Balance balance) {

    }

    @Override
    public void onMoveTimerStopped() {
        super.onMoveTimerStopped();
    }

    @Override
    public void onDelayTimerFinished() {

    }

    @Override
    public void onCallNotConnected() {
        // Same layout rule as onCallConnected, but without storing any video streams.
        if (boardConnected) {
            callListener.showOverlayScreen();
        } else {
            callListener.showBoardLayout(isUserWhite());
        }
    }

    @Override
    public void onTurnChanged(boolean isPlayer0WhiteTurn, boolean isPlayer1WhiteTurn) {

    }

    @Override
    public void onCallError(String code) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("code",code);
        params.put("source","1");
        ChessAppUtils.logEventWithParams(context, "videoerror", params);
        // The error code is logged before the shared end-of-call cleanup runs.
        onCallEnded();
    }

    @Override
    public void onCallDisconnected() {
        onCallEnded();
    }

    @Override
    public String getGameTitle() {
        return context.getString(R.string.game_without_level);
    }

    /**
     * Fetches head-to-head stats off the UI thread via AsyncTask and hands them back on the main
     * thread in onPostExecute.
     */
    class HeadToHeadTask extends AsyncTask<Void, Void, GameStats> {
        private GameStats result = null;
        private final String playerId;
        private final String opponentId;

        public HeadToHeadTask(String playerId, String opponentId) {
            this.playerId = playerId;
            this.opponentId = opponentId;
        }

        @Override
        protected GameStats doInBackground(Void... voids) {
            String url = NetworkHelper.getServerBaseUrl() + "/api/headtohead";
            // The ids are appended as raw query parameters; the try-with-resources closes the
            // stream even when reading fails.
            try (InputStream stream = NetworkHelper.openUrlStream(url + "?playerid=" + playerId + "&oppplayerid=" + opponentId)) {
                byte[] bytes = NetworkHelper.readAllBytes(stream);
                // An empty or null body leaves result null, just as an IOException does, so
                // callers see null for both cases.
                if (bytes != null && bytes.length > 0) {
                    result = GameStats.parseFrom(bytes);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(GameStats stats) {
            super.onPostExecute(stats);
            // Stored even when null, which clears any earlier value; the log line is written only
            // for non-null stats.
            BoardPresenter.this.headToHead = stats;
            if (stats != null) {
                ChessAppUtils.logError("headtohead data = oppo rating if draw " + stats.getDuration()
                        + "\noppo rating if win = " + stats.getPromotions() + "\noppo rating if lost " + stats.getHints()
                        + "\nuser rating if draw " + stats.getTakebacks() + "\nuser rating if win = " + stats.getCastles()
                        + "\nuser rating if lost " + stats.getMoves() + " \nuser actual rating = " + stats.getChecks() + " oppo rating = "
                        + stats.getCaptures());
            }
        }
    }
}
