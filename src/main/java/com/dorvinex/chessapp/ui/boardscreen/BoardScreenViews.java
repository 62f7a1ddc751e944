/*
 * Holds the board screen's widgets and fills them with player data. The constructor stores a click
 * listener and a long-click listener; bindViews then looks every widget up under an inflated root,
 * hands the click listener to the buttons and icons, and sets the starting visibility. setPlayers,
 * setBoardLongClickListener and bindVideoViews all read or add to the fields that bindViews fills,
 * so bindViews must run first; on an unbound instance, calling setPlayers or
 * setBoardLongClickListener throws a NullPointerException. setPlayers picks which name and picture
 * go into each "self" and "opponent" slot from whether the local player has white.
 */
package com.dorvinex.chessapp.ui.boardscreen;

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

import androidx.recyclerview.widget.RecyclerView;

import com.dorvinex.chessapp.pojo.LocalPlayer;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessapp.util.RoundedImageView;
import com.dorvinex.common.views.EvaluationBarView;
import com.dorvinex.common.views.PromotionPieceView;
import com.selmetec.chess.R;
import com.selmetec.views.CapturedPieceView;
import com.selmetec.views.SelmeTecBoardView;
import com.squareup.picasso.Picasso;

public class BoardScreenViews {

    /**
     * Refers to R.id.board_layout, not to the R.id.boardLayout container that bindViews uses only
     * locally to reach the board and promotion views.
     */
    public LinearLayout boardLayout;
    public RelativeLayout overlayScreen;
    /**
     * Taken by child index from the R.id.boardLayout container rather than by id, so its type
     * depends on the layout's child order.
     */
    public SelmeTecBoardView boardView;
    public LinearLayout threatButton,undoButton,hintButton;
    public TextView blackPlayerName,whitePlayerName;
    public ProgressBar progressBar1,progressBar2;
    public ImageView gameBlackImage,gameWhiteImage,vdoCallProfileImage,batteryView,countryFlag,clockButton;
    public RecyclerView recyclerView;
    public EvaluationBarView evaluationBar;
    public TextView overlayOpponentName,overlaySelfName,overlayOpponentTime,overlaySelfTime,whiteTime,blackTime;
    public TextView whiteTime_text,blackTime_text,vdoOverlayUserTime_text,vdoOverlayOpponentTime_text;
    public TextView selfStatusText,overlaySelfTime_text,vdoOverlaySelfTime_text;
    public RoundedImageView blackPlayerImage,whitePlayerImage,overlayOpponentImage,overlaySelfImage;
    public CapturedPieceView capturedWhitePieceView;
    public CapturedPieceView capturedBlackPieceView;
    public TextView vdoBlackName,vdoBlackTime,vdoWhiteTime,vdoWhiteName;
    public TextView vdoOverlayOpponentName,vdoOverlayOpponentTime,vdoOverlaySelfName,vdoOverlaySelfTime;
    public TextView blackThinking,whiteThinking;
    public TextView vdoCallingText,vdoGoldCount,vdoDiamondCount;
    public ImageView playingWithIndicatorBlack,playingWithIndicator;
    public Button cancelButton,vdoDeclineButton,vdoAcceptButton;
    public LinearLayout incomingOrCallingView,playerLayout,videoLayout;
    public FrameLayout videoOverlay,playerOverlay;
    public View vsView,vsViewPlayer;
    public ImageView closeVideoWhite,closeVideoBlack,switchCamWhite,switchCamBlack;
    public TextView resultText;
    public TextView vdoOverlayOpponentThinking,vdoOverlayUserThinking;
    public RelativeLayout whiteCard,blackCard;
    public FrameLayout blackContainer,whiteContainer,overlayUserContainer,overlayOpponentContainer;
    public LinearLayout titleBar;
    public TextView goldCount,diamondCount,iconCount,userMessage;
    public ImageView iconToShow,blackBoardPercentage,whiteBoardPercentage,threatDiamondIcon,hintDiamondIcon,muteIcon;
    public RelativeLayout userMessageLayout;
    public Button replyButton;
    public ImageView chatIndicator,stopVideo,overlayEndCallIcon;
    /**
     * Private, unlike its neighbours; other classes reach it through getOverlaySwitchCamera.
     */
    private ImageView overlaySwitchCamera;
    public TextView moveText;
    public ImageView batteryIcon;
    public FrameLayout pauseOverlay;
    public LinearLayout diamondCoinLayout;
    public ProgressBar overlayVideoProgressBar1,overlayVideoProgressBar2;

