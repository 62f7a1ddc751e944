/*
 * Adds a video-call layer on top of the game board screen. It switches between the plain board, a
 * banner for incoming or outgoing calls, and layouts that put the local (publisher) and remote
 * (subscriber) video views either in the white and black containers or in the overlay containers.
 * The stream views are kept in fields set by setVideoStreams, showPreviewControls and
 * arrangeVideoViews. showBoardLayout and showOverlayScreen place them again whenever both are
 * non-null, and resetVideoState clears them and brings the board back. Video actions reach the
 * presenter only after the microphone permission check passes.
 */
package com.dorvinex.chessapp.ui.boardscreen;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.opentok.android.Publisher;
import com.opentok.android.Subscriber;
import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.dorvinex.chessapp.pojo.LocalPlayer;
import com.dorvinex.chessapp.pojo.VideoCallObj;
import com.dorvinex.chessapp.ui.MainActivity;
import com.dorvinex.chessmoves.model.Player;
import com.dorvinex.common.util.PermissionUtil;
import com.selmetec.chess.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class BoardFragment extends GameBoardFragment2 implements BoardVideoView {


    private View subscriberView;
    private View publisherView;
    /**
     * True from setVideoStreams until resetVideoState. While true, showBoardLayout and
     * showOverlayScreen hide the board and open the video layout before placing views.
     */
    private boolean streamsReady = false;

    /**
     * The same object as controller2, cast in onCreate. It stays null until onCreate runs, so
     * isBackAllowed and the permission paths need onCreate to have run first.
     */
    public VideoCallBoardFragment presenter;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast expects the controller set up by the superclass to be a VideoCallBoardFragment.
        // Any other type throws a ClassCastException here.
        presenter = (VideoCallBoardFragment) controller2;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The video views must be bound before the lines below use them. The in-call controls
        // start hidden and are shown only once a call layout is built.
        views.bindVideoViews(view);
        views.getOverlaySwitchCamera().setVisibility(View.GONE);
        views.stopVideo.setVisibility(View.GONE);
        views.muteIcon.setVisibility(View.GONE);
        views.overlayEndCallIcon.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void setHintVisible(int hintsCount, boolean visible) {
    }



    @Override
    protected List<Character> createMoveNotation(int rfrom, int file2) {
        return null;
    }

    @Override
    protected void sendMoves(List<Character> b_moves) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A grant counts only when PermissionUtil reports all its permissions held. The
        // requestCode is then handed back as the video action, mirroring checkMicPermission.
        // Otherwise only the toast appears and no action runs.
        if (PermissionUtil.hasAllPermissions(getContext())) {
            presenter.onVideoAction(requestCode);
        } else {
            Toast.makeText(getContext(), R.string.msg_mic_permission, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected short handleTouch(byte type, int range, int sq) {
        // Touches only reach the board on the user's turn and outside a firmware update.
        if (!controller2.gameSession.isUserTurn() || BleConnectionManager.getInstance().isDfuInProgress()) {
            // The superclass handler is not called, and 0 is returned in place of its result.
            return 0;
        }
        return super.handleTouch(type, range, sq);
    }

    @Override
    public void onNewGame() {
    }

    @Override
    public void showIncomingCall(VideoCallObj callObj) {

        // getPlayer() must not return null, because its fields are read below without a check.
        Player player = callObj.getPlayer();
        views.playerLayout.setVisibility(View.GONE);
        views.boardLayout.setVisibility(View.GONE);
        views.videoLayout.setVisibility(View.VISIBLE);
        views.playerOverlay.setVisibility(View.GONE);
        views.videoOverlay.setVisibility(View.VISIBLE);
        views.incomingOrCallingView.setVisibility(View.VISIBLE);
        views.vdoCallingText.setText(getString(R.string.incoming_call_from, com.dorvinex.chessapp.util.ChessAppUtils.formatName(player.getDisplayName(), false)));
        // With a null or empty photo URL no load is started, and the profile image view keeps
        // whatever it showed before.
        if (!TextUtils.isEmpty(player.getPhotoUrl())) {
            Picasso.with(getContext())
                    .load(player.getPhotoUrl())
                    .placeholder(R.drawable.ic_blank_profile)
                    .error(R.drawable.ic_blank_profile)
                    .into(views.vdoCallProfileImage);
        }
        // An incoming call offers accept and decline and hides cancel. showOutgoingCall shows the
        // opposite set.
        views.vdoAcceptButton.setVisibility(View.VISIBLE);
        views.vdoDeclineButton.setVisibility(View.VISIBLE);
        views.cancelButton.setVisibility(View.GONE);
        String country = player.getCountry();
        loadCountryFlag(country);
        // The banner actions stay hidden until hideCallBanner shows them again.
        views.callBannerActions.setVisibility(View.GONE);
    }

    /**
     * Looks up a drawable at runtime by the lowercased country code, so "FR" becomes "fr". A null
     * or empty code uses the drawable named "xyz". getIdentifier returns 0 when no drawable has
     * that name, and setBackgroundResource(0) then clears the flag's background.
     */
    private void loadCountryFlag(String country) {
        // Load country flag
        if (!TextUtils.isEmpty(country)) {
            // Android resource names must be valid Java identifiers, and "do" is a Java keyword,
            // so that flag is stored as "dom". The code is matched in any letter case, since
            // lowercasing happens afterwards.
            if("do".equalsIgnoreCase(country)){
                country = country+"m";
            }
            int resId = getResources().getIdentifier(country.toLowerCase(), "drawable", getContext().getPackageName());
            views.countryFlag.setBackgroundResource(resId);
        } else {
            int resId = getResources().getIdentifier("xyz", "drawable", getContext().getPackageName());
            views.countryFlag.setBackgroundResource(resId);
        }
    }

    @Override
    public void showOutgoingCall(LocalPlayer player) {

        // Unlike showIncomingCall, this leaves playerOverlay, videoOverlay and callBannerActions
        // as they were.
        views.playerLayout.setVisibility(View.GONE);
        views.boardLayout.setVisibility(View.GONE);
        views.videoLayout.setVisibility(View.VISIBLE);

        views.incomingOrCallingView.setVisibility(View.VISIBLE);
        views.vdoCallingText.setText(getString(R.string.outgoing_video_call , com.dorvinex.chessapp.util.ChessAppUtils.formatName(player.displayName, false)));
        if (!TextUtils.isEmpty(player.photoUrl)) {
            Picasso.with(getContext())
                    .load(player.photoUrl)
                    .placeholder(R.drawable.ic_blank_profile)
                    .error(R.drawable.ic_blank_profile)
                    .into(views.vdoCallProfileImage);
        }
        loadCountryFlag(player.country);
        views.vdoAcceptButton.setVisibility(View.GONE);
        views.vdoDeclineButton.setVisibility(View.GONE);
        views.cancelButton.setVisibility(View.VISIBLE);
    }



    public void requestRecordAudio() {
        // The fixed code 124 serves both as the permission request code and as the video action
        // given to the presenter.
        checkMicPermission(124);
    }

    @Override
    public void checkMicPermission(int videoAction) {
        // When the permissions are already held, the action runs at once. Otherwise a request is
        // started with videoAction as its code, and onRequestPermissionsResult above forwards that
        // code to onVideoAction in the same way.
        if (PermissionUtil.hasAllPermissions(getContext())) {
            presenter.onVideoAction(videoAction);
        } else {
            PermissionUtil.requestPermissions(this, videoAction);
        }
    }

    @Override
    public void setVideoStreams(Publisher publisher, Subscriber subscriber, boolean showLocalAsMain) {
        // showLocalAsMain is not used here. The views are only stored, and streamsReady lets
        // showBoardLayout and showOverlayScreen rebuild the call layout later.
        publisherView = publisher.getView();
        subscriberView = subscriber.getView();
        streamsReady = true;
    }

    @Override
    public void arrangeVideoViews(View localView, boolean showLocalAsMain) {
        // The whole rearrangement is skipped while the fragment has no context.
        if (getContext() != null) {
            // The given view replaces the stored subscriber view. The publisher view stays as set
            // by setVideoStreams or showPreviewControls.
            subscriberView = localView;
            views.incomingOrCallingView.setVisibility(View.GONE);
            views.playerLayout.setVisibility(View.GONE);

            // All four containers are emptied before views are added, because a view that still
            // has a parent cannot be added to another one.
            views.overlayOpponentContainer.removeAllViews();
            views.overlayUserContainer.removeAllViews();
            views.blackContainer.removeAllViews();
            views.whiteContainer.removeAllViews();
            views.muteIcon.setVisibility(View.VISIBLE);
            views.stopVideo.setVisibility(View.VISIBLE);

            // Example: with true, the publisher goes into whiteContainer and the switch-camera and
            // close-video buttons show on the white side. With false, the remote view takes the
            // white side and those buttons move to the black side.
            if (showLocalAsMain) {
                views.whiteContainer.addView(publisherView);
                views.blackContainer.addView(subscriberView);
                views.switchCamBlack.setVisibility(View.GONE);
                views.switchCamWhite.setVisibility(View.VISIBLE);
                views.closeVideoBlack.setVisibility(View.GONE);
                views.closeVideoWhite.setVisibility(View.VISIBLE);
            } else {
                views.whiteContainer.addView(subscriberView);
                views.blackContainer.addView(publisherView);
                views.switchCamBlack.setVisibility(View.VISIBLE);
                views.switchCamWhite.setVisibility(View.GONE);
                views.closeVideoBlack.setVisibility(View.VISIBLE);
                views.closeVideoWhite.setVisibility(View.GONE);
            }
            // The game buttons stay hidden while the call layout is up. showPreviewControls shows
            // them again.
            views.hintButton.setVisibility(View.GONE);
            views.undoButton.setVisibility(View.GONE);
            views.resignButton.setVisibility(View.GONE);
            views.threatButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void showPreviewControls(View publisherView) {
        // Only publisherView is replaced; subscriberView and streamsReady keep their values.
        this.publisherView = publisherView;
        views.hintButton.setVisibility(View.VISIBLE);
        views.undoButton.setVisibility(View.VISIBLE);
        views.resignButton.setVisibility(View.VISIBLE);
        views.threatButton.setVisibility(View.VISIBLE);
        controller2.statsTracker.analytics.setFlags(1);
    }



    @Override
    public void hideIncomingBanner() {
        views.incomingOrCallingView.setVisibility(View.GONE);
    }



    @Override
    public void endVideoCall() {

        // The containers are emptied, but the stored views and streamsReady are kept. Only
        // resetVideoState clears them.
        views.overlayOpponentContainer.removeAllViews();
        views.overlayUserContainer.removeAllViews();
        views.blackContainer.removeAllViews();
        views.whiteContainer.removeAllViews();
        // getActivity() is null once the fragment is detached, and the cast expects the host to be
        // a MainActivity.
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            activity.setCallingLayoutVisible(true);
        }
    }



    @Override
    public void hideCallBanner() {
        views.incomingOrCallingView.setVisibility(View.GONE);
        // Unlike hideIncomingBanner, this also shows the call banner actions.
        views.callBannerActions.setVisibility(View.VISIBLE);
    }

    @Override
    public void setStatusIcon(int statusRes) {
        views.stopVideo.setImageResource(statusRes);
    }

    @Override
    public void setEndCallIcon(int endCallRes) {
        views.muteIcon.setImageResource(endCallRes);
    }

    @Override
    public boolean isBackAllowed() {
        // Back navigation is refused while the presenter's inCall flag is set.
        return !presenter.inCall;
    }

    @Override
    public void showBoardLayout(boolean isUserWhite) {
        // The superclass layout runs first, and the lines below override its visibility settings
        // while a call is active.
        super.showBoardLayout(isUserWhite);
        // resetVideoLayout hides the board and empties the containers before the mute and
        // stop-video controls are shown again.
        if (streamsReady) {
            resetVideoLayout();
            views.muteIcon.setVisibility(View.VISIBLE);
            views.stopVideo.setVisibility(View.VISIBLE);
        }
        // Both views are needed. With either one missing, the clock button gets the plain clock
        // icon and the player rows come back.
        if (publisherView != null && subscriberView != null) {
            views.clockButton.setImageResource(R.drawable.scale_video_icon);
            views.overlayOpponentContainer.removeAllViews();
            views.overlayUserContainer.removeAllViews();
            views.whiteContainer.removeAllViews();
            views.blackContainer.removeAllViews();
            // When the user plays white, the publisher is in the white container; otherwise the
            // subscriber is.
            if (isUserWhite) {
                View pubParent = (View) views.whiteContainer.getParent();
                View subParent = (View) views.blackContainer.getParent();
                views.whiteContainer.removeView(pubParent);
                views.blackContainer.removeView(subParent);
                views.whiteContainer.addView(publisherView);
                views.blackContainer.addView(subscriberView);
            } else {
                View pubParent = (View) views.whiteContainer.getParent();
                View subParent = (View) views.blackContainer.getParent();
                views.whiteContainer.removeView(pubParent);
                views.blackContainer.removeView(subParent);
                views.whiteContainer.addView(subscriberView);
                views.blackContainer.addView(publisherView);
            }
            // The vs view appears only in this side-by-side arrangement; showOverlayScreen hides
            // it.
            views.vsView.setVisibility(View.VISIBLE);
            views.playerLayout.setVisibility(View.GONE);
        } else {
            views.clockButton.setImageResource(R.drawable.ic_new_clock_icon);
            views.playerLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showOverlayScreen() {
        super.showOverlayScreen();
        if (streamsReady) {
            resetVideoLayout();
            views.muteIcon.setVisibility(View.VISIBLE);
            views.stopVideo.setVisibility(View.VISIBLE);
        }
        if (publisherView != null && subscriberView != null) {

            // wrap_video_icon marks the overlay arrangement, while showBoardLayout uses
            // scale_video_icon for its own.
            views.clockButton.setImageResource(R.drawable.wrap_video_icon);
            views.videoOverlay.setVisibility(View.VISIBLE);
            views.whiteContainer.removeAllViews();
            views.blackContainer.removeAllViews();
            views.overlayOpponentContainer.removeAllViews();
            views.overlayUserContainer.removeAllViews();
            // Unlike showBoardLayout, this placement ignores the user's colour: the remote view
            // goes to the opponent slot and the local view to the user slot.
            views.overlayOpponentContainer.addView(subscriberView);
            views.overlayUserContainer.addView(publisherView);
            views.vsView.setVisibility(View.GONE);
            views.playerLayout.setVisibility(View.GONE);
        } else {
            views.playerLayout.setVisibility(View.VISIBLE);
            views.clockButton.setImageResource(R.drawable.ic_bottom_bar_board_icon);
        }

    }


    /**
     * Used by showBoardLayout and showOverlayScreen. It hides the board, the player rows and the
     * game buttons, shows the video layout and overlay, and empties every container so the callers
     * can add the views without parent conflicts.
     */
    private void resetVideoLayout() {
        views.playerLayout.setVisibility(View.GONE);
        views.boardLayout.setVisibility(View.GONE);
        views.videoLayout.setVisibility(View.VISIBLE);
        views.playerOverlay.setVisibility(View.GONE);
        views.videoOverlay.setVisibility(View.VISIBLE);
        views.hintButton.setVisibility(View.GONE);
        views.undoButton.setVisibility(View.GONE);
        views.resignButton.setVisibility(View.GONE);
        views.threatButton.setVisibility(View.GONE);
        views.overlayOpponentContainer.removeAllViews();
        views.overlayUserContainer.removeAllViews();
        views.blackContainer.removeAllViews();
        views.whiteContainer.removeAllViews();
    }


    @Override
    public void showResignDialog(int color, int iWin) {
        // Any dialog already shown is dismissed first, so the shared dialogFragment field holds
        // just one. isAdded skips the dismiss for a dialog that is not attached.
        if (dialogFragment != null && dialogFragment.isAdded()) {
            dialogFragment.dismiss();
        }
        dialogFragment = ResignDialogFragment.newInstance(color, iWin, controller2.paused);
        dialogFragment.show(getChildFragmentManager(), "resign_game_dialog");
    }
    @Override
    public void resetVideoState() {
        // Reset views to their initial state
        subscriberView = null;
        // With both views null and streamsReady false, showBoardLayout and showOverlayScreen fall
        // back to the plain board until setVideoStreams runs again.
        publisherView = null;
        streamsReady = false;
        views.blackContainer.removeAllViews();
        views.overlayUserContainer.removeAllViews();
        views.whiteContainer.removeAllViews();
        views.overlayOpponentContainer.removeAllViews();
        views.videoLayout.setVisibility(View.GONE);
        views.playerOverlay.setVisibility(View.VISIBLE);
        views.boardLayout.setVisibility(View.VISIBLE);
        views.videoOverlay.setVisibility(View.GONE);
        views.playerLayout.setVisibility(View.VISIBLE);
        views.muteIcon.setVisibility(View.GONE);
        views.stopVideo.setVisibility(View.GONE);
        // The icon matches what the no-video branches set: showOverlayScreen uses the board icon
        // and showBoardLayout uses the clock icon.
        if(isOverlayShown){
            views.clockButton.setImageResource(R.drawable.ic_bottom_bar_board_icon);
        }else{
            views.clockButton.setImageResource(R.drawable.ic_new_clock_icon);
        }

    }
}
