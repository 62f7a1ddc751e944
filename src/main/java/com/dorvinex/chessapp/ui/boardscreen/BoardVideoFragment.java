/*
 * Hosts a video call on top of the chess board screen: it shows incoming and outgoing call
 * banners, puts the local and remote video views into the board's white/black containers or into
 * the overlay containers, and restores the plain board layout when the call state is reset. The
 * presenter drives it through BoardVideoView. Three fields carry state between calls:
 * localVideoView is set by showPreviewControls or setVideoStreams, and remoteVideoView by
 * setVideoStreams or arrangeVideoViews. showBoardLayout and showOverlayScreen move video views
 * into place only once both are non-null, and resetVideoState nulls them and clears every
 * container.
 */
package com.dorvinex.chessapp.ui.boardscreen;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.opentok.android.Publisher;
import com.opentok.android.Subscriber;
import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.dorvinex.chessapp.pojo.LocalPlayer;
import com.dorvinex.chessapp.pojo.VideoCallObj;
import com.dorvinex.chessapp.ui.GameMenuDialog;
import com.dorvinex.chessapp.ui.MainActivity;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Player;
import com.dorvinex.common.util.PermissionUtil;
import com.selmetec.chess.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class BoardVideoFragment extends GameBoardFragment2 implements BoardVideoView {
    /**
     * Local camera view, set by showPreviewControls or setVideoStreams and placed in a container
     * by showBoardLayout, showOverlayScreen or arrangeVideoViews; nulled by resetVideoState.
     */
    private View localVideoView;
    /**
     * Remote party's view, set by setVideoStreams or arrangeVideoViews; while it is null the
     * layout methods fall back to showing playerLayout.
     */
    private View remoteVideoView;
    /**
     * Cast from controller2 in onCreate, so the controller must be a BoardPresenter for this
     * fragment to work.
     */
    public BoardPresenter presenter;
    /**
     * Becomes true only in setVideoStreams and false only in resetVideoState.
     */
    private boolean videoCallActive;

    /**
     * Sets the country flag image based on country code.
     */
    private void setCountryFlag(String countryCode) {
        // Both null and "" take the else branch and load the drawable named "xyz".
        if (!TextUtils.isEmpty(countryCode)) {
            // A drawable cannot be named "do", because resource names become Java identifiers and
            // do is a keyword, so this code is mapped to a name with "m" appended.
            if ("do".equalsIgnoreCase(countryCode)) {
                countryCode = countryCode + "m";
            }

            // getIdentifier returns 0 when no drawable matches, and setBackgroundResource(0)
            // removes the background. Example: "DO" becomes "DOm", which is lowercased to "dom"
            // and looked up; "US" is looked up as "us".
            int countryResId = getResources().getIdentifier(
                    countryCode.toLowerCase(), "drawable", getContext().getPackageName());
            views.countryFlag.setBackgroundResource(countryResId);
        } else {
            // Use default fallback resource when no country code is provided
            int defaultResId = getResources().getIdentifier(
                    "xyz", "drawable", getContext().getPackageName());
            views.countryFlag.setBackgroundResource(defaultResId);
        }
    }

    /**
     * Prepares video layout visibility and ensures containers are empty.
     */
    private void resetVideoLayout() {
        // Hides the board, the player row and the game buttons so only the video layout and its
        // overlay remain.
        views.playerLayout.setVisibility(View.GONE);
        views.boardLayout.setVisibility(View.GONE);
        views.videoLayout.setVisibility(View.VISIBLE);
        views.playerOverlay.setVisibility(View.GONE);
        views.videoOverlay.setVisibility(View.VISIBLE);
        views.hintButton.setVisibility(View.GONE);
        views.undoButton.setVisibility(View.GONE);
        views.resignButton.setVisibility(View.GONE);
        views.threatButton.setVisibility(View.GONE);
        // Empties all four containers so the video views have no parent when they are added again;
        // Android throws if a view that already has a parent is added.
        views.overlayOpponentContainer.removeAllViews();
        views.overlayUserContainer.removeAllViews();
        views.blackContainer.removeAllViews();
        views.whiteContainer.removeAllViews();
    }

    @Override
    public void onNewGame() {
    }

    @Override
    protected void sendMoves(List<Character> move) {

    }

    @Override
    protected List<Character> createMoveNotation(int fromPos, int toPos) {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.presenter = (BoardPresenter) controller2;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Binds the video-specific views onto the views holder the superclass created; this must
        // run before the visibility calls below touch them.
        views.bindVideoViews(view);
        views.muteIcon.setVisibility(View.GONE);
        views.stopVideo.setVisibility(View.GONE);
        views.getOverlaySwitchCamera().setVisibility(View.GONE);
        views.overlayEndCallIcon.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public boolean isBackAllowed() {
        // Reads the presenter's own videoCallActive flag, not this fragment's field, so back
        // navigation is blocked while the presenter reports a call.
        return !presenter.videoCallActive;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result counts as granted only if every required permission is now held, whatever
        // grantResults says.
        if (PermissionUtil.hasAllPermissions(getContext())) {
            // The request code is the command id that checkMicPermission passed, so the command
            // that needed the permission runs once it is granted.
            presenter.handleCallCommand(requestCode);
        } else {
            Toast.makeText(getContext(), R.string.msg_mic_permission, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void showResignDialog(int playerColor, int gameStatus) {
        // Dismisses any dialog still showing so that at most one game menu dialog is open.
        if (dialogFragment != null && dialogFragment.isAdded()) {
            dialogFragment.dismiss();
        }
        dialogFragment = GameMenuDialog.newInstance(playerColor, gameStatus, controller2.paused);
        dialogFragment.show(getChildFragmentManager(), "resign_game_dialog");
    }

    @Override
    public void setHintVisible(int from, boolean isNext) {

    }

    @Override
    public void showBoardLayout(boolean isUserWhite) {
        super.showBoardLayout(isUserWhite);
        // Runs after super.showBoardLayout so the video layout overrides the board visibility the
        // superclass just set.
        if (videoCallActive) {
            resetVideoLayout();
            views.muteIcon.setVisibility(View.VISIBLE);
            views.stopVideo.setVisibility(View.VISIBLE);
        }

        // Both views are needed to fill the white and black containers; with only the local
        // preview present, the player layout stays visible instead.
        if (localVideoView != null && remoteVideoView != null) {
            views.clockButton.setImageResource(R.drawable.scale_video_icon);

            // The views may currently sit in the overlay containers, so every container is cleared
            // before they are re-added.
            views.overlayOpponentContainer.removeAllViews();
            views.overlayUserContainer.removeAllViews();
            views.whiteContainer.removeAllViews();
            views.blackContainer.removeAllViews();
            // When the user plays white, the local view sits in whiteContainer. Otherwise the two
            // views swap containers.
            if (isUserWhite) {
                views.whiteContainer.addView(localVideoView);
                views.blackContainer.addView(remoteVideoView);
            } else {
                views.whiteContainer.addView(remoteVideoView);
                views.blackContainer.addView(localVideoView);
            }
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
        // Same override order as showBoardLayout, applied to the overlay screen.
        if (videoCallActive) {
            resetVideoLayout();
            views.muteIcon.setVisibility(View.VISIBLE);
            views.stopVideo.setVisibility(View.VISIBLE);
        }

        if (localVideoView != null && remoteVideoView != null) {
            views.clockButton.setImageResource(R.drawable.wrap_video_icon);
            views.videoOverlay.setVisibility(View.VISIBLE);

            // Moves the video views out of the white/black containers and into the overlay pair;
            // the remote view is always on the opponent side and the local view on the user side.
            views.overlayOpponentContainer.removeAllViews();
            views.overlayUserContainer.removeAllViews();
            views.whiteContainer.removeAllViews();
            views.blackContainer.removeAllViews();
            views.overlayOpponentContainer.addView(remoteVideoView);
            views.overlayUserContainer.addView(localVideoView);
            views.vsView.setVisibility(View.GONE);
            views.playerLayout.setVisibility(View.GONE);
        } else {
            views.playerLayout.setVisibility(View.VISIBLE);
            views.clockButton.setImageResource(R.drawable.ic_bottom_bar_board_icon);
        }
    }

    @Override
    public void hideCallBanner() {
        views.incomingOrCallingView.setVisibility(View.GONE);
        views.callBannerActions.setVisibility(View.VISIBLE);
    }

    @Override
    public void showIncomingCall(VideoCallObj obj) {
        Player player = obj.getPlayer();
        views.playerLayout.setVisibility(View.GONE);
        views.boardLayout.setVisibility(View.GONE);
        views.videoLayout.setVisibility(View.VISIBLE);
        views.playerOverlay.setVisibility(View.GONE);
        views.videoOverlay.setVisibility(View.VISIBLE);
        views.incomingOrCallingView.setVisibility(View.VISIBLE);
        views.vdoCallingText.setText(getString(R.string.incoming_call_from, ChessAppUtils.formatName(player.getDisplayName(), false)));
        // Picasso is called only when a photo URL exists; otherwise the image view keeps whatever
        // it showed before.
        if (!TextUtils.isEmpty(player.getPhotoUrl())) {
            Picasso.with(getContext()).load(player.getPhotoUrl()).placeholder(R.drawable.ic_blank_profile).error(R.drawable.ic_blank_profile).into(views.vdoCallProfileImage);
        }
        views.vdoAcceptButton.setVisibility(View.VISIBLE);
        views.vdoDeclineButton.setVisibility(View.VISIBLE);
        views.cancelButton.setVisibility(View.GONE);
        setCountryFlag(player.getCountry());
        // The accept and decline buttons replace the in-call action bar while the call is ringing.
        views.callBannerActions.setVisibility(View.GONE);
    }

    @Override
    public void setVideoStreams(Publisher publisher, Subscriber subscriber, boolean isCameraBack) {
        // Only the views are stored; the Publisher and Subscriber objects themselves are not kept,
        // and isCameraBack is not used here.
        localVideoView = publisher.getView();
        remoteVideoView = subscriber.getView();
        // From here on showBoardLayout and showOverlayScreen keep the video layout in place.
        videoCallActive = true;
    }

    @Override
    protected short handleTouch(byte type, int downLoc, int upLoc) {
        // Touches reach the board only on the user's turn and while no Bluetooth GATT link is
        // connected.
        if (controller2.gameSession.isUserTurn() && !BleConnectionManager.getInstance().isGattConnected()) {
            return super.handleTouch(type, downLoc, upLoc);
        }
        // Any other touch returns 0 without calling the superclass handler.
        return 0;
    }

    @Override
    public void setStatusIcon(int iconRer) {
        views.stopVideo.setImageResource(iconRer);
    }

    @Override
    public void showPreviewControls(View localVideoView) {
        // Stores the preview view without adding it to a container; it is placed later when the
        // remote view arrives.
        this.localVideoView = localVideoView;
        views.hintButton.setVisibility(View.VISIBLE);
        views.undoButton.setVisibility(View.VISIBLE);
        views.resignButton.setVisibility(View.VISIBLE);
        views.threatButton.setVisibility(View.VISIBLE);
        controller2.statsTracker.analytics.setFlags(1);
    }

    @Override
    public void endVideoCall() {
        // Removes the video views from all containers, then asks MainActivity to show its calling
        // layout.
        views.overlayOpponentContainer.removeAllViews();
        views.overlayUserContainer.removeAllViews();
        views.blackContainer.removeAllViews();
        views.whiteContainer.removeAllViews();

        // getActivity is null once the fragment is detached, so the activity step is skipped then.
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            activity.setCallingLayoutVisible(true);
        }
    }

    @Override
    public void hideIncomingBanner() {
        views.incomingOrCallingView.setVisibility(View.GONE);
    }

    @Override
    public void checkMicPermission(int id) {
        // The permission id is passed through as the request code so onRequestPermissionsResult
        // can resume the same command.
        if (PermissionUtil.hasAllPermissions(getContext())) {
            presenter.handleCallCommand(id);
        } else {
            PermissionUtil.requestPermissions(this, id);
        }
    }

    @Override
    public void resetVideoState() {
        // Clearing both views makes later showBoardLayout and showOverlayScreen calls take their
        // non-video branches.
        localVideoView = null;
        remoteVideoView = null;
        videoCallActive = false;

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

        // isOverlayShown comes from the superclass and picks the clock button icon for the screen
        // currently shown.
        if (isOverlayShown) {
            views.clockButton.setImageResource(R.drawable.ic_bottom_bar_board_icon);
        } else {
            views.clockButton.setImageResource(R.drawable.ic_new_clock_icon);
        }
    }

    @Override
    public void showOutgoingCall(LocalPlayer callObj) {
        views.playerLayout.setVisibility(View.GONE);
        views.boardLayout.setVisibility(View.GONE);
        views.videoLayout.setVisibility(View.VISIBLE);
        views.incomingOrCallingView.setVisibility(View.VISIBLE);
        // Unlike showIncomingCall, this leaves playerOverlay and videoOverlay as they are.
        views.vdoCallingText.setText(getString(R.string.outgoing_video_call, ChessAppUtils.formatName(callObj.displayName, false)));
        if (!TextUtils.isEmpty(callObj.photoUrl)) {
            Picasso.with(getContext()).load(callObj.photoUrl).placeholder(R.drawable.ic_blank_profile).error(R.drawable.ic_blank_profile).into(views.vdoCallProfileImage);
        }
        setCountryFlag(callObj.country);

        views.vdoAcceptButton.setVisibility(View.GONE);
        views.vdoDeclineButton.setVisibility(View.GONE);
        views.cancelButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void setEndCallIcon(int iconRes) {
        views.muteIcon.setImageResource(iconRes);
    }

    @Override
    public void arrangeVideoViews(View remoteVideoView, boolean reversed) {
        // Returns early when the fragment has no context, before anything is stored or changed.
        if (getContext() == null) return;
        this.remoteVideoView = remoteVideoView;
        views.incomingOrCallingView.setVisibility(View.GONE);
        views.playerLayout.setVisibility(View.GONE);

        views.overlayOpponentContainer.removeAllViews();
        views.overlayUserContainer.removeAllViews();
        views.blackContainer.removeAllViews();
        views.whiteContainer.removeAllViews();

        views.muteIcon.setVisibility(View.VISIBLE);
        views.stopVideo.setVisibility(View.VISIBLE);
        // reversed true puts the local view in whiteContainer and the remote view in
        // blackContainer; false swaps them, as isUserWhite does in showBoardLayout.
        if (reversed) {
            views.whiteContainer.addView(localVideoView);
            views.blackContainer.addView(remoteVideoView);
        } else {
            views.whiteContainer.addView(remoteVideoView);
            views.blackContainer.addView(localVideoView);
        }
        views.hintButton.setVisibility(View.GONE);
        views.undoButton.setVisibility(View.GONE);
        views.resignButton.setVisibility(View.GONE);
        views.threatButton.setVisibility(View.GONE);
    }
}
