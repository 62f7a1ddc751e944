/*
 * Abstract base fragment for a chess board screen whose concrete subclass is picked by game mode
 * in createBoardFragment and receives the GamePlay as the "gp" argument. onCreate builds a
 * BoardController through BoardModeFactory and a BoardScreenViews holder, and onCreateView binds
 * the views and hands the fragment to the controller. The controller then drives the screen
 * through the callback methods here: clocks, turn indicators, dialogs, sounds and captured pieces,
 * and many of them post their view updates with runOnUiThread. onStart and onStop set the
 * isStarted and isActive flags that gate dialogs, and onDestroy stops the session and releases the
 * SoundPool. Square paths for a supported physical board are built by the subclass's
 * createMoveNotation and sent by sendMoves.
 */
package com.dorvinex.chessapp.ui.boardscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.dorvinex.chessapp.MyApplication;
import com.dorvinex.chessapp.helper.BaseBoardController;
import com.dorvinex.chessapp.helper.FirebaseGameHelper;
import com.dorvinex.chessapp.pojo.GameOverPojo;
import com.dorvinex.chessapp.pojo.GamePlay;
import com.dorvinex.chessapp.pojo.LocalPlayer;
import com.dorvinex.chessapp.ui.AppDialog;
import com.dorvinex.chessapp.ui.BleDisconnectDialog;
import com.dorvinex.chessapp.ui.GameMenuDialog;
import com.dorvinex.chessapp.ui.MainActivity;
import com.dorvinex.chessapp.ui.aftergame.GameOverFragment;
import com.dorvinex.chessapp.util.AppConstants;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.dorvinex.chessapp.ble.dfu.BoardUtils;
import com.dorvinex.chessapp.helper.BatteryMonitor;
import com.dorvinex.common.controller.GameHelper;
import com.dorvinex.common.controller.MoveTextFormatter;
import com.dorvinex.common.ui.AbstractBoardFragment;
import com.dorvinex.common.ui.DialogClickListener;
import com.dorvinex.common.views.BaseBoardView;
import com.dorvinex.common.views.PromotionPieceView;
import com.selmetec.analysis.AnalysisObj;
import com.selmetec.ble.commands.BoardCommands;
import com.selmetec.ble.commands.CommandBase;
import com.selmetec.ble.message.ErrorLog2;
import com.selmetec.chess.R;
import com.selmetec.dialogs.NoInternetDialog;
import com.selmetec.home.HomeFragment;
import com.selmetec.online.OnlinePlayerManager;
import com.selmetec.setting.ThemePrefs;
import com.selmetec.squareoffpro.PlacePieceDialog;
import com.selmetec.switchboardside.ISwitchBoardSide;
import com.selmetec.switchboardside.InterchangePieceSolutionSheet;
import com.selmetec.switchboardside.PiecePlacedWrongDialog;
import com.selmetec.switchboardside.SwitchBoardSideDialog;

import java.util.ArrayList;
import java.util.List;

public abstract class GameBoardFragment2 extends AbstractBoardFragment implements BoardViewCallbacks, BaseBoardView.DimensionChangeListener, View.OnClickListener, View.OnLongClickListener, DialogClickListener, ISwitchBoardSide {
    private static final String TAG = "d";
    /**
     * Static, so one value is shared by every instance; set in onStart and cleared in onStop, it
     * gates the draw dialogs and the low-battery warning.
     */
    public static boolean isStarted;
    /**
     * Holds the last menu dialog from showResignDialog so it can be dismissed before a new one
     * opens or when the game ends.
     */
    DialogFragment dialogFragment;
    /**
     * True after showOverlayScreen and false after showBoardLayout, tracking which of the two
     * layouts is visible.
     */
    protected boolean isOverlayShown;
    /**
     * Stays null when onCreate returns early for mode 0, which is why the lifecycle methods check
     * it before use.
     */
    public BoardController controller2;
    protected BoardScreenViews views;
    private GamePlay gamePlay;
    /**
     * Taken in onCreate; showGameOverDialog subtracts it from the current time to get the game's
     * duration.
     */
    private long startTimeMillis;
    /**
     * Per-instance counterpart of isStarted, true only between this fragment's onStart and onStop.
     */
    private boolean isActive;
    /**
     * Makes onDimensionChanged size the evaluation bar only once; it is never reset.
     */
    private boolean evalBarShown;
    /**
     * Kept so a later showPlacePieceDialog call with a null piece can dismiss the dialog it
     * opened.
     */
    private PlacePieceDialog placePieceDialog;
    private WebView notationWebView;
    private MoveTextFormatter touchController;
    private SoundPool soundPool;
    private AudioManager audioManager;
    /**
     * Each sound id field holds the value returned by SoundPool.load in loadSounds;
     * playSoundByCode maps numeric codes onto them.
     */
    private int moveSoundId;
    private int gameWonSoundId;
    private int gameLostSoundId;
    private int gameDrawSoundId;
    private int messageSoundId;
    private int captureSoundId;
    private int notificationSoundId;
    private MoveListAdapter moveListAdapter;

