/*
 * Runs the home screen of a chess app that pairs with a board over BLE. It binds the home layout
 * and routes taps to game, puzzle, position, bot, event, profile, message and membership screens.
 * It also shows the board's connection, battery, firmware and membership state. Board news arrives
 * three ways: local broadcasts handled by commandReceiver, BaseBleFragment callbacks such as
 * onDescriptorWritten, and callbacks from HomePresenter and the update checkers; these feed
 * onBoardStateChanged, setBoardImage and checkBoardUpdate. Shared state includes
 * MainActivity.currentDeepLink, which every CommandBase.createCommand call here reads, default
 * SharedPreferences keys such as boardtype, version and hasboardupdate, and the challenge field
 * that later callbacks start. Collaborators are built in onCreate, views and the receiver in
 * onCreateView, and the sound pool and bot list in onActivityCreated, while isStarted, true only
 * between onStart and onStop, gates most dialogs and transactions.
 */
package com.selmetec.home;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.dorvinex.chessapp.MyApplication;
import com.dorvinex.chessapp.async.PlayerStatsTask;
import com.dorvinex.chessapp.async.UserConfigTask;
import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.dorvinex.chessapp.ble.dfu.BoardUtils;
import com.dorvinex.chessapp.helper.BatteryMonitor;
import com.dorvinex.chessapp.helper.ChallengeHelper;
import com.dorvinex.chessapp.helper.ControllerFactory;
import com.dorvinex.chessapp.helper.RemoteConfigHelper;
import com.dorvinex.chessapp.helper.UpdateChecker;
import com.dorvinex.chessapp.pojo.EngineGamePlay;
import com.dorvinex.chessapp.pojo.GameCount;
import com.dorvinex.chessapp.ui.AppDialog;
import com.dorvinex.chessapp.ui.BaseBleFragment;
import com.dorvinex.chessapp.ui.BleDisconnectDialog;
import com.dorvinex.chessapp.ui.DfuUpdateFragment;
import com.dorvinex.chessapp.ui.GameHistoryFragment;
import com.dorvinex.chessapp.ui.GameStartFragment;
import com.dorvinex.chessapp.ui.MainActivity;
import com.dorvinex.chessapp.ui.conversation.ConversationFragment;
import com.dorvinex.chessapp.ui.facetoface.MakeMoveDialog;
import com.dorvinex.chessapp.ui.facetoface.FacetoFaceGameSetting;
import com.dorvinex.chessapp.ui.facetoface.GhostNoteSheet;
import com.dorvinex.chessapp.ui.promotiondlg.PromotionDialog;
import com.dorvinex.chessapp.ui.random.ChallengesPagerFragment;
import com.dorvinex.chessapp.util.AppConstants;
import com.dorvinex.chessapp.util.ChallengeSubmitListener;
import com.dorvinex.chessapp.util.ChallengeUtils;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessapp.util.TermsTextHelper;
import com.dorvinex.chessmoves.model.Challenge;
import com.dorvinex.chessmoves.model.Player;
import com.dorvinex.common.controller.GameHelper;
import com.dorvinex.common.ui.DialogClickListener;
import com.selmetec.achievement.AchievementsFragment;
import com.selmetec.analytics.AnalyticsEvents;
import com.selmetec.ble.commands.CommandBase;
import com.selmetec.boardview.ActualBoardSetupScreen;
import com.selmetec.challenge.ChallengeManager2;
import com.selmetec.chess.R;
import com.selmetec.dialogs.FirmwareUpdateDialog;
import com.selmetec.dialogs.NoInternetDialog;
import com.selmetec.event.ChatWebViewFragment;
import com.selmetec.event.EventFragment;
import com.selmetec.friend.FriendListFragment2;
import com.selmetec.gamesetting.BotSelectionSheet;
import com.selmetec.gamesetting.EngineGameTabsFragment;
import com.selmetec.gamesetting.GameSettingFragment;
import com.selmetec.intro.SwapIntroFragment;
import com.selmetec.intro.productintro.ProductIntroFragment;
import com.selmetec.intro.productstatus.FirmwareInfo;
import com.selmetec.lichess.LichessLoginView;
import com.selmetec.lichess.LichessManager;
import com.selmetec.lichess.LichessUtil;
import com.selmetec.lichess.lichessui.BotItem;
import com.selmetec.lichess.lichessui.LichessBotListScreen;
import com.selmetec.liveevent.AnalyzeGamesFragment;
import com.selmetec.plusfeature.PlusFeatureManager;
import com.selmetec.positionsetup.ChoosePosObject;
import com.selmetec.positionsetup.ChoosePositionViewPager;
import com.selmetec.positionsetup.EndingPositionFragment;
import com.selmetec.positionsetup.MiddelPositionFragment;
import com.selmetec.positionsetup.OpeningPositionScreen;
import com.selmetec.positionsetup.SetUpPositionOnBoard;
import com.selmetec.profile.FirmwareUpdateChecker;
import com.selmetec.profile.ProfileScreen;
import com.selmetec.setting.BoardChoiceDialog;
import com.selmetec.setting.BoardCenterFragment;
import com.selmetec.squareoffpro.FenCommandEncoder;
import com.selmetec.squareoffpro.ProUpdate;
import com.selmetec.squareoffpro.ProUpdateFragment;
import com.selmetec.streamgame.StreamPagerFragment;
import com.selmetec.wifisetup.NetworkSetupFragment;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

import org.json.JSONObject;

