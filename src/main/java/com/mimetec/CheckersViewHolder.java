/*
 * Holds references to the views on the checkers game screen and fills them with player data.
 * bindViews must run first: it looks each view up in the root layout, sends clicks from buttons
 * and call controls to the one listener given to the constructor, and sets the starting
 * visibility. updatePlayers then writes names, photos, card backgrounds and text colours, using
 * userpos to decide which player is self and which is the opponent. Two private helpers load the
 * photos under one shared rule for empty, "aiimage" and remote URLs.
 */
package com.mimetec;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvinex.chessapp.pojo.LocalPlayer;
import com.dorvinex.chessapp.util.RoundedImageView;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.selmetec.chess.R;
import com.selmetec.views.CapturedPieceView;
import com.squareup.picasso.Picasso;

public class CheckersViewHolder {

    public RelativeLayout overlayScreen;
    public LinearLayout boardLayout2;
    public CheckersBoardView boardView;
    public ImageView chatIndicator,batteryIndicator,iconToShow;
    public LinearLayout undoButton;
    public TextView blackThinkingText;
    public Button cancelButton, declineButton, acceptButton, replyButton;
    public TextView whiteThinkingText, callingText;
    public TextView whitePlayerName,blackPlayerName, iconCount;
    public RoundedImageView blackPlayerImage;
    public RoundedImageView whitePlayerImage;
    public RoundedImageView overlayOpponentImage, overlaySelfImage;
    public ImageView endCallIcon, switchCamBlack, switchCamWhite, closeVideoBlack, closeVideoWhite, callProfileImage;
    /**
     * Private, unlike the other view fields; it is only looked up and given the click listener.
     */
    private ImageView switchCamera;
    public TextView overlayOpponentName, overlaySelfName, videoBlackName, videoBlackTime, videoWhiteTime, videoWhiteName,
            overlaySelfTime, blackTimeText, whiteTimeText, overlayOpponentTime, videoOpponentTime, videoSelfTime, videoSelfName,
            videoOpponentName, resultBottomText, goldCount, diamondCount, videoGoldCount, videoDiamondCount, moveText, userMessage;
    public ImageView gameWithImageBlack,gameWithImageWhite;
    public FrameLayout playerOverlay, blackContainer, whiteContainer, userOverlayContainer, opponentOverlayContainer, videoOverlay,pauseOverlay;
    public ImageView videoBlackIndicator, videoIndicator, stopVideoIcon, muteIcon, batteryIcon;
    public LinearLayout playerLayout, videoLayout, incomingOrCallingLayout;
    public View vsViewPlayer, vsView;
    public TextView opponentThinkingText, userThinkingText;
    public RelativeLayout whiteCard, blackCard, userMessageLayout;
    public LinearLayout titleBar;
    public TextView blackBoardPercentage, whiteBoardPercentage;
    public ImageView countryFlag, clockButton;
    /**
     * Two progress bars for the board and two for the video overlay; this class looks them up but
     * never changes them.
     */
    public ProgressBar progressBar1, progressBar2,  videoProgressBar1, videoProgressBar2;
    public LinearLayout hintButton, threatButton;
    /**
     * One listener serves every clickable view bound in bindViews, so its handler must tell the
     * views apart by id or by reference.
     */
    private final View.OnClickListener clickListener;
    public CapturedPieceView capturedWhiteView, capturedBlackView;
    public ImageView hintDiamondIcon, threatDiamondIcon;
    public ImageView whiteCapturePieceIcon, blackCapturePieceIcon;
    public TextView whiteCaptureCount, blackCaptureCount;