    /**
     * The AudioManager is fetched on every call, but the pool and its clips are created only once
     * while soundPool is null. The pool allows up to three streams at a time on the music stream.
     * SoundPool.load is asynchronous, so a clip played before it finishes loading may give no
     * sound.
     */
    private void loadSounds() {
        Activity activity = getActivity();
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        if (soundPool == null) {
            soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
            moveSoundId = soundPool.load(activity, R.raw.good_move_made, 1);
            gameWonSoundId = soundPool.load(activity, R.raw.game_won, 1);
            gameLostSoundId = soundPool.load(activity, R.raw.game_lost, 1);
            gameDrawSoundId = soundPool.load(activity, R.raw.game_draw, 1);
            messageSoundId = soundPool.load(activity, R.raw.message, 1);
            captureSoundId = soundPool.load(activity, R.raw.capture, 1);
            notificationSoundId = soundPool.load(activity, R.raw.notification_sound, 1);
        }
    }

    /**
     * The first array goes to the white captured-piece view with flag false and the second to the
     * black view with flag true.
     */
    private void applyHighlights(int[] userCaptures, int[] opponentCaptures) {
        views.capturedWhitePieceView.setCaptured(userCaptures, false);
        views.capturedBlackPieceView.setCaptured(opponentCaptures, true);
    }

    /**
     * The parcelable key "gp" must match the one read in onCreate. Modes 1 and 9 share
     * OfflineGameFragment, modes 6 and 8 share SimpleBoardFragment, and modes 10 and 16 share
     * GameBoardFragment.
     */
    public static GameBoardFragment2 createBoardFragment(GamePlay game) {
        // Logs the challenge id and mode so the chosen screen can be traced.
        ChessAppUtils.logError("BBF game is = "+game.challengeId+ " mode = "+game.mode);
        GameBoardFragment2 boardFragment = null;
        // Several modes share one class: 1 and 9, 4 and 5, 6 and 8, and 10 and 16 each map to a
        // single fragment type.
        switch (game.mode) {
            case 1:
                boardFragment = new OfflineGameFragment();
                break;
            case 2:
                boardFragment = new BoardFragment();
                break;
            case 4:
            case 5:
                boardFragment = new ChessComBoardFragment();
                break;
            case 6:
                boardFragment= new SimpleBoardFragment();
                break;
            case 7:
                boardFragment = new ResignableGameScreen();
                break;
            case 8:
                boardFragment = new SimpleBoardFragment();
                break;
            case 9:
                boardFragment = new OfflineGameFragment();
                break;
            case 10:
                boardFragment = new GameBoardFragment();
                break;
            case 11:
                boardFragment = new GameBoardFragment3();
                break;
            case 12:
                boardFragment = new BoardFragment2();
                break;
            case 14:
                boardFragment = new BoardVideoFragment();
                break;
            case 15:
                boardFragment = new NoVideoBoardFragment();
                break;
            case 16:
                boardFragment = new GameBoardFragment();
                break;
        }
        // The game travels in the fragment arguments, which the framework keeps across recreation,
        // so onCreate can always read it back under "gp".
        Bundle bundle = new Bundle();
        bundle.putParcelable("gp", game);
        boardFragment.setArguments(bundle);
        return boardFragment;
    }

    @Override
    public void showBatteryIcon(int level, boolean isWhite) {
        // When the connection state is 0, the icon is looked up from the BatteryMonitor's last
        // percentage. Any other state value is passed to getBatteryIcon as it is.
        BleConnectionManager bleConnectionManager = BleConnectionManager.getInstance();
        Integer status = bleConnectionManager.getConnectionState();
        int batteryIcon = ChessAppUtils.getBatteryIcon(status.intValue() == 0 ? BatteryMonitor.getInstance().batteryPercent : status);
        if (isWhite) {
            views.whiteBoardPercentage.setVisibility(View.VISIBLE);
            views.whiteBoardPercentage.setImageResource(batteryIcon);
        } else {
            views.blackBoardPercentage.setVisibility(View.VISIBLE);
            views.blackBoardPercentage.setImageResource(batteryIcon);
        }
        // The shared battery view is hidden once a per-side icon is shown.
        views.batteryView.setVisibility(View.GONE);
    }