    /**
     * Only keeps the two listeners; no view is looked up here, so every widget field stays null
     * until bindViews runs.
     */
    public BoardScreenViews(View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;

    }

    /**
     * Each findViewById result is stored straight into a field. Several of them are then
     * dereferenced in this method to hide widgets or attach the listener, so a layout missing one
     * of those ids makes this method throw.
     */
    public void bindViews(View view, int game_view_mode){

        // A local FrameLayout that shares its name with the boardLayout field; it only serves the
        // two getChildAt casts below.
        FrameLayout boardLayout= view.findViewById(R.id.boardLayout);
        this.overlayScreen = view.findViewById(R.id.overlay_screen);
        this.boardLayout = view.findViewById(R.id.board_layout);
        // Child order inside R.id.boardLayout is load-bearing: index 0 must be the
        // SelmeTecBoardView and index 1 the PromotionPieceView. Reordering the layout breaks
        // these casts.
        this.boardView=(SelmeTecBoardView)boardLayout.getChildAt(0);
        this.promotionPieceView=(PromotionPieceView)boardLayout.getChildAt(1);
        // Kept as a local, so after this method only the click listener, not this class, holds the
        // power button; bindVideoViews looks up the same id again when a field is needed.
        LinearLayout powerButton=view.findViewById(R.id.powerbtn);
        capturedWhitePieceView=view.findViewById(R.id.capturePieceview);
        capturedBlackPieceView=view.findViewById(R.id.capturePieceviewBlack);
        chatIndicator=view.findViewById(R.id.chat_indicator);
        batteryView=view.findViewById(R.id.battery);



        blackThinking=view.findViewById(R.id.blackthinking);
        whiteThinking=view.findViewById(R.id.whitethinking);
        undoButton=view.findViewById(R.id.undobtn);
        hintButton=view.findViewById(R.id.hintbtn);
        threatButton=view.findViewById(R.id.threatbtn);
        whitePlayerName=view.findViewById(R.id.white_player_name);
        blackPlayerName=view.findViewById(R.id.black_player_name);
        blackPlayerImage=view.findViewById(R.id.black_player_image);
        whitePlayerImage=view.findViewById(R.id.white_player_image);
        overlayOpponentImage=view.findViewById(R.id.overlay_opponent_image);
        overlaySelfImage=view.findViewById(R.id.overlay_self_image);
        overlayOpponentName=view.findViewById(R.id.overlay_opponent_name);
        overlaySelfName=view.findViewById(R.id.overlay_self_name);
        evaluationBar=view.findViewById(R.id.evalBarView);
        recyclerView=view.findViewById(R.id.recyclerview);
        overlaySelfTime=view.findViewById(R.id.overlay_self_time);
        overlayOpponentTime=view.findViewById(R.id.overlay_opponent_time);
        overlaySelfTime_text=view.findViewById(R.id.overlay_self_time_text);
        blackTime=view.findViewById(R.id.blackTime);
        whiteTime=view.findViewById(R.id.whiteTime);
        blackTime_text=view.findViewById(R.id.blackTime_text);
        whiteTime_text=view.findViewById(R.id.whiteTime_text);
        selfStatusText=view.findViewById(R.id.self_status_text);
        gameBlackImage=view.findViewById(R.id.gamewithimageblack);
        gameWhiteImage=view.findViewById(R.id.gamewithimagewhite);
        vdoBlackName=view.findViewById(R.id.vdo_brd_blackname);
        vdoBlackTime=view.findViewById(R.id.vdo_brd_black_time);
        vdoWhiteTime=view.findViewById(R.id.vdo_brd_white_time);
        vdoWhiteName=view.findViewById(R.id.vdo_brd_whitename);
        vdoOverlayOpponentName=view.findViewById(R.id.vdo_overlay_opponent_name);
        vdoOverlayOpponentTime=view.findViewById(R.id.vdo_overlay_opponent_time);
        vdoOverlaySelfName=view.findViewById(R.id.vdo_overlay_self_name);
        vdoOverlaySelfTime=view.findViewById(R.id.vdo_overlay_self_time);
        vdoOverlayOpponentTime_text=view.findViewById(R.id.vdo_overlay_opponent_time_text);
        vdoOverlayUserTime_text=view.findViewById(R.id.vdo_overlay_user_time_text);
        vdoOverlaySelfTime_text=view.findViewById(R.id.vdo_overlay_self_time_text);
        vdoCallingText=view.findViewById(R.id.vdo_callingtext);
        vdoCallProfileImage=view.findViewById(R.id.vdo_call_profile_image);
        cancelButton=view.findViewById(R.id.vdo_cancel);
        vdoDeclineButton=view.findViewById(R.id.vdo_decline);
        vdoAcceptButton=view.findViewById(R.id.vdo_accept);
        blackContainer=view.findViewById(R.id.black_container);
        whiteContainer=view.findViewById(R.id.white_container);
        overlayUserContainer=view.findViewById(R.id.overlay_user_container);
        overlayOpponentContainer=view.findViewById(R.id.overlay_opponent_container);
        playingWithIndicatorBlack=view.findViewById(R.id.vdo_brd_playing_with_indicator_black);
        playingWithIndicator=view.findViewById(R.id.vdo_brd_playing_with_indicator);
        playerOverlay=view.findViewById(R.id.player_overlay);
        videoOverlay=view.findViewById(R.id.video_overlay);
        playerLayout=view.findViewById(R.id.player_layout);
        videoLayout=view.findViewById(R.id.video_layout);
        incomingOrCallingView=view.findViewById(R.id.incoming_or_calling_view);
        vsView=view.findViewById(R.id.vsview);
        closeVideoWhite=view.findViewById(R.id.closevideowhite);
        closeVideoBlack=view.findViewById(R.id.closevideoblack);
        switchCamWhite=view.findViewById(R.id.switchcamwhite);
        switchCamBlack=view.findViewById(R.id.switchcamblack);
        vsViewPlayer=view.findViewById(R.id.vsviewplayer);
        resultText=view.findViewById(R.id.resultBottomText);
        vdoOverlayOpponentThinking=view.findViewById(R.id.vdo_overlay_opponent_thinking);
        vdoOverlayUserThinking=view.findViewById(R.id.vdo_overlay_user_thinking);
        whiteCard=view.findViewById(R.id.whitecard);
        blackCard=view.findViewById(R.id.blackcard);
        blackBoardPercentage=view.findViewById(R.id.blackboardpersentage);
        whiteBoardPercentage=view.findViewById(R.id.whiteboardpersentage);
        titleBar=view.findViewById(R.id.titlebar);
        countryFlag=view.findViewById(R.id.countryFed);
        progressBar1=view.findViewById(R.id.progressbar_1);
        progressBar2=view.findViewById(R.id.progressbar_2);
        overlayVideoProgressBar1=view.findViewById(R.id.overlay_videoprogressbar1);
        overlayVideoProgressBar2=view.findViewById(R.id.overlay_videoprogressbar2);
        goldCount=view.findViewById(R.id.goldcount);
        diamondCount=view.findViewById(R.id.diamondcount);
        userMessage=view.findViewById(R.id.usermessage);
        iconToShow=view.findViewById(R.id.icontoshow);
        iconCount=view.findViewById(R.id.iconcount);
        replyButton=view.findViewById(R.id.replybtn);

        // Both percentage images start hidden whatever the mode; nothing else in this class makes
        // them visible again.
        blackBoardPercentage.setVisibility(View.GONE);
        whiteBoardPercentage.setVisibility(View.GONE);
        userMessageLayout=view.findViewById(R.id.usermessagelayout);

        clockButton=view.findViewById(R.id.clockbtn);
        vdoGoldCount=view.findViewById(R.id.vdogoldcount);
        vdoDiamondCount=view.findViewById(R.id.vdodiamondcount);
        moveText=view.findViewById(R.id.movetext);
        batteryIcon=view.findViewById(R.id.batteryicon);
        pauseOverlay=view.findViewById(R.id.pauseoverlay);
        muteIcon=view.findViewById(R.id.muteicon);
        stopVideo=view.findViewById(R.id.stopvideo);
        overlaySwitchCamera=view.findViewById(R.id.overlay_switch_camera);
        overlayEndCallIcon=view.findViewById(R.id.overlayendcallicon);
        // All three call-control icons share the one click listener given to the constructor, so
        // that listener must tell them apart by the clicked view.
        muteIcon.setOnClickListener(clickListener);
        stopVideo.setOnClickListener(clickListener);
        overlayEndCallIcon.setOnClickListener(clickListener);

        diamondCoinLayout=view.findViewById(R.id.diamondcoinlayout);
        hintDiamondIcon=view.findViewById(R.id.hintdimondiconbrd);
        threatDiamondIcon=view.findViewById(R.id.threatdimondiconbrd);
        // Starting state is the player overlay shown and the video overlay gone; switching to
        // video happens outside this class.
        playerOverlay.setVisibility(View.VISIBLE);
        videoOverlay.setVisibility(View.GONE);
        // Every button below reports to the same listener, including the private overlay
        // switch-camera icon.
        undoButton.setOnClickListener(clickListener);
        powerButton.setOnClickListener(clickListener);
        hintButton.setOnClickListener(clickListener);
        threatButton.setOnClickListener(clickListener);
        batteryView.setOnClickListener(clickListener);
        chatIndicator.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        vdoDeclineButton.setOnClickListener(clickListener);
        vdoAcceptButton.setOnClickListener(clickListener);
        closeVideoWhite.setOnClickListener(clickListener);
        closeVideoBlack.setOnClickListener(clickListener);
        switchCamWhite.setOnClickListener(clickListener);
        switchCamBlack.setOnClickListener(clickListener);
        overlaySwitchCamera.setOnClickListener(clickListener);
        replyButton.setOnClickListener(clickListener);
        clockButton.setOnClickListener(clickListener);
        // Hint and threat buttons get the listener above but start hidden, so they do nothing
        // until something outside this class shows them.
        hintButton.setVisibility(View.GONE);
        threatButton.setVisibility(View.GONE);

        // Turns on board coordinate drawing for every screen that binds through this method.
        boardView.setDrawCoordinates(true);


    }

