/*
 * Acts as the single host screen: every navigation callback from fragments and dialogs swaps a
 * fragment into the R.id.content_main container, and onBackPressed walks those same fragment tags
 * to decide who handles back. Bluetooth scan results arrive through onBoardScanned and
 * handleScanResults, are cached in scanResult and handed to BleConnectionManager, or open the
 * firmware update screen. Permission and settings requests go out with codes 99, 100 and 101 and
 * come back through onRequestPermissionsResult and onActivityResult. The lifecycle methods pair
 * up: onStart registers the local broadcast receiver and clears isStopped, onStop sets isStopped,
 * and onResume attaches the Firebase connection listener that onPause removes.
 */
package com.dorvinex.chessapp.ui;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calberia.Connect4Controller;
import com.calberia.GameController;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.dorvinex.chessapp.ble.dfu.BoardUtils;
import com.dorvinex.chessapp.fcm.MyFCMService;
import com.dorvinex.chessapp.fcm.NotificationHelper;
import com.dorvinex.chessapp.helper.BatteryMonitor;
import com.dorvinex.chessapp.helper.RemoteConfigHelper;
import com.dorvinex.chessapp.pojo.EngineGamePlay;
import com.dorvinex.chessapp.pojo.LocalChallenge;
import com.dorvinex.chessapp.pojo.VideoCallObj;
import com.dorvinex.chessapp.ui.aftergame.GameOverFragment;
import com.dorvinex.chessapp.ui.boardscreen.BoardFragment;
import com.dorvinex.chessapp.ui.conversation.ConversationFragment;
import com.dorvinex.chessapp.ui.conversation.VideoCallManager;
import com.dorvinex.chessapp.ui.random.ChallengesPagerFragment;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Challenge;
import com.dorvinex.common.ui.DialogClickListener;
import com.selmetec.ble.message.ErrorLog2;
import com.selmetec.chat.ChatFragment;
import com.selmetec.chess.R;
import com.selmetec.devices.BleDeviceDialog;
import com.selmetec.event.EventFragment;
import com.selmetec.gamesetting.GameSettingFragment;
import com.selmetec.home.HomeFragment;
import com.selmetec.home.NotificationDialog;
import com.selmetec.home.NotificationItem;
import com.selmetec.home.NotificationListScreen;
import com.selmetec.intro.productintro.BoardSetupFragment;
import com.selmetec.leagues.LeagueDialogFragment;
import com.selmetec.lichess.LichessLoginView;
import com.selmetec.lichess.LichessManager;
import com.selmetec.liveevent.BroadcastFragment;
import com.selmetec.plusfeature.PlusFeatureManager;
import com.selmetec.positionsetup.ChoosePositionViewPager;
import com.selmetec.setting.LocationPermissionDialog;
import com.selmetec.store.StoreFragment;
import com.selmetec.streamgame.StreamPagerFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

import org.json.JSONObject;

