/*
 * Shows a settings screen for the connected chess board and keeps it in step with saved
 * preferences and the live BLE link. readStatus builds a BoardCenter snapshot from default
 * SharedPreferences and BleConnectionManager, and showStatus pushes that snapshot into the views.
 * Firmware update status arrives later through setUpdateStatus, and pushStatus merges it into a
 * fresh snapshot; connection changes re-render through syncConnectionSwitch. Both render paths run
 * only while the resumed flag is true, which onStart sets and onStop clears. Every tap goes
 * through onClick, which replaces R.id.content_main with another fragment, sends board commands or
 * starts a FirmwareUpdateChecker whose callbacks continue the update flow.
 */
package com.selmetec.setting;

import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.dorvinex.chessapp.ble.dfu.BoardUtils;
import com.dorvinex.chessapp.helper.RemoteConfigHelper;
import com.dorvinex.chessapp.helper.BatteryMonitor;
import com.dorvinex.chessapp.ui.BaseBleFragment;
import com.dorvinex.chessapp.ui.BoardLockFragment;
import com.dorvinex.chessapp.ui.DfuUpdateFragment;
import com.dorvinex.chessapp.ui.MainActivity;
import com.dorvinex.chessapp.ui.howtouseboard.HowToUseFragment;
import com.dorvinex.chessapp.ui.registration.BoardRegistrationFragment;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.BannerRenderer;
import com.selmetec.chess.R;
import com.selmetec.dialogs.NoInternetDialog;
import com.selmetec.event.EventFragment;
import com.selmetec.ble.commands.BoardCommands;
import com.selmetec.ble.commands.CommandBase;
import com.selmetec.intro.SwapIntroPagerFragment;
import com.selmetec.intro.productintro.SelmetecProduct;
import com.selmetec.intro.productstatus.ProductStatusView;
import com.selmetec.intro.productstatus.ProductStatusViewModel;
import com.selmetec.profile.FirmwareUpdateChecker;
import com.selmetec.squareoffpro.ProUpdateFragment;
import com.selmetec.squareoffpro.ProUpdateWifiFragment;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

/**
 * Acts as the click listener for every control wired in bindViews and onCreateView; the callback
 * overrides further down serve the other interfaces, and several of them have empty bodies.
 */
public class BoardCenterFragment extends BaseBleFragment implements ProductStatusView, ChooserMarker, FirmwareUpdateChecker.UpdateCallback, View.OnClickListener {

    /**
     * View references filled by bindViews during onCreateView; they are null before then, so
     * showStatus can only run once the view exists.
     */
    RelativeLayout howToPlayRow;
    RelativeLayout lockBoardRow;
    RelativeLayout warrantyRow;
    RelativeLayout firmwareUpgradeRow;
    RelativeLayout boardSoundRow;
    RelativeLayout macIdRow;
    RelativeLayout boardNameRow;
    RelativeLayout connectionRow;

    ImageView backIcon;
    ImageView firmwareUpdateIcon;
    TextView updateAvailText;
    TextView firmwareVersionText;
    TextView warrantyStatusText;
    TextView batteryText;
    ImageView batteryIcon;
    ImageView boardImage;
    SwitchCompat boardSoundSwitch;
    SwitchCompat connectionSwitch;
    TextView boardName;
    TextView boardNameTop;
    TextView macIdText;
    ImageView warrantyIcon;
    ProgressBar boardProgress;
    RelativeLayout quickTourRow;
    Button disconnectButton;
    RelativeLayout manualParkingRow;
    SwitchCompat manualParkingSwitch;

