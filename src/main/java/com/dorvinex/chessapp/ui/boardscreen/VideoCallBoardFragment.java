/*
 * Controller for an online game with a video call between the two players. initGame stores the
 * host fragment, the game and the opponent, and starts a background head-to-head fetch.
 * startSession then attaches this view to the VideoCallManager singleton, which onStart, onStop
 * and the call buttons use later. VideoCallManager callbacks and button clicks set inCall, drive
 * callView and log analytics; onCallEnded is the shared teardown most end paths reach. At game
 * over the fetched head-to-head data fills in win/loss/draw counts and ratings, and on some
 * external boards each move starts a timeout timer whose timeout undoes the move.
 */
package com.dorvinex.chessapp.ui.boardscreen;

import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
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
import com.dorvinex.chessapp.helper.OnlineGameController;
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
import com.selmetec.async.SaveDataTask;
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

import galtetix.position.Position;

public class VideoCallBoardFragment extends BoardController implements VideoCallManager.VideoCallView  {
    /**
     * Set true when the publisher or subscriber is ready or the call connects. Cleared on end,
     * cancel, decline and close. While it is true, startSession skips listening for calls,
     * incoming banners are not shown, and game over ends the video.
     */
    public boolean inCall;
    private VideoCallManager chatManager;
    private final BoardVideoView callView;
    /**
     * Toggled by the stop-video button; it decides whether the next press enables or disables
     * video.
     */
    private boolean videoStopped;
    /**
     * Flipped by toggleVideo on publisher ready and on each camera switch. Its value only picks
     * the analytics code that gets logged.
     */
    private boolean cameraOn;
    /**
     * Toggled by the mute button; it decides whether the next press turns audio on or off.
     */
    private boolean muted;
    private boolean videoStarted;
    /**
     * Wall-clock milliseconds set in onPublisherReady; trackVideoEnd measures the call duration
     * from it.
     */
    private long callStartTime;
    /**
     * The latest incoming call object, stored even when a call is already running. Accept (code
     * 125) and decline both use it.
     */
    private VideoCallObj videoCallObj;
    /**
     * Filled by HeadToHeadTask.onPostExecute. It stays null until the fetch finishes or when the
     * fetch fails, and then applyHeadToHeadStats writes zeros.
     */
    private GameStats headToHead;
    private GamePlay game;
    /**
     * The user's opponent by colour, set in initGame and used by the inactivity save.
     */
    private LocalPlayer opponent;
    private GameBoardFragment2 boardHost;
    /**
     * Holds the ringtone from the most recent playRingtone; stopRingtone stops only this instance.
     */
    private Ringtone ringtone;
    /**
     * Created only in onMoveMade's external-board case, so it may be null when stopMoveTimer runs.
     */
    private TimeoutTimer moveTimer;
    /**
     * Destination square of the previous timed move, starting at 0. MoveTimer.moveTime reads it as
     * its first argument.
     */
    private int lastMoveIndex = 0;


    public VideoCallBoardFragment(BoardViewCallbacks callbackObject, GamePlay gamePlay) {
        super(callbackObject, gamePlay);
        callView = (BoardVideoView) callbackObject;
    }

    @Override
    public void onInactivityWarning(int playerIndex, String remainingTime) {
        super.onInactivityWarning(playerIndex, remainingTime);
        // After the base warning, the ack is set to 2 and the remaining time is saved in the
        // background. The saved fields come from initGame, so initGame must have run first.
        gameSession.setAck(2);
        SaveDataTask task = new SaveDataTask(game.challengeId, userPlayer.getPlayerId(), opponent.playerId, remainingTime, context);
        task.execute();
    }

    /**
     * chatManager is first assigned here. onStart, onStop and onVideoAction dereference it,
     * so this must run before them.
     */
    @Override
    public void startSession(MyApplication application) {
        super.startSession(application);
        // This uses the opponent field from initGame. boardHost also comes from initGame, so
        // initGame must run before this method.
        Player player2 = ChallengeUtils.toBasicPlayer(opponent);
        chatManager = VideoCallManager.getInstance();
        chatManager.attachView(boardHost.getContext(), this);
        // A call that is already running skips the listener registration.
        if(!inCall)
            chatManager.listenOpponentCall(userPlayer, player2);
    }