    @Override
    public void showOverlayScreen() {
        // Hides the board and shows the overlay; the clock button switches to the board icon, the
        // reverse of showBoardLayout.
        logEvent("sw overlay");
        isOverlayShown = true;
        views.boardLayout.setVisibility(View.GONE);
        views.overlayScreen.setVisibility(View.VISIBLE);
        views.titleBar.setVisibility(View.VISIBLE);
        views.clockButton.setImageResource(R.drawable.ic_bottom_bar_board_icon);
    }

    @Override
    public void requestThreat() {
    }

    @Override
    public void showPromotionPicker(boolean isUserWhite) {
        // The board layout is made visible first so the promotion view opens over a shown board.
        showBoardLayout(isUserWhite);
        getGame().getCurrentPosition().getToPlay();
        String defaultText = AppConstants.defaultText;
        showPromotionView(views.boardView, views.promotionPieceView);
    }

    @Override
    public void showHintMove(String move, boolean isThreat) {
        Log.d(TAG, "showThreatMove: move = " + move);
    }

    @Override
    public void sendPathForSquare(String square) {
        // Expects at least two characters, file first and rank second; a shorter string throws.
        char file = square.charAt(0);
        char rank = square.charAt(1);
        int fileIndex = galtetix.Chess.charToCol(file);
        // The row from charToRow is mirrored with 7 minus row, so row 0 becomes index 7 and row 7
        // becomes index 0, before the subclass turns the square into a path.
        int rankIndex = 7 - galtetix.Chess.charToRow(rank);
        List<Character> moves = createMoveNotation(fileIndex, rankIndex);
        sendMoves(moves);
    }

    @Override
    protected BaseBoardView getBoardView() {
        return views.boardView;
    }

    @Override
    public void setUndoButtonVisibility(int visibility) {
        views.undoButton.setVisibility(visibility);
    }

    /**
     * Returns null while the controller has no game session yet; callers such as
     * refreshBoardAndClocks read the session directly instead.
     */
    @Override
    protected galtetix.game.Game getGame() {
        galtetix.game.Game moves = null;
        BaseBoardController baseBoardController = controller2.gameSession;
        if (baseBoardController != null) {
            moves = baseBoardController.mGame;
        }
        return moves;
    }

    @Override
    public void setMoveCount(int count) {
    }

    @Override
    public void showUndoTurnError() {
    }

    @Override
    protected PromotionPieceView getPromotionView() {
        return views.promotionPieceView;
    }

    @Override
    public void showMoveHistory(List<MoveObj> history) {
        // The last entry is selected and scrolled into view, so the newest move is shown; an empty
        // list gives -1 as the selected index.
        int selectedIndex = history.size() - 1;
        moveListAdapter = new MoveListAdapter(history, selectedIndex, null);
        views.recyclerView.setAdapter(moveListAdapter);
        views.recyclerView.scrollToPosition(selectedIndex);
    }