    /**
     * Created in onCreate with this fragment as its ProductStatusView, so its update results come
     * back through setUpdateStatus; readStatus and loadBoardInfo both depend on it.
     */
    private ProductStatusViewModel statusChecker;
    /**
     * True between onStart and onStop; while it is false, pushStatus and syncConnectionSwitch do
     * nothing.
     */
    private boolean resumed;
    private Player player;
    /**
     * Stays null until the first firmware-upgrade tap and is replaced on each later tap, which is
     * why onStop checks it before unregistering.
     */
    private FirmwareUpdateChecker profileSync;
    /**
     * Last status passed to setUpdateStatus; while it is null, pushStatus keeps the checking or
     * notconnected value that readStatus put in the snapshot.
     */
    private ProductStatusView.UpdateStatus updateStatus;
    /**
     * Bound directly in onCreateView rather than in bindViews; it is shown while an update check
     * runs and hidden by onUpdateAvailable and onNoUpdate.
     */
    private ProgressBar updateProgress;
    private int tapCount;
    /**
     * Captured in bindViews; showStatus restores it before each render because the notconnected
     * branch sets a fixed grey that would otherwise persist.
     */
    private ColorStateList updateAvailDefaultColor;

    /**
     * The bundle is empty and no shown code reads it, so all state comes from preferences and the
     * BLE manager.
     */
    public static Fragment newInstance() {
        BoardCenterFragment chooserFragment = new BoardCenterFragment();
        Bundle args = new Bundle();
        chooserFragment.setArguments(args);
        return chooserFragment;
    }

    /**
     * isNetworkConnected returning 0 shows the no-internet dialog and stops. Otherwise the store
     * replaces the main content on the back stack, so pressing back returns here.
     */
    private void openStore() {

        if (ChessAppUtils.isNetworkConnected(getContext()) == 0) {
            NoInternetDialog.newInstance(getString(R.string.no_internet),
                    getString(R.string.there_is_no_internet_available_please_check_the_internet_connection),
                    getString(R.string.game_loss_expression)).show(getChildFragmentManager(), "nointernet");
            return;
        }

        StoreFragment storeFragment = StoreFragment.newInstance();
        getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(null)
                .replace(R.id.content_main, storeFragment, "store")
                .commit();

    }

    /**
     * Runs from onStart. The stored product's name is overwritten with the code from the last
     * scan, and an update check starts only when a GATT link exists. pushStatus then renders at
     * once, before any check result arrives.
     */
    private void loadBoardInfo() {
        SelmetecProduct product = statusChecker.loadBoardInfo(getContext());
        product.setName(BoardUtils.getBoardCode(BleConnectionManager.getInstance().lastScanResult));
        if (BleConnectionManager.getInstance().isGattConnected()) {
            statusChecker.startUpdate(getContext(), getActivity(), product);
        }
        pushStatus();
    }

    /**
     * Takes the place of direct sound commands whenever BoardUtils.isSettingEnabled() is true; see
     * toggleBoardSound and bindViews.
     */
    private void showBoardSettingDialog() {
        BoardSettingDialog settingDialog = new BoardSettingDialog();
        settingDialog.show(getChildFragmentManager(), "dialog");
    }

    /**
     * Only boards that isSwapOrNeoBoard accepts from the last scan get the choice dialog; for any
     * other board the counted taps end without effect.
     */
    private void showDebugDialog() {
        if (BoardUtils.isSwapOrNeoBoard(BleConnectionManager.getInstance().lastScanResult)) {
            BoardChoiceDialog choiceDialog = new BoardChoiceDialog();
            choiceDialog.show(getChildFragmentManager(), "dialog");
        }
    }

    /**
     * Re-renders from a fresh readStatus snapshot and sets the switch to the live GATT state, so a
     * switch the user turned on falls back to off if no link forms. Unlike pushStatus it does not
     * merge the reported update status, so the firmware row shows checking or not connected.
     */
    private void syncConnectionSwitch() {

        if (resumed) {
            BoardCenter info = readStatus();
            showStatus(info);
            if (BleConnectionManager.getInstance().isGattConnected()) {
                connectionSwitch.setChecked(true);
            } else {
                connectionSwitch.setChecked(false);
            }
        }
    }

    /**
     * Renders the snapshot with the last reported status merged in, then saves that field through
     * statusChecker, including when it is still null.
     */
    private void pushStatus() {
        if (resumed) {
            BoardCenter info = readStatus();
            if (updateStatus != null) {
                info.updateStatus = updateStatus;
            }
            showStatus(info);
            statusChecker.saveUpdateStatus(getContext(), updateStatus);
        }
    }