    /**
     * No views are looked up here; every view field stays null until bindViews runs.
     */
    public CheckersViewHolder(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Each photo follows the same rule. An empty or null URL shows the blank profile drawable, and
     * the exact string "aiimage" shows the AI drawable. Any other value is fetched with Picasso,
     * which shows the blank profile while loading and on failure. White is handled before black
     * even though black comes first in the parameter list.
     */
    private void loadBoardPhotos(LocalPlayer black, LocalPlayer white, Context context) {
        if (!TextUtils.isEmpty(white.photoUrl)) {
            if(white.photoUrl.equals("aiimage")){
                whitePlayerImage.setImageResource(R.drawable.ai_image);
            }else {
                Picasso.with(context)
                        .load(white.photoUrl)
                        .placeholder(R.drawable.ic_blank_profile)
                        .error(R.drawable.ic_blank_profile)
                        .into(whitePlayerImage);
            }
        }
        else {
            whitePlayerImage.setImageResource(R.drawable.ic_blank_profile);
        }
        // Black's image is resolved separately, so a missing URL for one player does not affect
        // the other.
        if (!TextUtils.isEmpty(black.photoUrl)) {
            if(black.photoUrl.equals("aiimage")){
                blackPlayerImage.setImageResource(R.drawable.ai_image);
            }else {
                Picasso.with(context)
                        .load(black.photoUrl)
                        .placeholder(R.drawable.ic_blank_profile)
                        .error(R.drawable.ic_blank_profile)
                        .into(blackPlayerImage);
            }
        } else {
            blackPlayerImage.setImageResource(R.drawable.ic_blank_profile);
        }
    }

    /**
     * Applies the same three-way rule as loadBoardPhotos to the overlay images. The caller decides
     * which player counts as the opponent and which as self.
     */
    private void  loadOverlayPhotos(LocalPlayer opponent, LocalPlayer self, Context context) {
        if (!TextUtils.isEmpty(opponent.photoUrl)) {
            if(opponent.photoUrl.equals("aiimage")){
                overlayOpponentImage.setImageResource(R.drawable.ai_image);
            }else {
                Picasso.with(context)
                        .load(opponent.photoUrl)
                        .placeholder(R.drawable.ic_blank_profile)
                        .error(R.drawable.ic_blank_profile)
                        .into(overlayOpponentImage);
            }
        }
        else {
            overlayOpponentImage.setImageResource(R.drawable.ic_blank_profile);
        }
        // "aiimage" must match exactly, so a URL that only contains that text still goes to
        // Picasso.
        if (!TextUtils.isEmpty(self.photoUrl)) {
            if(self.photoUrl.equals("aiimage")){
                overlaySelfImage.setImageResource(R.drawable.ai_image);
            }else {
                Picasso.with(context)
                        .load(self.photoUrl)
                        .placeholder(R.drawable.ic_blank_profile)
                        .error(R.drawable.ic_blank_profile)
                        .into(overlaySelfImage);
            }
        }
        else {
            overlaySelfImage.setImageResource(R.drawable.ic_blank_profile);
        }
    }

    /**
     * Every id looked up here must exist in rootView's layout. findViewById returns null
     * otherwise, and the later setVisibility or setOnClickListener calls on that field throw
     * NullPointerException.
     */
    public void bindViews(View rootView) {
        FrameLayout boardLayout = rootView.findViewById(R.id.boardLayout);
        overlayScreen = rootView.findViewById(R.id.overlay_screen);
        boardLayout2 = rootView.findViewById(R.id.board_layout);
        boardView = rootView.findViewById(R.id.boardView);
        // Kept in a local variable because it only needs the click listener, which it receives
        // near the end of this method.
        LinearLayout menuButton = rootView.findViewById(R.id.powerbtn);

        capturedWhiteView = rootView.findViewById(R.id.capturePieceview);
        capturedBlackView = rootView.findViewById(R.id.capturePieceviewBlack);
        chatIndicator = rootView.findViewById(R.id.chat_indicator);
        batteryIndicator = rootView.findViewById(R.id.battery);
        blackThinkingText = rootView.findViewById(R.id.blackthinking);
        whiteThinkingText = rootView.findViewById(R.id.whitethinking);
        undoButton = rootView.findViewById(R.id.undobtn);
        hintButton = rootView.findViewById(R.id.hintbtn);
        threatButton = rootView.findViewById(R.id.threatbtn);
        whitePlayerName = rootView.findViewById(R.id.white_player_name);
        blackPlayerName = rootView.findViewById(R.id.black_player_name);
        blackPlayerImage = rootView.findViewById(R.id.black_player_image);
        whitePlayerImage = rootView.findViewById(R.id.white_player_image);
        overlayOpponentImage = rootView.findViewById(R.id.overlay_opponent_image);
        overlaySelfImage = rootView.findViewById(R.id.overlay_self_image);
        overlayOpponentName = rootView.findViewById(R.id.overlay_opponent_name);
        overlaySelfName = rootView.findViewById(R.id.overlay_self_name);
        overlaySelfTime = rootView.findViewById(R.id.overlay_self_time);
        overlayOpponentTime = rootView.findViewById(R.id.overlay_opponent_time);
        blackTimeText = rootView.findViewById(R.id.blackTime);
        whiteTimeText = rootView.findViewById(R.id.whiteTime);
        gameWithImageBlack = rootView.findViewById(R.id.gamewithimageblack);
        gameWithImageWhite = rootView.findViewById(R.id.gamewithimagewhite);

        // Labels for the video layout. updatePlayers sets the four name fields, while the time
        // fields are only bound here.
        videoBlackName = rootView.findViewById(R.id.vdo_brd_blackname);
        videoBlackTime = rootView.findViewById(R.id.vdo_brd_black_time);
        videoWhiteTime = rootView.findViewById(R.id.vdo_brd_white_time);
        videoWhiteName = rootView.findViewById(R.id.vdo_brd_whitename);
        videoOpponentName = rootView.findViewById(R.id.vdo_overlay_opponent_name);
        videoOpponentTime = rootView.findViewById(R.id.vdo_overlay_opponent_time);
        videoSelfName = rootView.findViewById(R.id.vdo_overlay_self_name);
        videoSelfTime = rootView.findViewById(R.id.vdo_overlay_self_time);
        // Call controls. The cancel, decline and accept buttons receive the shared listener
        // further down.
        callingText = rootView.findViewById(R.id.vdo_callingtext);
        callProfileImage = rootView.findViewById(R.id.vdo_call_profile_image);
        cancelButton = rootView.findViewById(R.id.vdo_cancel);
        declineButton = rootView.findViewById(R.id.vdo_decline);
        acceptButton = rootView.findViewById(R.id.vdo_accept);
        blackContainer = rootView.findViewById(R.id.black_container);
        whiteContainer = rootView.findViewById(R.id.white_container);
        userOverlayContainer = rootView.findViewById(R.id.overlay_user_container);
        opponentOverlayContainer = rootView.findViewById(R.id.overlay_opponent_container);
        videoBlackIndicator = rootView.findViewById(R.id.vdo_brd_playing_with_indicator_black);
        videoIndicator = rootView.findViewById(R.id.vdo_brd_playing_with_indicator);
        playerOverlay = rootView.findViewById(R.id.player_overlay);
        videoOverlay = rootView.findViewById(R.id.video_overlay);
        playerLayout = rootView.findViewById(R.id.player_layout);
        videoLayout = rootView.findViewById(R.id.video_layout);
        // Only the reference is kept; this class sets no visibility on this layout.
        incomingOrCallingLayout = rootView.findViewById(R.id.incoming_or_calling_view);
        vsView = rootView.findViewById(R.id.vsview);
        closeVideoWhite = rootView.findViewById(R.id.closevideowhite);
        closeVideoBlack = rootView.findViewById(R.id.closevideoblack);
        switchCamWhite = rootView.findViewById(R.id.switchcamwhite);
        switchCamBlack = rootView.findViewById(R.id.switchcamblack);
        vsViewPlayer = rootView.findViewById(R.id.vsviewplayer);
        resultBottomText = rootView.findViewById(R.id.resultBottomText);
        opponentThinkingText = rootView.findViewById(R.id.vdo_overlay_opponent_thinking);
        userThinkingText = rootView.findViewById(R.id.vdo_overlay_user_thinking);
        whiteCard = rootView.findViewById(R.id.whitecard);
        blackCard = rootView.findViewById(R.id.blackcard);
        blackBoardPercentage = rootView.findViewById(R.id.blackboardpersentage);
        whiteBoardPercentage = rootView.findViewById(R.id.whiteboardpersentage);
        titleBar = rootView.findViewById(R.id.titlebar);
        countryFlag = rootView.findViewById(R.id.countryFed);
        progressBar1 = rootView.findViewById(R.id.progressbar_1);
        progressBar2 = rootView.findViewById(R.id.progressbar_2);
        videoProgressBar1 = rootView.findViewById(R.id.overlay_videoprogressbar1);
        videoProgressBar2 = rootView.findViewById(R.id.overlay_videoprogressbar2);
        goldCount = rootView.findViewById(R.id.goldcount);
        diamondCount = rootView.findViewById(R.id.diamondcount);
        userMessage = rootView.findViewById(R.id.usermessage);
        iconToShow = rootView.findViewById(R.id.icontoshow);
        iconCount = rootView.findViewById(R.id.iconcount);
        replyButton = rootView.findViewById(R.id.replybtn);
        // Both percentage labels are hidden as soon as they are found, and nothing in this class
        // shows them again.
        blackBoardPercentage.setVisibility(View.GONE);
        whiteBoardPercentage.setVisibility(View.GONE);
        userMessageLayout = rootView.findViewById(R.id.usermessagelayout);
        clockButton = rootView.findViewById(R.id.clockbtn);
        videoGoldCount = rootView.findViewById(R.id.vdogoldcount);
        videoDiamondCount = rootView.findViewById(R.id.vdodiamondcount);
        moveText = rootView.findViewById(R.id.movetext);
        batteryIcon = rootView.findViewById(R.id.batteryicon);
        pauseOverlay = rootView.findViewById(R.id.pauseoverlay);
        muteIcon = rootView.findViewById(R.id.muteicon);
        stopVideoIcon = rootView.findViewById(R.id.stopvideo);
        switchCamera = rootView.findViewById(R.id.overlay_switch_camera);
        endCallIcon = rootView.findViewById(R.id.overlayendcallicon);
        // The mute, stop-video and end-call icons are wired right after lookup, ahead of the other
        // buttons.
        muteIcon.setOnClickListener(clickListener);
        stopVideoIcon.setOnClickListener(clickListener);
        endCallIcon.setOnClickListener(clickListener);
        whiteCapturePieceIcon = rootView.findViewById(R.id.whitecapturepiece);
        blackCapturePieceIcon = rootView.findViewById(R.id.blackcapturepiece);
        whiteCaptureCount = rootView.findViewById(R.id.whitecapturepiececount);
        blackCaptureCount = rootView.findViewById(R.id.blackcapturepiececount);
        // The capture counts and capture icons start hidden, and this class never makes them
        // visible.
        whiteCaptureCount.setVisibility(View.GONE);
        blackCaptureCount.setVisibility(View.GONE);
        blackCapturePieceIcon.setVisibility(View.GONE);
        whiteCapturePieceIcon.setVisibility(View.GONE);
        hintDiamondIcon = rootView.findViewById(R.id.hintdimondiconbrd);
        threatDiamondIcon = rootView.findViewById(R.id.threatdimondiconbrd);
        // The screen opens in the player layout rather than the video one.
        playerOverlay.setVisibility(View.VISIBLE);
        videoOverlay.setVisibility(View.GONE);
        // All remaining clickable views share clickListener, including the hint and threat buttons
        // that are hidden just below.
        undoButton.setOnClickListener(clickListener);
        menuButton.setOnClickListener(clickListener);
        hintButton.setOnClickListener(clickListener);
        threatButton.setOnClickListener(clickListener);
        batteryIndicator.setOnClickListener(clickListener);
        chatIndicator.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        declineButton.setOnClickListener(clickListener);
        acceptButton.setOnClickListener(clickListener);
        closeVideoWhite.setOnClickListener(clickListener);
        closeVideoBlack.setOnClickListener(clickListener);
        switchCamWhite.setOnClickListener(clickListener);
        switchCamBlack.setOnClickListener(clickListener);
        switchCamera.setOnClickListener(clickListener);
        replyButton.setOnClickListener(clickListener);
        clockButton.setOnClickListener(clickListener);

        // Hint and threat are hidden after being wired, so making them visible later is enough for
        // their clicks to reach the listener.
        hintButton.setVisibility(View.GONE);
        threatButton.setVisibility(View.GONE);
    }

    /**
     * When userpos is true, white is the self side and black the opponent; when false, the
     * reverse. Board names use formatName with true, and overlay and video names use false.
     * bindViews must run first, since every field written here is null before it.
     */
    public void updatePlayers(LocalPlayer black, LocalPlayer white, boolean userpos, Context context) {
        whitePlayerName.setText(ChessAppUtils.formatName(white.displayName, true));
        blackPlayerName.setText(ChessAppUtils.formatName(black.displayName, true));
        // Board photos always follow colour, whatever userpos is.
        loadBoardPhotos(black, white, context);
        // Example with userpos true: white's name goes to overlaySelfName and videoSelfName, and
        // black's name goes to the opponent fields. The overlay photos load black as the opponent
        // and white as self, and the white card gets the dark background.
        if(userpos){
            whiteCard.setBackgroundResource(R.drawable.overlay_black_back);
            blackCard.setBackgroundResource(R.drawable.overlay_white_bg);
            loadOverlayPhotos(black, white, context);
            // In both branches, bottom holds white's name and top holds black's. Only the choice
            // of which one goes to the self fields and which to the opponent fields changes.
            String bottom = ChessAppUtils.formatName(white.displayName, false);
            String top = ChessAppUtils.formatName(black.displayName, false);
            overlaySelfName.setText(bottom);
            overlayOpponentName.setText(top);
            // The video board names follow colour and are the same in both branches.
            videoBlackName.setText(top);
            videoWhiteName.setText(bottom);
            videoSelfName.setText(bottom);
            videoOpponentName.setText(top);
            // Colours in this branch: the self name is black and the opponent name white. The self
            // time is black and the opponent time gray. White's thinking text is gray and black's
            // is black.
            overlaySelfName.setTextColor(context.getResources().getColor(R.color.black));
            overlayOpponentName.setTextColor(context.getResources().getColor(R.color.white));
            overlaySelfTime.setTextColor(Color.BLACK);
            overlayOpponentTime.setTextColor(Color.GRAY);
            whiteThinkingText.setTextColor(Color.GRAY);
            blackThinkingText.setTextColor(Color.BLACK);
        } else {
            // Mirror case: the white card gets the light background and the black card the dark
            // one. The overlay photos load white as the opponent and black as self.
            whiteCard.setBackgroundResource(R.drawable.overlay_white_bg);
            blackCard.setBackgroundResource(R.drawable.overlay_black_back);
            loadOverlayPhotos(white, black, context);
            String bottom = ChessAppUtils.formatName(white.displayName, false);
            String top = ChessAppUtils.formatName(black.displayName, false);
            // Here the self fields show top (black's name) and the opponent fields show bottom
            // (white's name).
            overlaySelfName.setText(top);
            overlayOpponentName.setText(bottom);
            videoBlackName.setText(top);
            videoWhiteName.setText(bottom);
            videoSelfName.setText(top);
            videoOpponentName.setText(bottom);
            // Every colour set in the true branch is swapped here, so both branches must be edited
            // together to stay mirrored.
            overlaySelfName.setTextColor(context.getResources().getColor(R.color.white));
            overlayOpponentName.setTextColor(context.getResources().getColor(R.color.black));
            overlaySelfTime.setTextColor(Color.GRAY);
            overlayOpponentTime.setTextColor(Color.BLACK);
            whiteThinkingText.setTextColor(Color.BLACK);
            blackThinkingText.setTextColor(Color.GRAY);
        }
    }
}