/**
 * Implements the listener interfaces of its fragments and dialogs, so most public methods here are
 * callbacks that replace the content container or show a dialog.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, DialogClickListener, ChallengeCallbacks, GameSettingFragment.ChoosePositionListener,
        LichessLoginView.ILichessLoginListener {

    public static final String TAG = "MainActivity";
    /**
     * May be null; nothing in this class assigns it.
     */
    public @Nullable DrawerLayout drawerLayout;
    public static int sessionCounter = 0;
    public boolean hasPendingFlag;
    public static String currentDeepLink;

    /**
     * Built in onCreate and used by every lifecycle method after it, so it must not be touched
     * before onCreate runs.
     */
    private AppEventHandler lifecycleHelper;
    /**
     * Static, so its value is shared across every instance of the activity; onDestroy clears it.
     */
    public static boolean isActivityAlive = false;
    /**
     * Dismissed and cleared by onBackPressed2 only while the dialog is added.
     */
    private BleDisconnectDialog currentDialog;
    private GameController connect4Board;
    private Connect4Controller connect4Controller;
    /**
     * Kept so onNegativeClick with request code 12 can dismiss the dialog that showStreamDialog
     * opened.
     */
    private AppDialog streamDialog;
    private LinearLayout callingLayout;
    /**
     * connectionRef and connectionListener are filled by listenConnectionState in onResume;
     * onPause uses both to detach the listener.
     */
    private DatabaseReference connectionRef;
    private ValueEventListener connectionListener;

    /**
     * Picks one of four fixed messages at random; each call builds a new Random.
     */
    private String buildPlusMessage() {
        String[] arayaya = {"It's your move, champ! You're enjoying a Plus-exclusive feature.",
                "Step into the chess royal court! Enjoy this exclusive Plus perk.",
                "Hurray! You've stepped into the Plus realm. Enjoy this exclusive feature.",
                "You've made the right move! Enjoy this perk, exclusive to Plus members."};
        Random r = new Random();
        // nextInt(bound) returns 0 to bound minus 1, so with four messages the index is 0 to 3 and
        // always valid.
        int no = r.nextInt(arayaya.length);
        String s = arayaya[no];
        return s;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BleConnectionManager.onActivityResult(requestCode, resultCode, this);
    }

    /**
     * Opens the firmware update screen for the cached scan result. It returns at once while
     * stopped or when ignoreCheck is true, so checkBoardConnection passes false to run the checks.
     */
    private void handleBoardConnection(boolean ignoreCheck) {
        if(isStopped || ignoreCheck)
            return;
        Fragment newBoard = getSupportFragmentManager().findFragmentByTag("NewBoardFragment");
        Fragment newhome = getSupportFragmentManager().findFragmentByTag("HomeScreen");
       // When neither the board screen nor the home screen is present, the check is retried once
       // after 2000 ms through dfuScreenRunnable. That runnable reads BleConnectionManager's
       // lastScanResult instead of scanResult and does not re-check isStopped or the fragments.
       if(!(newBoard instanceof BoardFragment) && !(newhome instanceof HomeFragment)) {
           handler.postDelayed(dfuScreenRunnable, 2000);
           return;
       }

        // scanResult stays null until onBoardScanned has run once, so nothing happens before the
        // first scan.
        ScanResult result = scanResult;
        if(result == null) return;
        if (BoardUtils.isDfuTarget(result.getScanRecord().getDeviceName()) && !isDfuLoaded) {
            // A pro board whose name matches the update target still doesn't get the update
            // screen.
            if(BoardUtils.isProBoard(scanResult))
                return;
            lifecycleHelper.logActivityEvent("A", "__", "MA handleBoardConnection load dfu screen");
            DfuUpdateFragment dfufrag = DfuUpdateFragment.newInstance(false);
            // Added to the back stack under the "updatefragment" tag, which onBackPressed and
            // onBoardScanned look up to find this screen.
            getSupportFragmentManager().beginTransaction()
                    .addToBackStack(null)
                    .replace(R.id.content_main, dfufrag, "updatefragment")
                    .commit();
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread, so the runnables below run on the UI thread.
     */
    Handler handler = new Handler();
    Runnable dfuScreenRunnable = new Runnable() {
        @Override
        public void run() {
            if (BoardUtils.isDfuTarget(BleConnectionManager.getInstance().lastScanResult.getScanRecord().getDeviceName())
                    && !isDfuLoaded) {
                lifecycleHelper.logActivityEvent("A", "__", "MA  mChangeLayoutRunnable load dfu screen");
                DfuUpdateFragment dfufrag = DfuUpdateFragment.newInstance(false);
                getSupportFragmentManager().beginTransaction()
                        .addToBackStack(null)
                        .replace(R.id.content_main, dfufrag, "updatefragment")
                        .commit();
            }
        }
    };
    /**
     * Posted 60000 ms after a locked board is seen in onBoardScanned. It clears the
     * "boardlockflag" preference and starts a new 10000 ms scan, with the filter choice taken from
     * remote config.
     */
    Runnable boardLockRunnable = new Runnable() {
        @Override
        public void run() {
            ChessAppUtils.removePreference("boardlockflag", MainActivity.this);
            if (BleConnectionManager.getInstance() != null)
                BleConnectionManager.getInstance().startScan(10000L, RemoteConfigHelper.shouldUseBleFilter());
        }
    };

    @Override
    protected void onCreate(Bundle instance) {
        // setContentView must come before findViewById, and lifecycleHelper must exist before
        // handleNotificationIntentText uses it.
        super.onCreate(instance);
        setContentView(R.layout.activity_main);
        callingLayout = findViewById(R.id.callingui);
        Intent intent = getIntent();
        lifecycleHelper = new AppEventHandler(this, this);
        lifecycleHelper.initialize(instance, getIntent());
        // The Connect4 objects are built on every creation, including recreation from saved state.
        connect4Board = new GameController(this);
        connect4Controller = new Connect4Controller(connect4Board);
        // Links the pair both ways: the controller receives the board in its constructor and the
        // board receives the controller through setEngine.
        connect4Board.setEngine(connect4Controller);
        lifecycleHelper.handleNotificationIntentText(intent);
        callingLayout.setOnClickListener(this);
        PlusFeatureManager.getInstance().saveStatTextData(null, this);
        Log.d(TAG, "onCreate kotlin event name: Board");
        ErrorLog2.getInstance().logEntry("A", "__", "app varsion = 6.0.13");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        lifecycleHelper.handleNotificationIntentText(getIntent());
        Log.d(TAG, "showpromo: oncreate new intent");
        // The text handler runs before the full intent handler, which receives true here.
        lifecycleHelper.handleNotificationIntent(getIntent(), true);
    }

    /**
     * On API 31 and above, scan, connect and fine location are runtime permissions. Only the
     * missing ones are requested with code 100 and false is returned; the answer arrives in
     * onRequestPermissionsResult. Below API 31 it returns true without checking.
     */
    public boolean checkBluetoothPermissions() {
        if (Build.VERSION.SDK_INT >= 31) {
            String[] deniedPermissions = filterDeniedPermissions(this,
                    new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION});
            if (deniedPermissions.length > 0) {
                // For example, if only BLUETOOTH_CONNECT is denied, a one-element array is
                // requested.
                requestPermissions(deniedPermissions, 100);
                return false;
            }
        }
        return true;
    }

    /**
     * Passes this activity as the dialog's listener, so its buttons land in onPositiveClick and
     * onNegativeClick below.
     */
    public void showPermissionDialog() {
        LocationPermissionDialog.newInstance(this).show(getSupportFragmentManager(), "permission_dialog");
    }

    BroadcastReceiver commandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every action in registerReceivers' filter is handled by lifecycleHelper; this
            // receiver only forwards.
            lifecycleHelper.handleBroadcast(context, intent);
        }
    };

    /**
     * Returns the denied permissions in their input order, and an empty array when all are
     * granted. checkSelfPermission exists from API 23, and the only caller shown reaches it under
     * the API 31 branch.
     */
    String[] filterDeniedPermissions(Context context, String[] permissions) {
        List<String> deniedPermissions = new ArrayList<String>();
        // Filter denied permissions
        for (int i = 0; i < permissions.length; i++) {
            if (context.checkSelfPermission(permissions[i]) == PackageManager.PERMISSION_DENIED) deniedPermissions.add(permissions[i]);
        }
        return deniedPermissions.toArray(new String[0]);
    }

    /**
     * Registered in onStart with the local broadcast manager; onStop unregisters only when
     * lifecycleHelper reports loggedOut, which logout() in onStart sets.
     */
    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        // The filter mixes Bluetooth link actions (connect, disconnect, descriptor write, adapter
        // on and off) with app events such as ongoing-game refresh, notifications, achievements
        // and league end.
        filter.addAction("com.nordicsemi.nrfUART.ACTION_GATT_DISCONNECTED");
        filter.addAction("com.nordicsemi.nrfUART.DESCRIPTOR_WRITEN");
        filter.addAction("refresh-ongoing-games");
        filter.addAction("notificationrcvd");
        filter.addAction("com.nordicsemi.nrfUART.ACTION_GATT_CONNECTED");
        filter.addAction("com.nordicsemi.nrfUART.BLE_ON");
        filter.addAction("com.nordicsemi.nrfUART.BLE_TERN_OFF");
        filter.addAction("achievementdata");
        filter.addAction("leagueOver");
        LocalBroadcastManager.getInstance(this).registerReceiver(commandReceiver, filter);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.callingui) {
            onVideoCallReceived(null);
        }
    }

    @Override
    public void onBackPressed() {
        ChessAppUtils.logError("MA onBackPressed");
        GameOverFragment goFrag =
                (GameOverFragment) getSupportFragmentManager().findFragmentByTag("gameoverfragment");
        Fragment newBoard = getSupportFragmentManager().findFragmentByTag("NewBoardFragment");
        Fragment dfu = getSupportFragmentManager().findFragmentByTag("updatefragment");
        Fragment boardpager = getSupportFragmentManager().findFragmentByTag("boardpagerfragment");
        getSupportFragmentManager().findFragmentByTag("analysisfrag");

        Fragment proBoard = getSupportFragmentManager().findFragmentByTag("squareoffpro");
        // On the update screen, back works only until the update succeeds; after that it is
        // swallowed so the user can't leave.
        if(dfu != null){
            if(!((DfuUpdateFragment)dfu).updateSuccess)
                super.onBackPressed();
            return;
        }

        // A game over screen that is still attached blocks back completely.
        if(goFrag != null && goFrag.isAttached){
            return;
        }

        // In the board pager, page 1 goes back to page 0, and page 0 passes back to the board's
        // controller. Either way the event is used up here.
        if(boardpager != null && boardpager.isVisible()) {
            if(boardpager instanceof  BoardViewFragment) {
                BoardViewFragment boardFrag = (BoardViewFragment) boardpager;
                if(boardFrag.pager.getCurrentItem() == 1) {
                    boardFrag.pager.setCurrentItem(0);
                } else if(boardFrag.pager.getCurrentItem() == 0) {
                    if(boardFrag.boardFragment != null)
                        boardFrag.boardFragment.controller2.onBackPressed();
                }
            }
            return;
        }

        // A visible board screen always consumes back, forwarding it to its controller only when
        // it really is a BoardFragment.
        if(newBoard != null && newBoard.isVisible()) {
            if(newBoard instanceof BoardFragment) {
                ((BoardFragment)newBoard).controller2.onBackPressed();
                return;
            }
            return;
        }

        if(proBoard != null && proBoard.isVisible())
            return;

        // If the container fragment reports it is in the foreground, its back stack entry is
        // popped. If a video call screen remains and no stream is active, that call is then
        // cancelled. Every other case falls back to the default.
        Fragment child = getSupportFragmentManager().findFragmentById(R.id.content_main);
        if(!(child instanceof AppEventHandler.ForegroundCheck)) {
            super.onBackPressed();
        } else if(((AppEventHandler.ForegroundCheck)child).isInForeground()) {
            getSupportFragmentManager().popBackStackImmediate();
            Fragment videocallfrag = getSupportFragmentManager().findFragmentByTag("videocall");
            if(!(videocallfrag instanceof VideoCallFragment)) return;
            if(!VideoCallManager.getInstance().streamActive)
                ((VideoCallFragment)videocallfrag).cancelCall();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        // Resumes the Bluetooth link only when BleConnectionManager reports it up, then attaches
        // the Firebase connection listener that onPause removes, so each resume attaches one
        // listener.
        super.onResume();
        if(BleConnectionManager.getInstance() != null && BleConnectionManager.getInstance().linkUp) {
            BleConnectionManager.getInstance().resumeConnection();
        }
        listenConnectionState();
        lifecycleHelper.logActivityEvent("A", "__", "on resume");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // isStopped is cleared first, so scan callbacks arriving during onStart are handled.
        isStopped = false;
        lifecycleHelper.logActivityEvent("A", "__", "on start");
        registerReceivers();
        // logout runs after the receiver is registered; its loggedOut result later decides whether
        // onStop unregisters it.
        lifecycleHelper.logout();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clears pending handler messages whose what value is 0.
        handler.removeMessages(0);
        // From here until the next onStart, handleBoardConnection and onBoardScanned return early.
        isStopped = true;

        if(lifecycleHelper.loggedOut) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(commandReceiver);
        }
        lifecycleHelper.resetOngoingGamesFlag();
    }

    @Override
    public void onMessageReceived(String userName) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_main, ConversationFragment.newInstance(userName))
                .addToBackStack(null)
                .commit();
    }

    public void showDrawerImgHighlight(View v) {
        ChessAppUtils.getBooleanPreference(MainActivity.this, "isnavimagehighlightershown");
    }

    /**
     * Runs the board check with ignoreCheck false so the checks in handleBoardConnection take
     * effect.
     */
    public void checkBoardConnection() {
        handleBoardConnection(false);
    }

    @Override
    public void onBackPressed2() {
        // Does nothing unless a disconnect dialog is currently added; after dismissal the
        // reference is dropped.
        if (currentDialog == null || !currentDialog.isAdded())
            return;
        currentDialog.dismiss();
        currentDialog = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        lifecycleHelper.logActivityEvent("A", "__", "on pause");
        // Nulling the listener after removal means a second onPause without a resume won't try to
        // remove it again; connectionRef is kept.
        if (connectionRef != null && connectionListener != null) {
            connectionRef.removeEventListener(connectionListener);
            connectionListener = null;
        }
    }

    @Override
    public void onActivityResultReceived(Bundle savedState, Intent intent) {
        // Acts only on a fresh start; when state is restored, the fragment manager brings back its
        // own fragments. shouldshowhl defaults to true when the extra is missing.
        if (savedState == null) {
            onAuthResult(intent.getBooleanExtra("shouldshowhl", true), intent.getStringExtra("deeplink"));
        }
    }

    @Override
    public void onAuthResult(boolean shouldShowHl, String deepLink) {
        HomeFragment frag = HomeFragment.newInstance(shouldShowHl, deepLink);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_main, frag, "HomeScreen")
                .commitAllowingStateLoss();
    }

    @Override
    public void onStatusChanged(String notificationData, boolean isNotificationClicked) {
        try {
            JSONObject jsonObject = new JSONObject(notificationData);
            String title = jsonObject.getString(NotificationListScreen.titleKey);
            String imgLink = jsonObject.getString(NotificationListScreen.imgLinkKey);
            String actionTitle = jsonObject.getString(NotificationListScreen.actionTitleKey);
            String actionLink = jsonObject.getString(NotificationListScreen.webLinkKey);
            String notiId = jsonObject.getString(NotificationListScreen.notiIdKey);
            String desc = jsonObject.getString(NotificationListScreen.descriptionKey);
            String showCountdown = jsonObject.getString(NotificationListScreen.showCountdownKey);
            if(isNotificationClicked)
                NotificationListScreen.trackNotification(notiId, "notif_tapped", "notification", this);

            System.out.println("show Notif dialog");
            // The fifth NotificationItem argument is passed as null.
            NotificationItem item = new NotificationItem(title, imgLink, actionTitle, actionLink, null, notiId, desc, showCountdown);
            NotificationDialog dialog = NotificationDialog.newInstance(item);
            dialog.show(getSupportFragmentManager(), "bottomsheetdialog");
        } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("show Notif dialog exception  = " + ex);
        }
    }

    @Override
    protected void onDestroy() {
        // The battery monitor is stopped with the application context, and the helper cleanup runs
        // before super.onDestroy.
        BatteryMonitor.getInstance().stop(getApplicationContext());
        lifecycleHelper.cleanup();
        isActivityAlive = false;
        super.onDestroy();
    }

    @Override
    public void onChallengeSent() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_main, ChallengesPagerFragment.newInstance(null), "OngoingScreen")
                .addToBackStack(null)
                .commit();
    }

    /**
     * Returns the controller built in onCreate; it is paired with the board returned by
     * getConnect4Board.
     */
    public Connect4Controller getConnect4Controller() {
        return connect4Controller;
    }

    public GameController getConnect4Board() {
        return connect4Board;
    }

    @Override
    public void onGameStarted() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_main, new ChallengesPagerFragment())
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onLocalChallengeCreated(LocalChallenge challenge) {
        // Commits with state loss allowed, so a challenge created while the activity is in the
        // background still opens the chat.
        ChatFragment frag = ChatFragment.newInstance(challenge, 65, true);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_main, frag)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    @Override
    public void onChallengeReceived(Challenge challenge) {
        notifyNewInvite(challenge);
    }

    /**
     * Posts a system notification that reopens this activity. The request code is the current time
     * in milliseconds cast to int, keeping only the low 32 bits, so each invite gets a distinct
     * PendingIntent instead of replacing an earlier one.
     */
    public void notifyNewInvite(Challenge challenge) {
        Intent intent = new Intent(this, MainActivity.class);
        String message = getString(R.string.msg_new_invite, challenge.getP1().getDisplayName());
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent,
                MyFCMService.getPendingIntentFlags());
        NotificationHelper.showNotificationWithOptions("Game Notification", getString(R.string.new_invitation),
                message, pendingIntent, null, this);
    }

    @Override
    public void onEngineGameResult(EngineGamePlay engineGamePlay, boolean isWhite) {
        GameSettingFragment fragment = GameSettingFragment.newInstance(this, isWhite, engineGamePlay, true);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_main, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onVideoCallReceived(VideoCallObj videoCallObj) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_main, VideoCallFragment.newInstance(videoCallObj, null), "videocall")
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    @Override
    public void onEngineGameStarted(EngineGamePlay engineGamePlay) {
        if (engineGamePlay != null) {
            GameStartFragment startFragment = GameStartFragment.newInstance(engineGamePlay, 0);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_main, startFragment)
                    .commitAllowingStateLoss();
        } else {
            Toast.makeText(this, getString(R.string.incorrect_pgn_fen), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onChallengeError(String listId) {
        showStreamDialog(listId);
    }

    /**
     * On confirm, a real list id opens that broadcast. A null id or the literal string "null"
     * opens the stream pager. For example, listId "42" opens the broadcast for "42", and "null"
     * opens the pager. Cancel does nothing here.
     */
    private void showStreamDialog(String listId) {
        DialogClickListener listener = new DialogClickListener() {
            @Override
            public void onPositiveClick(int requestCode) {
                if(listId != null && !listId.equals("null")) {
                    Log.d(TAG, "onPositiveClick: list= " + listId);
                    BroadcastFragment fragment = BroadcastFragment.Companion.newInstance(listId);
                    getSupportFragmentManager().beginTransaction()
                            .addToBackStack(null)
                            .replace(R.id.content_main, fragment)
                            .commit();
                } else {
                    Log.d(TAG, "onPositiveClick: pager = " + listId);
                    StreamPagerFragment fragment = new StreamPagerFragment();
                    getSupportFragmentManager().beginTransaction()
                            .addToBackStack(null)
                            .replace(R.id.content_main, fragment)
                            .commit();
                }
            }

            @Override
            public void onNegativeClick(int requestCode) {

            }
        };
        streamDialog = AppDialog.newInstance(listener, getString(R.string.stream_game),
                getString(R.string.do_you_want_to_stream),
                R.string.btn_okay, R.string.cancel, 0);
        // The dialog is kept in streamDialog so onNegativeClick can dismiss it.
        streamDialog.show(getSupportFragmentManager(), "app_update");
    }

    /**
     * ".info/connected" is the Firebase Realtime Database path that reports whether this client is
     * connected. addValueEventListener returns the listener it registered, which is stored with
     * the reference so onPause can detach it.
     */
    void listenConnectionState() {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference ref = database.getReference(".info/connected");
        connectionRef = ref;
        connectionListener = ref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Only logs the state; no other code reacts to it here.
                boolean connected = dataSnapshot.getValue(Boolean.class).booleanValue();
                if(connected) {
                    Log.d(TAG, "connected");
                } else {
                    Log.d(TAG, "not connected");
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Log.w(TAG, "Listener was cancelled");
            }
        });
    }

    /**
     * GONE rather than INVISIBLE, so the hidden banner takes no layout space.
     */
    public void setCallingLayoutVisible(boolean visible) {
        if(visible) {
            callingLayout.setVisibility(View.VISIBLE);
        } else {
            callingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * checkFirstTime records the tag before anything is shown, so each tag celebrates at most once
     * per install. For any tag except "lichess_bots", the card in this layout slides up and hides
     * after 5000 ms. For "lichess_bots", a full-screen translucent dialog shows the card instead
     * and dismisses after 5000 ms.
     */
    public void showPlusCelebration(String title) {
        boolean shouldShow = checkFirstTime(title);
        if(shouldShow && !title.equals("lichess_bots")) {
            final RelativeLayout plusCard = findViewById(R.id.pluscard);
            TextView message = findViewById(R.id.message);
            message.setText(buildPlusMessage());
            plusCard.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(this,
                    R.anim.slide_up);
            plusCard.startAnimation(animation);
            // The runnable holds plusCard, so it hides the same view that was shown.
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    plusCard.setVisibility(View.GONE);
                }
            };
            // A new main-thread Handler posts the hide; it is not tied to the handler field, so
            // onStop does not touch it.
            new Handler().postDelayed(runnable, 5000);
        } else if(shouldShow) {
            Dialog dialog = new Dialog(MainActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
            Window window = dialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.TOP;

            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.setTitle(null);
            dialog.setContentView(R.layout.plus_member_celebration_card);
            // The dialog can't be cancelled by the user, so the delayed runnable below is what
            // closes it.
            dialog.setCancelable(false);

            RelativeLayout plusCard = dialog.findViewById(R.id.pluscard);
            TextView message = dialog.findViewById(R.id.message);
            message.setText(buildPlusMessage());
            plusCard.setVisibility(View.VISIBLE);
            dialog.show();

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            };
            new Handler().postDelayed(runnable, 5000);
        }
    }

    /**
     * Uses the tag itself as the key in the default shared preferences, so it shares that space
     * with keys such as "boardtype". A missing key reads as 0, then 1 is written with apply and
     * true returned; every later call with the same tag returns false.
     */
    private boolean checkFirstTime(String tag) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        int flag = preferences.getInt(tag, 0);
        if(flag == 0) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(tag, 1);
            editor.apply();
            return true;
        }
        return false;
    }

    @Override
    public void onChoosePosition(String fenExtra, String move) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_main, ChoosePositionViewPager.newInstance(fenExtra, null))
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onAcceptChallenge() {
        ChessAppUtils.sendBleMessage("player is null loading app again");
        Intent startIntent = new Intent(this, SplashActivity.class);
        startActivity(startIntent);
        finish();
    }

    @Override
    public void onCancelChallenge() {
        StoreFragment fragment = StoreFragment.newInstance();
        getSupportFragmentManager().beginTransaction()
                .addToBackStack(null)
                .replace(R.id.content_main, fragment, "store")
                .commit();
    }

    @Override
    public void onLichessLoginSuccess(String token) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("auth", "success");
        ChessAppUtils.logEventWithParams(this, "lichess", map);
        Toast.makeText(this, R.string.lichess_login_success, Toast.LENGTH_SHORT).show();
        lifecycleHelper.initLichess();
        LichessManager.getInstance().onLoginSuccess(token);
    }

    @Override
    public void onLichessLoginFailed() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("auth", "failed");
        ChessAppUtils.logEventWithParams(this, "lichess", map);
        LichessManager.getInstance().onLoginFailed();
    }

    @Override
    public void onRefresh() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("action", "showevent");
        ChessAppUtils.logEventWithParams(this, "league", map);
        EventFragment frag = new EventFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_main, frag, "OngoingScreen")
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onWarning(String tag) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("action", "showleaguepopover");
        ChessAppUtils.logEventWithParams(this, "league", map);
        LeagueDialogFragment dialog = LeagueDialogFragment.newInstance(tag);
        dialog.show(getSupportFragmentManager(), "leaguedialog");
    }

    @Override
    public void onPositiveClick(int requestCode) {
        if (!BoardUtils.hasFineLocationPermission(this)) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                requestPermissions(new String[]{ Manifest.permission.ACCESS_FINE_LOCATION }, 99);
        } else {
            requestLocationSettings();
        }
    }

    /**
     * The result with code 101 comes back through onActivityResult to BleConnectionManager.
     */
    public void requestBluetoothEnable() {
        Intent enableBtIntent = new Intent(
                BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableBtIntent,
                101);
    }

    public void requestLocationSettings() {
        // The settings screen result arrives in onActivityResult with code 99, the same code as
        // the permission request above.
        Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(locationIntent, 99);
    }

    @Override
    public void onNegativeClick(int requestCode) {
        if(requestCode == 12) {
            if (streamDialog != null)
                streamDialog.dismiss();
            streamDialog = null;
        }
    }

    /**
     * While true, handleBoardConnection and dfuScreenRunnable won't open the update screen.
     */
    public boolean isDfuLoaded = false;
    public boolean isStopped;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {

            // A denied permission sends the user to the app's settings page
            Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            settingsIntent.setData(Uri.fromParts("package", getPackageName(), null));
            startActivity(settingsIntent);
        } else {
            // For code 99, the Bluetooth state is checked only when the first permission was
            // granted and the manager exists. Code 100 checks it with no further test, even when
            // grantResults is empty. For example, with [SCAN, CONNECT, LOCATION] where only
            // LOCATION was denied, the first entry is granted, so this branch runs.
            if (requestCode == 99) {
                if (grantResults.length > 0 && grantResults[0] ==
                        PackageManager.PERMISSION_GRANTED && BleConnectionManager.getInstance() != null)
                    BleConnectionManager.getInstance().checkBluetoothState(this);
            } else if (requestCode == 100) {
                BleConnectionManager.getInstance().checkBluetoothState(this);
            } else {
                // Codes other than 99 and 100 go to the default handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Latest scan result stored by onBoardScanned and read by handleBoardConnection.
     */
    private ScanResult scanResult;

    /**
     * With a saved device id, every result whose address matches is connected. Without one, two or
     * more results open a chooser dialog that can't be cancelled, one result connects directly,
     * and an empty list does nothing.
     */
    public void handleScanResults(List<ScanResult> scanResults) {
        String deviceId = BleConnectionManager.getInstance().getDeviceId();
        if(deviceId != null) {
            for (ScanResult result : scanResults) {
                if(deviceId.equals(result.getDevice().getAddress()))
                    connectToDevice(result);
            }
        } else if(scanResults != null && scanResults.size() > 1){
            BleDeviceDialog dialog = new BleDeviceDialog(scanResults);
            dialog.setCancelable(false);
            dialog.show(getSupportFragmentManager(), "dialog");
        } else if(scanResults != null && scanResults.size() > 0) {
            connectToDevice(scanResults.get(0));
        }
    }

    public void connectToDevice(ScanResult results) {
        // The board type is read before connecting, so the setup screen gets it even if the
        // connection changes state.
        int boardId = BoardUtils.getBoardType(results);
        if(BleConnectionManager.getInstance() != null)
            BleConnectionManager.getInstance().connect(results);
        // The first connection to an address replaces the container with the setup intro for that
        // board's name, type and address, without a back stack entry.
        if(BoardUtils.isFirstConnection(this, results.getDevice().getAddress())) {
            BoardSetupFragment introScreen = BoardSetupFragment.newInstance(results.getScanRecord().getDeviceName(), boardId, results.getDevice().getAddress());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_main, introScreen)
                    .commit();
        }
    }

    public void onBoardScanned(ScanResult result) {
        // The battery monitor's last update time is reset to 0 on every scan, before the isStopped
        // check, so this happens even while stopped.
        BatteryMonitor.getInstance().lastUpdateTime = 0L;
        if(isStopped) {
            return;
        }
        // Update targets, simulator names and the pro name (matched case-insensitively) drop the
        // cached "boardtype" and "version" preferences, so they are read again for this board.
        if(BoardUtils.isDfuTarget(result.getScanRecord().getDeviceName()) || BoardUtils.isSimulatorName(result.getScanRecord().getDeviceName())
                || "square off pro".equals(result.getScanRecord().getDeviceName().toLowerCase())) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.remove("boardtype");
            editor.remove("version");
            editor.apply();
        }
        DfuUpdateFragment dfuFrag = (DfuUpdateFragment) getSupportFragmentManager()
                .findFragmentByTag("updatefragment");
        HomeFragment homeFragment = (HomeFragment)getSupportFragmentManager()
                .findFragmentByTag("HomeScreen");
        // Cached before branching, so handleBoardConnection sees every scanned board, including
        // ones neither branch below handles.
        scanResult = result;
        // Recognised boards ask the home screen, if present, to handle a reconnect, then connect
        // through BleConnectionManager.
        if (BoardUtils.isSelmeTecName(result.getScanRecord().getDeviceName()) || BoardUtils.isProBoard(result) || BoardUtils.isSwapOrNeoBoard(result)) {
            if(homeFragment != null)
                homeFragment.handleReconnect();
            if(BleConnectionManager.getInstance() != null)
                BleConnectionManager.getInstance().connect(result);
        } else if (BoardUtils.isSimulatorName(result.getScanRecord().getDeviceName())) {
            SharedPreferences preferenceManager = PreferenceManager.getDefaultSharedPreferences(this);
            boolean isLocked = preferenceManager.getBoolean("boardlockflag", false);
            String deviceid = preferenceManager.getString("macid", null);

            // For example, with "boardlockflag" true and a saved "macid" equal to this device's
            // address, the app waits 60000 ms for boardLockRunnable and shows progress on the home
            // screen. A different address or no lock goes to the update path.
            if (isLocked && deviceid != null && deviceid.equals(result.getDevice().getAddress())) {
                lifecycleHelper.logActivityEvent("A", "__", "Board was locked");
                handler.postDelayed(boardLockRunnable, 60000);
                if(homeFragment != null) {
                    homeFragment.showProgress(getString(R.string.please_wait_this_this_may_take), false);
                }
            } else {
                // An open update screen is handed the board; otherwise a new one is added under
                // "updatefragment".
                if (dfuFrag != null) {
                    dfuFrag.onDfuBoardFound(result);
                } else {
                    dfuFrag = DfuUpdateFragment.newInstance(false);
                    getSupportFragmentManager().beginTransaction()
                            .addToBackStack(null)
                            .replace(R.id.content_main, dfuFrag, "updatefragment")
                            .commit();
                }
            }
        }
    }

    @Override
    public void onSendMessage(String url, String notiId) {
        if(url != null) {
            NotificationListScreen.trackNotification(notiId, "notifposclick", "notification", this);
            ChessAppUtils.openCustomTab(this, url);
        }
    }
}