    /**
     * Builds a snapshot from preferences and live BLE state without touching views. Defaults are
     * sound on, unregistered and manual parking off; "NA" is both the stored marker and the
     * default for boardtype, and in either case the name comes from the last scan instead.
     */
    BoardCenter readStatus() {

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());

        boolean soundOn = pref.getBoolean("board_sound_setting", true);
        String macid = pref.getString("macid", null);
        boolean registered = pref.getBoolean("isboardregistered", false);
        boolean manualPark = pref.getBoolean("ismanualparking", false);
        String version = pref.getString("version", null);

        // With no stored MAC id, the one reported by the command object for the current deep link
        // is used.
        if (macid == null) {
            macid = CommandBase.createCommand(MainActivity.currentDeepLink).getBoardMacId();
        }

        String boardName = pref.getString("boardtype", "NA");
        if ("NA".equals(boardName)) {
            boardName = BoardUtils.getBoardCode(BleConnectionManager.getInstance().lastScanResult);
        }

        BoardCenter info = new BoardCenter();
        info.boardName = boardName;
        info.boardSound = soundOn;
        info.macId = macid;
        info.underWarranty = registered;
        info.updateStatus = ProductStatusView.UpdateStatus.checking;
        info.parkingSwitch = manualPark;

        // The product looked up by the resolved board name supplies only the image resource.
        int index = statusChecker.getProductIndex(info.boardName);
        SelmetecProduct product = ProductStatusViewModel.getProductAt(index, getContext());

        info.image = product.getImageRes();
        info.boardVersion = version;

        // Manual parking appears only when the version parsed from the current deep link is at
        // least 401 and isSupportedBoard rejects the last scan; for example, version 400 hides the
        // row for every board.
        if (CommandBase.parseVersionNumber(MainActivity.currentDeepLink) >= 401 && !BoardUtils.isSupportedBoard(BleConnectionManager.getInstance().lastScanResult)) {
            info.shouldShowParking = true;
        } else {
            info.shouldShowParking = false;
        }

        // The lock row needs a live GATT link and a non-Pro board; if either test fails, the row
        // is hidden.
        if (BoardUtils.isProBoard(BleConnectionManager.getInstance().lastScanResult) || !BleConnectionManager.getInstance().isGattConnected()) {
            info.lockBoard = false;
        } else {
            info.lockBoard = true;
        }

        // When disconnected this replaces checking with notconnected, but pushStatus can still
        // overwrite it with a status reported earlier.
        if (BleConnectionManager.getInstance().isGattConnected()) {
            info.connected = true;
        } else {
            info.connected = false;
            info.updateStatus = ProductStatusView.UpdateStatus.notconnected;
        }