    @Override
    protected boolean onBoardTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Times are written as raw numbers with String.valueOf and no formatting, so 300000 appears as
     * "300000". The update is skipped when the fragment is detached.
     */
    @Override
    public void updateClocks(long whiteTime, long blackTime) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    views.whiteTime_text.setText(String.valueOf(whiteTime));
                    views.blackTime_text.setText(String.valueOf(blackTime));
                    views.vdoOverlayUserTime_text.setText(String.valueOf(whiteTime));
                    views.vdoOverlayOpponentTime_text.setText(String.valueOf(blackTime));
                }
            });
        }
    }

    @Override
    protected void afterMoveAnimation(boolean wasUserMove) {
        // Hands the end of every move animation to the controller, which decides what follows for
        // user or opponent moves.
        controller2.onMoveFinished(wasUserMove);
    }

    @Override
    public void setWhiteBoardIndicatorSize(int width, int height) {
        views.gameWhiteImage.getLayoutParams().height = height;
        views.gameWhiteImage.getLayoutParams().width = width;
        views.playingWithIndicator.getLayoutParams().height = height;
        views.playingWithIndicator.getLayoutParams().width = width;
    }

    @Override
    protected void onPromotionRequired(int move) {
        // The controller records the promotion before the move is treated as a finished user move.
        // Only then are the board and clocks redrawn, so the redraw sees the promoted piece.
        ErrorLog2.getInstance().log("onPiecePromotion = " + move);
        controller2.acknowledgePromotion(move);
        afterMoveAnimation(true);
        refreshBoardAndClocks(false);
    }

    @Override
    public void showOptions(ArrayList<String> options) {
        // Opens the switch-board-side choices under the shared "dialog" tag.
        SwitchBoardSideDialog dialog = SwitchBoardSideDialog.Factory.newInstance(options);
        dialog.show(getChildFragmentManager(), "dialog");
    }

    protected abstract List<Character> createMoveNotation(int fileIndex, int rankIndex);

    /**
     * Runs only on the first dimension change. The bar's height is set to the board's width, and
     * its direction is reversed when the user plays black.
     */
    @Override
    public void onDimensionChanged(int width, int height) {
        if (!evalBarShown) {
            evalBarShown = true;
            views.evaluationBar.setHeight(width);
            views.evaluationBar.setDirection(!controller2.isUserWhite());
        }
    }

    @Override
    public void showPlacePieceDialog(String piece, String message) {
        // Dialogs are shown only while attached and between onStart and onStop. A null piece
        // dismisses any open piece-placement dialog instead of showing one.
        if (getContext() != null && isActive) {
            if (piece != null) {
                // The new dialog replaces the stored reference, so only the latest one can be
                // dismissed later.
                placePieceDialog = PlacePieceDialog.newInstance(piece, message);
                placePieceDialog.show(getChildFragmentManager(), "dialog");
            } else if (placePieceDialog != null) {
                placePieceDialog.dismiss();
                placePieceDialog = null;
            }
        }
    }

    /**
     * The draw text goes both to the status line and to the overlay's self-time field, so it shows
     * in either layout.
     */
    @Override
    public void showDrawRequest(String text) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    views.selfStatusText.setText(text);
                    views.overlaySelfTime.setText(text);
                }
            });
        }
    }

    @Override
    public void onInterchangePlaces() {
        // The sheet is built for the game mode read from the arguments in onCreate.
        InterchangePieceSolutionSheet dialog = InterchangePieceSolutionSheet.Factory.newInstance(gamePlay.mode);
        dialog.show(getChildFragmentManager(), "dialog");
    }

    @Override
    public void showOpponentMove(String move) {
        // The move text goes into the white time view and its video-overlay twin, not into a
        // separate move label.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    views.whiteTime.setText(move);
                    views.vdoWhiteTime.setText(move);
                }
            });
        }
    }

    @Override
    public void setPlayers(LocalPlayer userPlayer, LocalPlayer opponentPlayer, boolean requestExit) {
        // The opponent is passed to views.setPlayers before the user, the reverse of this method's
        // own parameter order.
        views.setPlayers(opponentPlayer, userPlayer, requestExit, getContext());
    }

    @Override
    public void setBlackBoardIndicator(int iconResId) {
        views.gameBlackImage.setBackgroundResource(iconResId);
        views.playingWithIndicatorBlack.setBackgroundResource(iconResId);
    }

    @Override
    public void requestHint() {
    }

    @Override
    public void showEndGameDialog() {
        logEvent("BF show Endgame dialog");
        ErrorLog2.getInstance().log("Endgame dialog");
        // This fragment is the dialog's click listener, so Yes and No come back through
        // onPositiveClick and onNegativeClick and on to the controller.
        AppDialog dialog = AppDialog.newInstance(this, getString(R.string.end_game), getString(R.string.do_you_want_to_end_game), R.string.btn_yes, R.string.btn_no, 4);
        dialog.show(getChildFragmentManager(), "enddialog");
    }

    @Override
    public void animateLastMove(boolean isCapture, galtetix.game.Game game) {
        // Sets up the animation for the game's last move, marking whether it captured, and then
        // sets the board index to -1.
        GameHelper.setAnimationInfo(game, true, views.boardView, isCapture);
        views.boardView.setBoardIndex(-1);
    }

    /**
     * Always allows back navigation here; the method is public and not final, so a subclass can
     * return false instead.
     */
    public boolean isBackAllowed() {
        return true;
    }

    @Override
    public void setBlackBoardIndicatorSize(int width, int height) {
        views.gameBlackImage.getLayoutParams().height = height;
        views.gameBlackImage.getLayoutParams().width = width;
        views.playingWithIndicatorBlack.getLayoutParams().height = height;
        views.playingWithIndicatorBlack.getLayoutParams().width = width;
    }

    @Override
    public void showPromotionView(BaseBoardView v, PromotionPieceView promotionLayout) {
        // Delegates unchanged to the base fragment's promotion display.
        super.showPromotionView(v, promotionLayout);
    }

    @Override
    public void showLowBatteryWarning(String percent) {
        // The low-battery warning shows only when the shared isStarted flag is set while this
        // instance is active.
        if (isStarted && isActive) {
            BleDisconnectDialog dialog1 = BleDisconnectDialog.newInstance(R.string.battery_low, 2, getString(R.string.battery_low_subtext, percent));
            dialog1.show(getChildFragmentManager(), "WarningCustomDialog");
        }
    }

    @Override
    public void setWhiteBoardIndicator(int iconResId) {
        views.gameWhiteImage.setVisibility(View.VISIBLE);
        views.gameWhiteImage.setBackgroundResource(iconResId);
        views.playingWithIndicator.setBackgroundResource(iconResId);
    }

    public void clearBoardListeners() {
        // Used when the game ends: click and touch listeners are removed so the board takes no
        // more input. Undo is made invisible, keeping its layout space, and both thinking labels
        // are hidden.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                views.undoButton.setVisibility(View.INVISIBLE);
                views.boardView.setOnClickListener(null);
                views.boardView.setOnTouchListener(null);
                views.blackThinking.setVisibility(View.GONE);
                views.whiteThinking.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void showNoInternetDialog() {
        ErrorLog2.getInstance().log("NoInternet");
        // The status line is always set. With result 0, showResult shows the icon views with a 0
        // background and null level text. The dialog itself appears only while this instance is
        // active.
        showResult(getString(R.string.no_internet), 0, null);
        if (isActive) {
            NoInternetDialog dialog1 = NoInternetDialog.newInstance(getString(R.string.no_internet), getString(R.string.there_is_no_internet_available_please_check_the_internet_connection), getString(R.string.game_loss_expression));
            dialog1.show(getChildFragmentManager(), "nointernet");
        }
    }

    @Override
    public void showDrawRejectedDialog() {
        logEvent("sw drw reject");
        ErrorLog2.getInstance().log("draw rejected");
        // Gated on the static isStarted flag and attachment, not on isActive.
        if (getActivity() != null && isStarted) {
            AppDialog dialog = AppDialog.newInstance(this, getString(R.string.title_draw_rejected), getString(R.string.msg_offer_draw_rejected), R.string.btn_ok, -1, -1);
            dialog.show(getChildFragmentManager(), "draw_rejected");
        }
    }

    /**
     * Records the flip on the inherited controller and flips the view, then fades the board's
     * parent from transparent to opaque over 1000 ms.
     */
    @Override
    public void setBoardFlipped(boolean flipped) {
        controller.boardFlipped = flipped;
        views.boardView.setFlipped(flipped);
        View view = (View) views.boardView.getParent();
        view.setAlpha(0.0f);
        view.animate().alpha(1.0f).setDuration(1000).setListener(null);
    }

    /**
     * Sends nothing unless the path is non-empty and the last BLE scan result is a supported
     * board. Each entry becomes a square string through Move.toSqi and sqiToStr and is
     * concatenated, so entries that convert to "e2" and "e4" send "e2e4".
     */
    protected void sendMoves(List<Character> tmpPath) {
        if (tmpPath != null && tmpPath.size() > 0
                && BleConnectionManager.getInstance().lastScanResult != null
                && BoardUtils.isSupportedBoard(BleConnectionManager.getInstance().lastScanResult)) {
            StringBuilder sb = new StringBuilder();
            for (Character move : tmpPath) {
                sb.append(galtetix.Chess.sqiToStr(galtetix.move.Move.toSqi(move)));
            }
            if (sb.length() > 0) {
                String path = sb.toString();
                // The command object is built for the current deep link, the same one whose mode
                // onCreate sets.
                BoardCommands cmd = CommandBase.createCommand(MainActivity.currentDeepLink);
                cmd.send(path);
            }
        }
    }

    @Override
    public void setTurnIndicators(float userAlpha, float opponentAlpha, String userText, String opponentText) {
        // The alphas dim the overlay's names and pictures to show whose turn it is, and the texts
        // fill both the board and video-overlay thinking labels.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                views.overlaySelfImage.setAlpha(userAlpha);
                views.overlaySelfName.setAlpha(userAlpha);
                views.overlayOpponentImage.setAlpha(opponentAlpha);
                views.overlayOpponentName.setAlpha(opponentAlpha);
                views.vdoOverlayUserThinking.setText(userText);
                views.blackThinking.setText(userText);
                views.whiteThinking.setText(opponentText);
                views.vdoOverlayOpponentThinking.setText(opponentText);
            }
        });
    }

    @Override
    public void refreshBoardAndClocks(boolean unused) {
        // Redraws the board through the base class before recolouring the clocks, so colours match
        // the position just drawn.
        super.refreshBoard();
        galtetix.game.Game mGame = controller2.gameSession.mGame;
        int turn = mGame.getCurrentPosition().getToPlay();
        // A value of 0 from getCurrentPosition().getToPlay() colours the white clock text red and the black one normal; any
        // other value does the opposite.
        if (turn == 0) {
            views.whiteTime.setTextColor(getResources().getColor(R.color.red_text_color));
            views.blackTime.setTextColor(getResources().getColor(R.color.brd_time_text_color));
        } else {
            views.blackTime.setTextColor(getResources().getColor(R.color.red_text_color));
            views.whiteTime.setTextColor(getResources().getColor(R.color.brd_time_text_color));
        }
        // After the colours, the controller updates the display from the same game, and the square
        // highlight type is reset to 0.
        controller2.updateBoardDisplay(mGame);
        views.boardView.setSquareHighlightType(0);
    }

    @Override
    public void setMoveNumber(int moveNumber) {
    }

    /**
     * Skipped for mode 0, where no controller exists. Otherwise the session starts with the
     * application object and the user's online status is set to 2, before the sounds load and
     * before the superclass call.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (controller2 != null) {
            controller2.startSession((MyApplication) getActivity().getApplication());
            OnlinePlayerManager.getInstance().setPlayerStatus(controller2.userPlayer.getPlayerId(), 2);
        }
        loadSounds();
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Each event goes both to the error log and out through sendBleMessage.
     */
    void logEvent(String event) {
        ChessAppUtils.logError(event);
        ChessAppUtils.sendBleMessage(event);
    }

    /**
     * Plays only in normal ringer mode, so silent and vibrate mute it. audioManager is null after
     * onDestroy, so nothing plays then. Volume is full on both channels, with no loop and normal
     * rate.
     */
    protected void playSound(int s) {
        if (audioManager != null && audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            soundPool.play(s, 1f, 1f, 0, 0, 1f);
        }
    }

    @Override
    public void showError(String error) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    views.overlaySelfTime_text.setText(error);
                    views.vdoOverlaySelfTime_text.setText(error);
                }
            });
        }
    }

    /**
     * result -2 shows the reply button and hides both icons, and -1 hides all three. Any other
     * value is used as a drawable id, with level as the count text; for example, 0 shows the icon
     * views with no background.
     */
    @Override
    public void showResult(String msg, int result, String level) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    views.userMessage.setText(msg);
                    if (result == -2) {
                        views.iconToShow.setVisibility(View.GONE);
                        views.iconCount.setVisibility(View.GONE);
                        views.replyButton.setVisibility(View.VISIBLE);
                    } else if (result != -1) {
                        views.iconCount.setText(level);
                        views.iconCount.setVisibility(View.VISIBLE);
                        views.iconToShow.setVisibility(View.VISIBLE);
                        views.iconToShow.setBackgroundResource(result);
                        views.replyButton.setVisibility(View.GONE);
                    } else {
                        views.iconCount.setVisibility(View.GONE);
                        views.iconToShow.setVisibility(View.GONE);
                        views.replyButton.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    @Override
    public void showTitle(String title) {
    }

    /**
     * Only while active: any open menu dialog is closed and board input is cleared. timeTaken is
     * set; a start at 1,000,000 ms and an end at 1,600,000 ms gives 600,000. GameOverFragment then
     * replaces the content with an empty move-history list and the controller's ratings.
     */
    @Override
    public void showGameOverDialog(GameOverPojo gameOverPojo) {
        if (isActive) {
            if (dialogFragment != null && dialogFragment.isAdded()) {
                dialogFragment.dismiss();
            }
            clearBoardListeners();
            gameOverPojo.timeTaken = System.currentTimeMillis() - startTimeMillis;
            ArrayList<AnalysisObj> moveHistory = new ArrayList<>();
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction().addToBackStack("HomeScreen");
            // commitAllowingStateLoss lets the switch happen even after the activity has saved its
            // state.
            fragmentTransaction.replace(R.id.content_main, GameOverFragment.newInstance(moveHistory, gameOverPojo, controller2.ratings, controller2.ratingChanges), "gameoverfragment").addToBackStack(null).commitAllowingStateLoss();
        }
    }

    /**
     * Runs on the UI thread because Toast must be shown from there.
     */
    @Override
    public void showToastMessage(int messageId) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), messageId, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The controller passes a View visibility constant that is applied as it is.
     */
    @Override
    public void setPauseOverlayVisibility(int visibilityFlag) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                views.pauseOverlay.setVisibility(visibilityFlag);
            }
        });
    }


    @Override
    public void setCaptured(int[] userCaptures, int[] oppenentCaptures) {
        GameBoardFragment2 boardFragment2 = this;
        if (getActivity() != null) {
            // Capture arrays are applied on the UI thread; the instance is captured so the lambda
            // calls applyHighlights on it.
            getActivity().runOnUiThread(() -> boardFragment2.applyHighlights(oppenentCaptures, userCaptures));
        }
    }

    /**
     * Pops once for each back-stack entry counted at the start; popBackStack is asynchronous, so
     * the pops run later. The content is then replaced by the home screen tagged "HomeScreen".
     */
    @Override
    public void goToHomeScreen() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        for(int i=0; i<fm.getBackStackEntryCount(); i++) {
            fm.popBackStack();
        }
        fm.beginTransaction().replace(R.id.content_main, HomeFragment.newInstance(false, null), "HomeScreen").commitAllowingStateLoss();
    }

    @Override
    public void setPlayerAlphas(float whiteAlpha, float blackAlpha) {
        // White and black player pictures and names are dimmed separately by the given alphas.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                views.whitePlayerImage.setAlpha(whiteAlpha);
                views.whitePlayerName.setAlpha(whiteAlpha);
                views.blackPlayerImage.setAlpha(blackAlpha);
                views.blackPlayerName.setAlpha(blackAlpha);
            }
        });
    }

    @Override
    public void updateEvaluationBar(Double evaluation) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null evaluation leaves the evaluation bar unchanged.
                if (evaluation != null) {
                    views.evaluationBar.setEvaluation(evaluation);
                }
            }
        });
    }

    /**
     * The "action" extra defaults to 0 when no data comes back. For a Firebase session, result
     * code 15 goes straight to the controller, while any other code clears the last user move and
     * asks for confirmation. Every other session forwards the code directly; with Firebase, code 7
     * opens a confirmation.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        int action = 0;
        if (data != null) {
            action = data.getIntExtra("action", 0);
        }
        BaseBoardController gameSession = controller2.gameSession;
        if (gameSession instanceof FirebaseGameHelper) {
            if (resultCode == 15) {
                controller2.onMenuAction(resultCode);
            } else {
                controller2.lastUserMove = null;
                ((FirebaseGameHelper) gameSession).showConfirmDialog(resultCode, action, requestCode);
            }
        }
        else {
            controller2.onMenuAction(resultCode);
        }
    }

    /**
     * Every click on a view wired to this fragment is handled by the controller.
     */
    @Override
    public void onClick(View view) {
        controller2.onButtonClick(view);
    }


    @Override
    public void onConnected() {
        ErrorLog2.getInstance().log("internet onConnected");
        // Uses the same status path as showNoInternetDialog with result 0, replacing the
        // no-internet text.
        showResult(getString(R.string.connected), 0, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the game stored by createBoardFragment under the same key.
        gamePlay = getArguments().getParcelable("gp");
        ChessAppUtils.launchActivity(getActivity(), "BoardScreen", this.getClass());
        // Mode 0 goes home at once and leaves controller2 and views null; onCreateView and the
        // lifecycle methods check for that.
        if (gamePlay.mode == 0) {
            goToHomeScreen();
            return;
        }
        // The controller is created before the views holder, and the start time is taken after
        // both.
        controller2 = BoardModeFactory.create(this, gamePlay);
        views = new BoardScreenViews(this, this);
        startTimeMillis = System.currentTimeMillis();
        // Tells the board command layer which game mode is active.
        CommandBase.createCommand(MainActivity.currentDeepLink).setMode(gamePlay.mode);
        touchController = new MoveTextFormatter();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // When onCreate bailed out for mode 0, the bare layout is returned without binding
        // anything.
        View boardScreenView = layoutInflater.inflate(R.layout.layout_game_board, viewGroup, false);
        if (views == null) {
            return boardScreenView;
        }
        notationWebView = boardScreenView.findViewById(R.id.notationWebView_ref);
        // Views must be bound before the controller receives the fragment, since the controller's
        // callbacks write to them.
        views.bindViews(boardScreenView, gamePlay.mode);
        int[] colors = ThemePrefs.getSelmeTecColors(getContext());
        // Promotion pieces are drawn in style 6 with the theme's colours.
        views.promotionPieceView.setPieceStyle(6, colors);
        controller2.bindFragment(this);
        // The session starts with the board view's current flip state.
        controller2.gameSession.setIsFlipped(getBoardView().isFlipped());
        views.boardView.setDimensionChangeListener(this);
        views.recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        return boardScreenView;
    }

    /**
     * The session stops only if one was created, and the pool is released and cleared with the
     * audio manager so playSound becomes a no-op.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (controller2 != null) {
            controller2.stopSession();
            ErrorLog2.getInstance().log("onDestroy");
        }
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
            audioManager = null;
        }
    }

    @Override
    public void showDrawOfferDialog() {
        // Logged before the check, so the event is recorded even when no dialog appears. Accept
        // and reject answers return through the click callbacks.
        logEvent("showdraw dlg");
        if (getActivity() != null && isStarted) {
            ErrorLog2.getInstance().log("draw offer received");
            AppDialog dialog = AppDialog.newInstance(this, getString(R.string.title_draw_offered), getString(R.string.msg_accept_draw), R.string.accept, R.string.reject, 3);
            dialog.show(getChildFragmentManager(), "draw_offered");
        }
    }

    /**
     * The controller's result tells Android whether the long press was consumed.
     */
    @Override
    public boolean onLongClick(View view) {
        return controller2.onViewTouch(view);
    }

    @Override
    public void onNegativeClick(int action) {
        controller2.onNegativeChoice(action);
    }

    @Override
    public void onPositiveClick(int action) {
        logEvent("BF possitive click =  "+action);
        controller2.onPositiveChoice(action);
    }

    /**
     * The board's long-click listener is set again each time the fragment resumes, if the views
     * exist.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (views != null) {
            views.setBoardLongClickListener();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        ErrorLog2.getInstance().log("onstart");
        isStarted = true;
        // Both flags are set before the controller starts, so dialogs guarded by them can appear
        // while the game is starting.
        isActive = true;
        if (controller2 != null) {
            controller2.onStart(this);
        }
    }

    /**
     * The controller is stopped before the flags are cleared.
     */
    @Override
    public void onStop() {
        super.onStop();
        ErrorLog2.getInstance().log("onStop");
        if (controller2 != null) {
            controller2.onStop();
        }
        isStarted = false;
        isActive = false;
    }

    /**
     * Any open menu dialog is dismissed first, so at most one is shown. The new dialog receives
     * the controller's paused state.
     */
    @Override
    public void showResignDialog(int userColor, int blackCaptures) {
        if (dialogFragment != null && dialogFragment.isAdded()) {
            ErrorLog2.getInstance().log("resign dialog");
            dialogFragment.dismiss();
        }
        dialogFragment = GameMenuDialog.newInstance(userColor, blackCaptures, controller2.paused);
        dialogFragment.show(getChildFragmentManager(), "resign_game_dialog");
    }

    @Override
    public void showBoardDisconnected() {
        // Hides the battery view and shows a not-connected toast.
        ErrorLog2.getInstance().log("board disconnected");
        views.batteryView.setVisibility(View.GONE);
        ChessAppUtils.showToast(getContext(), getString(R.string.not_connected));
    }

    @Override
    public void playSoundByCode(int soundCode) {
        int soundId = -1;
        switch (soundCode) {
            case 1:
                soundId = gameDrawSoundId;
                break;
            case 2:
                soundId = gameWonSoundId;
                break;
            case 3:
                soundId = gameLostSoundId;
                break;
            case 4:
                soundId = notificationSoundId;
                break;
            case 5:
                soundId = captureSoundId;
                break;
            case 6:
                soundId = moveSoundId;
                break;
        }
        if (soundId != -1) {
            playSound(soundId);
        }
    }

    /**
     * Reverse of showOverlayScreen: the board shows again and the clock button gets back its clock
     * icon.
     */
    @Override
    public void showBoardLayout(boolean isUserWhite) {
        isOverlayShown = false;
        logEvent("sw brd view");
        views.overlayScreen.setVisibility(View.GONE);
        views.boardLayout.setVisibility(View.VISIBLE);
        views.clockButton.setImageResource(R.drawable.ic_new_clock_icon);
        views.titleBar.setVisibility(View.VISIBLE);
    }

    /**
     * Status text is written into the black time view and its video-overlay twin.
     */
    @Override
    public void showStatus(String text) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    views.blackTime.setText(text);
                    views.vdoBlackTime.setText(text);
                }
            });
        }
    }

    /**
     * The options list goes to the wrong-placement dialog under the shared "dialog" tag.
     */
    @Override
    public void onWrongPieceMoved(ArrayList<String> options) {
        PiecePlacedWrongDialog piecePlacedWrongDialog = PiecePlacedWrongDialog.Factory.newInstance(options);
        piecePlacedWrongDialog.show(getChildFragmentManager(), "dialog");
    }
}
