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

/**
 * Board screen with a video call overlay. It swaps the publisher and subscriber views between
 * strip, full-screen and preview slots as the call, timer and loading state change.
 */
public class BoardFragment extends GameBoardFragment2 implements BoardVideoView {


    private View subscriberView;
    private View publisherView;
    private boolean streamsReady = false;

    public VideoCallBoardFragment presenter;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // presenter is controller2 itself, read after super.onCreate. The cast throws
        // ClassCastException if controller2 is any other type.
        presenter = (VideoCallBoardFragment) controller2;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // These four extra controls from the base layout are never shown on this screen.
        views.thirdExtraControl.setVisibility(View.GONE);
        views.secondExtraControl.setVisibility(View.GONE);
        views.firstExtraControl.setVisibility(View.GONE);
        views.fourthExtraControl.setVisibility(View.GONE);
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
        // This checks the current permission state rather than grantResults. requestCode is
        // forwarded as the video action because checkMicPermission uses the action as the request
        // code.
        if (PermissionUtil.hasRecordAudioPermission(getContext())) {
            presenter.onVideoAction(requestCode);
        } else {
            Toast.makeText(getContext(), R.string.msg_mic_permission, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected short handleTouch(byte type, int range, int sq) {
        // Touches only reach the board on the user's turn and outside a firmware update.
        if (!controller2.gameSession.isUserTurn() || BleConnectionManager.getInstance().isDfuInProgress()) {
            return 0;
        }
        return super.handleTouch(type, range, sq);
    }

    @Override
    public void onNewGame() {
    }

    @Override
    public void showIncomingCall(VideoCallObj callObj) {

        Player player = callObj.getPlayer();
        views.gameInfoLayout.setVisibility(View.GONE);
        views.idleHeader.setVisibility(View.GONE);
        views.callHeader.setVisibility(View.VISIBLE);
        views.idlePanel.setVisibility(View.GONE);
        views.callPanel.setVisibility(View.VISIBLE);
        views.callBanner.setVisibility(View.VISIBLE);
        views.callTitleText.setText(getString(R.string.incoming_call_from, com.dorvinex.chessapp.util.CommonUtils.formatPlayerName(player.getDisplayName(), false)));
        // When there is no URL, callerPhoto keeps whatever image it last showed.
        if (player.getPhotoUrl() != null) {
            Picasso.with(getContext())
                    .load(player.getPhotoUrl())
                    .placeholder(R.drawable.ic_blank_profile)
                    .error(R.drawable.ic_blank_profile)
                    .into(views.callerPhoto);
        }
        views.acceptCallButton.setVisibility(View.VISIBLE);
        views.declineCallButton.setVisibility(View.VISIBLE);
        views.cancelCallButton.setVisibility(View.GONE);
        String country = player.getCountry();
        loadCountryFlag(country);
        views.callPromptLayout.setVisibility(View.GONE);
    }

    private void loadCountryFlag(String country) {
        // Load country flag
        if (!TextUtils.isEmpty(country)) {
            // Android resource names must be valid Java identifiers, and "do" is a Java keyword,
            // so that flag is stored as "dom". Only the exact lowercase code matches here, because
            // lowercasing happens afterwards.
            if("do".equals(country)){
                country = country+"m";
            }
            // The flag drawable is looked up by its lowercased country code. getIdentifier returns
            // 0 when no drawable has that name, and a background resource of 0 clears the
            // background.
            int resId = getResources().getIdentifier(country.toLowerCase(), "drawable", getContext().getPackageName());
            views.countryFlag.setBackgroundResource(resId);
        } else {
            // A null or empty country falls back to the drawable named "xyz".
            int resId = getResources().getIdentifier("xyz", "drawable", getContext().getPackageName());
            views.countryFlag.setBackgroundResource(resId);
        }
    }

    @Override
    public void showOutgoingCall(LocalPlayer player) {

        views.gameInfoLayout.setVisibility(View.GONE);
        views.idleHeader.setVisibility(View.GONE);
        views.callHeader.setVisibility(View.VISIBLE);

        views.callBanner.setVisibility(View.VISIBLE);
        views.callTitleText.setText(getString(R.string.outgoing_video_call , com.dorvinex.chessapp.util.CommonUtils.formatPlayerName(player.displayName, false)));
        // Null and empty URLs are both skipped, and the previous photo stays.
        if (!TextUtils.isEmpty(player.photoUrl)) {
            Picasso.with(getContext())
                    .load(player.photoUrl)
                    .placeholder(R.drawable.ic_blank_profile)
                    .error(R.drawable.ic_blank_profile)
                    .into(views.callerPhoto);
        }
        loadCountryFlag(player.country);
        views.acceptCallButton.setVisibility(View.GONE);
        views.declineCallButton.setVisibility(View.GONE);
        views.cancelCallButton.setVisibility(View.VISIBLE);
    }



    public void requestRecordAudio() {
        // 124 is both the permission request code and the video action replayed once audio
        // permission is granted.
        checkMicPermission(124);
    }

    @Override
    public void checkMicPermission(int videoAction) {
        if (PermissionUtil.hasRecordAudioPermission(getContext())) {
            presenter.onVideoAction(videoAction);
        } else {
            // The video action is the request code, so onRequestPermissionsResult gets it back and
            // resumes that action.
            PermissionUtil.requestRecordAudioPermission(this, videoAction);
        }
    }

    @Override
    public void setVideoStreams(Publisher publisher, Subscriber subscriber, boolean showLocalAsMain) {
        // showLocalAsMain is not used here. The views are only stored, and streamsReady lets
        // setTimerRunning and hideLoading rebuild the call layout later.
        publisherView = publisher.getView();
        subscriberView = subscriber.getView();
        streamsReady = true;
    }

    @Override
    public void arrangeVideoViews(View localView, boolean showLocalAsMain) {
        // Skipped when the fragment is detached, since the views cannot be laid out then.
        if (getContext() != null) {
            // The passed view replaces subscriberView. The publisher view must already be set by
            // setVideoStreams or showPreviewControls, because addView rejects a null child.
            subscriberView = localView;
            views.callBanner.setVisibility(View.GONE);
            views.gameInfoLayout.setVisibility(View.GONE);

            // A View can have only one parent, and addView throws if the child is still attached
            // elsewhere. So every container is emptied before the video views are placed again.
            views.subscriberFullContainer.removeAllViews();
            views.publisherFullContainer.removeAllViews();
            views.secondaryVideoContainer.removeAllViews();
            views.primaryVideoContainer.removeAllViews();
            views.endCallIcon.setVisibility(View.VISIBLE);
            views.statusIcon.setVisibility(View.VISIBLE);

            if (showLocalAsMain) {
                views.primaryVideoContainer.addView(publisherView);
                views.secondaryVideoContainer.addView(subscriberView);
                views.remoteMainIndicator.setVisibility(View.GONE);
                views.localMainIndicator.setVisibility(View.VISIBLE);
                views.remoteMainLabel.setVisibility(View.GONE);
                views.localMainLabel.setVisibility(View.VISIBLE);
            } else {
                views.primaryVideoContainer.addView(subscriberView);
                views.secondaryVideoContainer.addView(publisherView);
                views.remoteMainIndicator.setVisibility(View.VISIBLE);
                views.localMainIndicator.setVisibility(View.GONE);
                views.remoteMainLabel.setVisibility(View.VISIBLE);
                views.localMainLabel.setVisibility(View.GONE);
            }
            views.firstPreviewControl.setVisibility(View.GONE);
            views.secondPreviewControl.setVisibility(View.GONE);
            views.thirdPreviewControl.setVisibility(View.GONE);
            views.fourthPreviewControl.setVisibility(View.GONE);
        }
    }

    @Override
    public void showPreviewControls(View publisherView) {
        this.publisherView = publisherView;
        views.firstPreviewControl.setVisibility(View.VISIBLE);
        views.secondPreviewControl.setVisibility(View.VISIBLE);
        views.thirdPreviewControl.setVisibility(View.VISIBLE);
        views.fourthPreviewControl.setVisibility(View.VISIBLE);
        controller2.statsTracker.controller.updateMode(1);
    }



    @Override
    public void hideIncomingBanner() {
        views.callBanner.setVisibility(View.GONE);
    }



    @Override
    public void endVideoCall() {

        views.subscriberFullContainer.removeAllViews();
        views.publisherFullContainer.removeAllViews();
        views.secondaryVideoContainer.removeAllViews();
        views.primaryVideoContainer.removeAllViews();
        // getActivity is null once the fragment is detached, so the calling layout is only
        // restored while attached.
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            activity.setCallingLayoutVisible(true);
        }
    }



    @Override
    public void hideCallBanner() {
        views.callBanner.setVisibility(View.GONE);
        views.callPromptLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void setStatusIcon(int statusRes) {
        views.statusIcon.setImageResource(statusRes);
    }

    @Override
    public void setEndCallIcon(int endCallRes) {
        views.endCallIcon.setImageResource(endCallRes);
    }

    @Override
    public boolean isBackAllowed() {
        // Back navigation is blocked while a call is in progress.
        return !presenter.callInProgress;
    }

    @Override
    public void setTimerRunning(boolean isRunning) {
        super.setTimerRunning(isRunning);
        // resetVideoLayout empties every container, so the stored views are unattached before
        // being added below.
        if (streamsReady) {
            resetVideoLayout();
            views.endCallIcon.setVisibility(View.VISIBLE);
            views.statusIcon.setVisibility(View.VISIBLE);
        }
        // The video strip is used only when both streams exist. Otherwise the game info panel is
        // shown instead.
        if (publisherView != null && subscriberView != null) {
            views.bottomBarIcon.setImageResource(R.drawable.scale_video_icon);
            views.subscriberFullContainer.removeAllViews();
            views.publisherFullContainer.removeAllViews();
            views.primaryVideoContainer.removeAllViews();
            views.secondaryVideoContainer.removeAllViews();
            // While the timer runs, the publisher is in the primary slot; when stopped, the
            // subscriber is.
            if (isRunning) {
                View pubParent = (View) views.primaryVideoContainer.getParent();
                View subParent = (View) views.secondaryVideoContainer.getParent();
                views.primaryVideoContainer.removeView(pubParent);
                views.secondaryVideoContainer.removeView(subParent);
                views.primaryVideoContainer.addView(publisherView);
                views.secondaryVideoContainer.addView(subscriberView);
            } else {
                View pubParent = (View) views.primaryVideoContainer.getParent();
                View subParent = (View) views.secondaryVideoContainer.getParent();
                views.primaryVideoContainer.removeView(pubParent);
                views.secondaryVideoContainer.removeView(subParent);
                views.primaryVideoContainer.addView(subscriberView);
                views.secondaryVideoContainer.addView(publisherView);
            }
            views.videoStripLayout.setVisibility(View.VISIBLE);
            views.gameInfoLayout.setVisibility(View.GONE);
        } else {
            views.bottomBarIcon.setImageResource(R.drawable.ic_new_clock_icon);
            views.gameInfoLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideLoading() {
        super.hideLoading();
        if (streamsReady) {
            resetVideoLayout();
            views.endCallIcon.setVisibility(View.VISIBLE);
            views.statusIcon.setVisibility(View.VISIBLE);
        }
        // The strip containers are emptied before the full-screen ones take the same views,
        // because a view can have only one parent.
        if (publisherView != null && subscriberView != null) {

            views.bottomBarIcon.setImageResource(R.drawable.wrap_video_icon);
            views.callPanel.setVisibility(View.VISIBLE);
            views.primaryVideoContainer.removeAllViews();
            views.secondaryVideoContainer.removeAllViews();
            views.subscriberFullContainer.addView(subscriberView);
            views.publisherFullContainer.addView(publisherView);
            views.videoStripLayout.setVisibility(View.GONE);
            views.gameInfoLayout.setVisibility(View.GONE);
        } else {
            views.gameInfoLayout.setVisibility(View.VISIBLE);
            views.bottomBarIcon.setImageResource(R.drawable.ic_bottom_bar_board_icon);
        }

    }


    /**
     * Switches to the call header and panel, hides the preview controls and detaches all video
     * views.
     */
    private void resetVideoLayout() {
        views.gameInfoLayout.setVisibility(View.GONE);
        views.idleHeader.setVisibility(View.GONE);
        views.callHeader.setVisibility(View.VISIBLE);
        views.idlePanel.setVisibility(View.GONE);
        views.callPanel.setVisibility(View.VISIBLE);
        views.firstPreviewControl.setVisibility(View.GONE);
        views.secondPreviewControl.setVisibility(View.GONE);
        views.thirdPreviewControl.setVisibility(View.GONE);
        views.fourthPreviewControl.setVisibility(View.GONE);
        views.subscriberFullContainer.removeAllViews();
        views.publisherFullContainer.removeAllViews();
        views.secondaryVideoContainer.removeAllViews();
        views.primaryVideoContainer.removeAllViews();
    }


    @Override
    public void showResignDialog(int color, int iWin) {
        // Any resign dialog still on screen is dismissed first, so at most one is shown.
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
        publisherView = null;
        streamsReady = false;
        views.secondaryVideoContainer.removeAllViews();
        views.publisherFullContainer.removeAllViews();
        views.primaryVideoContainer.removeAllViews();
        views.subscriberFullContainer.removeAllViews();
        views.callHeader.setVisibility(View.GONE);
        views.idlePanel.setVisibility(View.VISIBLE);
        views.idleHeader.setVisibility(View.VISIBLE);
        views.callPanel.setVisibility(View.GONE);
        views.gameInfoLayout.setVisibility(View.VISIBLE);
        views.endCallIcon.setVisibility(View.GONE);
        views.statusIcon.setVisibility(View.GONE);
        // The bottom bar icon depends on whether the overlay is currently shown.
        if(isOverlayShown){
            views.bottomBarIcon.setImageResource(R.drawable.ic_bottom_bar_board_icon);
        }else{
            views.bottomBarIcon.setImageResource(R.drawable.ic_new_clock_icon);
        }

    }
}