        return info;
    }

    /**
     * Does nothing without a GATT link or on a Pro board, and showStatus already hides the row for
     * Pro boards. Swap or neo boards get the intro pager; all others get the how-to-use screen.
     */
    public void openQuickTour() {

        if (BleConnectionManager.getInstance().isGattConnected()) {

            if (BoardUtils.isSwapOrNeoBoard(BleConnectionManager.getInstance().lastScanResult)) {
                SwapIntroPagerFragment cf = SwapIntroPagerFragment.newInstance(true);
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_main, cf).addToBackStack(null).commit();
            } else {
                if (!BoardUtils.isProBoard(BleConnectionManager.getInstance().lastScanResult)) {
                    HowToUseFragment cf = HowToUseFragment.newInstance(null, 0, true);
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_main, cf).addToBackStack(null).commit();
                }
            }
        }
    }

    @Override
    public void onConnectionResult(boolean status) {

    }

    /**
     * Reachable only while lockBoardRow is visible, which readStatus allows only for a connected
     * non-Pro board.
     */
    public void openLockBoard() {
        BoardLockFragment cf = new BoardLockFragment();
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_main, cf).addToBackStack(null).commit();
    }

    /**
     * Repeats the update check with the same inputs startFirmwareUpgrade uses; it dereferences
     * profileSync and player, so it can only run after an upgrade tap has created the checker.
     */
    @Override
    public void onMultipleDevices() {
        String version = profileSync.getVersion();
        String skuid = CommandBase.createCommand(MainActivity.currentDeepLink).getBoardMacId();
        String hwVersion = profileSync.getHwVersion();
        String brdType = BoardUtils.getBoardCode(BleConnectionManager.getInstance().lastScanResult);

        profileSync.checkForUpdate(skuid, version, brdType, hwVersion, player.getPlayerId(), "6.0.13");
    }

    /**
     * Only logs the choice and stores ismanualparking; no board command is sent here, and
     * readStatus reads the value back into the switch on the next render.
     */
    public void setManualParking(boolean enable) {

        if (enable) {
            SettingsFragment.logSettingChoice(getContext(), "manualparking", "1");
            ChessAppUtils.saveBooleanPreference("ismanualparking", true,getContext());
        } else {
            SettingsFragment.logSettingChoice(getContext(), "manualparking", "0");
            ChessAppUtils.saveBooleanPreference("ismanualparking", false,getContext());
        }

    }

    /**
     * Opened from warrantyRow, which showStatus disables once the board is registered and whenever
     * it is disconnected.
     */
    public void openRegistration() {
        BoardRegistrationFragment frag = new BoardRegistrationFragment();
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_main, frag).addToBackStack(null).commit();
    }

    /**
     * Needs views bound by bindViews. Not every row comes from the snapshot: quick tour visibility
     * and the battery reading are taken from the BLE manager at render time.
     */
    void showStatus(BoardCenter info) {

        boardName.setText(info.boardName);
        boardNameTop.setText(info.boardName);
        macIdText.setText(info.macId);
        boardImage.setImageResource(info.image);
        firmwareVersionText.setText("Firmware Upgrade(" + info.boardVersion + ")");

        if (info.boardSound) {
            boardSoundSwitch.setChecked(true);
        } else {
            boardSoundSwitch.setChecked(false);
        }

        if (BoardUtils.isProBoard(BleConnectionManager.getInstance().lastScanResult)) {
            quickTourRow.setVisibility(View.GONE);
        } else {
            quickTourRow.setVisibility(View.VISIBLE);
        }

        // This local hides the field of the same name; it holds the snapshot's status, which
        // pushStatus may already have replaced with the field.
        ProductStatusView.UpdateStatus updateStatus = info.updateStatus;
        updateAvailText.setTextColor(updateAvailDefaultColor);

        // updateavailable shows the refresh icon and checking shows the spinner. notconnected
        // greys the text and hides both. Any other value, including null, falls into the final
        // branch and shows updated with the success icon.
        if (updateStatus == ProductStatusView.UpdateStatus.updateavailable) {
            updateAvailText.setText(R.string.update_available);
            firmwareUpdateIcon.setVisibility(View.VISIBLE);
            boardProgress.setVisibility(View.GONE);
            firmwareUpdateIcon.setImageResource(R.drawable.refresh_cycle_icon);
        } else if (updateStatus == ProductStatusView.UpdateStatus.checking) {
            firmwareUpdateIcon.setVisibility(View.GONE);
            boardProgress.setVisibility(View.VISIBLE);
            updateAvailText.setText(R.string.checking);
        } else if (updateStatus == ProductStatusView.UpdateStatus.notconnected) {
            updateAvailText.setText(R.string.not_connected);
            updateAvailText.setTextColor(Color.parseColor("#898989"));
            firmwareUpdateIcon.setVisibility(View.GONE);
            boardProgress.setVisibility(View.GONE);
            firmwareUpdateIcon.setVisibility(View.GONE);
        } else {
            updateAvailText.setText(R.string.updated);
            firmwareUpdateIcon.setVisibility(View.VISIBLE);
            boardProgress.setVisibility(View.GONE);
            firmwareUpdateIcon.setImageResource(R.drawable.success_status);
        }

        // A registered board shows done with the success icon and disables the row so registration
        // cannot reopen; an unregistered board shows pending with the alert icon and keeps the row
        // clickable.
        if (info.underWarranty) {
            warrantyStatusText.setText(R.string.done);
            warrantyStatusText.setTextColor(Color.parseColor("#35C759"));
            warrantyIcon.setImageResource(R.drawable.success_status);
            warrantyRow.setEnabled(false);
        } else {
            warrantyStatusText.setText(R.string.pending);
            warrantyStatusText.setTextColor(Color.parseColor("#FDB435"));
            warrantyIcon.setImageResource(R.drawable.alert_status);
            warrantyRow.setEnabled(true);
        }

        if (info.lockBoard) {
            lockBoardRow.setVisibility(View.VISIBLE);
        } else {
            lockBoardRow.setVisibility(View.GONE);
        }

        if (info.shouldShowParking) {
            manualParkingRow.setVisibility(View.VISIBLE);
        } else {
            manualParkingRow.setVisibility(View.GONE);
        }

        manualParkingSwitch.setChecked(info.parkingSwitch);

        // The battery needs a GATT link and a positive value. getConnectionState is read first,
        // and batteryPercent is used when that returns 0. Example: 0 then 75 shows the icon for
        // 75, while 0 then 0 hides it. batteryText gets the number but stays hidden in every
        // branch.
        if (BleConnectionManager.getInstance().isGattConnected()) {
            Integer value = BleConnectionManager.getInstance().getConnectionState();
            if (value == 0) {
                value = BatteryMonitor.getInstance().batteryPercent;
            }
            if (value > 0) {
                batteryIcon.setVisibility(View.VISIBLE);
                batteryText.setVisibility(View.GONE);
                batteryIcon.setImageResource(ChessAppUtils.getBatteryIcon(value));
                batteryText.setText(String.valueOf(value));
            } else {
                batteryIcon.setVisibility(View.GONE);
                batteryText.setVisibility(View.GONE);
            }
        } else {
            batteryIcon.setVisibility(View.GONE);
            batteryText.setVisibility(View.GONE);
        }

        // While connected, the disconnect button replaces the connection row, so the connection
        // switch can only be used while disconnected.
        if (info.connected) {
            disconnectButton.setVisibility(View.VISIBLE);
            connectionRow.setVisibility(View.GONE);
        } else {
            connectionRow.setVisibility(View.VISIBLE);
            disconnectButton.setVisibility(View.GONE);
        }

        // This runs after the warranty block, so a disconnected board leaves the warranty row
        // disabled even when it is unregistered. When connected, enabled state and alpha are
        // restored, and the warranty row keeps the state set by the warranty block.
        if (!info.connected) {
            boardSoundSwitch.setEnabled(false);
            quickTourRow.setEnabled(false);
            lockBoardRow.setEnabled(false);
            warrantyRow.setEnabled(false);
            firmwareUpgradeRow.setEnabled(false);
            manualParkingRow.setEnabled(false);

            boardSoundSwitch.setAlpha(0.5f);
            quickTourRow.setAlpha(0.5f);
            lockBoardRow.setAlpha(0.5f);
            warrantyRow.setAlpha(0.5f);
            firmwareUpgradeRow.setAlpha(0.5f);
            boardSoundRow.setAlpha(0.5f);
            manualParkingRow.setAlpha(0.5f);
        } else {
            boardSoundSwitch.setEnabled(true);
            quickTourRow.setEnabled(true);
            lockBoardRow.setEnabled(true);
            firmwareUpgradeRow.setEnabled(true);
            manualParkingRow.setEnabled(true);

            boardSoundSwitch.setAlpha(1.0f);
            quickTourRow.setAlpha(1.0f);
            lockBoardRow.setAlpha(1.0f);
            warrantyRow.setAlpha(1.0f);
            firmwareUpgradeRow.setAlpha(1.0f);
            boardSoundRow.setAlpha(1.0f);
            manualParkingRow.setAlpha(1.0f);
        }

        // These two informational rows are always drawn at reduced alpha, whatever the connection
        // state.
        boardNameRow.setAlpha(0.8f);
        macIdRow.setAlpha(0.8f);
    }

    /**
     * Reuses NoInternetDialog with a null first argument to ask about Wi-Fi setup.
     */
    @Override
    public void onSingleDevice() {
        NoInternetDialog.newInstance(null, getString(R.string.havent_setup_a_wifi),
                getString(R.string.yes_please)).show(getChildFragmentManager(), "dialog");
    }

    @Override
    public void showBoardInfo(SelmetecProduct product) {

    }

    /**
     * Stores hasboardupdate=true only while a context exists, then hides the spinner.
     */
    @Override
    public void onUpdateAvailable(String version, String otaUrl) {

        if (getContext() != null) {
            SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(getContext());
            SharedPreferences.Editor editor = preference.edit();
            editor.putBoolean("hasboardupdate", true);
            editor.apply();
        }

        updateProgress.setVisibility(View.GONE);

        // A null version or a detached fragment takes the Wi-Fi path: the "2#*" command goes to
        // the board, and the Wi-Fi update screen opens only if an activity is present. Otherwise
        // the update screen opens with the checker's update info.
        if (version == null || getActivity() == null) {
            BoardCommands command = CommandBase.createCommand(MainActivity.currentDeepLink);
            command.sendCommand("2#*");
            ProUpdateWifiFragment addUserFrag = ProUpdateWifiFragment.newInstance(null, false);
            if (getActivity() != null) {
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_main, addUserFrag, "squareoffpro").addToBackStack(null).commit();
            }
        } else {
            ProUpdateFragment addUserFrag = ProUpdateFragment.newInstance(profileSync.getUpdateInfo());
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_main, addUserFrag, "proupdateinfo").addToBackStack(null).commit();
        }

    }

    @Override
    public void onConnecting(ScanResult result) {

    }

    /**
     * The negative counterpart of onUpdateAvailable: it stores hasboardupdate=false, hides the
     * spinner and shows a long toast.
     */
    @Override
    public void onNoUpdate(String version, String otaUrl) {

        if (getContext() != null) {
            SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(getContext());
            SharedPreferences.Editor editor = preference.edit();
            editor.putBoolean("hasboardupdate", false);
            editor.apply();
        }

        updateProgress.setVisibility(View.GONE);
        Toast.makeText(getContext(), R.string.no_updates_available, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onNoNetwork() {

    }

    @Override
    public void onRequestError() {
        Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSkuMismatch(String skuid) {

    }

    /**
     * Re-renders, then reloads the stored product and restarts the update check. Unlike
     * loadBoardInfo, it keeps the stored name and makes no GATT test; the context check stops it
     * from running after detach.
     */
    @Override
    public void onBoardInfo(String skuid, String deviceName, String skuid2, String darwinVersion) {
        syncConnectionSwitch();
        if (getContext() != null) {
            SelmetecProduct product = statusChecker.loadBoardInfo(getContext());
            statusChecker.startUpdate(getContext(), getActivity(), product);
        }
    }

    /**
     * Keeps the base-class handling, then re-renders so the switch and rows show the dropped link.
     */
    @Override
    public void onReconnecting() {
        super.onReconnecting();
        syncConnectionSwitch();
    }

    /**
     * Keeps the status in the field so later pushStatus calls, such as the one in onStart's
     * loadBoardInfo, still show it, then renders now if started.
     */
    @Override
    public void setUpdateStatus(ProductStatusView.UpdateStatus status) {
        updateStatus = status;
        pushStatus();
    }


    /**
     * Handles every listener set in bindViews and onCreateView. A switch has already toggled when
     * its click listener fires, so isChecked gives the new state. The howtoplay row opens the
     * store.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.howtoplay:
                openStore();
                break;

            case R.id.back:
                getActivity().onBackPressed();
                break;

            case R.id.boardimg:
                // every third tap on the board image opens the board choice dialog
                tapCount++;
                if (tapCount > 2) {
                    showDebugDialog();
                    tapCount = 0;
                }
                break;

            case R.id.quicktour:
                openQuickTour();
                break;

            case R.id.locktheboard:
                openLockBoard();
                break;

            case R.id.boardsoundswitch:
                toggleBoardSound(boardSoundSwitch.isChecked());
                break;

            case R.id.manualparkingswitch:
                setManualParking(manualParkingSwitch.isChecked());
                break;

            // Wired only when isSettingEnabled() is true (see bindViews); toggleBoardSound then
            // opens the settings dialog, and the switch value goes unused.
            case R.id.boardsoundrow:
                toggleBoardSound(boardSoundSwitch.isChecked());
                break;

            case R.id.warrantyrow:
                openRegistration();
                break;

            case R.id.disconnect:
                disconnectBoard();
                break;

            case R.id.firmwareupgraderow:
                startFirmwareUpgrade();
                break;

            case R.id.connectionswitch:
                toggleConnection(connectionSwitch.isChecked());
        }
    }

    /**
     * Loads the player before building statusChecker, which takes it, and clears the BLE manager's
     * device id before the screen name goes to ChessAppUtils.launchActivity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        player = ChessAppUtils.loadPlayer(getContext());

        statusChecker = new ProductStatusViewModel(this, player);
        BleConnectionManager.getInstance().setDeviceId(null);

        ChessAppUtils.launchActivity(getActivity(), "BoardCenter", EventFragment.class);
    }

    /**
     * Binds views before syncConnectionSwitch so a render has targets. resumed is normally still
     * false at this point, so onStart's loadBoardInfo does the first real render.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_board_center, container, false);
        updateProgress = v.findViewById(R.id.progressbar);
        backIcon = v.findViewById(R.id.back);
        bindViews(v);
        syncConnectionSwitch();
        BannerRenderer bannerRenderer = new BannerRenderer();
        bannerRenderer.bindBanner(v, getContext(), (AppCompatActivity) getActivity());
        backIcon.setOnClickListener(this);
        return v;
    }

    @Override
    public void onBoardRestart() {
    }

    /**
     * resumed must be set before loadBoardInfo, or its pushStatus would be skipped.
     */
    @Override
    public void onStart() {
        super.onStart();
        resumed = true;
        loadBoardInfo();
    }

    /**
     * Clears resumed so late callbacks skip rendering, and unregisters the checker's receiver only
     * if an upgrade has been started.
     */
    @Override
    public void onStop() {
        super.onStop();
        resumed = false;
        if (profileSync != null) {
            profileSync.unregisterReceiver();
        }
    }

    @Override
    public void handleConnectedDevice(ScanResult result) {
    }

    @Override
    protected void handleReconnect() {
    }

    /**
     * With board settings enabled, the dialog takes over. Otherwise soundon or soundoff goes
     * through the command for the current deep link, and board_sound_setting is stored for
     * readStatus to read back.
     */
    public void toggleBoardSound(boolean soundOn) {

        if (BoardUtils.isSettingEnabled()) {
            showBoardSettingDialog();
        } else if (soundOn) {
            CommandBase.createCommand(MainActivity.currentDeepLink).sendSystemCommand(CommandBase.SystemCommand.soundon);
            ChessAppUtils.saveBooleanPreference("board_sound_setting", true,getContext());
        } else {
            CommandBase.createCommand(MainActivity.currentDeepLink).sendSystemCommand(CommandBase.SystemCommand.soundoff);
            ChessAppUtils.saveBooleanPreference("board_sound_setting", false,getContext());
        }
    }

    public void toggleConnection(boolean status) {
        // Only switching on acts here; it needs BLE support. The scan reports a saved board through
        // onDeviceMatched. Disconnecting goes through the disconnect button.
        if (status) {
            boolean btSupport = ChessAppUtils.checkBleSupport(getContext(), (AppCompatActivity) getActivity());
            if (btSupport) {
                // RemoteConfigHelper decides whether the scan uses a BLE filter.
                BleConnectionManager.getInstance().startScan(10000L, RemoteConfigHelper.shouldUseBleFilter());
            }
        }
    }

    /**
     * Disconnects only if a GATT link exists, and re-renders in either case so the switch and rows
     * match the real state.
     */
    public void disconnectBoard() {

        if (BleConnectionManager.getInstance().isGattConnected()) {
            BleConnectionManager.getInstance().disconnectManually();
        }
        syncConnectionSwitch();
    }

    /**
     * Builds a new checker on each tap. Boards accepted by isSupportedBoard run an update check
     * whose result returns through the callbacks above. Other connected boards open the DFU
     * screen; with no link, a toast asks the user to connect.
     */
    public void startFirmwareUpgrade() {
        profileSync = new FirmwareUpdateChecker(getContext(), this);

        if (BoardUtils.isSupportedBoard(BleConnectionManager.getInstance().lastScanResult)) {
            profileSync.requestWifiRead();

            String version = profileSync.getVersion();
            String hwversion = profileSync.getHwVersion();

            String skuid = CommandBase.createCommand(MainActivity.currentDeepLink).getBoardMacId();

            String brdType = BoardUtils.getBoardCode(BleConnectionManager.getInstance().lastScanResult);
            profileSync.checkForUpdate(skuid, version, brdType, hwversion, player.getPlayerId(), "6.0.13");
            // The spinner stays visible until onUpdateAvailable or onNoUpdate hides it.
            updateProgress.setVisibility(View.VISIBLE);

        } else if (BleConnectionManager.getInstance() != null && BleConnectionManager.getInstance().isGattConnected()) {
            ChessAppUtils.logError("UPF clk on brd on connected");
            SettingsFragment.logSettingChoice(getContext(), "firmwareupgrade", "");
            DfuUpdateFragment dfuFragment = DfuUpdateFragment.newInstance(false);
            getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.content_main, dfuFragment, "updatefragment").commit();
        } else {
            ChessAppUtils.logError("UPF clk on brd not connected");
            Toast.makeText(getContext(), R.string.connect_to_selmetec_to_proceed, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Looks up each row and control and points its clicks at onClick. updateAvailDefaultColor is
     * read right after updateAvailText is found, before any showStatus call recolors it.
     */
    private void bindViews(View v) {
        howToPlayRow = v.findViewById(R.id.howtoplay);
        quickTourRow = v.findViewById(R.id.quicktour);
        lockBoardRow = v.findViewById(R.id.locktheboard);
        firmwareUpdateIcon = v.findViewById(R.id.firmwareupdateicon);
        updateAvailText = v.findViewById(R.id.updateavailtext);
        updateAvailDefaultColor = updateAvailText.getTextColors();
        boardSoundSwitch = v.findViewById(R.id.boardsoundswitch);
        warrantyIcon = v.findViewById(R.id.warrantyicon);
        warrantyStatusText = v.findViewById(R.id.warrantystatustext);
        boardNameTop = v.findViewById(R.id.brdname);
        boardName = v.findViewById(R.id.boardname);
        macIdText = v.findViewById(R.id.macid);
        warrantyRow = v.findViewById(R.id.warrantyrow);
        boardProgress = v.findViewById(R.id.progress);
        boardImage = v.findViewById(R.id.boardimg);
        firmwareUpgradeRow = v.findViewById(R.id.firmwareupgraderow);
        boardSoundRow = v.findViewById(R.id.boardsoundrow);
        macIdRow = v.findViewById(R.id.macidrow);
        boardNameRow = v.findViewById(R.id.boardnamerow);
        batteryIcon = v.findViewById(R.id.batteryicon);
        batteryText = v.findViewById(R.id.batterytext);
        manualParkingRow = v.findViewById(R.id.manualparkingrow);
        manualParkingSwitch = v.findViewById(R.id.manualparkingswitch);
        disconnectButton = v.findViewById(R.id.disconnect);
        firmwareVersionText = v.findViewById(R.id.firmwareversion);
        connectionRow = v.findViewById(R.id.connectionrow);
        connectionSwitch = v.findViewById(R.id.connectionswitch);

        howToPlayRow.setOnClickListener(this);
        quickTourRow.setOnClickListener(this);
        lockBoardRow.setOnClickListener(this);
        warrantyRow.setOnClickListener(this);
        firmwareUpgradeRow.setOnClickListener(this);
        boardSoundSwitch.setOnClickListener(this);
        manualParkingSwitch.setOnClickListener(this);
        disconnectButton.setOnClickListener(this);
        connectionSwitch.setOnClickListener(this);
        boardImage.setOnClickListener(this);
        // With board settings enabled, the switch is hidden and the whole sound row becomes the
        // click target. Otherwise only the switch is clickable and the row listener is cleared.
        if (BoardUtils.isSettingEnabled()) {
            boardSoundSwitch.setVisibility(View.GONE);
            boardSoundRow.setOnClickListener(this);
        } else {
            boardSoundSwitch.setVisibility(View.VISIBLE);
            boardSoundRow.setOnClickListener(null);
        }
    }
}
