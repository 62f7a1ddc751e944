/*
 * Runs one video call screen through the shared VideoCallManager singleton. onCreateView binds the
 * buttons and attaches itself as the manager's view. From the bundle arguments it then starts an
 * incoming or an outgoing call, and clears the arguments. The manager calls back through
 * VideoCallView as the publisher and subscriber streams become ready, and those views fill the two
 * containers. Any end, error, cancel or disconnect callback pops this fragment off the back stack.
 * Lifecycle events are passed on to the manager, and isInForeground reports whether the fragment
 * is resumed.
 */
package com.dorvinex.chessapp.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.opentok.android.Publisher;
import com.opentok.android.Subscriber;
import com.dorvinex.chessapp.pojo.LocalPlayer;
import com.dorvinex.chessapp.pojo.VideoCallObj;
import com.dorvinex.chessapp.ui.conversation.VideoCallManager;
import com.dorvinex.chessapp.util.ChallengeUtils;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.chess.R;

/**
 * The full-screen video call. With a received call (videocall) it accepts and joins it; with an
 * opponent it calls them; with neither it shows the call already running in VideoCallManager.
 */
public class VideoCallFragment extends Fragment implements VideoCallManager.VideoCallView, AppEventHandler.ForegroundCheck {

    /**
     * The received call from the arguments. While it is set, cancelCall rejects the call instead
     * of disconnecting it until a stream is active.
     */
    private VideoCallObj videoCall;
    private LocalPlayer opponent;
    private FrameLayout publisherContainer;
    private FrameLayout subscriberContainer;
    private TextView statusText;
    /**
     * Tracks the camera toggle here, starting on. It is never read back from the manager, so it
     * stays in step only through the stopvideo button.
     */
    private boolean videoOn = true;

    public static VideoCallFragment newInstance(VideoCallObj videoCall, LocalPlayer opponent) {
        VideoCallFragment fragment = new VideoCallFragment();
        Bundle args = new Bundle();
        args.putParcelable("videocall", videoCall);
        args.putParcelable("opponent", opponent);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_call, container, false);
        publisherContainer = view.findViewById(R.id.publisher_container);
        subscriberContainer = view.findViewById(R.id.subscriber_container);
        statusText = view.findViewById(R.id.vdo_callingtext);
        view.findViewById(R.id.overlayendcallicon).setOnClickListener(v -> cancelCall());
        view.findViewById(R.id.overlay_switch_camera).setOnClickListener(v -> VideoCallManager.getInstance().switchCamera());
        view.findViewById(R.id.stopvideo).setOnClickListener(v -> {
            videoOn = !videoOn;
            VideoCallManager.getInstance().setVideoEnabled(videoOn);
        });

        // With no arguments both stay null and no call is started. The screen then only reattaches
        // to whatever call the manager already holds.
        videoCall = getArguments() != null ? getArguments().getParcelable("videocall") : null;
        opponent = getArguments() != null ? getArguments().getParcelable("opponent") : null;
        VideoCallManager manager = VideoCallManager.getInstance();
        // Attached before either start call, so the manager already holds this view when a call
        // begins.
        manager.attachView(getContext(), this);
        Player me = ChessAppUtils.loadPlayer(getContext());
        // An incoming call wins when both arguments are present, and the opponent is then ignored.
        if (videoCall != null) {
            statusText.setText(getString(R.string.incoming_call_from, videoCall.getPlayer().getDisplayName()));
            manager.startIncomingCall(videoCall, me, videoCall.getPlayer());
        } else if (opponent != null) {
            statusText.setText(opponent.displayName);
            manager.startVideoCall(me, ChallengeUtils.toPlayer(opponent));
        }
        // The arguments are used once; coming back to this screen only rebinds the running call.
        setArguments(new Bundle());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        VideoCallManager.getInstance().resume((AppCompatActivity) getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Passes whether the activity is only being recreated for a configuration change, such as
        // a rotation, rather than truly stopping.
        VideoCallManager.getInstance().onActivityStopped(getActivity() != null && getActivity().isChangingConfigurations());
    }

    /** Hangs up, or turns down a call not yet answered, and leaves the screen. */
    public void cancelCall() {
        VideoCallManager manager = VideoCallManager.getInstance();
        // With no active stream, an incoming call that was never answered is turned down using
        // both player ids. An outgoing call, or one whose stream is already flowing, is
        // disconnected instead.
        if (videoCall != null && !manager.streamActive) {
            manager.rejectCall(videoCall, videoCall.getPlayer().getPlayerId(), ChessAppUtils.loadPlayer(getContext()).getPlayerId());
        } else {
            manager.disconnectCall();
        }
        leave();
    }

    private void leave() {
        // Callbacks can arrive after the fragment is detached, when there is no activity or
        // fragment manager to pop.
        if (getActivity() != null && isAdded()) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    private void show(FrameLayout container, View video) {
        if (container == null || video == null) {
            return;
        }
        // A view can have only one parent, so the video is removed from any earlier container
        // first. The target is then emptied so it holds a single stream view.
        if (video.getParent() instanceof ViewGroup) {
            ((ViewGroup) video.getParent()).removeView(video);
        }
        container.removeAllViews();
        container.addView(video);
    }

    @Override
    public boolean isInForeground() {
        return isResumed();
    }

    @Override
    public void onPublisherReady(Publisher publisher) {
        show(publisherContainer, publisher.getView());
    }

    @Override
    public void onSubscriberReady(Subscriber subscriber) {
        // The subscriber carries the remote stream, so its arrival replaces the calling or
        // incoming text with the ongoing-call label.
        statusText.setText(R.string.ongoing_call);
        show(subscriberContainer, subscriber.getView());
    }

    @Override
    public void onCallConnected(Publisher publisher, Subscriber subscriber, Player opponent, Player localPlayer) {
        statusText.setText(R.string.ongoing_call);
        show(publisherContainer, publisher.getView());
        show(subscriberContainer, subscriber.getView());
    }

    @Override
    public void onCallNotConnected() {
    }

    @Override
    public void onCallEnded() {
        leave();
    }

    @Override
    public void onCallError(String errorMessage) {
        leave();
    }

    @Override
    public void onCallCancelled() {
        leave();
    }

    @Override
    public void onCallDisconnected() {
        leave();
    }
}