public class HomeFragment extends BaseBleFragment implements View.OnClickListener,
        BatteryMonitor.BatteryListener, UpdateChecker.UpdateListener, DialogClickListener, GameSettingFragment.ChoosePositionListener, HomePresenter.HomeView, View.OnTouchListener,
        ChallengeSubmitListener, FirmwareUpdateChecker.UpdateCallback, UserConfigTask.UserConfigListener, UserConfigManager.ConfigListener
        ,HomeAdapter.ItemClickListener , BotListListener {

    private static final String TAG = "m";
    /**
     * Built in onCreate and holds the fragment only weakly; messages 1, 2 and 3 sent to it write
     * board commands, as handled in HomeHandler.handleMessage.
     */
    HomeHandler handler;
    /**
     * Loaded from the swapneointro preference in loadBoardPreferences; while it is false,
     * showSwapIntro and showSwapIntroIfNeeded may push the intro screen.
     */
    private boolean swapNeoIntroShown;
    private ImageView boardStatusIcon;
    private  RelativeLayout  bannerLayout;// bottom red banner
    private   TextView    bannerTitle;
    private   TextView   bannerCountdown;
    private  ImageView    bannerIcon;
    /**
     * Set to true at the start of onStart and to false in onStop. Dialogs, fragment transactions
     * and list updates check it so they do not run while the fragment is stopped.
     */
    private boolean isStarted;
    RequestQueue requestQueue;
    private String bannerLink;
    private String bannerId;
    /**
     * Set to -1 at the start of onHomeBanner and replaced only when the banner data holds a
     * countdown time; a countdown starts only when the value is above zero.
     */
    private long bannerCountdownTime;
    private  TextView  bannerDescription;
    private RelativeLayout bottomPlay;
    private RelativeLayout bottomMessage;
    private RelativeLayout bottomProfile;
    private RelativeLayout bottomPlus;
    private ImageView bottomHighlight1;
    private ImageView bottomHighlight2;
    private ImageView bottomHighlight3;
    LinearLayout playWithAiLayout;
    private ImageView bottomHighlight4;
    LinearLayout playOnlineLayout;
    private RecyclerView botRecycler;
    ProgressDialog progressDialog;
    private TextView displayNameText;
    private LinearLayout streamGameLayout;
    private LinearLayout botLayout;
    private AudioManager audioManager;
    private RelativeLayout membershipCard;
    /**
     * Kept between taps so a second tap on the connect button does not stack a second dialog while
     * one is visible. setBoardImage and onScanEmpty forward board type and scan failure to it when
     * it is visible.
     */
    private ConnectionScreen connectionScreen;
    private SoundPool soundPool;
    private HomeScreenHelper botListLoader;
    private int notificationSoundId;
    private LinearLayout bottomBar;
    private int messageSoundId;
    private ImageView plusIcon;
    /**
     * Becomes true once the low-battery dialog has been shown, and nothing in this class resets
     * it, so each fragment instance shows that dialog at most once.
     */
    private boolean batteryWarningShown;
    private RecyclerView puzzleRecycler;
    private TextView botBottomText;
    private ImageView connectButton;
    private TextView customBottomText;
    /**
     * Loaded in onCreate before any view exists. Its ids, email and names go into web page
     * queries, config requests, firmware checks and the challenges started here.
     */
    private Player player;
    private TextView eventBottomText;
    private UpdateChecker updateChecker;
    private MyApplication application;
    private HomePresenter homePresenter;
    private RelativeLayout plusSmallCard;
    private View rootView;
    /**
     * Toggled in onResume and onPause; showChallengeDialog checks it so the accepted-challenge
     * dialog is not shown while the fragment is paused.
     */
    private boolean isPaused;
    private boolean pendingFlag;
    /**
     * Read from the arguments in onCreate, passed to the presenter once in onCreateView and then
     * cleared, so a recreated view does not handle the same link again.
     */
    private String deepLink;
    private LinearLayout faceToFaceLayout;
    /**
     * Written by onChallengeSubmitted and read later by onActivityResult (request 11) and
     * onPuzzleSent, so it must be set before either of those paths runs.
     */
    private Challenge challenge;
    private FirmwareUpdateChecker firmwareUpdateChecker;
    /**
     * Shared by the boardversion broadcast, the boardtyperesponse broadcast and onBoardInfo.
     * Whichever reports first calls checkBoardUpdate, and the others skip it for the life of this
     * instance.
     */
    private boolean firstBoardInfo = true;
    /**
     * Collects analytics key and value pairs through logEvent. onDestroy sends them as one
     * home_plus event and then clears them.
     */
    private HashMap<String, Object> eventParams = new HashMap<>();
    /**
     * Registered through homePresenter.registerReceiver in onCreateView and unregistered in onStop
     * and onDestroyView. It turns board broadcasts into changes to the UI, the battery monitor and
     * the update check.
     */
    BroadcastReceiver commandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                // A version packet: the first two bytes form the hardware version and the next
                // three the firmware version. For bytes {1, 2, 3, 4, 5} hwversion is "1.2" and
                // version is "3.4.5".
                case "com.selmetec.boardversion": {
                    byte[] data = intent.getByteArrayExtra("com.nordicsemi.nrfUART.EXTRA_DATA");

                    // The board code comes from the last BLE scan result, not from the packet; if
                    // it is null, setBoardImage falls back to the stored boardtype preference.
                    String boardtype = BoardUtils.getBoardCode(BleConnectionManager.getInstance().lastScanResult);
                    if (data.length > 0) {

                        String hwversion = ((int) data[0]) + "." + ((int) data[1]);
                        String version = ((int) data[2]) + "." + ((int) data[3]) + "." + ((int) data[4]);
                        ChessAppUtils.sendBleMessage("board version = " + version);
                        String macId = CommandBase.createCommand(MainActivity.currentDeepLink).getMacId();
                        onVersionReceived(version);
                        // Only the first board report in this instance triggers the config and
                        // update check; firmware info that arrives later still updates the version
                        // through onVersionReceived.
                        if (firstBoardInfo) {
                            firstBoardInfo = false;
                            checkBoardUpdate(version, hwversion, macId);
                        }
                    }
                    // Runs even when the packet is empty, so the board icon still changes to its
                    // connected image.
                    setBoardImage(boardtype, true);

                    // A board that reports its version is connected, so battery polling starts
                    // here as well.
                    refreshBattery();

                    break;
                }
                // A GATT disconnect resets the connection UI and reloads the board icon from
                // preferences in its disconnected state.
                case "com.nordicsemi.nrfUART.ACTION_GATT_DISCONNECTED":
                    onBoardStateChanged(false);
                    break;
                // This action only hides face-to-face play; unlike a GATT disconnect it does not
                // reload the board preferences or change the icon.
                case "com.nordicsemi.nrfUART.BLE_TERN_OFF":
                    updateConnectionUi(false);
                    break;
                // Once the descriptor is written the board can take commands. The UI is marked
                // connected, then the stoppreading system command and the playledoff LED command
                // are sent, each on a fresh command object for the current board.
                case "com.nordicsemi.nrfUART.DESCRIPTOR_WRITEN":
                    onBoardStateChanged(true);
                    CommandBase.createCommand(MainActivity.currentDeepLink).sendSystemCommand(CommandBase.SystemCommand.stoppreading);
                    CommandBase.createCommand(MainActivity.currentDeepLink).sendLedCommand(CommandBase.LedCommand.playledoff);
                    break;
                // Here the board name from the scan result takes priority; the boardtype extra is
                // used only when the scan result gives no name.
                case "boardtyperesponse": {
                    String boardtype = BoardUtils.getBoardName(BleConnectionManager.getInstance().lastScanResult);

                    String version = intent.getStringExtra("version");
                    if (boardtype == null) {
                        boardtype = intent.getStringExtra("boardtype");
                    }
                    String hwversion = intent.getStringExtra("hwversion");
                    String macId = CommandBase.createCommand(MainActivity.currentDeepLink).getMacId();
                    ChessAppUtils.sendBleMessage("board version = " + version + " hw = " + hwversion);
                    if (firstBoardInfo) {
                        firstBoardInfo = false;
                        checkBoardUpdate(version, hwversion, macId);
                    }
                    if (boardtype != null) {
                        setBoardImage(boardtype, true);
                    }
                    // Unlike the boardversion case, the icon is updated only when a board type was
                    // found, and the battery monitor is started directly.
                    BatteryMonitor.getInstance().start(HomeFragment.this, getContext());
                    break;
                }
                // A membership change rebuilds the membership cards, the puzzle list and the
                // feature counts.
                case "plus_membership":
                    updatePlusUi();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * The presenter logs before super runs and the activity's hasPendingFlag is copied from this
     * fragment before super. The sound pool and bot list are built here because they need the
     * activity and the recycler bound in onCreateView.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        homePresenter.logEvent("A", "__", "onActcrtd");
        getMainActivity().hasPendingFlag = pendingFlag;
        super.onActivityCreated(savedInstanceState);
        Activity mainActivity = getMainActivity();
        audioManager = (AudioManager) mainActivity.getSystemService(Context.AUDIO_SERVICE);
        soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);     // up to 3 sounds at a time
        // SoundPool.load returns an id at once but loads in the background; playSound uses these
        // ids later, when battery warnings arrive.
        notificationSoundId = soundPool.load(mainActivity, R.raw.notification_sound, 1);

        messageSoundId = soundPool.load(mainActivity, R.raw.message, 1);
        setupBotList(botRecycler);
    }

    /**
     * Each request code picks the follow-up for a screen or system request that has returned. No
     * case checks resultCode, so the follow-up runs whatever the result was.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 8 opens the face-to-face settings dialog with a freshly loaded player, and the
        // dialog cannot be dismissed by tapping outside it.
        if (requestCode == 8) {
            Player currentPlayer = ChessAppUtils.loadPlayer(getContext());
            DialogFragment dialog = FacetoFaceGameSetting.Companion.newInstance(currentPlayer);
            dialog.setCancelable(false);
            dialog.show(getChildFragmentManager(), "dialog");
        } else if (requestCode == 11) {
            // Request 11 reuses the challenge stored by onChallengeSubmitted.
            showIncomingChallenge(challenge);
        } else if (requestCode == -2) {
            // Request -2 repeats the board config check with the version and hardware version last
            // stored in preferences and the MAC of the current board.
            String macId = CommandBase.createCommand(MainActivity.currentDeepLink).getMacId();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            checkBoardUpdate(prefs.getString("version", null), prefs.getString("hwversion", null), macId);
        } else if (requestCode == 6) {
            // Request 6 opens the pro update screen for supported boards, but only while started
            // and when the checker holds update info; other boards go straight to the DFU screen.
            if (BoardUtils.isSupportedBoard(BleConnectionManager.getInstance().lastScanResult)) {
                ProUpdate update = firmwareUpdateChecker.getUpdateInfo();
                if (isStarted && update != null) {
                    ProUpdateFragment fragment = ProUpdateFragment.newInstance(update);
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_main, fragment, "proupdateinfo").addToBackStack(null).commit();
                }
            } else {
                DfuUpdateFragment dfu = DfuUpdateFragment.newInstance(false);
                getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.content_main, dfu, "updatefargment").commit();
            }
        } else if (requestCode == 13) {
            // Request 13 starts an engine game through the presenter.
            homePresenter.startEngineGame(getContext(), getActivity());
        } else if (requestCode != 2 && requestCode == LichessBotListScreen.LICHESSBOT) {
            // The Lichess bot request re-runs openLichessBots, which checks the stored token
            // again.
            openLichessBots();
        }
        // Runs after every request code, including ones with no branch above.
        faceToFaceLayout.setBackgroundResource(R.drawable.rounded_rectangle_20);
    }

    /**
     * Starts the battery monitor again; it is called after each version report so the battery
     * level is read once the board answers.
     */
    private void refreshBattery() {
        BatteryMonitor.getInstance().start(HomeFragment.this, getContext());
    }

    /**
     * Launches the in-app review only when the request succeeded; a failed request, and the end of
     * the review flow, change nothing.
     */
    private void onReviewInfoReady(final ReviewManager manager, Task task) {
        if (task.isSuccessful()) {
            ReviewInfo reviewInfo = (ReviewInfo) task.getResult();
            Task<Void> flow = manager.launchReviewFlow(getActivity(), reviewInfo);
            flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> completedTask) {
                }
            });
        }

    }

    /**
     * Plays only in normal ringer mode, so silent and vibrate modes mute it; at full volume in
     * both channels, with no loop, at normal rate.
     */
    private void playSound(int soundId) {
        if (audioManager != null && audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            soundPool.play(soundId, 1.0F, 1.0F, 0, 0, 1.0F);
        }

    }

    /**
     * The two values go into the argument bundle so they survive recreation; onCreate reads the
     * deeplink key back, so this is the way to create the fragment.
     */
    public static HomeFragment newInstance(boolean shouldShowHighlight, String deepLink) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putBoolean("shouldshowhl", shouldShowHighlight);
        args.putString("deeplink", deepLink);
        fragment.setArguments(args);
        return fragment;
    }

    private void setBoardConnectedUi() {
        updateConnectionUi(true);
    }

    /**
     * Builds a web page address from the membership tier and the player id, email and user name,
     * and opens it in a web view fragment on the back stack. Email and name pass through
     * Uri.encode so characters such as spaces or plus signs stay inside their parameter.
     */
    private void openPlusPage() {
        String tier = PlusFeatureManager.getInstance().getMembershipTier();

        String url = String.format(
                "https://plus.example/plus?player_id=%s&email=%s&user_type=%s&name=%s",
                player.getPlayerId(), Uri.encode(player.getEmail()), tier, Uri.encode(player.getUserName())
        );

        ChatWebViewFragment fragment = ChatWebViewFragment.Companion.newInstance(url, false);

        requireActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_main, fragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Board names are matched without regard to case. When connected, the two pro names, swap, neo
     * and KDS each get their own image and any other name gets the default board image. When
     * disconnected, face-to-face and the status icon are hidden and the connect icon returns.
     */
    private void updateBoardIcon(String boardType, boolean connected) {
        if (connected) {
            if (boardType != null && (boardType.equalsIgnoreCase("pro") || boardType.equalsIgnoreCase("square off pro"))) {
                this.connectButton.setImageResource(R.drawable.selmetec_pro_icon);
            } else if (boardType != null && boardType.equalsIgnoreCase("swap")) {
                this.connectButton.setImageResource(R.drawable.swap_img);
            } else if (boardType != null && boardType.equalsIgnoreCase("neo")) {
                this.connectButton.setImageResource(R.drawable.neo_img);
            } else if (boardType != null && boardType.equalsIgnoreCase("KDS")) {
                this.connectButton.setImageResource(R.drawable.kds_board_img);
            } else {
                this.connectButton.setImageResource(R.drawable.gks_board_img);
            }
        } else {
            this.faceToFaceLayout.setVisibility(View.GONE);
            boardStatusIcon.setVisibility(View.GONE);
            connectButton.setImageResource(R.drawable.connect_new_icon);
        }

    }

    /**
     * Restores the board UI from the default preferences. The stored version becomes
     * MainActivity.currentDeepLink, which later CommandBase.createCommand calls read, and the
     * registration and update flags choose the status icon. A null context leaves everything
     * unchanged.
     */
    private void loadBoardPreferences(Context context, boolean connected) {
        if (context != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String boardType = prefs.getString("boardtype", null);
            String version = prefs.getString("version", null);
            prefs.getString("hwversion", null);
            final boolean isRegistered = prefs.getBoolean("isboardregistered", false);
            final boolean hasUpdate = prefs.getBoolean("hasboardupdate", false);
            swapNeoIntroShown = prefs.getBoolean("swapneointro", false);
            MainActivity.currentDeepLink = version;
            setBoardImage(boardType, connected);
            Log.d(TAG, "setBoardImage:  isregistered= " + isRegistered + " isUpdate available = " + hasUpdate);

            if (connected) {
                // A registered board with no pending update gets the home icon; an unregistered
                // board or one with an update gets the alert icon. The icon is only set here while
                // connected.
                if (isRegistered && !hasUpdate) {
                    boardStatusIcon.setImageResource(R.drawable.board_home_icon);
                    boardStatusIcon.setVisibility(View.VISIBLE);
                } else {
                    boardStatusIcon.setImageResource(R.drawable.alert_status);
                    boardStatusIcon.setVisibility(View.VISIBLE);
                }
            }


        }

    }

    /**
     * Posted to the UI thread because callers include broadcast and BLE callbacks; nothing happens
     * once the fragment is detached.
     */
    private void setFaceToFaceEnabled(final boolean enabled) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    if (enabled && CommandBase.isLegacyFirmware(MainActivity.currentDeepLink) || BoardUtils.isSupportedBoard(BleConnectionManager.getInstance().lastScanResult)) {
                        faceToFaceLayout.setVisibility(View.VISIBLE);
                        faceToFaceLayout.setEnabled(true);
                    } else {
                        faceToFaceLayout.setVisibility(View.GONE);
                        faceToFaceLayout.setEnabled(false);
                    }

                }
            });

        }
    }

    /**
     * The bot row stays hidden until onLichessBotReceived shows it, and bots are only requested
     * when a Lichess access token is stored. Orientation 0 makes the list scroll sideways.
     */
    private void setupBotList(RecyclerView recyclerView) {
        this.botLayout.setVisibility(View.GONE);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), 0, false));
        if (LichessUtil.getAccessTokenFromPreference(getContext()) == null) {
            this.botLayout.setVisibility(View.GONE);
        } else {

            botListLoader.getBotList();
        }
    }

    /**
     * Shown only while started, so a SKU mismatch or a known device name reported after onStop
     * raises no dialog.
     */
    private void showBoardChoice() {
        if (isStarted) {
            BoardChoiceDialog dialog = new BoardChoiceDialog();
            dialog.show(this.getChildFragmentManager(), "dialog");
        }
    }

    /**
     * Preset positions come from the presenter. The last argument, 3, is the adapter mode for
     * positions, as 1 is for puzzles and 2 for bots in the other lists here.
     */
    private void setupCustomPositions(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext(), 0, false));
        List<ChoosePosObject> positions = homePresenter.getPresetPositions();
        HomeAdapter adapter = new HomeAdapter(positions, this.requireContext(), this, 3);
        recyclerView.setAdapter(adapter);
    }

    private void readOnboardingFlags() {
        homePresenter.readOnboardingFlags(getContext());
    }

    /**
     * Rebuilt each time membership is refreshed, because the presenter's puzzle items depend on
     * isPlus.
     */
    private void setupPuzzles(RecyclerView recyclerView, boolean isPlus) {
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext(), 0, false));
        List<HomeItem> puzzles = homePresenter.getPuzzleItems(isPlus);
        HomeAdapter adapter = new HomeAdapter(puzzles, this.requireContext(), this, 1);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Finds the board position to set up for a resumed game: the PGN is parsed and walked to the
     * end of its main line, and that position becomes the FEN. A null PGN, a syntax error or an IO
     * error falls back to the standard starting position.
     */
    private void setupBoardFromPgn(EngineGamePlay gamePlay) {
        String pgn = gamePlay.pgn;
        String fen;
        if (pgn != null) {
            try {
                galtetix.game.Game game = GameHelper.loadGameFromPgn(pgn);
                game.goToEndOfLine();
                fen = game.getCurrentPosition().toFen();
            } catch (galtetix.pgn.PGNSyntaxError syntaxError) {
                syntaxError.printStackTrace();
                fen = "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1";
            } catch (IOException ioException) {
                ioException.printStackTrace();
                fen = "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1";
            }
        } else {
            fen = "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1";
        }

        startBoardSetup(fen);
    }

    /**
     * The encoded FEN goes to the board only when the position is not the starting one. The setup
     * dialog then cannot be dismissed, and starting the game replaces the content with the
     * presenter's engineGamePlay, not the play argument, without adding to the back stack.
     */
    private void startBoardSetup(String fen) {
        if (!fen.equals("rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1")) {
            String command = FenCommandEncoder.getInstance().encodeFen(fen);
            CommandBase.createCommand(MainActivity.currentDeepLink).sendCommand(command);
        }

        DialogFragment setupDialog = ActualBoardSetupScreen.newInstance(fen, new SetUpPositionOnBoard.IGamesettingDone() {
            @Override
            public void onStartGame(EngineGamePlay play, String level) {
                GameStartFragment fragment = GameStartFragment.newInstance(homePresenter.engineGamePlay, 0);
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_main, fragment, "NewBoardFragment").commit();
            }
        });
        setupDialog.setCancelable(false);
        setupDialog.show(this.getChildFragmentManager(), "dialog");
    }


    /**
     * Reads the broadcast node for gameId once. A stored challenge that passes
     * ChallengeManager2.isValid is given challenge type 15 and started as an online game; a
     * missing or invalid one shows a toast, and a cancelled read does nothing.
     */
    private void openBroadcastGame(String gameId) {
        System.out.println("game id = " + gameId);
        FirebaseDatabase.getInstance().getReference().child("broadcast").child(gameId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError firebaseError) {
            }

            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.getValue() != null) {
                    Challenge broadcastChallenge = snapshot.getValue(Challenge.class);
                    if (ChallengeManager2.isValid(broadcastChallenge)) {
                        broadcastChallenge.setChallengeType(15);
                        ChallengeUtils.startOnlineGame(broadcastChallenge, player, (AppCompatActivity) getActivity());
                    } else {
                        Toast.makeText(getContext(), getString(R.string.this_game_dose_not_exist), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getContext(), getString(R.string.this_game_dose_not_exist), Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    private void checkForUpdate(String version) {
        this.updateChecker.checkForUpdate(version);
    }

    /**
     * Each null argument becomes an empty string, so UserConfigManager never gets null firmware,
     * hardware or MAC values.
     */
    private void fetchUserConfig(String version, String hwVersion, String macId) {
        String mac;
        if (macId == null) {
            mac = "";
        } else {
            mac = macId;
        }

        String fw = version;
        if (version == null) {
            fw = "";
        }

        String hw = hwVersion;
        if (hwVersion == null) {
            hw = "";
        }

        UserConfigManager.getInstance().fetchUserConfig(fw, hw, mac, player, requestQueue, this, getContext());


    }

    /**
     * Runs on the thread pool executor, so the stats load does not wait behind other AsyncTasks on
     * the default serial executor.
     */
    private void loadPlayerStats() {
        Player currentPlayer = ChessAppUtils.loadPlayer(getContext());
        (new PlayerStatsTask(this.getContext(), currentPlayer.getPlayerId())).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Nothing happens unless the checker holds update info and the fragment is attached.
     */
    private void openFirmwareUpdate() {
        ProUpdate update = firmwareUpdateChecker.getUpdateInfo();
        if (update != null && this.getActivity() != null) {
            // Without a firmware URL or a Wi-Fi network stored on the board, the network setup
            // screen opens first, on the "wifiscreen" back stack entry. The update screen opens
            // only when both are present.
            if (firmwareUpdateChecker.newFirmwareUrl == null || !firmwareUpdateChecker.hasUpdate) {
                NetworkSetupFragment networkFragment = NetworkSetupFragment.newInstance(firmwareUpdateChecker.getUpdateInfo());
                this.getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_main, networkFragment).addToBackStack("wifiscreen").commit();
                return;
            }

            Toast.makeText(this.getContext(), "Update started", Toast.LENGTH_LONG).show();
            ProUpdateFragment fragment = ProUpdateFragment.newInstance(update);
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_main, fragment, "proupdateinfo").addToBackStack(null).commit();
        }

    }

    /**
     * Looks up the home views and attaches this fragment as click and touch listener. It must run
     * before anything that uses these fields, which is why onCreateView calls it first.
     */
    private void bindViews(final View view) {

        playWithAiLayout = (LinearLayout) view.findViewById(R.id.playwithai);
        playOnlineLayout = (LinearLayout) view.findViewById(R.id.playonline);

        streamGameLayout = (LinearLayout) view.findViewById(R.id.streamgame);

        connectButton = (ImageView) view.findViewById(R.id.connectbutton);

        bottomPlay = (RelativeLayout) view.findViewById(R.id.bottomplay);
        bottomMessage = (RelativeLayout) view.findViewById(R.id.bottommessage);
        bottomProfile = (RelativeLayout) view.findViewById(R.id.bottomprofile);
        bottomPlus = (RelativeLayout) view.findViewById(R.id.bottomplus);
        bottomHighlight1 = (ImageView) view.findViewById(R.id.bottomhighlight1);
        bottomHighlight2 = (ImageView) view.findViewById(R.id.bottomhighlight2);
        bottomHighlight3 = (ImageView) view.findViewById(R.id.bottomhighlight3);
        bottomHighlight4 = (ImageView) view.findViewById(R.id.bottomhighlight4);

        displayNameText = (TextView) view.findViewById(R.id.displayname);

        boardStatusIcon = (ImageView) view.findViewById(R.id.boardstatusicon);
        botLayout = (LinearLayout) view.findViewById(R.id.botlayout);
        faceToFaceLayout = (LinearLayout) view.findViewById(R.id.facetofacelayout);
        plusIcon = (ImageView) view.findViewById(R.id.plusicon);

        ((Button) view.findViewById(R.id.exploreevent)).setOnClickListener(this);
        ((Button) view.findViewById(R.id.exploreanalysis)).setOnClickListener(this);


        this.puzzleRecycler = (RecyclerView) view.findViewById(R.id.puzzleview);
        this.botRecycler = (RecyclerView) view.findViewById(R.id.botview);
        RecyclerView customPositionRecycler = (RecyclerView) view.findViewById(R.id.customposview);
        RelativeLayout   customPositionRow = (RelativeLayout) view.findViewById(R.id.customposrow);
        RelativeLayout   challengeBotRow = (RelativeLayout) view.findViewById(R.id.challengebotrow);
        customPositionRow.setOnClickListener(this);
        challengeBotRow.setOnClickListener(this);
        this.setupCustomPositions(customPositionRecycler);
        // The play tab starts highlighted.
        this.highlightBottomTab(1);
        bottomPlay.setOnClickListener(this);
        bottomMessage.setOnClickListener(this);
        bottomProfile.setOnClickListener(this);
        bottomPlus.setOnClickListener(this);
        connectButton.setOnClickListener(this);
        playWithAiLayout.setOnClickListener(this);
        playOnlineLayout.setOnClickListener(this);
        streamGameLayout.setOnClickListener(this);
        faceToFaceLayout.setOnClickListener(this);
        // The touch listener only swaps backgrounds to show the press; onTouch returns false, so
        // the click listener still fires.
        playOnlineLayout.setOnTouchListener(this);
        playWithAiLayout.setOnTouchListener(this);
        streamGameLayout.setOnTouchListener(this);
        faceToFaceLayout.setOnTouchListener(this);
    }

    /**
     * Reads the review info or the exception from a review request made in onCreate; neither value
     * is used further here.
     */
    private static void handleReviewTask(Task task){
        if (task.isSuccessful()) {
            ReviewInfo reviewInfo = (ReviewInfo) task.getResult();
        }else {
            task.getException();
        }
    }

    /**
     * Creates and shows a dialog only when none exists, so a second call while one is showing
     * keeps the first message and cancel setting.
     */
    public void showProgress(String message, boolean cancelable) {
        if(progressDialog == null){
            progressDialog = new ProgressDialog(getContext(),R.style.AlertDialogStyle);

            progressDialog.setMessage(message);
            progressDialog.setCancelable(cancelable);
            progressDialog.show();
        }

    }

    /**
     * Clearing the reference lets the next showProgress build a new dialog.
     */
    public void dismissProgress() {

        if(progressDialog != null){
            progressDialog.dismiss();
            progressDialog = null;
        }

    }

    /**
     * Requests review info at creation; handleReviewTask receives the result and launches no flow.
     */
    void requestReviewFlow(){
        ReviewManager manager = ReviewManagerFactory.create(getContext());
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> handleReviewTask(task));
    }

    /**
     * Logs an on_screen_tap event with page_title home and the tapped text and element type.
     */
    void trackScreenTap(String description , String type){
        Bundle params = new Bundle();
        params.putString("tap_text" , description);
        params.putString("page_title","home");
        params.putString("element_type", type);
        AnalyticsEvents.helper.logEvent("on_screen_tap", params, requireContext());

    }
    /**
     * Each case opens a screen, dialog or sheet. Most record an action through logEvent, which
     * overwrites the earlier action value, so only the last tapped action is sent in onDestroy.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()){


            // The small plus card falls through to the explore button and both open the plus page.
            case R.id.plussmallcard:
            // fall through

            case R.id.explore:
                openPlusPage();
                logEvent("action", "pluscard_explore");

                HashMap<String, Object> params = new HashMap<>();
                params.put("action", "home_plus");
                ChessAppUtils.logEventWithParams(getContext(), "pluscard_explore",params);
                break;
            case R.id.customposrow:

                logEvent("action", "customposition_from_home_plus");
                ChoosePositionViewPager fragment = ChoosePositionViewPager.newInstance(null, null);

                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_main, fragment)
                        .addToBackStack(null)
                        .commit();
                break;
            case R.id.connectbutton:

                // Not connected: the connect flow. Connected: the board center.
                if (!BleConnectionManager.getInstance().isGattConnected()) {
                    homePresenter.openScreen("connectnow");

                    // Without fine location permission the product intro screen opens and the
                    // connect dialog is not shown.
                    if(!BoardUtils.hasFineLocationPermission(getContext())){

                        ProductIntroFragment introFragment = new ProductIntroFragment();
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_main, introFragment).addToBackStack(null).commit();
                        return ;
                    }
                    // May register the BLE listener before the connection dialog opens.
                    ensureBlePermissions();
                    if ( connectionScreen != null && connectionScreen.isVisible()) {
                        return;
                    }
                    // The connection dialog is shown only while started; when stopped this branch
                    // just falls out of the switch.
                    if (isStarted) {

                        logEvent("action", "connect");
                        connectionScreen = new ConnectionScreen();
                        connectionScreen.setCancelable(false);
                        connectionScreen.show(this.getChildFragmentManager(), "dialog");
                        return;
                    }


                } else {
                    logEvent("action", "boardcenter");
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_main, BoardCenterFragment.newInstance(), "OngoingScreen").addToBackStack(null).commit();
                }

                break;
            case R.id.notificationlist:
                logEvent("action", "notification");
                (getActivity()).getSupportFragmentManager().beginTransaction().replace(R.id.content_main, new NotificationListScreen(), null).addToBackStack(null).commit();
                break;
            case R.id.streamgame:

                StreamPagerFragment streamFragment = new StreamPagerFragment();
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_main, streamFragment).addToBackStack(null).commit();
                logEvent("action", "strem_game_plus");
                break;
            case R.id.challengebotrow:
                logEvent("action", "lichessbot_from_home_plus");
                openLichessBots();


                break;

            case R.id.playonline:
                ChessAppUtils.logEventWithParams(getContext(), "Playfriends", null);
                openRandomChallenge(null);
                logEvent("action", "challenge_friend_plus");
                break;
            case R.id.exploreanalysis:
                logEvent("action", "analysis_from_home_plus");
                FragmentManager manager = getActivity().getSupportFragmentManager();
                manager.beginTransaction().replace(R.id.content_main, new AnalyzeGamesFragment(), null).addToBackStack(null).commit();
                break;
            case R.id.closebanner:
                UserConfigManager.storePreference(this.bannerId, NotificationListScreen.bannerShownKey, getContext());
                NotificationListScreen.trackNotification(this.bannerId, "neg_click", "homebanner",getContext());
                bannerLayout.setVisibility(View.GONE);
                break;
            case R.id.exploreevent:
                FragmentManager eventManager = this.requireActivity().getSupportFragmentManager();
                eventManager.beginTransaction().replace(R.id.content_main, new EventFragment(), "OngoingScreen").addToBackStack(null).commit();

                break;
            case R.id.history:
                // The history screen gets the played-game count from the stored player stats,
                // which loadPlayerStats refreshes in onStart.
                homePresenter.openScreen("history");
                GameCount count = ChessAppUtils.loadPlayerStats(getContext());

                (getActivity()).getSupportFragmentManager().beginTransaction().replace(R.id.content_main, GameHistoryFragment.newInstance(count.playedCnt, player.getPlayerId(), getString(R.string.you), false, false)).addToBackStack(null).commit();

                break;
            case R.id.achievementbtn:
                homePresenter.openScreen("achievement");
                // With no network (0) a dialog is shown instead of opening achievements.
                int network = ChessAppUtils.isNetworkConnected(getContext());

                if (network == 0) {
                    NoInternetDialog.newInstance(getString(R.string.no_internet),
                            getString(R.string.there_is_no_internet_available_please_check_the_internet_connection),getString(R.string.game_loss_expression))
                            .show(getChildFragmentManager(), "nointernet");
                } else {
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_main, AchievementsFragment.newInstance()).addToBackStack(null).commit();
                }
                break;
            case R.id.playwithai:
                BotSelectionSheet botSelectionSheet = new BotSelectionSheet();
                botSelectionSheet.show(getChildFragmentManager(), "dialog");
                logEvent("action", "play_with_ai_plus");
                break;
            case R.id.facetofacelayout:
                logEvent("action", "facetoface_from_home_plus");
               GhostNoteSheet dialog  = new GhostNoteSheet();
               dialog.show(getChildFragmentManager(), "dialog");


                break;
            case R.id.bottommessage:
                // The tab highlight changes before navigation, so the bottom bar shows the
                // selected tab.
                highlightBottomTab(2);
                logEvent("action", "messages");

                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.content_main, ConversationFragment.newInstance(null))
                        .addToBackStack(null)
                        .commit();
                break;
            case R.id.bottomplus:


                logEvent("action", "subscribe");
                highlightBottomTab(4);
                openPlusPage();
                break;
            case R.id.bottomprofile:
                logEvent("action", "profile");

                highlightBottomTab(3);
                ProfileScreen profileScreen = new ProfileScreen();
                getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.content_main, profileScreen).commit();
                break;
            default:
                break;
        }
    }


    /**
     * Sets full opacity and the red highlight on the chosen tab, with the other three at half
     * opacity and no highlight. Tabs are 1 play, 2 messages, 3 profile and 4 plus; any other value
     * leaves the bar unchanged.
     */
    private void highlightBottomTab(int tab) {
        if (tab == 1) {
            bottomProfile.setAlpha(0.5F);
            bottomPlay.setAlpha(1.0F);
            bottomMessage.setAlpha(0.5F);
            bottomPlus.setAlpha(0.5F);
            bottomHighlight1.setBackgroundResource(R.drawable.red_bottom_highlight);
            bottomHighlight2.setBackgroundResource(0);
            bottomHighlight3.setBackgroundResource(0);
            bottomHighlight4.setBackgroundResource(0);
        } else if (tab == 2) {
            bottomProfile.setAlpha(0.5F);
            bottomPlay.setAlpha(0.5F);
            bottomMessage.setAlpha(1.0F);
            bottomPlus.setAlpha(0.5F);
            bottomHighlight2.setBackgroundResource(R.drawable.red_bottom_highlight);
            bottomHighlight1.setBackgroundResource(0);
            bottomHighlight3.setBackgroundResource(0);
            bottomHighlight4.setBackgroundResource(0);
        } else if (tab == 3) {
            bottomProfile.setAlpha(1.0F);
            bottomPlay.setAlpha(0.5F);
            bottomMessage.setAlpha(0.5F);
            bottomPlus.setAlpha(0.5F);
            bottomHighlight3.setBackgroundResource(R.drawable.red_bottom_highlight);
            bottomHighlight2.setBackgroundResource(0);
            bottomHighlight1.setBackgroundResource(0);
            bottomHighlight4.setBackgroundResource(0);
        } else {
            if (tab == 4) {
                bottomProfile.setAlpha(0.5F);
                bottomPlay.setAlpha(0.5F);
                bottomMessage.setAlpha(0.5F);
                bottomPlus.setAlpha(1.0F);
                bottomHighlight4.setBackgroundResource(R.drawable.red_bottom_highlight);
                bottomHighlight3.setBackgroundResource(0);
                bottomHighlight2.setBackgroundResource(0);
                bottomHighlight1.setBackgroundResource(0);
            }

        }
    }

    /**
     * Members see neither membership card and a three-weight bottom bar. Others see the small card
     * during an active or available trial, and the large card otherwise, with a four-weight bar.
     * Cards change only while started, but puzzles and feature counts are rebuilt in every case.
     */
    private void updatePlusUi() {
        boolean isPlus = PlusFeatureManager.getInstance().isPlusMember();
        if (this.isStarted) {
            if (isPlus) {
                membershipCard.setVisibility(View.GONE);
                bottomBar.setWeightSum(3.0F);
                plusIcon.setImageResource(R.drawable.plus_crown);

                plusSmallCard.setVisibility(View.GONE);
            } else {

                  if (PlusFeatureManager.getInstance().isTrialActive() ||PlusFeatureManager.getInstance().isTrialEligible()  ) {

                    plusSmallCard.setVisibility(View.VISIBLE);
                     membershipCard.setVisibility(View.GONE);
                }else{
                    membershipCard.setVisibility(View.VISIBLE);
                    plusSmallCard.setVisibility(View.GONE);
                }
                plusIcon.setImageResource(R.drawable.tiny_ai_image);
                bottomBar.setWeightSum(4.0F);
            }
        }
        setupPuzzles(puzzleRecycler, isPlus);

        updatePlusCounts();


    }

    /**
     * Connected: face-to-face is enabled, and the icon comes from the scan result's board code for
     * supported boards or from stored preferences for others. Disconnected: the icon is reloaded
     * from preferences as disconnected.
     */
    private void onBoardStateChanged(boolean connected) {
        if (connected) {
            updateConnectionUi(true);
            setFaceToFaceEnabled(true);
            if (BoardUtils.isSupportedBoard(BleConnectionManager.getInstance().lastScanResult)) {
                setBoardImage(BoardUtils.getBoardCode(BleConnectionManager.getInstance().lastScanResult), true);
            } else {
                loadBoardPreferences(this.getContext(), true);
            }
        } else {
            updateConnectionUi(false);
            setFaceToFaceEnabled(false);
            loadBoardPreferences(this.getContext(), false);
        }

    }

    @Override
    public void onUpdateAction(String action) {
    }

    @Override
    public void setPendingFriendCount(final int count) {

        if (this.isStarted && this.getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                }
            });
        }
    }

    @Override
    public void onBatteryLevelChanged(int level) {
        int lowBatteryPercent = RemoteConfigHelper.getLowBatteryPercent();
        // warn once when a readable level drops below the configured threshold
        if (lowBatteryPercent > level && level > 0) {
            // With a threshold of 20, level 15 plays the sound on every such reading, while level
            // 0 and level 25 do nothing. The dialog appears only the first time, and only when
            // attached and started.
            this.playSound(notificationSoundId);
            String percent = ChessAppUtils.formatPercent(level);
            if (!batteryWarningShown && getActivity() != null && isStarted) {
                BleDisconnectDialog.newInstance(R.string.battery_low, 2, getString(R.string.battery_low_subtext, percent))
                        .show(getActivity().getSupportFragmentManager(), "WarningCustomDialog");
                batteryWarningShown = true;
            }
        }
        // Every reported level is logged, whether or not it is low.
        homePresenter.logEvent("A", "__", "battery rsv = " + level);
    }

    @Override
    public void showTimeLeft(String remainingTime) {
        // The countdown text passes through TermsTextHelper before display.
        bannerCountdown.setText(TermsTextHelper.applyRelativeSizes(this.getContext(),remainingTime));
    }

    @Override
    public void onTimerFinished() {
        // When the countdown ends, the whole banner is hidden, not just the countdown.
        bannerLayout.setVisibility(View.GONE);
    }

    /**
     * Stores pro as the board type as soon as a connection starts, whatever the scanned device is;
     * later board info may overwrite it.
     */
    @Override
    public void onConnecting(ScanResult connectedDevice) {
        Context context = this.getContext();
        if (context != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("boardtype", "pro");
            editor.apply();
        }

    }

    /**
     * The review flow is requested only when the config reports a connected board and the fragment
     * is started; a null info or detached fragment does nothing.
     */
    @Override
    public void onConfigSuccess(FirmwareInfo info) {
        if (this.getContext() != null && info != null) {
            PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("showBoardCentre", false);

            if (info.connected && this.isStarted) {
                launchReview();
            }
        }

    }

    /**
     * Fills the event, bot and position rows with the counts PlusFeatureManager reports for each
     * feature key.
     */
    void updatePlusCounts() {
        String count = PlusFeatureManager.getInstance().getFeatureCount("events");
        eventBottomText.setText(count);
        String bots = PlusFeatureManager.getInstance().getFeatureCount("lichess_bots");
        botBottomText.setText(bots);
        String positions = PlusFeatureManager.getInstance().getFeatureCount("starting_positions");
        customBottomText.setText(positions);


    }


    /**
     * Connection changes here only show or hide face-to-face play.
     */
    void updateConnectionUi(boolean connected) {
        setFaceToFaceEnabled(connected);
    }

    /**
     * Board info from the BLE layer follows the same path as the version broadcasts: version
     * update, a one-time config check, board image and battery start. It ends with a slowerstatus
     * system command.
     */
    @Override
    public void onBoardInfo(String version, String hw, String mac, String boardcode) {
        String macId = CommandBase.createCommand(MainActivity.currentDeepLink).getMacId();
        // Only boards that pass isSelmeTecProName also get a firmware check, with the MAC,
        // reported versions, board code, player id and a fixed app version string.
        if (BoardUtils.isSelmeTecProName(boardcode)) {
            ChessAppUtils.sendBleMessage("pro board version = " + version);

            firmwareUpdateChecker.checkForUpdate(macId, version, boardcode, hw, player.getPlayerId(), "6.0.13");


        }
        onVersionReceived(version);
        if (firstBoardInfo) {
            firstBoardInfo = false;
            checkBoardUpdate(version, hw, macId);
        }
        setBoardImage(boardcode, true);
        refreshBattery();

        CommandBase.createCommand(MainActivity.currentDeepLink).sendSystemCommand(CommandBase.SystemCommand.slowerstatus);
    }

    /**
     * Shows the alert icon and a firmware dialog that cannot be dismissed, but only while started.
     */
    @Override
    public void showFwUpdateDialog(String version, String hwvrsion) {
        if (isStarted) {
            boardStatusIcon.setVisibility(View.VISIBLE);
            boardStatusIcon.setImageResource(R.drawable.alert_status);
            DialogFragment dialog = FirmwareUpdateDialog.newInstance(version, hwvrsion);
            dialog.setCancelable(false);
            dialog.show(this.getChildFragmentManager(), "dialog");

        }

    }

    /**
     * When the BLE support check passes, the activity's pending flag is set and the BLE listener
     * registered; when it fails, nothing else happens.
     */
    public void ensureBlePermissions() {

        if (ChessAppUtils.checkBleSupport(getContext(), (AppCompatActivity) getActivity())) {
            getMainActivity().hasPendingFlag = true;
            registerBleListener();
        }
    }

    /**
     * A forced update (action 1) makes the dialog impossible to dismiss. Its code 101 comes back
     * through onPositiveClick to the presenter.
     */
    @Override
    public void showAppUpdate(String message, int action) {
        AppDialog dialog = AppDialog.newInstance(HomeFragment.this, getString(R.string.new_app_update), message, R.string.update, R.string.cancel, 101);
        dialog.messageGravity = Gravity.LEFT;
        if (action == 1) {
            dialog.setCancelable(false);
        }
        dialog.show(getChildFragmentManager(), "app_update");
    }

    @Override
    public void onBoardRestart() {

    }

    /**
     * Runs only while started. Null version, hardware or MAC become empty strings before
     * UserConfigTask runs, which reports back through this fragment's listener methods.
     */
    void checkBoardUpdate(String version, String hw, String macId) {
        if (this.isStarted) {

            if (macId == null) {
                macId = "";
            }

            String version1;
            if (version == null) {
                version1 = "";
            } else {
                version1 = version;
            }

            String hw1;
            if (hw == null) {
                hw1 = "";
            } else {
                hw1 = hw;
            }
            (new UserConfigTask(getContext(), this.requireActivity(), player, version1, hw1, macId, this)).execute();
        }
    }

    /**
     * isStarted is set first so the guarded callbacks below, such as onBoardStateChanged and
     * updatePlusUi, do their UI work. The current GATT state syncs the board UI, and the app
     * update check gets no version.
     */
    @Override
    public void onStart() {
        super.onStart();
        isStarted = true;
        homePresenter.logEvent("A", "__", "onStart");
        homePresenter.registerListeners();
        firmwareUpdateChecker.registerReceiver();
        onBoardStateChanged(BleConnectionManager.getInstance().isGattConnected());
        checkForUpdate(null);

        homePresenter.sendUserAnalytics(getContext());
        loadPlayerStats();
        readOnboardingFlags();
        // Starts polling and registers the battery receiver; onStop unregisters it.
        BatteryMonitor.getInstance().start(this,getContext());
        BatteryMonitor.getInstance().registerReceiver(getContext());

        updatePlusUi();



    }

    /**
     * Undoes onStart: further callbacks see isStarted false. The presenter disconnects and resets,
     * and the firmware, command and battery receivers are removed.
     */
    @Override
    public void onStop() {
        super.onStop();

        isStarted = false;
        homePresenter.logEvent("A", "__", "onStop");
        homePresenter.disconnectAndReset(getContext());
        firmwareUpdateChecker.unregisterReceiver();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(commandReceiver);

        BatteryMonitor.getInstance().unregisterReceiver(getContext());
    }

    /**
     * Gives press feedback by swapping backgrounds. For face-to-face, any action other than a
     * press restores the normal background; for the other three only lift or cancel does.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {

        int action = event.getAction();
        switch (view.getId()) {
            case R.id.facetofacelayout:
                if (action == MotionEvent.ACTION_DOWN) {
                    faceToFaceLayout.setBackgroundResource(R.drawable.rounded_gray_rectangle);
                } else {
                    faceToFaceLayout.setBackgroundResource(R.drawable.gray_bubble);
                }
                break;
            case R.id.playonline:
                if (action == MotionEvent.ACTION_DOWN) {
                    playOnlineLayout.setBackgroundResource(R.drawable.red_onclick_bubble);
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    playOnlineLayout.setBackgroundResource(R.drawable.dark_red_rounded_rect);
                }
                break;

            case R.id.playwithai:
                if (action == MotionEvent.ACTION_DOWN) {
                    playWithAiLayout.setBackgroundResource(R.drawable.rounded_gray_rectangle);
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    playWithAiLayout.setBackgroundResource(R.drawable.gray_bubble);
                }
                break;

            case R.id.streamgame:
                if (action == MotionEvent.ACTION_DOWN) {
                    streamGameLayout.setBackgroundResource(R.drawable.rounded_gray_rectangle);
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    streamGameLayout.setBackgroundResource(R.drawable.gray_bubble);
                }
                break;
            default:
                break;
        }

        // False leaves the event unconsumed, so the click still reaches onClick.
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * A null type falls back to the stored boardtype. If it is still null, or the fragment is
     * detached, nothing changes. Otherwise the icon update and the forwarding to a visible
     * connection screen run on the UI thread.
     */
    void setBoardImage(String requestedType, final boolean connected) {
        if (this.getContext() != null && requestedType == null) {
            requestedType = PreferenceManager.getDefaultSharedPreferences(this.getContext()).getString("boardtype", null);
        }

        if (this.getActivity() != null && requestedType != null) {
            final String boardType = requestedType;
            this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    updateBoardIcon(boardType, connected);
                    if (connectionScreen != null && connectionScreen.isVisible()) {
                        connectionScreen.setBoardType(boardType);
                    }

                }
            });
        }
    }

    @Override
    public void onRequestError() {
        if (this.getContext() != null) {
            Toast.makeText(this.getContext(), R.string.error, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Supported boards open the engine game tabs; others open the game settings. Both go on the
     * back stack with this fragment as listener.
     */
    @Override
    public void startNewEngineGame(EngineGamePlay gamePlay) {

        if (BoardUtils.isSupportedBoard(BleConnectionManager.getInstance().lastScanResult)) {
            EngineGameTabsFragment tabsFragment = EngineGameTabsFragment.newInstance(this, false, gamePlay, false);
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_main, tabsFragment).addToBackStack(null).commit();
        } else {
            GameSettingFragment settingFragment = GameSettingFragment.newInstance(this, false, gamePlay, true);
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_main, settingFragment).addToBackStack(null).commit();
        }


    }

    /**
     * On a supported board the physical pieces must match first, so the game goes through
     * setupBoardFromPgn; otherwise it resumes at once without a back stack entry.
     */
    @Override
    public void resumeEngineGame(EngineGamePlay gamePlay) {

        if (BleConnectionManager.getInstance() != null && BoardUtils.isSupportedBoard(BleConnectionManager.getInstance().lastScanResult)) {
            setupBoardFromPgn(gamePlay);
        } else {
            if (getActivity() != null) {
                GameStartFragment fragment = GameStartFragment.newInstance(gamePlay, 0);
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_main, fragment, "NewBoardFragment").commit();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        homePresenter.logEvent("A", "__", "onDestroyView");
        // Removes the command receiver with the view, since it was registered in onCreateView.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(commandReceiver);
        // Pairs with the SoundPool built in onActivityCreated, which runs once per view.
        if (soundPool != null) {
            soundPool.release();
        }
    }

    /**
     * Positions 0 and 1 both open the event screen; other positions do nothing.
     */
    @Override
    public void onEventClicked(int pos, HomeItem item) {
        if (pos == 0) {
            requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_main,  new EventFragment(), "OngoingScreen").addToBackStack(null).commit();

        } else if (pos == 1) {
            requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_main,  new EventFragment(), "OngoingScreen").addToBackStack(null).commit();
        }
    }

    /**
     * Locked items do nothing. Position 0 maps to difficulty 0 and position 1 to difficulty 1, and
     * any other position to 2; each also logs its own card tap.
     */
    @Override
  public void onPuzzleClicked(int pos, HomeItem item) {
        if(item.getIslocked()){
            return ;
        }
        String difficulty;
        if (pos == 0) {

            logEvent("action", "puzzlecard1");
            trackScreenTap(getString(R.string.basic_puzzles), "puzzle");
            difficulty = "0";
        } else if (pos == 1) {
            logEvent("action", "puzzlecard2");
            trackScreenTap(getString(R.string.advance_puzzle), "puzzle");
            difficulty = "1";
        } else {
            logEvent("action", "puzzlecard3");
            trackScreenTap(getString(R.string.master_puzzle), "puzzle");
            difficulty = "2";
        }
        // The web page query carries the player uid, the encoded email and the chosen difficulty.
        String url = String.format("https://puzzles.example/apps/puzzles/puzzle?from=sqf_app&uid=%s&email=%s&difficulty=%s",
                player.getUid(), Uri.encode(player.getEmail()), difficulty
        );

        ChatWebViewFragment webFragment = ChatWebViewFragment.Companion.newInstance(url, false);
        requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_main, webFragment).addToBackStack(null).commit();

    }

    @Override
    public void setUnreadCount(final int count) {
    }

    /**
     * Position 0 opens openings and 1 middle games, and any other position endings, each with no
     * preset and its title string.
     */
    @Override
    public void onPositionClicked(int position) {

        Fragment fragment;
        if (position == 0) {
            fragment = OpeningPositionScreen.newInstance(null, getString(R.string.opening));
        } else if (position == 1) {
            fragment = MiddelPositionFragment.newInstance(null, getString(R.string.middle));
        } else {
            fragment = EndingPositionFragment.newInstance(null, getString(R.string.ending));
        }

        requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_main, fragment).addToBackStack(null).commit();
    }


    /**
     * Opens the bot screen for the tapped bot with its id, name, description and list position.
     */
    @Override
    public void onBotClicked(BotItem item, int position) {
        DialogFragment dlg = LichessBotListScreen.newInstance(item.getBotid(), item.getBotname(), item.getBotdescription(), position);

        dlg.show(this.getChildFragmentManager(), "dialog");
    }



    /**
     * Posted to the UI thread because the presenter may report errors from a background callback;
     * any progress dialog is closed before the toast.
     */
    @Override
    public void showError() {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                dismissProgress();
                Toast.makeText(getContext(), R.string.error, Toast.LENGTH_LONG).show();

            }
        });
    }

    @Override
    public void openBoardSetup() {
        openFirmwareUpdate();
    }

    public void showRegistrationAlert() {
        boardStatusIcon.setVisibility(View.VISIBLE);
        boardStatusIcon.setImageResource(R.drawable.alert_status);
    }

    /**
     * Sends everything collected since the last clear as one home_plus event.
     */
    void sendEvent() {

        ChessAppUtils.logEventWithParams(getContext(), "home_plus", eventParams);
    }

    /**
     * A repeated key replaces its earlier value, so after taps on play with AI and then messages
     * only the messages action remains.
     */
    void logEvent(String key, String value) {
        eventParams.put(key, value);

    }


    /**
     * Stops the countdown and the Volley queue from onCreate, flushes the collected analytics once
     * and clears them.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        homePresenter.cancelTimer();
        requestQueue.stop();
        sendEvent();
        eventParams.clear();

        homePresenter.logEvent("A", "__", "onDestroy");



    }

    /**
     * Builds the collaborators that the view and lifecycle methods use: presenter, update
     * checkers, bot loader, handler and request queue. It also releases the analysis engine,
     * clears the BLE device id and requests review info.
     */
    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);


        ChessAppUtils.launchActivity(getActivity(), "HomeScreen", this.getClass());
        // getArguments is read without a null check, so the fragment must be created through
        // newInstance.
        deepLink = getArguments().getString("deeplink");
        player = ChessAppUtils.loadPlayer(this.getContext());
        updateChecker = new UpdateChecker(this.getContext(), this);
        homePresenter = new HomePresenter(this.getContext(), this);
        homePresenter.loadPlayer(this.getContext());
        botListLoader = new HomeScreenHelper(this);
        firmwareUpdateChecker = new FirmwareUpdateChecker(this.getContext(), this);

        handler = new HomeHandler(this);
        application = (MyApplication) getActivity().getApplication();
        application.releaseAnalysisEngine();
        BleConnectionManager.getInstance().setDeviceId(null);
        requestQueue = Volley.newRequestQueue(getContext());
        ChessAppUtils.loadPlayerStats(getContext());
        requestReviewFlow();

    }

    /**
     * Shown only when the intro was not seen and the fragment is started.
     */
    public void showSwapIntro() {
        if (!swapNeoIntroShown && isStarted) {

            SwapIntroFragment fragment = new SwapIntroFragment();
            (getActivity()).getSupportFragmentManager().beginTransaction().replace(R.id.content_main, fragment).addToBackStack(null).commit();
        }
    }

    /**
     * Same as showSwapIntro, but also checks that the fragment is attached.
     */
    public void showSwapIntroIfNeeded() {
        if (!swapNeoIntroShown && this.getActivity() != null && this.isStarted) {
            SwapIntroFragment fragment = new SwapIntroFragment();
            this.getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_main, fragment).addToBackStack(null).commit();
        }
    }

    /**
     * bindViews runs first so the fields below exist. Then user config is fetched with stored
     * board identity, the board UI restored, the membership cards hidden until updatePlusUi
     * decides, the receiver registered and the deep link handled.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_new_home_screen, container, false);
        bindViews(rootView);

        bottomBar = (LinearLayout) rootView.findViewById(R.id.bottombar);
        ((Button) rootView.findViewById(R.id.explore)).setOnClickListener(this);
        membershipCard = (RelativeLayout) rootView.findViewById(R.id.bottommembershipcard);
        plusSmallCard = (RelativeLayout) rootView.findViewById(R.id.plussmallcard);
        plusSmallCard.setOnClickListener(this);
        ((TextView) rootView.findViewById(R.id.membershiptitle)).setText(Html.fromHtml(getString(R.string.enhance_your_experince)));
        // The display name is shown with a fixed suffix appended.
        displayNameText.setText(player.getDisplayName() + " \ud83d\udc4b");
        boardStatusIcon.setVisibility(View.GONE);
        ((ImageView) rootView.findViewById(R.id.notificationlist)).setOnClickListener(this);
        this.botBottomText = (TextView) rootView.findViewById(R.id.botbottomtext);
        this.customBottomText = (TextView) rootView.findViewById(R.id.custombottomtext);
        this.eventBottomText = (TextView) rootView.findViewById(R.id.eventbottomtext);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        prefs.getBoolean("showBoardCentre", false);

        // Missing stored values arrive as null and become empty strings in fetchUserConfig.
        fetchUserConfig(prefs.getString("version", null), prefs.getString("hwversion", null), prefs.getString("macid", null));

        // The board icon is restored from preferences using the live GATT state.
        loadBoardPreferences(this.getContext(), BleConnectionManager.getInstance().isGattConnected());
        homePresenter.restoreBoardSettings(this.getContext());

        membershipCard.setVisibility(View.GONE);

        plusSmallCard.setVisibility(View.GONE);
        homePresenter.logEvent("A", "__", "onCreateView");
        homePresenter.registerReceiver(this.getActivity(), commandReceiver);



        homePresenter.handleDeepLink(deepLink);
        deepLink = null; // the deep link is handled only once
        updatePlusCounts();
        // The analysisEnabled flag is consumed once: cleared first, then a board check runs with
        // no version, hardware or MAC.
        if(application.analysisEnabled){
            application.analysisEnabled = false;
            checkBoardUpdate(null,null,null);
        }
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
        homePresenter.logEvent("A", "__", "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
    }


    /**
     * Only code 102 has a negative action: a new engine game with the presenter's default
     * settings.
     */
    @Override
    public void onNegativeClick(int code) {
        if (code == 102) {
            startNewEngineGame(HomePresenter.newDefaultGamePlay());
        }
    }

    /**
     * Code 12 routes the play button through onPositiveClick; nothing is shown while paused.
     */
    @Override
    public void showChallengeDialog(Challenge challenge) {
        if (!isPaused) {
            DialogFragment dialog = AppDialog.newInstance(this, getString(R.string.open_challenge), getString(R.string.has_accepted_open_challenge, challenge.getP2().getDisplayName()), R.string.play, R.string.close, 12);
            dialog.setCancelable(false);
            dialog.show(this.getChildFragmentManager(), "active");
        }

    }

    /**
     * Unlike requestReviewFlow, this launches the review flow once the info is ready.
     */
    void launchReview() {
        final ReviewManager manager = ReviewManagerFactory.create(getContext());
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> onReviewInfoReady(manager, task));

    }

    /**
     * A null tab leaves ChallengesPagerFragment on its default tab.
     */
    public void openRandomChallenge(String tab) {

        (getActivity()).getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_main, ChallengesPagerFragment.newInstance(tab), "OngoingScreen").addToBackStack(null).commit();
    }

    /**
     * Every positive dialog action, such as 101, 11 or 12, goes to the presenter with the code.
     */
    @Override
    public void onPositiveClick(int code) {

        homePresenter.handleDialogAction(code, this.getContext());

    }

    @Override
    public void applyBoardSetting(String message) {
        DialogFragment dialog = PromotionDialog.newInstance(message);
        dialog.setCancelable(false);
        dialog.show(this.getChildFragmentManager(), "dialog");

    }

    @Override
    public void onMultipleDevices() {
    }

    /**
     * A board SKU mismatch asks the user to pick the board type.
     */
    @Override
    public void onSkuMismatch(String boardType) {
        showBoardChoice();
    }

    /**
     * All eight keys are read with getString, so a missing key throws, the exception is only
     * printed, and no dialog appears.
     */
    @Override
    public void onInAppNotification(JSONObject object) {
        try {
            String title = object.getString(NotificationListScreen.titleKey);
            String imgLink = object.getString(NotificationListScreen.imgLinkKey);
            String icon = object.getString(NotificationListScreen.notifIconKey);
            String description = object.getString(NotificationListScreen.descriptionKey);
            String webLink = object.getString(NotificationListScreen.webLinkKey);
            String id = object.getString(NotificationListScreen.notiIdKey);
            String actionTitle = object.getString(NotificationListScreen.actionTitleKey);
            String showCountdown = object.getString(NotificationListScreen.showCountdownKey);
            NotificationDialog.newInstance(new NotificationItem(title, imgLink, actionTitle, webLink, icon, id, description, showCountdown))
                    .show(getChildFragmentManager(), "bottomsheetdialog");
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void onStoredGameLoaded() {
        // A found stored game offers a resume dialog under the same tag as the app update dialog.
        new ResumeGameDialog().show(getChildFragmentManager(), "app_update");
    }

    @Override
    public void onSingleDevice() {
    }

    @Override
    public void goForRegistration() {
        showRegistrationAlert();
    }


    /**
     * Without a stored token a login listener is set, then the login view is added on top. On
     * success the bot list dialog opens; a failed login does nothing.
     */
    void openLichessBots() {

        if ((LichessUtil.getAccessTokenFromPreference(getContext()) == null)) {
            // log in to Lichess first, then open the bot list
            LichessManager.getInstance().setLoginListener(new LichessLoginView.ILichessLoginListener() {
                @Override
                public void onLichessLoginSuccess(String username) {
                    LichessBotListScreen dialog = new LichessBotListScreen();
                    dialog.setCancelable(false);
                    dialog.show(getChildFragmentManager(), "dialog");

                }

                @Override
                public void onLichessLoginFailed() {

                }
            });

            LichessLoginView view = new LichessLoginView();
            // add rather than replace keeps the home screen underneath while login is on top.
            requireActivity().getSupportFragmentManager().beginTransaction().add(R.id.content_main, view).addToBackStack(null).commit();
        } else {
            LichessBotListScreen dialog = new LichessBotListScreen();
            dialog.setCancelable(false);
            dialog.show(getChildFragmentManager(), "dialog");
        }

    }


    /**
     * The id, link, title, countdown flag and icon are required, so a missing one throws and
     * aborts the update, leaving the banner visible with partial content. Description and
     * countdown time are optional.
     */
    @Override
    public void onHomeBanner(JSONObject data) {
        try {
            bannerCountdownTime = -1 ; // -1 when the banner has no countdown time
            bannerId = data.getString(NotificationListScreen.notiIdKey);
            bannerLayout.setVisibility(View.VISIBLE);
            bannerLink = data.getString(NotificationListScreen.webLinkKey);
            String title = data.getString(NotificationListScreen.titleKey);
            boolean showCountdown = data.getBoolean(NotificationListScreen.showCountdownKey);
            if(data.has(NotificationListScreen.descriptionKey)){
                String description = data.getString(NotificationListScreen.descriptionKey);
                bannerDescription.setText(description);
            }

            if(data.has(NotificationListScreen.countdownTimeKey)){
                bannerCountdownTime = data.getLong(NotificationListScreen.countdownTimeKey);
            }

            bannerTitle.setText(title);

            String icon = data.getString(NotificationListScreen.notifIconKey);
            // Only the discount icon changes the banner image; other values keep the current
            // image.
            if ("discount".equals(icon)) {
                bannerIcon.setImageResource(R.drawable.red_discount_icon);
            }
            NotificationListScreen.trackNotification(bannerId, "shown", "homebanner",getContext());
            // A time of 3600 with the flag set starts a presenter countdown that reports back
            // through showTimeLeft and onTimerFinished; a time of -1 or a false flag hides the
            // countdown.
            if (bannerCountdownTime > 0 && showCountdown) {
                bannerCountdown.setVisibility(View.VISIBLE);
                homePresenter.startCountdown(bannerCountdownTime);
            } else {

                bannerCountdown.setVisibility(View.GONE);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }


    /**
     * Prepares a face-to-face challenge with invitees on a supported board: a null FEN becomes the
     * starting position and the board gets command 14#1* for the starting position or 14#2*
     * otherwise. On other boards nothing happens.
     */
    public void startChallengeSetup(final Challenge invitation, final List<String> invitees, final Player opponent) {

        final String fen;
        if (invitation.getGameState().getFen() != null) {

            fen = invitation.getGameState().getFen();
        } else {
            fen = "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1";
        }

        if (BoardUtils.isSupportedBoard(BleConnectionManager.getInstance().lastScanResult)) {
            if (fen.equals("rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1")) {
                CommandBase.createCommand(MainActivity.currentDeepLink).sendCommand("14#1*");
            } else {
                CommandBase.createCommand(MainActivity.currentDeepLink).sendCommand("14#2*");
            }



            DialogFragment fragment = ActualBoardSetupScreen.newInstance(fen, new SetUpPositionOnBoard.IGamesettingDone() {
                @Override
                public void onStartGame(EngineGamePlay play, String level) {
                    showProgress(getString(R.string.please_wait),true);
                    // Starting shows a progress dialog while the presenter sends the request to
                    // the invitees; onPuzzleSent or showError closes it.
                    homePresenter.sendPuzzleRequest(invitees, opponent.getDisplayName(), invitation.getChallengeId());
                }
            });
            fragment.setCancelable(false);
            fragment.show(this.getChildFragmentManager(), "dialog");



        }
    }

    /**
     * Runs on the UI thread because the presenter reports from a background callback; it starts
     * the challenge stored by onChallengeSubmitted.
     */
    @Override
    public void onPuzzleSent(){

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                dismissProgress();
                ChallengeUtils.startOnlineGame(challenge, player, (AppCompatActivity) getActivity());
            }
        });
    }


    /**
     * The same FEN fallback and board command as startChallengeSetup, but the game starts when the
     * setup dialog reports start; on other boards it starts at once.
     */
    @Override
    public void showIncomingChallenge(final Challenge incoming) {

        final String fen;
        if (incoming.getGameState().getFen() != null) {

            fen = incoming.getGameState().getFen();
        } else {
            fen = "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1";
        }

        if (BoardUtils.isSupportedBoard(BleConnectionManager.getInstance().lastScanResult)) {
            if (fen.equals("rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1")) {
                CommandBase.createCommand(MainActivity.currentDeepLink).sendCommand("14#1*");
            } else {
                CommandBase.createCommand(MainActivity.currentDeepLink).sendCommand("14#2*");
            }

            DialogFragment fragment = ActualBoardSetupScreen.newInstance(fen, new SetUpPositionOnBoard.IGamesettingDone() {
                @Override
                public void onStartGame(EngineGamePlay play, String level) {
                    ChallengeUtils.startOnlineGame(incoming, player, (AppCompatActivity) getActivity());
                }
            });


            fragment.setCancelable(false);
            fragment.show(this.getChildFragmentManager(), "dialog");
        } else {
            ChallengeUtils.startOnlineGame(incoming, player, (AppCompatActivity) getActivity());
        }
    }

    /**
     * Builds a type 11 challenge through its controller and stores it in the challenge field. A
     * face-to-face challenge also gets the default difficulty and is sent as an invitation. Then
     * the board type decides whether a move dialog, a group setup or the position setup follows.
     */
    @Override
    public void onChallengeSubmitted(Player opponent, int acceptTime, int minutes, int increment, boolean isSame,
                                     final boolean color, final boolean firstMove, int handicapName, Integer level, Integer gesture, boolean facecetoface, String challengeId,List<String> plist) {

        Player self = ChessAppUtils.loadPlayer(getContext());
        Integer challengeType = 11;
        ChallengeHelper helper = ControllerFactory.createController(challengeType, getContext());
        challenge = helper.createChallenge(self,  opponent, (AppCompatActivity) getActivity(), acceptTime, minutes, increment, isSame, color, firstMove, 0, level, gesture);
        challenge.setChallengeType(challengeType);
        challenge.setChallengeId(challengeId);

        if (facecetoface) {
            challenge.setChallengeSubType(AppConstants.defaultDifficulty);
            helper.handleChallengeInvitation(challenge, 1, (AppCompatActivity) getActivity());
        }

        // Boards other than supported ones get the move dialog. Supported boards use the invitee
        // setup only for face-to-face challenges with at least one invitee, and the direct setup
        // otherwise.
        if (!BoardUtils.isSupportedBoard(BleConnectionManager.getInstance().lastScanResult)) {
            MakeMoveDialog faceToFaceDialog = new MakeMoveDialog();
            faceToFaceDialog.show(getChildFragmentManager(), "dialog");
        } else {
            if(facecetoface && plist.size() > 0){
                startChallengeSetup(challenge,plist,opponent);
            }else {
                showIncomingChallenge(challenge);
            }

        }

    }


    /**
     * A static class holding only a weak reference, so queued messages do not keep the fragment
     * alive. Messages 1 and 2 write two fixed commands, 3 requests Wi-Fi credentials, and other
     * values do nothing.
     */
    static class HomeHandler extends Handler {
        WeakReference<HomeFragment> fragmentRef;

        public HomeHandler(HomeFragment fragment) {
            if (fragment != null) {
                fragmentRef = new WeakReference<>(fragment);
            }

        }

        @Override
        public void handleMessage(Message message) {
            HomeFragment fragment = this.fragmentRef.get();
            int what = message.what;
            if (what == 1) {
                CommandBase.createCommand(MainActivity.currentDeepLink).writeCommand("31#BT*");
            } else if (what == 2) {
                CommandBase.createCommand(MainActivity.currentDeepLink).writeCommand("31#BF*");
            } else if (what == 3) {
                CommandBase.createCommand(MainActivity.currentDeepLink).sendWifiCommand(CommandBase.WifiCommand.request_for_wificredential);
            }

        }
    }


    /**
     * A nonzero action shows a board update dialog that cannot be dismissed and has no negative
     * button (-1); its code 11 goes to onPositiveClick. Action 0 opens the DFU screen directly.
     */
    @Override
    public void showBoardUpdate(int action, String message) {

        if (action != 0) {
            AppDialog dialog = AppDialog.newInstance(HomeFragment.this, getString(R.string.new_board_update), message, R.string.update, -1, 11);
            dialog.messageGravity = Gravity.LEFT;
            dialog.setCancelable(false);

            dialog.show(getChildFragmentManager(), "dlg");
        } else {
            if (getActivity() != null) {
                DfuUpdateFragment dfu = DfuUpdateFragment.newInstance(false);
                getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.content_main, dfu, "updatefargment").commit();
            }
        }

    }

    /**
     * Clears the stored update flag so loadBoardPreferences shows the home icon again for a
     * registered board. Then a neo or swap board may get the intro.
     */
    @Override
    public void onNoUpdate(String currentVersion, String hwversion) {
        Context context = getContext();
        if (context != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("hasboardupdate", false);
            editor.apply();

        }
        String boardType = BleConnectionManager.getInstance().boardType;
        if (boardType != null) {
            // These comparisons are case-sensitive, unlike the board name matching in
            // updateBoardIcon.
            if (boardType.equals("neo")) {
                showSwapIntro();
            } else if (boardType.equals("swap")) {

                showSwapIntroIfNeeded();
            }
        }

    }

    /**
     * While the BLE layer reconnects, the board is shown as disconnected.
     */
    @Override
    public void onReconnecting() {
        onBoardStateChanged(false);

    }

    @Override
    public void onScanStarted() {
        super.onScanStarted();
        if (getActivity() != null) {
            resetBoardState();
        }
    }

    /**
     * A device that matches a known name makes the user choose the board type.
     */
    @Override
    public void handleConnectedDevice(ScanResult result) {
        homePresenter.logEvent("A", "__", "connected ");
        if (BoardUtils.matchesKnownName(result)) {
            showBoardChoice();
        }
    }

    /**
     * After the base class handles the descriptor, the UI is marked connected and board info goes
     * to the presenter. A device whose name contains "nb" in any case gets a board choice that
     * cannot be dismissed.
     */
    @Override
    public void onDescriptorWritten(ScanResult scanResult) {
        homePresenter.logEvent("A", "__", "connected ");
        super.onDescriptorWritten(scanResult);
        setBoardConnectedUi();
        homePresenter.sendBoardInfo(getContext(), scanResult);
        if (scanResult.getDevice().getName() != null && scanResult.getDevice().getName().toLowerCase().contains("nb")) {
            DialogFragment boardChoiceDialog = new BoardChoiceDialog();
            boardChoiceDialog.setCancelable(false);
            boardChoiceDialog.show(getChildFragmentManager(), "dialog");
        }

    }

    @Override
    public void onDeviceMatched(ScanResult result) {
        super.onDeviceMatched(result);
    }

    /**
     * Runs only while started. The flag is stored so the alert icon returns on later loads, and
     * the dialog shows the checker's update description and version, not the arguments.
     */
    @Override
    public void onUpdateAvailable(String latestversion, String minversion) {
        if (this.isStarted) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getContext());
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("hasboardupdate", true);
            editor.apply();
            boardStatusIcon.setVisibility(View.VISIBLE);
            boardStatusIcon.setImageResource(R.drawable.alert_status);

            ProUpdate update = firmwareUpdateChecker.getUpdateInfo();

            DialogFragment dialog = FirmwareUpdateDialog.newInstance(update.description, update.newVersion);
            dialog.setCancelable(false);
            dialog.show(this.getChildFragmentManager(), "dialog");
        }

    }

    /**
     * Pro boards never get the DFU screen here, and nothing opens when the fragment is detached.
     */
    @Override
    public void openDfuUpdate(boolean forced) {
        if (!BoardUtils.isProBoard(BleConnectionManager.getInstance().lastScanResult) && getActivity() != null) {
            DfuUpdateFragment dfu = DfuUpdateFragment.newInstance(forced);
            getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.content_main, dfu, "updatefargment").commit();
        }
    }

    void resetBoardState() {
    }

    /**
     * A scan with no results tells a visible connection dialog to show failure.
     */
    @Override
    public void onScanEmpty() {
        super.onScanEmpty();
        if (connectionScreen != null && connectionScreen.isVisible()) {
            connectionScreen.showScanFailed();
        }
    }

    /**
     * Returns the view from onCreateView, which stays set even after onDestroyView.
     */
    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void handleReconnect() {
        homePresenter.logEvent("A", "__", "connecting ");

        if (getActivity() != null) {
            resetBoardState();
        }
    }

    /**
     * Only the type goes to the position pager; the sub value is not passed on.
     */
    @Override
    public void onChoosePosition(String type, String sub) {
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_main, ChoosePositionViewPager.newInstance(type, null)).addToBackStack(null).commit();

    }

    /**
     * Applies the same card, icon, bar weight and puzzle rules as updatePlusUi but without the
     * isStarted check; any exception during the update is swallowed.
     */
    @Override
    public void onMemberActivationDone(JSONObject member, JSONObject config, String message) {

        boolean isPlus = PlusFeatureManager.getInstance().isPlusMember();
        try {
            if (!isPlus) {
                if (PlusFeatureManager.getInstance().isTrialActive() || PlusFeatureManager.getInstance().isTrialEligible()) {
                    plusSmallCard.setVisibility(View.VISIBLE);
                    membershipCard.setVisibility(View.GONE);
                } else {
                    membershipCard.setVisibility(View.VISIBLE);
                    plusSmallCard.setVisibility(View.GONE);
                }
                plusIcon.setImageResource(R.drawable.tiny_ai_image);
                bottomBar.setWeightSum(4.0F);
            } else {
                plusSmallCard.setVisibility(View.GONE);
                membershipCard.setVisibility(View.GONE);
                plusIcon.setImageResource(R.drawable.plus_crown);
                bottomBar.setWeightSum(3.0F);

            }
            setupPuzzles(puzzleRecycler, isPlus);
            updatePlusCounts();



        } catch (Exception ignored) {
        }

    }

    /**
     * Runs only while started. The bot row is shown and the list given its own adapter in mode 2.
     */
    @Override
    public void onLichessBotReceived(List<BotItem> bots) {
        if (this.isStarted) {
            this.botLayout.setVisibility(View.VISIBLE);
            if (Boolean.FALSE.equals(PlusFeatureManager.getInstance().isPlusMember())) {
                // non-members see at most five bots
                bots = bots.subList(0, Math.min(5, bots.size()));
            }
            if (isStarted) {
                HomeAdapter adapter = new HomeAdapter(bots, this.requireContext(), this, 2);
                this.botRecycler.setAdapter(adapter);
            }
        }
    }



    /**
     * Opens the friend list with the invited player's id and name.
     */
    @Override
    public void onPlayerInvited(String playerId, String name) {
        FriendListFragment2 fragment = FriendListFragment2.newInstance(playerId, name);
        this.getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_main, fragment, "friendlist").addToBackStack(null).commit();
    }

    /**
     * The game id comes from the link's id query parameter, so a query id=abc opens the broadcast
     * game abc. An empty link or missing id does nothing.
     */
    @Override
    public void onShareGame(String link) {
        if (!TextUtils.isEmpty(link)) {
            String id = Uri.parse(link).getQueryParameter("id");
            System.out.println("game id startGameUsingDeepLink = " + id);
            if (!TextUtils.isEmpty(id)) {
                openBroadcastGame(id);
            }
        }

    }
}