    public void onVideoAction(int video) {
        // The opponent is worked out again from gamePlay here rather than taken from the field.
        LocalPlayer player = gamePlay.isUserWhite ? gamePlay.black : gamePlay.white;
        Player player2 = ChallengeUtils.toBasicPlayer(player);
        // 124 shows the outgoing call and dials the opponent. 125, the same code the accept button
        // passes to checkMicPermission, starts the stored incoming call. Any other value does
        // nothing.
        if (video == 124) {
            callView.showOutgoingCall(player);
            startVideoCall();
        } else if(video == 125) {
            callView.hideCallBanner();
            chatManager.startIncomingCall(videoCallObj, userPlayer, player2);
        }
    }

    @Override
    public void onButtonClick(View v) {
        LocalPlayer opponent = gamePlay.isUserWhite ? gamePlay.black : gamePlay.white;
        switch (v.getId()) {
            case R.id.stopvideo:
                // The icon shows the new state. Example: with videoStopped false, a press disables
                // video, sets videoStopped true and shows the stop icon; the next press reverses
                // all three.
                int res = R.drawable.ic_video_white_icon;
                if (videoStopped) {
                    videoStopped = false;
                    chatManager.setVideoEnabled(true);
                } else {
                    res = R.drawable.ic_stop_video_icon;
                    videoStopped = true;
                    chatManager.setVideoEnabled(false);
                }
                callView.setStatusIcon(res);
                break;
            case R.id.muteicon:
                // res is declared in the stop-video case and reassigned here, which the shared
                // switch scope allows. It follows the same toggle pattern, and the icon goes to
                // setEndCallIcon.
                res = R.drawable.ic_unmute_icon;
                if (muted) {
                    muted = false;
                    chatManager.setAudioEnabled(true);
                } else {
                    res = R.drawable.ic_mute_icon;
                    muted = true;
                    chatManager.setAudioEnabled(false);
                }
                callView.setEndCallIcon(res);
                break;
            case R.id.overlay_switch_camera:
            case R.id.switchcamblack:
            case R.id.switchcamwhite:
                // All three camera buttons share switchCamera, which also flips cameraOn for
                // analytics.
                switchCamera();
                break;

            case R.id.vdo_accept:
                // The ringtone stops before permission is requested, and accepting goes through
                // the mic permission check with code 125.
                stopRingtone();
                callView.checkMicPermission(125);
                trackVideoEvent("videochat", "accept");
                break;
            case R.id.vdo_decline:
                // inCall is cleared and the UI reset before disconnecting. The stored call object
                // and both player ids are then used to reject the call.
                inCall = false;
                callView.resetVideoState();
                trackVideoEvent("videochat", "decline");
                endVideoCallUi(opponent);
                chatManager.rejectCall(videoCallObj, opponent.playerId, userPlayer.getPlayerId());
                break;

            case R.id.vdo_cancel:
                // Same as decline, except no reject is sent to the caller.
                inCall = false;
                callView.resetVideoState();
                trackVideoEvent("videochat", "cancel");
                endVideoCallUi(opponent);
                break;

            case R.id.closevideowhite:
            case R.id.closevideoblack:
            case R.id.overlayendcallicon:
                // trackVideoEnd runs before disconnecting so it can log a duration. This path does
                // not call callView.resetVideoState itself.
                inCall = false;
                trackVideoEnd(opponent);
                trackVideoEvent("videochat", "close");
                endVideoCallUi(opponent);
                break;

            default:
                // Buttons not handled here go to the base controller.
                super.onButtonClick(v);

        }
    }

    @Override
    public void stopSession() {
        super.stopSession();
    }

    public void hangUpVideoCall() {
        // The ringtone is stopped and the banner hidden, then onCallEnded resets inCall and the
        // call view and broadcasts the stop action.
        stopRingtone();
        callView.hideIncomingBanner();
        onCallEnded();
    }

    public void onVideoCallReceived(VideoCallObj obj) {
        // The ringtone plays and the object is stored for every call, but the banner and start
        // broadcast need no running call and a non-null object.
        playRingtone();
        this.videoCallObj = obj;
        if (!inCall && obj != null) {
            callView.showIncomingCall(obj);
            broadcastAction("com.videocall.start", false);
        }
    }

