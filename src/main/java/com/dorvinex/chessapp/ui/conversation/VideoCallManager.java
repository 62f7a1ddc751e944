/*
 * Runs one video call at a time through a single static instance. It asks the game server for a
 * session, signals the call to the opponent over Firebase, and connects, publishes and subscribes
 * through the OpenTok session. An outgoing call goes through startVideoCall, onSessionReady,
 * connectSession, onConnected for the publisher and onStreamReceived for the subscriber; an
 * incoming call enters at startIncomingCall. attachView must run first, because it supplies the
 * context for the session, publisher and subscriber and the view that callbacks update. A 30
 * second timeout ends an unanswered outgoing call and is paused while the activity is stopped.
 */
package com.dorvinex.chessapp.ui.conversation;

import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.CountDownTimer;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.ValueEventListener;
import com.opentok.android.BaseVideoRenderer;
import com.opentok.android.OpentokError;
import com.opentok.android.Publisher;
import com.opentok.android.PublisherKit;
import com.opentok.android.Session;
import com.opentok.android.Stream;
import com.opentok.android.Subscriber;
import com.dorvinex.chessapp.helper.NetworkHelper;
import com.dorvinex.chessapp.pojo.VideoCallObj;
import com.dorvinex.chessapp.ui.MainActivity;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.chess.R;
import com.quatelio.selmetec.model.VideoSession;

public class VideoCallManager implements Session.SessionListener, PublisherKit.PublisherListener, VideoSessionTask.VideoSessionCallback {

    /**
     * Created lazily by getInstance and held statically, so the call state outlives any single
     * activity.
     */
    public static VideoCallManager instance;
    private Context context;
    private Player opponent;
    private Player localPlayer;
    /**
     * True from the first received stream until the stream drops, the session disconnects or a
     * session error occurs. On a stop, the calling banner is shown only while this is true.
     */
    public boolean streamActive;
    Session session;
    private VideoCallView videoCallView;
    Publisher publisher;
    private com.google.firebase.database.DatabaseReference conversationVideoRef;
    private Subscriber subscriber;

    private AppCompatActivity activity;
    /**
     * Server id of the outgoing call request. It is set in onSessionReady and used by
     * cancelVideoRequest.
     */
    private String videoRequestId;
    CountDownTimer timeoutTimer;
    /**
     * timeoutRunning marks a started timer. timeoutStopped marks a timer that onActivityStopped
     * paused and that resume must restart.
     */
    private boolean timeoutRunning, timeoutStopped;

    public static VideoCallManager getInstance() {
        if (instance == null) {
            instance = new VideoCallManager();
        }
        return instance;
    }

    /**
     * Ends the call request on the server. Before onSessionReady has stored an id, nothing is
     * sent.
     */
    private void cancelVideoRequest() {
        if (videoRequestId != null) {
            VideoSessionService.getInstance().endCall(localPlayer.getPlayerId(), videoRequestId, this);
        }
    }

    @Override
    public void onSessionFailed() {
    }

    /**
     * Accepts the call on the server and connects to the session from the caller's call object
     * straight away, without waiting for the accept task to finish.
     */
    public void startIncomingCall(VideoCallObj callInfo, Player local, Player opponent) {
        this.localPlayer = local;
        this.opponent = opponent;
        VideoSessionService.getInstance().acceptCall(local.getPlayerId(), callInfo.getVideoRequestId(), this);
        connectSession(callInfo.getSession(), callInfo.getToken(), callInfo.getVideoRequestId());
    }

    /**
     * Shows or hides the calling banner on the main activity. A null activity, which is the case
     * before any resume, is skipped.
     */
    public void setVideoCallActive(MainActivity activity, boolean active) {
        if (activity != null) {
            activity.setCallingLayoutVisible(active);
        }
    }

    /**
     * Tears the call down: it stops the timeout, stops watching the opponent's node, drops the
     * publisher and subscriber, clears the "videocall" node of both players and disconnects the
     * session. Each step that needs a guard has one, so a second call does no harm.
     */
    public void disconnectCall() {
        ChessAppUtils.sendBleMessage("video call disconnectCall");
        cancelTimeout();
        removeCallListener();
        subscriber = null;
        publisher = null;
        if (opponent != null) {
            com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("conversation").child(opponent.getPlayerId()).child("videocall").setValue(null);
        }

        if (localPlayer != null) {
            com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("conversation").child(localPlayer.getPlayerId()).child("videocall").setValue(null);
        }

        if (session != null)
            session.disconnect();
    }

    /**
     * Builds a session from the current conversation id and the given session id, then connects
     * with the token; results arrive through the SessionListener methods. context must already be
     * set by attachView.
     */
    public void connectSession(String s, String t, String videoReqId) {
        session = new Session.Builder(context, NetworkHelper.getConversationId(), s).build();
        session.setSessionListener(this);
        session.connect(t);
    }