    /**
     * Final and set only in the constructor, so every view bound here shares one pair of listeners
     * for the object's lifetime.
     */
    private final View.OnClickListener clickListener;
    private final View.OnLongClickListener longClickListener;

    /**
     * Attaches the stored long-click listener to the board; bindViews never does this, so the
     * board takes long clicks only after this call, and calling it before bindViews fails because
     * boardView is still null.
     */
    public void setBoardLongClickListener() {
        boardView.setOnLongClickListener(longClickListener);
    }


    // "aiimage" marks a player shown with the built-in AI picture
    private void loadPlayerImages(LocalPlayer blackPlayer, LocalPlayer whitePlayer,Context context){
        // TextUtils.isEmpty is true for both null and "", so a missing URL gets the blank profile
        // and equals never runs on null. Any other URL goes through the Picasso chain with
        // ic_blank_profile passed to both h and b.
        if (!TextUtils.isEmpty(whitePlayer.photoUrl)) {
            if(whitePlayer.photoUrl.equals("aiimage"))
                whitePlayerImage.setImageResource(R.drawable.ai_image);
            else
                Picasso.with(context).load(whitePlayer.photoUrl).placeholder(R.drawable.ic_blank_profile).error(R.drawable.ic_blank_profile).into(whitePlayerImage);
        }
        else
            whitePlayerImage.setImageResource(R.drawable.ic_blank_profile);

        if (!TextUtils.isEmpty(blackPlayer.photoUrl)) {
            if(blackPlayer.photoUrl.equals("aiimage"))
                blackPlayerImage.setImageResource(R.drawable.ai_image);
            else
                Picasso.with(context).load(blackPlayer.photoUrl).placeholder(R.drawable.ic_blank_profile).error(R.drawable.ic_blank_profile).into(blackPlayerImage);
        }
        else
            blackPlayerImage.setImageResource(R.drawable.ic_blank_profile);
    }
    /**
     * Despite the parameter names, the first argument fills the opponent image and the second the
     * self image. setPlayers passes (black, white) when the local player is white and (white,
     * black) otherwise, so for a black local player the white player's picture lands in
     * overlayOpponentImage and the black player's in overlaySelfImage.
     */
    private void loadOverlayImages(LocalPlayer blackPlayer, LocalPlayer whitePlayer,Context context){
        // The same three-way choice as loadPlayerImages: blank profile for a null or empty URL,
        // the AI picture for the marker, otherwise a Picasso load showing the blank profile while
        // loading and on failure.
        if (!TextUtils.isEmpty(blackPlayer.photoUrl)) {
            if(blackPlayer.photoUrl.equals("aiimage"))
                overlayOpponentImage.setImageResource(R.drawable.ai_image);
            else
                Picasso.with(context).load(blackPlayer.photoUrl).placeholder(R.drawable.ic_blank_profile).error(R.drawable.ic_blank_profile).into(overlayOpponentImage);
        }
        else
            overlayOpponentImage.setImageResource(R.drawable.ic_blank_profile);

        if (!TextUtils.isEmpty(whitePlayer.photoUrl)) {
            if(whitePlayer.photoUrl.equals("aiimage"))
                overlaySelfImage.setImageResource(R.drawable.ai_image);
            else
                Picasso.with(context).load(whitePlayer.photoUrl).placeholder(R.drawable.ic_blank_profile).error(R.drawable.ic_blank_profile).into(overlaySelfImage);
        }
        else
            overlaySelfImage.setImageResource(R.drawable.ic_blank_profile);
    }