    private void toggleVideo() {

        // Turning the camera off logs "1" and turning it on logs "2". The first call, with
        // cameraOn false, logs "2".
        if (cameraOn) {
            cameraOn = false;
            trackVideoEvent("videocamera", String.valueOf(1));
        } else {
            cameraOn = true;
            trackVideoEvent("videocamera", String.valueOf(2));
        }

    }

    /**
     * The event goes to three places: a UI action with the value, a named event with source "1"
     * but without the value, and a log line built by sendBleVideoMessage.
     */
    private void trackVideoEvent(String event, String val) {
        ChessAppUtils.logUiAction(context, event, val);
        HashMap<String, Object> params = new HashMap<>();
        params.put("source", "1");
        ChessAppUtils.logEventWithParams(context, event, params);
        sendBleVideoMessage("A", "UI", val);
    }

    private void trackVideoEnd(LocalPlayer opponent) {
        HashMap<String, Object> params = new HashMap<>();
        Long endTime = System.currentTimeMillis();
        // The duration is in whole seconds, with the remainder dropped: a start of 1000 and an end
        // of 62500 give (61500 / 1000) = 61.
        int duration = (int) ((endTime - this.callStartTime) / 1000L);
        params.put("start_time", this.callStartTime);
        params.put("with", opponent.playerId);
        params.put("duration", duration);
        params.put("source", "1");
        ChessAppUtils.logEventWithParams(context, "videoend", params);
    }

    private void startVideoCall() {
        LocalPlayer from = gamePlay.isUserWhite ? gamePlay.black : gamePlay.white;
        trackVideoEvent("videochat", "call");
        Player to = ChallengeUtils.toBasicPlayer(from);
        VideoCallManager.getInstance().startVideoCall(userPlayer, to);
    }

    public void playRingtone() {
        // getRingtone can return null, for example when no ringtone is available; then nothing
        // plays and ringtone stays null.
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        this.ringtone = RingtoneManager.getRingtone(context, notification);
        if (this.ringtone != null) {
            this.ringtone.play();
        }
    }

