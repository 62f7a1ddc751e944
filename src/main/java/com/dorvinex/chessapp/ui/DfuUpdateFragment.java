/*
 * Runs a firmware update of a Bluetooth chess board and reports how it went. When the view is
 * built, stored update data decides whether an update is needed; if so, the board gets the DFU
 * command and a BLE scan starts. The firmware zip is downloaded separately and its result comes
 * back through onIntReceived. The transfer starts only once both the file is on disk and a board
 * advertising as a DFU target has been found, so whichever of the two arrives second calls
 * startDfu. The nested progress listener then drives the views, fills eventName, errorCode and
 * shouldLogEvent, and sends a server report; reportUpdateResult logs the pending analytics event
 * once, either when the failure dialog is closed or in onStop.
 */
package com.dorvinex.chessapp.ui;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.dorvinex.chessapp.async.DfuReportTask;
import com.dorvinex.chessapp.async.FirmwareDownloadTask;
import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.dorvinex.chessapp.ble.dfu.BoardUtils;
import com.dorvinex.chessapp.ble.dfu.DfuController;
import com.dorvinex.chessapp.helper.RemoteConfigHelper;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessapp.util.IntResultListener;
import com.dorvinex.chessmoves.model.Player;
import com.dorvinex.common.AppHelpers;
import com.dorvinex.common.ui.DialogClickListener;
import com.selmetec.ble.commands.CommandBase;
import com.selmetec.chess.R;
import com.selmetec.home.HomeFragment;
import com.selmetec.plusfeature.PlusFeatureManager;

import java.io.File;
import java.util.HashMap;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.support.v18.scanner.ScanResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the firmware-download result listener, the click handler for its own views and the
 * listener for the failure dialog it creates; BLE scan callbacks arrive through the overridden
 * BaseBleFragment hooks.
 */
public class DfuUpdateFragment extends BaseBleFragment implements IntResultListener, View.OnClickListener, DialogClickListener {

    ProgressBar progressBar;
    Button updateNowButton;
    private ImageView boardImage;
    ProgressBar horizontalProgress;
    /**
     * Set only by a successful download; startDfu needs both this and boardFound before the
     * transfer can begin.
     */
    private boolean fileDownloaded;
    /**
     * Set in onDfuBoardFound after scanResult is stored, so when this is true startDfu has a
     * device to use.
     */
    private boolean boardFound;
    LinearLayout dfuSuccessLayout;
    ImageView dfuDoneImage;
    TextView updateStatusText;
    LinearLayout updateSizeLayout;
    TextView currentSizeText;
    /**
     * Reset in onCreate, on an "update now" tap and after a failed download; only used to log
     * elapsed seconds, such as how long the board took to appear in DFU mode.
     */
    private long startTime;
    /**
     * dfuController and dfuListener stay null until startDfu runs; onStop checks dfuListener first
     * so it never unregisters from a null controller.
     */
    private DfuController dfuController;
    private DfuProgressListener dfuListener;
    //used to display update progress
    RelativeLayout updateInfoLayout;
    FrameLayout updateProgressLayout;
    ProgressBar verticalProgress;
    private ImageView boardImageLarge;
    private TextView noteText;
    private TextView noteInfoText;
    TextView totalSizeText;
    //collects dfu process log lines
    StringBuilder logBuilder = new StringBuilder();

    public boolean updateSuccess;
    private ScanResult scanResult;
    private int boardType;
    /**
     * Either "DFUSuccess" or "DFUFailed"; reportUpdateResult uses it as the analytics event name
     * and adds errorcode only for the failed case.
     */
    String eventName;
    private Player player;
    private String version;
    //used to show dfu upgrade failure.
    private AppDialog dialog;
    ProgressBar spiderProgress;
    /**
     * Kept in step with onPause/onResume; showErrorDialog reads it so a dialog is not shown while
     * the fragment is not resumed.
     */
    private boolean paused;
    /**
     * Whole kilobytes of the downloaded zip; onProgressChanged turns the percent into a
     * transferred size with it.
     */
    float fileSizeKb;
    String errorCode;
    private TextView improvementsText;
    private TextView versionText;
    private TextView newUpdateText;
    private TextView updateNotAvailableText;
    /**
     * Set whenever a success or failure is recorded and cleared by reportUpdateResult, so each
     * outcome is logged once even if the dialog and onStop both fire.
     */
    public boolean shouldLogEvent;
    /**
     * True between onStop and the next onStart; onBoardNotFound shows no dialog while it is set.
     */
    private boolean stopped;
    /**
     * Starts from the "shouldupdate" argument; checkUpdateAvailable may also set it from stored
     * preferences.
     */
    private boolean updateRequired;
    int counter = 0;