    /**
     * Runs after the start request succeeds. It sends the call object to the opponent, watches the
     * opponent's "videocall" node, broadcasts "com.videocall.start" and joins the session.
     * videoRequestId is stored last, so a timeout before this point cancels nothing on the server.
     */
    @Override
    public void onSessionReady(VideoSession session) {
        VideoCallObj callObj = new VideoCallObj();
        callObj.setToken(session.getToken());
        callObj.setSession(session.getSession());
        callObj.setVideoRequestId(session.getVideoRequestId());
        callObj.setPlayer(localPlayer);
        ConversationManager.getInstance().sendVideoCall(callObj, opponent.getPlayerId());
        listenOpponentCall(localPlayer, opponent);
        broadcastAction("com.videocall.start", false);
        connectSession(session.getSession(), session.getToken(), session.getVideoRequestId());
        videoRequestId = session.getVideoRequestId();
    }

    /**
     * Only builds the timer: 30 seconds long, with one second ticks; the caller must start it.
     * When it runs out, the call is torn down, the view is told the call ended and the server
     * request is cancelled.
     */
    void startTimeout() {
        timeoutTimer = new CountDownTimer(30000, 1000) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                disconnectCall();
                videoCallView.onCallEnded();
                cancelVideoRequest();
            }
        };
    }

    /**
     * Stores the context and the view. If both the publisher and the subscriber exist, the view
     * gets the live call at once, for example when it is attached again; otherwise it shows the
     * not connected state.
     */
    public void attachView(Context context, VideoCallView view) {
        this.context = context;
        videoCallView = view;
        if (publisher != null && subscriber != null) {
            view.onCallConnected(publisher, subscriber, opponent, localPlayer);
        } else {
            view.onCallNotConnected();
        }
    }

    /**
     * Hides the calling banner when back in front, and starts again the timeout that a real stop
     * cancelled. The activity must be a MainActivity because of the cast.
     */
    public void resume(AppCompatActivity activity) {
        if (session != null)
            session.onResume();
        this.activity = activity;
        setVideoCallActive((MainActivity) activity, false);
        if (timeoutStopped) {
            timeoutStopped = false;
            timeoutRunning = true;
            timeoutTimer.start();
        }
    }

    /**
     * On a configuration change the session keeps running and no banner is shown. A real stop
     * pauses the session and shows the banner while a stream is active. The timeout is cancelled
     * only on a real stop, and resume starts it again.
     */
    public void onActivityStopped(boolean changingConfigurations) {
        ChessAppUtils.sendBleMessage("video call onStop");
        if (!changingConfigurations) {
            if (session != null) {
                session.onPause();
            }
            if (streamActive) {
                setVideoCallActive((MainActivity) activity, true);
            }
            // cancelTimeout clears both flags, so the running state is read first and then
            // restored into timeoutStopped. For example, a stop 10 seconds into the timeout
            // cancels the timer and sets timeoutStopped, and resume then starts it again from the
            // full 30 seconds.
            boolean wasRunning = timeoutRunning;
            cancelTimeout();
            timeoutStopped = wasRunning;
        }
    }

    /**
     * Sends the decline with playerId as the player id, then tears the call down.
     */
    public void rejectCall(VideoCallObj videoCall, String latestOpponentId, String playerId) {
        VideoSessionService.getInstance().declineCall(playerId, videoCall.getVideoRequestId(), this);
        disconnectCall();
    }

    /**
     * Detaches the listener from the opponent's "videocall" node, if one was attached.
     */
    public void removeCallListener() {
        if (conversationVideoRef != null)
            conversationVideoRef.removeEventListener(videoCallListener);
    }

    /**
     * Builds a publisher that fills its view, keeps its surface below other views, publishes it
     * and hands it to the view. Without a context, nothing is published.
     */
    @Override
    public void onConnected(Session session) {
        ChessAppUtils.sendBleMessage("video call onConnected");
        if (context != null) {
            publisher = new Publisher.Builder(context).build();
            publisher.getRenderer().setStyle(BaseVideoRenderer.STYLE_VIDEO_SCALE, BaseVideoRenderer.STYLE_VIDEO_FILL);
            publisher.setPublisherListener(this);
            if (publisher.getView() instanceof GLSurfaceView) {
                ((GLSurfaceView) publisher.getView()).setZOrderOnTop(false);
            }
            this.session.publish(publisher);
            videoCallView.onPublisherReady(publisher);
        }
    }

    /**
     * Clears both players' "videocall" nodes, hides the banner and tells the view. localPlayer
     * must be set here, because it is read without a check.
     */
    @Override
    public void onDisconnected(Session session) {
        ChessAppUtils.sendBleMessage("video call onDisconnected");
        ChessAppUtils.logDisappointment(context, "err_video_disconnect", "");
        if (opponent != null) {
            com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("conversation").child(opponent.getPlayerId()).child("videocall").removeValue();
        }
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("conversation").child(localPlayer.getPlayerId()).child("videocall").removeValue();
        streamActive = false;
        setVideoCallActive((MainActivity) activity, false);
        videoCallView.onCallDisconnected();
    }

    @Override
    public void onError(PublisherKit publisherKit, OpentokError opentokError) {

    }

    @Override
    public void onStreamCreated(PublisherKit publisherKit, Stream stream) {

    }

    @Override
    public void onStreamDestroyed(PublisherKit publisherKit, Stream stream) {

    }

    /**
     * Runs when the opponent's stream goes away. It ends the call in the view, tears everything
     * down, hides the banner and shows a toast.
     */
    @Override
    public void onStreamDropped(Session session, Stream stream) {
        streamActive = false;
        videoCallView.onCallEnded();
        publisher = null;
        subscriber = null;
        disconnectCall();
        setVideoCallActive((MainActivity) activity, false);
        Toast.makeText(context, R.string.msg_opp_disconnected_call, Toast.LENGTH_LONG).show();
    }

    /**
     * Builds a subscriber for the opponent's stream, marks the stream active, subscribes and hands
     * it to the view. Because the call was answered, the timeout is stopped.
     */
    @Override
    public void onStreamReceived(Session session, Stream stream) {
        ChessAppUtils.sendBleMessage("video call stream received");
        subscriber = new Subscriber.Builder(context, stream).build();
        subscriber.getRenderer().setStyle(BaseVideoRenderer.STYLE_VIDEO_SCALE, BaseVideoRenderer.STYLE_VIDEO_FILL);
        if (subscriber.getView() instanceof GLSurfaceView) {
            ((GLSurfaceView) subscriber.getView()).setZOrderOnTop(false);
        }
        streamActive = true;
        this.session.subscribe(subscriber);
        videoCallView.onSubscriberReady(subscriber);
        cancelTimeout();
    }

    /**
     * Sends a local broadcast carrying the boolean under "data". Without a context, it is skipped.
     */
    protected void broadcastAction(String action, boolean val) {
        if (context != null) {
            Intent i = new Intent(action);
            i.putExtra("data", val);
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(i);
        }
    }

    /**
     * The publisher exists only between onConnected and disconnectCall, so this method and
     * setVideoEnabled must be used within that window.
     */
    public void setAudioEnabled(boolean enabled) {
        publisher.setPublishAudio(enabled);
    }

    public void setVideoEnabled(boolean enabled) {
        publisher.setPublishVideo(enabled);
    }

    /**
     * Keeps at most one listener: any earlier one is removed before the opponent's "videocall"
     * node is watched.
     */
    public void listenOpponentCall(Player localPlayer, Player opponent) {
        this.opponent = opponent;
        this.localPlayer = localPlayer;
        if (opponent != null) {
            removeCallListener();
            conversationVideoRef = com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("conversation").child(opponent.getPlayerId()).child("videocall");
            conversationVideoRef.addValueEventListener(videoCallListener);
        }
    }

    /**
     * An empty node hides the banner and tells the view the call was cancelled; any other value is
     * ignored. Firebase delivers the current value as soon as the listener is attached, so a node
     * that is already empty reports a cancel straight away.
     */
    ValueEventListener videoCallListener = new ValueEventListener() {

        @Override
        public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {

        }

        @Override
        public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
            VideoCallObj videoCallObj = dataSnapshot.getValue(VideoCallObj.class);
            if (videoCallObj == null) {
                setVideoCallActive((MainActivity) activity, false);
                videoCallView.onCallCancelled();
            }
        }
    };

    /**
     * Asks the server for a new session and starts the 30 second timeout. onSessionReady or
     * onSessionFailed follows.
     */
    public void startVideoCall(Player localPlayer, Player opponent) {
        ChessAppUtils.sendBleMessage("video call startVideoCall with = "+opponent.getPlayerId());
        this.opponent = opponent;
        this.localPlayer = localPlayer;
        VideoSessionService.getInstance().startSession(this.localPlayer.getPlayerId(), opponent.getPlayerId(), this);
        startTimeout();
        timeoutTimer.start();
        timeoutRunning = true;
    }

    /**
     * Stops any timer and clears both flags. The timer object is kept, so it can be started again
     * later.
     */
    void cancelTimeout() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        timeoutRunning = false;
        timeoutStopped = false;
    }

    /**
     * Switches the publisher to the next camera; the publisher must exist.
     */
    public void switchCamera() {
        publisher.cycleCamera();
    }

    public interface VideoCallView {
        void onPublisherReady(Publisher publisher);

        void onCallEnded();

        void onCallError(String errorMessage);

        void onSubscriberReady(Subscriber subscriber);

        void onCallCancelled();

        void onCallDisconnected();

        void onCallConnected(Publisher publisher, Subscriber subscriber, Player opponent, Player localPlayer);

        void onCallNotConnected();
    }

    /**
     * Logs the error, clears the active flag, shows the message in the view and hides the banner.
     * It does not disconnect the session.
     */
    @Override
    public void onError(Session session, OpentokError opentokError) {
        ChessAppUtils.logDisappointment(context, "err_video_connect", opentokError.getMessage());
        streamActive = false;
        videoCallView.onCallError(opentokError.getMessage());
        setVideoCallActive((MainActivity) activity, false);
    }
}