    /**
     * Set from child 1 of the R.id.boardLayout container in bindViews, next to the board.
     */
    public PromotionPieceView promotionPieceView;

    /**
     * The top name labels are always filled by colour with formatName(…, true), while the overlay
     * and video labels use formatName(…, false). vdoBlackName and vdoWhiteName also stay tied to
     * colour; only the overlay self/opponent slots and the colour scheme swap with isWhite.
     */
    public void setPlayers(LocalPlayer blackPlayer, LocalPlayer whitePlayer, boolean isWhite, Context context){
        whitePlayerName.setText(ChessAppUtils.formatName(whitePlayer.displayName, true));
        blackPlayerName.setText(ChessAppUtils.formatName(blackPlayer.displayName, true));

        loadPlayerImages(blackPlayer,whitePlayer,context);
        // With isWhite true, self is white: overlaySelfName and vdoOverlaySelfName get the white
        // name and the opponent labels the black name. With isWhite false the same two formatted
        // strings are swapped between the self and opponent slots.
        if (isWhite){
            whiteCard.setBackgroundResource(R.drawable.overlay_black_back);
            blackCard.setBackgroundResource(R.drawable.overlay_white_bg);
            loadOverlayImages(blackPlayer,whitePlayer,context);
            String name1=ChessAppUtils.formatName(whitePlayer.displayName,false);
            String name2=ChessAppUtils.formatName(blackPlayer.displayName,false);
            overlaySelfName.setText(name1);
            overlayOpponentName.setText(name2);
            vdoBlackName.setText(name2);
            vdoWhiteName.setText(name1);
            vdoOverlaySelfName.setText(name1);
            vdoOverlayOpponentName.setText(name2);
            // Self text is black on the card the local player gets, the opponent's white; the self
            // clock is black and the opponent clock gray.
            overlaySelfName.setTextColor(context.getResources().getColor(R.color.black));
            overlayOpponentName.setTextColor(context.getResources().getColor(R.color.white));
            overlaySelfTime.setTextColor(Color.BLACK);
            overlayOpponentTime.setTextColor(Color.GRAY);
            // The thinking labels follow the opposite side: here white's label is gray and black's
            // black, and the else branch reverses both.
            whiteThinking.setTextColor(Color.GRAY);
            blackThinking.setTextColor(Color.BLACK);

        }
        else {
            // Mirror of the white branch: card backgrounds swap, loadOverlayImages receives white
            // first so white becomes the opponent picture, and every self/opponent colour is
            // reversed.
            whiteCard.setBackgroundResource(R.drawable.overlay_white_bg);
            blackCard.setBackgroundResource(R.drawable.overlay_black_back);
            loadOverlayImages(whitePlayer,blackPlayer,context);
            String name1=ChessAppUtils.formatName(whitePlayer.displayName,false);
            String name2=ChessAppUtils.formatName(blackPlayer.displayName,false);
            overlaySelfName.setText(name2);
            overlayOpponentName.setText(name1);
            vdoBlackName.setText(name2);
            vdoWhiteName.setText(name1);
            vdoOverlaySelfName.setText(name2);
            vdoOverlayOpponentName.setText(name1);
            overlaySelfName.setTextColor(context.getResources().getColor(R.color.white));
            overlayOpponentName.setTextColor(context.getResources().getColor(R.color.black));
            overlaySelfTime.setTextColor(Color.GRAY);
            overlayOpponentTime.setTextColor(Color.BLACK);
            whiteThinking.setTextColor(Color.BLACK);
            blackThinking.setTextColor(Color.GRAY);
        }



    }




    /**
     * Looks up the same R.id.powerbtn as bindViews' local powerButton, but stays null until
     * bindVideoViews runs.
     */
    public LinearLayout resignButton;
    /**
     * Filled only by bindVideoViews; null on screens that never call it.
     */
    public View callBannerActions;

    /**
     * Binds the video board's power button, which bindViews keeps only as a local, and the row of
     * call actions. Call after bindViews.
     */
    public void bindVideoViews(View view) {
        // Re-reads the view bindViews already wired, so the listener attached there still fires
        // for this reference.
        resignButton = view.findViewById(R.id.powerbtn);
        callBannerActions = view.findViewById(R.id.call_banner_actions);
    }

    /**
     * The only way outside this class to reach the overlay switch-camera icon, which bindViews has
     * already wired to the shared click listener.
     */
    public ImageView getOverlaySwitchCamera() {
        return overlaySwitchCamera;
    }
    public ImageView plusBadge;
}