    Handler handler = new Handler();
    private boolean updateAvailable;

    /**
     * Counts retries made by onDownloadFailed; it never resets, so the retry limit covers the
     * whole life of the fragment.
     */
    private int retryCount = 0;
    private String serverVersion;
    /**
     * Counts taps on the small board image; the fourth tap resets it and reveals the update
     * button.
     */
    private int manualTapCount = 0;
    //Manual update can be enabled by tapping board image four times.
    private boolean manualUpdate;

    /**
     * Wall-clock milliseconds. dfuStartTime is set when the board connects for DFU, and dfuEndTime
     * on completion or error; reportUpdateResult turns the gap into seconds.
     */
    long dfuStartTime = 0L;
    long dfuEndTime = 0L;

    /**
     * Called with the firmware download result.
     * @param result result of operation.
     */
    @Override
    public void onIntReceived(int result) {
        // The value logged here is a status code, not a boolean; 200, 201 and any other value each
        // take a different branch below.
        log("fw download success = " + result);

        Activity activity = getActivity();

        // The download runs in the background and may finish after the user has left, so results
        // that arrive while the fragment is detached or the activity is finishing are dropped.
        if(activity == null || activity.isFinishing() || !isAdded()){
            return;
        }

        if(200 == result){
            fileDownloaded = true;
            // The zip is read from the app's private files directory under this fixed name; its
            // existence is checked before its size is used.
            File file = new File(activity.getFilesDir(),"test.zip");
            if (file.exists()) {
                log("fw file exist length = " + fileSizeKb);
                // The integer division happens before the value becomes a float, so 2,345,678
                // bytes gives 2345.0 KB.
                fileSizeKb = file.length()/1000;
                // If the board was already found the transfer starts now; otherwise
                // onDfuBoardFound starts it once the board appears.
                if(boardFound){
                    log("DFU found start process");
                    startDfu();
                }else{
                    log("waiting for DfuTarg");
                }
            }else{
                log("fw file not exist");
                ChessAppUtils.logDisappointment(getContext(),"err_dfu_download_firmware","file not exist");
            }

        }else if(201 == result){
            log("download fail");
            ChessAppUtils.logDisappointment(getContext(),"err_dfu_download_firmware","download fail");
            onDownloadFailed();
        }else{
            log("No update available");
            progressBar.setVisibility(View.GONE);
            //no updates available.
            Toast.makeText(getContext(), R.string.no_updates_available, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Retries the download or gives up with an error dialog, and in both cases marks the outcome
     * as a failure with error code "999" so it is reported later.
     */
    private void onDownloadFailed(){
        log("dfu update file download fail");
        logBuilder.append("Dfu file download failed").append("\n");
        // retryCount is checked before it is incremented, so retries happen at counts 0, 1 and 2:
        // three downloads after the first failure, and the dialog comes on the fourth failure.
        if(retryCount <= 2){
            log("retrying = " + retryCount);
            downloadFirmware();
            retryCount ++;
        }else {
            log("download fail = " + retryCount);
            progressBar.setVisibility(View.GONE);
            if(getContext() != null) {
                // Request code 111 is the one also used for DFU errors; both buttons are handled
                // the same way whatever the code is.
                showErrorDialog(R.string.error_downloading_fw, getString(R.string.dfu_err_msg), R.string.contact_us, R.string.cancel, 111);
            }
        }
        startTime = System.currentTimeMillis();

        if(scanResult != null) {
            scanResult.getDevice().getAddress();
        }
        // These three fields are not sent right away; reportUpdateResult sends them when the
        // dialog closes or in onStop.
        eventName = "DFUFailed";
        errorCode = "999";
        shouldLogEvent = true;
    }

    /**
     * Reached from onDeviceMatched only for devices named exactly "DfuTarg"; if the name check
     * below passes, it records the board and may start the transfer.
     */
    public void onDfuBoardFound(ScanResult result) {
        log("onDFUBoardFound " + result.getScanRecord().getDeviceName() + " DFU found time taken = " + (System.currentTimeMillis() - startTime)/1000);
        this.scanResult = result;

        // Names that are neither a DFU target nor a simulator go to the not-found path, which
        // shows a dialog and sends a 998 report.
        if(!BoardUtils.isDfuTarget(result.getScanRecord().getDeviceName()) && !BoardUtils.isSimulatorName(result.getScanRecord().getDeviceName())){
            log("board not found");
            onBoardNotFound();
        }else {

            boardFound = true;

            if (fileDownloaded) {
                log("file already downloaded start process and board found");
                startDfu();
            }else{
                log("waiting to file download");
            }

            log("stop scan");
            // Pending scan results are cleared once the target is recorded, so the flow does not
            // start twice from a second result.
            BleConnectionManager.getInstance().flushScanResults();
        }
    }

    /**
     * Shows the could-not-update dialog unless the fragment is stopped and always sends a 998
     * report. The dialog is a local variable, so the progress listener cannot dismiss it the way
     * it dismisses the failure dialog field.
     */
    private void onBoardNotFound(){
        progressBar.setVisibility(View.GONE);
        spiderProgress.setVisibility(View.VISIBLE);
        if(getContext() != null && getActivity() != null && !stopped) {
            errorCode = "998";
            AppDialog dialog = AppDialog.newInstance(null,getString(R.string.could_not_update_board),getString(R.string.refer_user_manual),R.string.btn_ok,-1,1);
            dialog.show(getActivity().getSupportFragmentManager(),"dfunotfound");
        }
        reportToServer(998);
    }

    @Override
    public void onBoardInfo(String name, String period, String software, String details) {

    }

    /**
     * Returns the firmware version last stored in preferences, or null if it was never stored or
     * the fragment has no context.
     */
    private String getStoredVersion(){
        String version = null;
        if(getContext() != null){
            version = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("version",null);
        }
        return version;
    }

    @Override
    public void onConnecting(ScanResult result) {
    }

    /**
     * Must run before setupUpdateButton and updateUpdateText, since both use the view fields
     * assigned here.
     */
    private void bindViews(View view){
        boardImage = (ImageView) view.findViewById(R.id.pboard);
        updateNowButton = (Button) view.findViewById(R.id.update_now);
        verticalProgress = (ProgressBar) view.findViewById(R.id.vertical_progressbar);
        horizontalProgress = (ProgressBar) view.findViewById(R.id.horizontalProgress);
        dfuSuccessLayout = (LinearLayout) view.findViewById(R.id.dfusuccess);
        updateStatusText = (TextView) view.findViewById(R.id.updateStatus);
        updateSizeLayout = (LinearLayout) view.findViewById(R.id.updatesize);
        currentSizeText = (TextView) view.findViewById(R.id.currentsize);
        totalSizeText = (TextView) view.findViewById(R.id.totalsize);
        updateInfoLayout = (RelativeLayout) view.findViewById(R.id.updateInfo);
        updateProgressLayout = (FrameLayout) view.findViewById(R.id.updateProgress);
        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        dfuDoneImage = (ImageView) view.findViewById(R.id.dfudone);
        spiderProgress = (ProgressBar) view.findViewById(R.id.spider_progressbar);
        improvementsText = (TextView) view.findViewById(R.id.improvements_text);
        versionText = (TextView) view.findViewById(R.id.version);
        newUpdateText  = (TextView) view.findViewById(R.id.newupdate);
        updateNotAvailableText = (TextView) view.findViewById(R.id.update_not_available_text);
        noteText = (TextView)view.findViewById(R.id.note);
        noteInfoText = (TextView)view.findViewById(R.id.noteinfo);
        boardImageLarge = (ImageView) view.findViewById(R.id.board);
    }

    /**
     * If the screen was opened with update required, the answer is true and nothing is read.
     * Otherwise it logs the screen with hardware and firmware versions, sets the board image, and
     * decides: no stored version means an update is required; a stored version uses "has_update"
     * from the stored JSON; bad JSON or a missing key leaves it false.
     */
    private boolean checkUpdateAvailable(){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        if (!updateRequired) {
            final String updateData = sharedPreferences.getString("boardupdatedata",null);
            final String boardType = sharedPreferences.getString("boardtype",null);
            final String hardwareVersion = sharedPreferences.getString("hwversion",null);
            final String currentVersion = sharedPreferences.getString("version", null);
            HashMap<String, Object> params = new HashMap<>();
            params.put("hw_ver", hardwareVersion);
            params.put("fwver", currentVersion);
            trackScreen(params);
            setBoardImage(boardType, hardwareVersion);
            serverVersion = null;

            if (currentVersion != null) {
                if (updateData != null) {
                    try {
                        JSONObject object = new JSONObject(updateData);
                        if (object.has("has_update")) {
                            updateRequired = object.getBoolean("has_update");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            } else {
                //no stored firmware version, so update is required.
                updateRequired = true;
            }
        }

        return updateRequired;
    }

    private void trackScreen(HashMap<String, Object> params) {
        ChessAppUtils.logEventWithParams(getContext(), "dfuscreen", params);
    }

    private void trackAction(String action) {
        ChessAppUtils.logUiAction(getContext(), "dfuscreen", action);
    }

    /**
     * Logs a "Stableversionupdate" event on each download attempt, retries included; player must
     * already be loaded by onCreate.
     */
    private void trackStableVersionUpdate(String currentVersion){
        HashMap<String,Object> eventParams = new HashMap<>();
        eventParams.put("playerid",player.getPlayerId());
        if(currentVersion != null){
            eventParams.put("currentVersion",currentVersion);
        }
        ChessAppUtils.logEventWithParams(getContext(),"Stableversionupdate",eventParams);
    }

    /**
     *
     * @param updateRequired if true start DFU screen as update required.
     * @return DfuUpdateFragment
     */
    public static DfuUpdateFragment newInstance(boolean updateRequired){
        DfuUpdateFragment updateFragment = new DfuUpdateFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("shouldupdate",updateRequired);
        updateFragment.setArguments(bundle);
        return updateFragment;
    }

    /**
     * Switches the screen to its success state; called by the progress listener when the transfer
     * completes.
     */
    public void onDfuUpdateSuccess() {
        log("dfu update update success");

        MainActivity mainActivity = getMainActivity();

        if(mainActivity != null){
            // Flags MainActivity that a firmware update has finished.
            mainActivity.isDfuLoaded = true;
        }

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Pending scan results are cleared only while Bluetooth is on and the connection manager
        // exists.
        if(bluetoothAdapter.isEnabled() && BleConnectionManager.getInstance() != null) {
            BleConnectionManager.getInstance().flushScanResults();
        }

        progressBar.setVisibility(View.GONE);
        updateSuccess = true;
        horizontalProgress.setVisibility(View.GONE);
        updateNowButton.setVisibility(View.GONE);
        dfuSuccessLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        log("Act created updateAvailable = " + updateAvailable);
        // The download starts after onCreate has loaded player (downloadFirmware reads its id) and
        // after onCreateView, which may already have started the board scan, so both run at the
        // same time.
        downloadFirmware();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Handles three views: "update now" starts the flow by hand, the done image goes back
        // home, and the board image counts taps for manual mode.
        switch (v.getId()){
            case R.id.update_now:
                log("clk on update now Btn");
                progressBar.setVisibility(View.VISIBLE);
                startTime = System.currentTimeMillis();
                sendDfuCommand();
                // The listener is removed and the text changed so a second tap cannot send the DFU
                // command again while the flow runs.
                updateNowButton.setOnClickListener(null);
                updateNowButton.setText(R.string.updating);
                startBleScan();
                trackAction("updatenow");
                break;
            case R.id.dfudone:
                log("clk on DFU done start scan ");
                startBleScan();
                //Pop the back stack and show the home screen.
                FragmentManager fm = getActivity().getSupportFragmentManager();
                // popBackStack is asynchronous, so the entry count stays fixed during the loop and
                // one pop is queued for each entry before home replaces the content.
                for(int i = 0; i < fm.getBackStackEntryCount(); i++) {
                    fm.popBackStack();
                }
                HomeFragment homeFragment = HomeFragment.newInstance(false, null);
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_main,homeFragment,"HomeScreen").commit();
                trackAction("dfuscreen");
                break;
            case R.id.pboard:
                log("manual update = " + manualTapCount);

                // Taps are counted before the check, so the fourth tap reveals the button;
                // manualUpdate then makes onStop log the update as "manual".
                manualTapCount++;
                //tapping four times shows the update button.
                if(manualTapCount > 3){
                    manualTapCount = 0;
                    updateNotAvailableText.setVisibility(View.GONE);
                    updateNowButton.setVisibility(View.VISIBLE);
                    updateNowButton.setOnClickListener(this);
                    trackAction("board");
                    manualUpdate = true;
                }

                break;
        }

    }

    /**
     * Opens a support email prefilled with device, app and player details. The tag in brackets
     * gets "(AMZ)" when the is_amz_user preference is true and "(PLUS)" when the membership is
     * active, so both give "Id: 42((AMZ)(PLUS))".
     */
    void openSupportEmail() {
        String fab = "";
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        if (defaultSharedPreferences.getBoolean("is_amz_user", false)) {
            fab = "(AMZ)";
        }

        if (PlusFeatureManager.getInstance().isMembershipActive()) {
            fab = fab + "(PLUS)";
        }

        Player currentPlayer = ChessAppUtils.loadPlayer(getContext());
        String feedbackBody = "Put your query/ feedback here\n" +
                "\n\n\n\n.........................................................." +
                "\nPlease don't edit/ remove following information." +
                "\nAndroid Version:" + Build.VERSION.SDK_INT +
                "\nDevice: " + Build.MANUFACTURER + " " + Build.MODEL +
                "\nApp Version: 6.0.13(816)" +
                "\nId: " + currentPlayer.getPlayerId() + "(" + fab + ")" +
                "\nSub: " + currentPlayer.getPlayerId() + "\n\n";
        sendEmail("help@support.example ","Support & help to " + currentPlayer.getUserName(), feedbackBody);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // startTime begins here so the first "board found" log shows the time since the screen was
        // created.
        super.onCreate(savedInstanceState);
        startTime = System.currentTimeMillis();
        player = ChessAppUtils.loadPlayer(getContext());
        // getArguments is expected to be non-null because the fragment is built with newInstance;
        // the flag must be read before onCreateView calls setupUpdateButton.
        updateRequired = getArguments().getBoolean("shouldupdate",false);
        log("oncreate = " + startTime);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Binding comes first, then setupUpdateButton, which may send the DFU command and start
        // the scan as soon as the view exists.
        View view = inflater.inflate(R.layout.layout_check_update,container,false);
        log(" onCreateView");
        bindViews(view);
        setupUpdateButton();
        updateNowButton.setOnClickListener(this);
        dfuDoneImage.setOnClickListener(this);
        boardImage.setOnClickListener(this);
        updateUpdateText();
        noteText.setText(ChessAppUtils.colorizeText(getString(R.string.update_may_take_sometime)));
        noteInfoText.setText(ChessAppUtils.colorizeText(getString(R.string.update_progress_note_text)));
        return view;
    }

    /**
     * Hardware version "4" takes priority over the board name. For example, hw "4" with name "GKS"
     * still gets the half-board image, and any other pair that is not "GKS" falls back to the
     * default image.
     */
    private void setBoardImage(String boardName,String hardwareVersion){
        if(hardwareVersion != null && "4".equals(hardwareVersion)){
            boardImage.setImageResource(R.drawable.black_half_chessboard);
            boardImageLarge.setImageResource(R.drawable.black_half_chessboard);
        }else if(boardName != null && boardName.equals("GKS")){
            boardImage.setImageResource(R.drawable.about_gks);
            boardImageLarge.setImageResource(R.drawable.about_gks);
        }else {
            boardImage.setImageResource(R.drawable.about_kds);
            boardImageLarge.setImageResource(R.drawable.about_kds);
        }
    }

    /**
     * Fills the version, heading and improvements text from the stored update JSON when it reports
     * an update. getBoolean throws if "has_update" is missing, and that exception is caught here.
     */
    private void updateUpdateText(){
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(getContext());
        final String updateData = preference.getString("boardupdatedata",null);
        if(updateData != null) {
            log("setUpdateText in UI");
            try {
                JSONObject updateJson = new JSONObject(updateData);
                if(updateJson.getBoolean("has_update")){
                    String message = updateJson.getString("message");
                    String version = updateJson.getString("firmware_version");
                    versionText.setText(getString(R.string.version,version));
                    newUpdateText.setText(R.string.new_update_available);
                    improvementsText.setText(message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            // This fallback only acts if scanResult was already set by onDfuBoardFound before the
            // view was built, and only for a board whose name matches a simulator.
            ScanResult result = scanResult;
            if(result != null){
                boolean brdInFactoryMode = BoardUtils.isSimulatorName(result.getScanRecord().getDeviceName());
                log("brd in factory mode = " + brdInFactoryMode);
                if(brdInFactoryMode) {
                    newUpdateText.setVisibility(View.VISIBLE);
                    newUpdateText.setText(R.string.new_update_available);
                    improvementsText.setText(R.string.msg_selmetec_improvements);
                }
            }
        }
    }

    @Override
    public void onNegativeClick(int requestCode) {
        // Logs "DFUFailed" with help_pressed false for any request code, including the
        // download-failure dialog.
        HashMap<String,Object> params = new HashMap<>();
        params.put("help_pressed","false");
        ChessAppUtils.logEventWithParams(getContext(),"DFUFailed",params);
        // The result is reported when the user closes the failure dialog; that clears
        // shouldLogEvent, so onStop does not report it again.
        reportUpdateResult();
        trackAction("cancel");
        // Leaves the update screen the same way a back press does.
        if(getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onPositiveClick(int requestCode) {
        HashMap<String,Object> params = new HashMap<>();
        params.put("help_pressed","true");
        ChessAppUtils.logEventWithParams(getContext(),"DFUFailed",params);
        trackAction("help");
        reportUpdateResult();
        openSupportEmail();
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        stopped = false;
        // The stored version is cached here for reportUpdateResult, reportToServer and the
        // short-version check in onDfuCompleted, so it reflects preferences as of the last start.
        ChessAppUtils.launchActivity(getActivity(), "DFUScreen",getClass());
        log("onStart dfu update loaded");
        version = getStoredVersion();
    }

    @Override
    public void handleConnectedDevice(ScanResult result) {
        log("Dfu screen connected to ");
    }

    @Override
    public void onStop() {
        super.onStop();
        stopped = true;

        if(dfuListener != null){
            // Unregisters the progress listener so no more DFU callbacks reach this fragment while
            // it is stopped.
            dfuController.removeProgressListener(getContext(),dfuListener);
        }

        log("ChkUp frag should log fab  = " + shouldLogEvent + " event = " + eventName);
        // Sends only an outcome that the failure dialog has not already reported.
        if(shouldLogEvent) {
            reportUpdateResult();
        }

        HashMap<String,Object> params = new HashMap<>();
        // Records whether the update was opened by the four-tap gesture or started on its own.
        params.put("update",manualUpdate ? "manual":"auto");
        trackScreen(params);
    }

    @Override
    public void onBoardRestart() {

    }

    /**
     * Download firmware file
     */
    private void downloadFirmware(){
        // Sends the stored firmware, hardware and MAC values with the beta level and player id.
        // The task calls onIntReceived with its status code, and onDownloadFailed calls this again
        // for retries.
        String betaLevel = ChessAppUtils.getBetaLevel(getContext());
        log("download curr ver = " + version + " usrType = " + betaLevel);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        String hardwareVersion = sharedPreferences.getString("hwversion",null);
        String macId = sharedPreferences.getString("macid",null);
        String currentVersion = sharedPreferences.getString("version",null);
        new FirmwareDownloadTask(this,getContext(),currentVersion,betaLevel,player.getPlayerId(),hardwareVersion,macId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        trackStableVersionUpdate(currentVersion);
    }

    /**
     * A running update depends on this scan to see the board come back in DFU mode.
     */
    private void startBleScan(){
        BleConnectionManager bleConnectionManager = BleConnectionManager.getInstance();
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        //Start scan only if the connection manager exists and bluetooth is enabled.
        if (bleConnectionManager != null && bluetoothAdapter.isEnabled()) {
            // The scan runs for 60000 ms (60 seconds); whether a scan filter is used comes from
            // remote config.
            bleConnectionManager.startScan(60000L, RemoteConfigHelper.shouldUseBleFilter());
        }
    }

    /**
     * A board in DFU mode advertises as DfuTarg.
     */
    @Override
    public void onDeviceMatched(ScanResult result) {
        super.onDeviceMatched(result);
        // Only the exact name "DfuTarg" is sent on to the update flow; other matches get just the
        // base class handling.
        if("DfuTarg".equals(result.getScanRecord().getDeviceName())){
            onDfuBoardFound(result);
        }
    }

    @Override
    public void handleReconnect() {

    }


    /**
     * Progress listener for DFU.
     */
    private static class DfuProgressListener2 extends DfuProgressListenerAdapter {

        DfuUpdateFragment fragment;

        public DfuProgressListener2(DfuUpdateFragment fragment){
            this.fragment = fragment;
        }

        @Override
        public void onDeviceConnected(String deviceAddress) {
            super.onDeviceConnected(deviceAddress);
            fragment.log("dfu board connected time taken = " + (System.currentTimeMillis() - fragment.startTime) /1000);
            //Switch from update info to progress layout.
            fragment.updateInfoLayout.setVisibility(View.GONE);
            fragment.updateProgressLayout.setVisibility(View.VISIBLE);
            fragment.progressBar.setVisibility(View.GONE);
            fragment.spiderProgress.setVisibility(View.GONE);
            fragment.updateStatusText.setText(R.string.updating);
            fragment.currentSizeText.setText("0%");
            fragment.dfuStartTime = System.currentTimeMillis();
        }

        @Override
        public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {
            super.onProgressChanged(deviceAddress,percent,speed,avgSpeed,currentPart,partsTotal);

            // At 1% the connected handling runs again, which shows the progress layout and resets
            // dfuStartTime to the moment real progress began.
            if(percent == 1){
                onDeviceConnected(deviceAddress);
            }

            //Hide dfu failure dialog,if success comes later,
            if(fragment.dialog != null && fragment.dialog.getDialog() != null && fragment.dialog.getDialog().isShowing()){
                fragment.dialog.dismiss();
            }

            // Example: 40 percent of a 2345 KB file gives (40 * 2345) / 100 = 938 KB, cut to an
            // int.
            int kbSize = (int)((percent * fragment.fileSizeKb)/ 100);

            fragment.log("transfer file size = " + kbSize);
            // Each progress event adds a line, so the buffer grows until flushLog runs on
            // completion, abort or error.
            fragment.logBuilder.append("transfer file size = ").append(kbSize).append("\n");
            fragment.currentSizeText.setText(percent + "%");
            fragment.verticalProgress.setProgress(percent);
            fragment.horizontalProgress.setProgress(percent);
        }

        @Override
        public void onDeviceConnecting(final String deviceAddress) {
            super.onDeviceConnecting(deviceAddress);
            fragment.log("device connecting");
            fragment.logBuilder.append("device connecting \n");
        }
        @Override
        public void onDeviceDisconnecting(final String deviceAddress) {
        }
        @Override
        public void onEnablingDfuMode(final String deviceAddress) {
        }
        @Override
        public void onFirmwareValidating(final String deviceAddress) {
        }
        @Override
        public void onDfuProcessStarting(final String deviceAddress) {
        }
        @Override
        public void onDfuCompleted(final String deviceAddress) {
            super.onDfuCompleted(deviceAddress);
            fragment.logBuilder.append("dfu completed = ").append(deviceAddress).append("\n");
            fragment.log("dfu completed " + deviceAddress);
            fragment.dfuController.removeProgressListener(fragment.getContext(),fragment.dfuListener);

            fragment.flushLog();
            if(fragment.dialog != null){
                fragment.dialog.dismiss();
            }
            fragment.onDfuUpdateSuccess();
            fragment.updateStatusText.setVisibility(View.GONE);
            fragment.noteText.setVisibility(View.GONE);
            fragment.updateSizeLayout.setVisibility(View.GONE);
            fragment.dfuEndTime = System.currentTimeMillis();
            fragment.eventName = "DFUSuccess";
            fragment.errorCode = "-1";
            fragment.shouldLogEvent = true;
            fragment.reportToServer(0);

            //Without a valid stored firmware version, remove the board so it is rediscovered.
            if(fragment.version == null || fragment.version.length() < 3){
               BoardUtils.removeLastConnectedBoard(deviceAddress,fragment.getContext());
            }

        }
        @Override
        public void onDfuAborted(final String deviceAddress) {
            super.onDfuAborted(deviceAddress);
            fragment.logBuilder.append("dfu aborted = ");
            fragment.log("dfu aborted");
            fragment.flushLog();
        }
        @Override
        public void onError(final String deviceAddress, final int error, final int errorType, final String message) {
            super.onError(deviceAddress,error,errorType,message);
            ChessAppUtils.logDisappointment(fragment.getContext(),"err_dfu_upgrade",message);

            fragment.log("onerror = " + error);
            fragment.logBuilder.append("onerror = ").append(error).append(" msg = ").append(message).append("\n");
            fragment.flushLog();

            if(error == 4096) {
               if(fragment.getContext() != null){
                   Toast.makeText(fragment.getContext(), fragment.getString(R.string.msg_error_dfu), Toast.LENGTH_LONG).show();
               }
            }else {
                String errorMessage = fragment.getString(R.string.dfu_err_msg);
                fragment.reportToServer(error);
                fragment.showErrorDialog(R.string.error_simple_string,errorMessage,R.string.contact_us,R.string.close,111);
            }
            fragment.dfuEndTime = System.currentTimeMillis();
            fragment.eventName = "DFUFailed";
            fragment.errorCode = String.valueOf(error);
            fragment.shouldLogEvent  = true;
        }
    }

    /**
     * Stores the dialog in a field so the progress listener can dismiss it later. When the dialog
     * is skipped, the failure fields are still set, so onStop reports the result.
     */
    private void showErrorDialog(int title,String message,int pbtn,int nbtn,int requestCode){

        //Dialog can be shown only if activity resumed state.
        if(!paused) {
            dialog = AppDialog.newInstance(this, getString(title), message, pbtn, nbtn, requestCode);
            dialog.show(getChildFragmentManager(), "permission_dialog");
        }
    }

    /**
     * Start Dfu process with the downloaded firmware.
     */
    private void startDfu(){
        logBuilder.append("starting dfu process").append("\n");
        Context context = getContext();
        if(context != null) {
            dfuController = new DfuController();
            dfuListener = new DfuProgressListener2(this);
            dfuController.addProgressListener(context,dfuListener);
            dfuController.startDfu(scanResult.getDevice(), getContext());
        }
    }

    /**
     * Tells the currently linked board to enter DFU mode; the scan started next is what then sees
     * it advertise as "DfuTarg".
     */
    private void sendDfuCommand() {
        //Send dfu command to board, to start dfu process.
        CommandBase.createCommand(MainActivity.currentDeepLink).sendCommand(CommandBase.SystemCommand.dfu);
    }

    /**
     * Logs and clears the collected dfu process log.
     */
    public void flushLog(){
        log(logBuilder.toString());
        logBuilder.setLength(0);
    }

    /**
     * Logs a message with the CHK prefix.
     * @param msg message
     */
    private void log(final String msg){
        // No separator is added, so log("stop scan") is written as "CHKstop scan".
        ChessAppUtils.logError("CHK" + msg);
    }

    /**
     * Logs the pending outcome under eventName, with player, board address, duration and versions,
     * then clears shouldLogEvent so it is not logged twice.
     */
    public void reportUpdateResult(){

        // Duration in whole seconds, or 0 if the board never connected for DFU; for example, a
        // start at 10,000 ms and an end at 100,500 ms gives 90.
        int updateTime = dfuStartTime > 0 ? (int)((dfuEndTime - dfuStartTime)/1000) : 0;

        HashMap<String,Object> eventParams = new HashMap<>();

        eventParams.put("playerid",player.getPlayerId());
        eventParams.put("updatetime",updateTime);

        if(scanResult != null){
            eventParams.put("id",scanResult.getDevice().getAddress());
        }

        eventParams.put("boardtype",boardType);

        if("DFUFailed".equals(eventName)){
            eventParams.put("errorcode",errorCode);
        }

        if(version != null) {
            eventParams.put("currentVersion", version);
        }

        if(serverVersion != null) {
            eventParams.put("serverVersion", version);
        }

        ChessAppUtils.logEventWithParams(getContext(),eventName,eventParams);
        shouldLogEvent = false;
    }

    /**
     * When an update is needed it sends the DFU command, starts the scan and locks the button into
     * "updating". Otherwise it hides the button and heading and shows the not-available text; the
     * four-tap gesture can still reveal the button.
     */
    private void setupUpdateButton(){
        //Setup update button and texts.

        updateAvailable = checkUpdateAvailable();
        log("start DFU process = " + updateAvailable);

        if(updateAvailable) {
            sendDfuCommand();
            startBleScan();
            progressBar.setVisibility(View.VISIBLE);
            updateNowButton.setOnClickListener(null);
            updateNowButton.setText(R.string.updating);
        }else {
            updateNowButton.setVisibility(View.GONE);
            newUpdateText.setVisibility(View.GONE);
            updateNotAvailableText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts a background report with app version, stored firmware version, the given code (0 on
     * success, 998 when the board is not found, or the DFU error value), the Firebase token,
     * hardware version and board address.
     */
    private void reportToServer(int errorCode){
        String versionName = AppHelpers.getVersionName(getContext());
        String regToken = FirebaseInstanceId.getInstance().getToken();
        String boardId = scanResult.getDevice().getAddress();
        String hardwareVersion = ChessAppUtils.getStringPreference("hwversion", getContext());
        new DfuReportTask(player.getPlayerId(),versionName,version,errorCode,regToken,hardwareVersion,boardId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void sendEmail(String recipient, String subject, String message) {
        // Subject and body are URI-encoded so spaces and newlines survive inside the mailto link.
        Uri uri = Uri.parse("mailto:" + recipient + "?subject=" +
                Uri.encode(subject) + "&body="  + Uri.encode(message));

        Intent intent = new Intent(Intent.ACTION_SENDTO,uri);

        // ACTION_SENDTO with a mailto URI limits the chooser to email apps; if starting the
        // activity throws, the exception message is shown in a toast.
        try {
            startActivity(Intent.createChooser(intent, "Choose Email Client..."));
        }
        catch (Exception e) {
            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

}