    @Override
    public void onStart(Fragment fragment) {
        super.onStart(fragment);
        // The status is published first, then the player icons are refreshed and the call resumes.
        // The cast throws ClassCastException unless the host activity is an AppCompatActivity.
        stopHintTimer();
        updatePlayerIconsAll();
        chatManager.resume((AppCompatActivity) fragment.getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        // chatManager is set only in startSession, so this must not run before it.
        chatManager.onActivityStopped(true);
    }

    @Override
    public void onCallError(String error) {
        // The error code is logged before the shared call-end teardown runs.
        HashMap<String, Object> params = new HashMap<>();
        params.put("code", error);
        params.put("source", "1");
        ChessAppUtils.logEventWithParams(context, "videoerror", params);
        onCallEnded();
    }

    /**
     * When the board is connected the overlay screen is shown; otherwise the board layout is
     * shown.
     */
    @Override
    public void onCallNotConnected() {
        if (boardConnected)
            callView.showOverlayScreen();
        else
            callView.showBoardLayout(isUserWhite());
    }

    @Override
    public void onSubscriberReady(Subscriber subscriber) {
        // The subscriber's view is placed according to the user's colour.
        inCall = true;
        callView.arrangeVideoViews(subscriber.getView(), isUserWhite());
    }

    @Override
    public void onCallDisconnected() {
        onCallEnded();
    }

    @Override
    public void onCallConnected(Publisher myPublisher, Subscriber subscriber, Player me, Player other) {
        inCall = true;
        // The ongoing-call broadcast is sent before the streams are attached. The screen then
        // chooses between the overlay and the board layout, as onCallNotConnected does.
        sendOngoingCallBroadcast();
        callView.setVideoStreams(myPublisher, subscriber, isUserWhite());
        if (boardConnected)
            callView.showOverlayScreen();
        else
            callView.showBoardLayout(isUserWhite());
    }

    public void sendOngoingCallBroadcast() {
        // The broadcast is skipped when there is no context. LocalBroadcastManager delivers it
        // only inside this process.
        if (context != null) {
            Intent i = new Intent("ongoingcall");
            i.putExtra("message", "");
            LocalBroadcastManager.getInstance(context).sendBroadcast(i);
        }
    }

    @Override
    public void onCallCancelled() {
        inCall = false;
        callView.hideIncomingBanner();
        onCallEnded();
    }

    @Override
    public void onCallEnded() {
        // Shared teardown reached from hang-up, cancel, error, disconnect and the manager's own
        // end callback.
        inCall = false;
        callView.resetVideoState();
        broadcastAction("com.videocall.stop", false);
    }

    @Override
    public void onPublisherReady(Publisher publisher) {
        // Marks the call as started. toggleVideo flips the camera flag for analytics, and the
        // start time recorded here is what the close button later uses for the duration.
        inCall = true;
        callView.showPreviewControls(publisher.getView());
        toggleVideo();
        videoStarted = true;
        callStartTime = System.currentTimeMillis();
        HashMap<String, Object> params = new HashMap<>();
        params.put("start_time", callStartTime);
        ChessAppUtils.logEventWithParams(context, "videostart", params);
    }

    @Override
    public void onInactivityTick(String sideName, long millisLeft) {
        super.onInactivityTick(sideName, millisLeft);
    }

    public void stopRingtone() {
        if (this.ringtone != null) {
            this.ringtone.stop();
        }
    }

    @Override
    public void onTurnChanged(boolean isWhiteTurn, boolean updateClockToZero) {

    }

    @Override
    public void onMoveFinished(boolean isLegalMove) {
        // From ply 2 on, when it is not the user's turn, the move timer starts for the side to
        // play with code 0. This happens before the base handling.
        Position position = gameSession.mGame.getCurrentPosition();
        if((position.getPlyNumber() >=2) && !isUserTurn()){
            int color = position.getToPlay();
            ClockManager.getInstance().startMoveTimer(color, 0);
        }
        super.onMoveFinished(isLegalMove);
    }

    @Override
    public String getGameTitle() {
        return context.getString(R.string.game_without_level);
    }

    @Override
    String getSavedPgn() {
        // gamePlay must be an OnlineGamePlay, or the cast throws ClassCastException.
        return ((OnlineGamePlay) gamePlay).challenge.pgn;
    }

    @Override
    boolean isOnlineGame() {
        return true;
    }

    @Override
    public void onWallet(Balance balance) {}

    /**
     * After the base handling, if it is not the user's turn, the colour reported by the position gets
     * clock code 2.
     */
    @Override
    public void onMoveTimerStopped() {
        super.onMoveTimerStopped();
        if (!isUserTurn()) {
            // winner holds the colour to play in the current position.
            int winner = gameSession.mGame.getCurrentPosition().getToPlay();
            ClockManager.getInstance().startMoveTimer(winner, 2);
        }
    }

    @Override
    public void onResult(EngineMove result) {}

    @Override
    public void onTimeout() {
        // A timeout undoes the last move through this class's undoMove, which also notifies the
        // session.
        undoMove();
    }

    @Override
    public void onStartGame() {
        super.onStartGame();
    }

    @Override
    protected void initGame(GamePlay gamePlay, GameBoardFragment2 fragment) {
        super.initGame(gamePlay, fragment);
        // boardHost, game and opponent are set here; startSession and the inactivity save depend
        // on them.
        boardHost = fragment;
        game = gamePlay;
        this.opponent = gamePlay.isUserWhite ? gamePlay.black : gamePlay.white;
        // The user's id is picked by colour. The head-to-head fetch runs asynchronously, so
        // headToHead stays null until it finishes.
        String me = gamePlay.isUserWhite ? gamePlay.white.playerId : gamePlay.black.playerId;
        HeadToHeadTask task = new HeadToHeadTask(me, opponent.playerId);
        task.execute();
    }

    @Override
    public void undoMove() {
        super.undoMove();
        gameSession.onMovePlayedOnBoard();
    }

    @Override
    protected void updateGameState() {
        super.updateGameState();
        statsTracker.setOnlineAnalytics(gamePlay);
    }

    @Override
    public void onDelayTimerFinished() {
        // Only while connected: the ack is set to 2 and a 5000 ms timer starts for the side to
        // play with code 0.
        if (connected) {
            gameSession.setAck(2);
            ClockManager.getInstance().startTimer(gameSession.mGame.getCurrentPosition().getToPlay(), 0, 5000L);
        }
    }

    @Override
    protected void showGameOver(int userResult, int awardedCoins, GameOverPojo pojo) {
        // The head-to-head figures are written into pojo before the base shows it. The video is
        // ended only if a call is running.
        applyHeadToHeadStats(userResult, pojo);
        if (inCall) {
            callView.endVideoCall();
        }
        super.showGameOver(userResult, awardedCoins, pojo);
    }

    /**
     * Every value defaults to 0, so with no head-to-head data pojo gets zero counts and both elo
     * values become 0.
     */
    private void applyHeadToHeadStats(int result, GameOverPojo pojo) {
        int won = 0;
        int lost = 0;
        int draw = 0;
        int mRating = 0;
        int oRating = 0;
        int mRatingChange = 0;
        int oRatingChange = 0;

        int newMRating = 0;
        int newORating = 0;


        if (headToHead != null) {
            won = headToHead.getWins();
            lost = headToHead.getLosses();
            draw = headToHead.getDraws();
            // The current ratings come from takebacks and duration, swapped by the user's colour.
            if (isUserWhite()) {
                mRating = headToHead.getTakebacks();
                oRating = headToHead.getDuration();

            } else {
                mRating = headToHead.getDuration();
                oRating = headToHead.getTakebacks();

            }

            // Result 0 counts as a win when the user is white and a loss when black; result 2 is
            // the reverse; result 1 is a draw. Example as white: takebacks 1500, duration 1520,
            // result 0, checks 1510 and promotions 1510 give won+1, a user change of +10 and an
            // opponent change of -10.
            if (result == 0) {
                if (isUserWhite()) {
                    won++;
                    newMRating = headToHead.getChecks();
                    newORating = headToHead.getPromotions();

                } else {
                    lost++;
                    newORating = headToHead.getCaptures();
                    newMRating = headToHead.getMoves();
                }

            } else if (result == 2) {
                if (isUserWhite()) {
                    lost++;
                    newMRating = headToHead.getCaptures();
                    newORating = headToHead.getMoves();

                } else {
                    won++;
                    newORating = headToHead.getChecks();
                    newMRating = headToHead.getPromotions();
                }
            } else if (result == 1) {
                draw++;
                if (isUserWhite()) {
                    newMRating = headToHead.getCastles();
                    newORating = headToHead.getHints();
                } else {
                    newORating = headToHead.getCastles();
                    newMRating = headToHead.getHints();
                }
            } else if (result == 3 || result == -1) {
                newMRating = mRating;
                newORating = oRating;
            }
            // A change is computed only when the old rating is positive; otherwise it stays 0.
            if (mRating > 0)
                mRatingChange = newMRating - mRating;
            if (oRating > 0)
                oRatingChange = newORating - oRating;
        }
        pojo.won = won;
        pojo.lost = lost;
        pojo.draw = draw;
        List<Integer> oldRatings = new ArrayList<>();
        oldRatings.add(mRating);
        oldRatings.add(oRating);
        List<Integer> ratingChanges = new ArrayList<>();
        ratingChanges.add(mRatingChange);
        ratingChanges.add(oRatingChange);
        pojo.whitePlayer.elo = newMRating;
        pojo.blackPlayer.elo = newORating;
        // Both lists are ordered user first, opponent second.
        addRatings(oldRatings, ratingChanges);
    }

    private void endVideoCallUi(LocalPlayer player) {
        // This does not clear inCall or reset the call view; the button cases that call it do
        // their own state changes.
        stopRingtone();
        chatManager.disconnectCall();
    }

    private void switchCamera() {
        toggleVideo();
        chatManager.switchCamera();
    }

    private void sendBleVideoMessage(String target, String source, String btnId) {
        // Example: a value of "accept" produces "BRDPRES accept", which is written both to
        // ErrorLog2 under the given target and source and through logError.
        String message = "BRDPRES " + btnId;
        ErrorLog2.getInstance().logEntry(target, source, message);
        ChessAppUtils.logError(message);
    }

    private void stopHintTimer() {
        // Acts only when gameSession is an OnlineGameController; it then calls publishSqfStatus.
        // Any other session type does nothing.
        if (gameSession instanceof OnlineGameController) {
            ((OnlineGameController) gameSession).publishSqfStatus();
        }
    }

    @Override
    public void onMoveMade(MoveVO move, boolean isWhiteTurn) {
        super.onMoveMade(move, isWhiteTurn);

        boolean isMoveExists = !TextUtils.isEmpty(move.getMove());
        // A missing manager instance makes this false. Otherwise it needs a connected GATT link
        // and a last scan result that BoardUtils does not count as supported.
        boolean isExternalBoard = BleConnectionManager.getInstance() != null && BleConnectionManager.getInstance().isGattConnected() && !BoardUtils.isSupportedBoard(BleConnectionManager.getInstance().lastScanResult);

        // The timer path needs all of these: a deep-link version below 401, a non-empty move
        // string, an external board as above, and then mode 2 or 14.
        if (CommandBase.parseVersionNumber(MainActivity.currentDeepLink) < 401 && isMoveExists && isExternalBoard) {
            int mode = gamePlay.mode;
            if (mode == 2 || mode == 14) {
                // Both position snapshots are read between goBack() and goForward(). Keep that pairing so the
                // game cursor ends where it started.
                Position previousPosition = gameSession.mGame.getCurrentPosition();
                galtetix.move.Move m = gameSession.mGame.getLastMove();
                gameSession.mGame.goBack();
                Position currentPosition = gameSession.mGame.getCurrentPosition();
                gameSession.mGame.goForward();
                // previousPosition holds the position after the last move, and currentPosition the
                // position before it, as read around goBack.
                int timeMillis = MoveTimer.moveTime(lastMoveIndex, m.getFromSqi(), m.getToSqi(), m.isCapture(), previousPosition, currentPosition);
                // lastMoveIndex holds this move's getToSqi() for the next moveTime call. It must be
                // updated after timeMillis is computed.
                lastMoveIndex = m.getToSqi();
                // The timer runs for timeMillis with ticks every 1000 ms and uses this controller
                // as its listener. stopMoveTimer cancels it.
                moveTimer = new TimeoutTimer(timeMillis, 1000L, this);
                moveTimer.start();
            }
        }
    }

    @Override
    protected void stopMoveTimer() {
        super.stopMoveTimer();
        // The timer exists only after a timed external-board move, hence the null check.
        if(moveTimer != null)
            moveTimer.cancel();
    }

    @Override
    int getHintCount() {
        // While the shared chat-open flag is set, the hint count is 1 whatever the base value
        // would be.
        if (ChatFragment.isChatOpen) {
            return 1;
        }
        return super.getHintCount();
    }

    /**
     * An inner class, so onPostExecute writes the enclosing controller's headToHead. As an
     * AsyncTask it fetches in the background and delivers the result on the main thread.
     */
    class HeadToHeadTask extends AsyncTask<Void, Void, GameStats> {

        private final String playerId;
        private final String opponentId;
        private GameStats result = null;

        public HeadToHeadTask(String playerId, String oppPlayerId) {
            this.playerId = playerId;
            this.opponentId = oppPlayerId;
        }

        @Override
        protected GameStats doInBackground(Void... voids) {
            String url = NetworkHelper.getLegacyServerUrl() + "/api/headtohead";
            url = url + "?playerid=" + playerId + "&oppplayerid=" + opponentId;
            // try-with-resources closes the stream. An IOException is printed and result stays
            // null, and null or empty data also leaves it null.
            try (InputStream stream = NetworkHelper.openUrlStream(url)) {
                byte data[] = NetworkHelper.readAllBytes(stream);
                if (data != null && data.length > 0) {
                    result = GameStats.parseFrom(data);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(GameStats gameStats) {
            super.onPostExecute(gameStats);
            // The field is assigned even when the fetch returns null, and applyHeadToHeadStats
            // then falls back to zeros.
            headToHead = gameStats;
            if (gameStats != null) {
                // A labelled dump of every rating field is sent through sendBleMessage only when
                // data was received.
                String data = "headtohead data" + " = " + "oppo rating if draw " + gameStats.getHints()
                        + "\noppo rating if win = " + gameStats.getPromotions() + "\noppo rating if lost "
                        + gameStats.getMoves() + "\nuser rating if draw " + gameStats.getCastles()
                        + "\nuser rating if win = " + gameStats.getChecks() + "\nuser rating if lost "
                        + gameStats.getCaptures() + " \nuser actual rating = " + gameStats.getTakebacks() + " oppo rating = " + gameStats.getDuration();
                ChessAppUtils.sendBleMessage(data);
            }
        }
    }
}
