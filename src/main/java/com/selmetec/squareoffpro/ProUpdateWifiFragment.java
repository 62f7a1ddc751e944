/*
 * Runs a board firmware update on screen and shows its stages and progress. Opened with viable
 * set, it downloads the image and pushes it over BLE through FirmwareUpdater. Otherwise it logs a
 * start status, and each updationId the server returns schedules a command string, five seconds
 * later, that carries the new firmware URL and the id to the board. Local broadcasts feed it stage
 * codes and the board's version bytes: a version that differs from the one stored in preferences
 * counts as success, while an unchanged one restarts the download path when allowed. Looping
 * progress animations run until a success or failure screen sets updateFinished.
 */
package com.selmetec.squareoffpro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.dorvinex.chessapp.ui.MainActivity;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.ble.commands.BoardCommands;
import com.selmetec.ble.commands.CommandBase;
import com.selmetec.chess.R;
import com.selmetec.home.HomeFragment;
import com.selmetec.wifisetup.NetworkSetupFragment;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ProUpdateWifiFragment extends Fragment implements FirmwareUpdater.UpdateListener
        , View.OnClickListener {

    private static final String ARG_PRO_UPDATE = "proupdate";
    private static final String ARG_VIABLE = "viable";
    private static DecimalFormat DECIMAL_FORMAT = new DecimalFormat("0.00");
    private TextView currentSize;
    private TextView totalSize;
    private ProgressBar horizontalProgress;
    private ProgressBar verticalProgress;
    /**
     * Lets only the first version report after each reset be evaluated; cleared by startUpdate and
     * onDownloadStarted.
     */
    private boolean versionReceived;
    private LinearLayout successLayout;
    private LinearLayout failedLayout;
    private Button tryAgainButton;
    private Button homeButton;
    private Button comeBackLaterButton;
    private Button wifiSettingsButton;
    private TextView currentVersionText;
    private TextView bulletText;
    /**
     * Stops the looping progress animations; once set, the next animation end leaves the bars at
     * progressValue.
     */
    private boolean updateFinished;
    private LinearLayout timeWarningLayout;
    private ImageView errorIcon;
    private ImageView boardImage;
    /**
     * Chooses between the download-and-transfer path (true) and the command-only path (false). It
     * also picks status 16 versus 6 on success, and decides whether a failed version check retries
     * the download.
     */
    boolean viable = false;
    private int progressValue = 0;
    /**
     * Becomes true only when sendCommandRunnable first runs; until then version reports change no
     * UI and trigger no retry.
     */
    private boolean readyToSend;
    private FirmwareUpdater updater;
    private ProUpdate proUpdate;
    List<ProUpdate2> stages = new ArrayList<>();
    private ProUpdateAdapter statusAdapter;
    private RecyclerView statusList;
    /**
     * Set by startUpdate and cleared by retryDownload; the delayed runnable sends the update
     * command only while it is true, so server replies during a download do not send it.
     */
    private boolean awaitingReply;
    /**
     * Last updationId given to buildUpdateCommand, read back when the delayed command is built.
     */
    private String pendingVersion;
    Handler handler = new Handler();
    /**
     * Board address in lower case with colons removed; null if no scan result was available in
     * onCreate.
     */
    private String deviceAddress;
    /**
     * Version string saved in preferences under "version", read in onCreateView and compared with
     * the version the board reports.
     */
    private String oldFirmwareVersion;
    private Player player;


    BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("com.nordicsemi.nrfUART.ACTION_GATT_CONNECTED")) {

            } else if (intent.getAction().equals("proupdatestatus")) {
                // Passes the stage code straight to the updater; a missing extra arrives as null
                // and changes no stage.
                final String currentStatus = intent.getStringExtra("currentstatus");
                updater.updateStage(currentStatus);

            } else if (intent.getAction().equals("com.nordicsemi.nrfUART.DESCRIPTOR_WRITEN")) {
                // On the descriptor-written event, asks the board for its board type through the
                // command object for the current deep link.
                BoardCommands command = CommandBase.createCommand(MainActivity.currentDeepLink);
                command.sendSystemCommand(CommandBase.SystemCommand.boardtype);

            } else if (intent.getAction().equals("com.selmetec.boardversion")) {
                final byte ONE = 1;
                byte[] txValue = intent.getByteArrayExtra("com.nordicsemi.nrfUART.EXTRA_DATA");
                totalSize.setVisibility(View.GONE);
                if (txValue.length > 0) {
                    // The flag is set before readyToSend is checked, so a report that arrives
                    // before the command timer fires is still consumed.
                    if (!versionReceived) {
                        versionReceived = true;
                    } else {
                        return;
                    }

                    // Bytes 2 to 4 are the version parts, joined as decimal numbers: 1, 4, 2 gives
                    // "1.4.2". A non-empty payload must therefore have at least five bytes.
                    byte type = txValue[0];
                    byte boardType = txValue[ONE];
                    byte versionArray[] = new byte[3];
                    versionArray[0] = txValue[2];
                    versionArray[1] = txValue[3];
                    versionArray[2] = txValue[4];

                    String firmwareVersion = (int) versionArray[0] + "." + versionArray[1] + "." + versionArray[2];

                    ChessAppUtils.sendBleMessage("update firmware =  " + firmwareVersion);

                    // Success needs a stored old version that differs from the reported one; a
                    // missing stored version takes the failure branch.
                    if (oldFirmwareVersion != null && !oldFirmwareVersion.equals(firmwareVersion)) {
                        ChessAppUtils.sendBleMessage("update success ");

                        if (readyToSend) {
                            currentVersionText.setText("VERSION " + firmwareVersion);
                            statusList.setVisibility(View.GONE);


                            verticalProgress.setProgress(100);
                            horizontalProgress.setProgress(100);
                            updateFinished = true;
                            progressValue = 100;
                            boardImage.setVisibility(View.VISIBLE);
                            successLayout.setVisibility(View.VISIBLE);
                            failedLayout.setVisibility(View.GONE);
                            totalSize.setVisibility(View.GONE);
                            timeWarningLayout.setVisibility(View.GONE);
                            currentSize.setVisibility(View.GONE);
                            horizontalProgress.setVisibility(View.GONE);

                            // Logs status 16 on the viable path and 6 otherwise.
                            if (viable) {
                                updater.logUpdateStatus(player.getPlayerId(), deviceAddress
                                        , "pro", proUpdate.oldVersion, proUpdate.newVersion, 16);
                            } else {
                                updater.logUpdateStatus(player.getPlayerId(), deviceAddress
                                        , "pro", proUpdate.oldVersion, proUpdate.newVersion, 6);
                            }
                        }

                    } else {
                        ChessAppUtils.sendBleMessage("update failed ");
                        // A retry only happens after the command timer has run and on the viable
                        // path; otherwise the failed check leaves the screen as it is.
                        if (readyToSend) {
                            if (viable) {
                                retryDownload();
                            }

                        }

                    }

                }

            }
        }
    };


    /**
     * Scales by the screen density: 10 dp at density 2.75 is 27.5 px, which showTroubleshootTips
     * truncates to 27.
     */
    private float dpToPx(int dp) {
        return dp * getResources().getDisplayMetrics().density;
    }


    /**
     * popBackStack only queues a pop, so the count read in the loop condition stays the same and
     * one pop is queued per entry before HomeFragment replaces the content.
     */
    private void goHome() {
        // Pop everything from back stack
        FragmentManager fm = getActivity().getSupportFragmentManager();
        for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
            fm.popBackStack();
        }

        // Show HomeFragment
        HomeFragment homeFragment = HomeFragment.newInstance(false, null);
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_main, homeFragment, "HomeScreen")
                .commit();
    }

    /**
     * Must run before startUpdate or retryDownload, which use these views. It also fills the tips
     * text and hides the board image until a result screen shows it.
     */
    private void bindViews(View view) {
        verticalProgress = view.findViewById(R.id.vertical_progressbar);
        horizontalProgress = view.findViewById(R.id.horizontalProgress);
        currentSize = view.findViewById(R.id.currentsize);
        totalSize = view.findViewById(R.id.totalsize);
        successLayout = view.findViewById(R.id.dfusuccess);
        failedLayout = view.findViewById(R.id.dfufailed);
        tryAgainButton = view.findViewById(R.id.tryagain);
        comeBackLaterButton = view.findViewById(R.id.comebacklater);
        wifiSettingsButton = view.findViewById(R.id.wifisetting);
        homeButton = view.findViewById(R.id.home);
        currentVersionText = view.findViewById(R.id.currentversion);
        timeWarningLayout = view.findViewById(R.id.timewarningtext);
        errorIcon = view.findViewById(R.id.dfuerroricon);
        boardImage = view.findViewById(R.id.board);
        bulletText = view.findViewById(R.id.bulletpoint);
        statusList = view.findViewById(R.id.updatestatus);
        showTroubleshootTips();
        boardImage.setVisibility(View.GONE);
        homeButton.setOnClickListener(this);
        wifiSettingsButton.setOnClickListener(this);
        comeBackLaterButton.setOnClickListener(this);
        tryAgainButton.setOnClickListener(this);
    }

    /**
     * Arguments survive re-creation of the fragment and are read back in onCreate.
     */
    public static ProUpdateWifiFragment newInstance(ProUpdate proUpdate, boolean viable) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_PRO_UPDATE, proUpdate);
        args.putBoolean(ARG_VIABLE, viable);
        ProUpdateWifiFragment fragment = new ProUpdateWifiFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void showTroubleshootTips() {

        String tips = """
                Retry with the same connection setup (however make sure that the wifi is a 2.4 GHz connection)
                Try setting up to different 2.4 ghz wifi connection
                If you do not have access to a wifi connection try to connect to you phone network using hotspot (switch \non your device hotspot and enter the credentials in the wifi setup)""";
        String[] lines = tips.split("\n");


        int gap = (int) dpToPx(10);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];

            SpannableString spannable = new SpannableString(line);
            // Each line gets its own bullet, with a 10 dp gap in pixels between bullet and text.
            spannable.setSpan(new BulletSpan(gap), 0, line.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            builder.append(spannable);

            // Add newline only between lines (not after last one)
            if (i < lines.length - 1) {
                builder.append("\n");
            }
        }

        bulletText.setText(builder);
    }

    /**
     * Both bars sweep 0 to 100 over 3 seconds and restart on every end until updateFinished is
     * set. After that they settle on progressValue: 100 after success, 0 after failure.
     */
    private void startProgressAnimations() {

        ProUpdateWifiFragment.ProgressAnimation verticalAnimation = new ProUpdateWifiFragment.ProgressAnimation(verticalProgress, 0, 100);
        verticalAnimation.setDuration(3000);

        verticalAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                if (!updateFinished) {
                    verticalProgress.startAnimation(verticalAnimation);
                } else
                    verticalProgress.setProgress(progressValue);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        ProUpdateWifiFragment.ProgressAnimation horizontalAnimation = new ProUpdateWifiFragment.ProgressAnimation(horizontalProgress, 0, 100);
        horizontalAnimation.setDuration(3000);

        horizontalAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                if (!updateFinished) {
                    horizontalProgress.startAnimation(horizontalAnimation);
                } else {
                    horizontalProgress.setProgress(progressValue);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        horizontalProgress.startAnimation(horizontalAnimation);
        verticalProgress.startAnimation(verticalAnimation);

    }

    /**
     * Download path: clears awaitingReply so no update command is sent, downloads newFwUrl into
     * pro.bin, grows the stage list to five rows and logs status 10. The download result arrives
     * on the main thread after this method returns, so the stages added here exist before
     * updateStage("10") needs rows 3 and 4.
     */
    private void retryDownload() {
        viable = true;
        awaitingReply = false;
        updater.downloadFirmware(proUpdate.newFwUrl);
        totalSize.setVisibility(View.VISIBLE);
        totalSize.setText(R.string.downloading);
        verticalProgress.setVisibility(View.VISIBLE);
        horizontalProgress.setVisibility(View.VISIBLE);
        updater.addDownloadStages();

        updater.logUpdateStatus(player.getPlayerId(), deviceAddress
                , "pro", proUpdate.oldVersion, proUpdate.newVersion, 10);

    }

    /**
     * Command path: rebuilds the two initial stages, resets the result flags and sets
     * awaitingReply so the update command can be sent. Logging status 0 asks the server for a new
     * updationId, and its reply goes through onUpdationIdReceived, which schedules the command.
     * Without proUpdate no status is logged, so no command is scheduled.
     */
    private void startUpdate() {

        updater.clearStages();
        updater.addInitialStages();
        versionReceived = false;
        updateFinished = false;
        viable = true;
        awaitingReply = true;
        ChessAppUtils.sendBleMessage("start update command ");
        if (proUpdate != null) {
            updater.logUpdateStatus(player.getPlayerId(), deviceAddress
                    , "pro", proUpdate.oldVersion, proUpdate.newVersion, 0);
        }
        startProgressAnimations();
        errorIcon.setVisibility(View.GONE);
        horizontalProgress.setVisibility(View.VISIBLE);
        currentSize.setVisibility(View.VISIBLE);
        totalSize.setVisibility(View.VISIBLE);
        failedLayout.setVisibility(View.GONE);
        timeWarningLayout.setVisibility(View.VISIBLE);
        statusList.setVisibility(View.VISIBLE);
        currentSize.setText("");
        totalSize.setText(R.string.updating);


    }

    /**
     * Records the id for the delayed send and returns "2#" + newFwUrl + "|" + id + "*"; with URL U
     * and id 42 that is "2#U|42*".
     */
    public String buildUpdateCommand(String updateId) {
        pendingVersion = updateId;
        return "2#" + proUpdate.newFwUrl + "|" + updateId + "*";
    }

    /**
     * Called by the updater once the last block's progress equals the total; sends a fixed ping to
     * the board.
     */
    @Override
    public void onStopTransfer() {
        BoardCommands command = CommandBase.createCommand(MainActivity.currentDeepLink);
        command.sendPing("35#*");
    }

    /**
     * statusAdapter exists only after onStagesReady, which addInitialStages triggers in both
     * creation paths before any stage change.
     */
    @Override
    public void onStagesChanged() {
        statusAdapter.notifyDataSetChanged();
        statusList.smoothScrollToPosition(3);
    }

    /**
     * Shows the failure screen, stops the animation loops at 0 and logs status 15.
     */
    @Override
    public void onUpdateFailed() {
        updateFinished = true;
        progressValue = 0;
        verticalProgress.setProgress(0);
        horizontalProgress.setProgress(0);
        successLayout.setVisibility(View.GONE);
        failedLayout.setVisibility(View.VISIBLE);
        totalSize.setVisibility(View.GONE);
        timeWarningLayout.setVisibility(View.GONE);
        currentSize.setVisibility(View.GONE);
        boardImage.setVisibility(View.VISIBLE);
        successLayout.setVisibility(View.GONE);
        errorIcon.setVisibility(View.VISIBLE);
        horizontalProgress.setVisibility(View.GONE);
        statusList.setVisibility(View.GONE);


        updater.logUpdateStatus(player.getPlayerId(), deviceAddress
                , "pro", proUpdate.oldVersion, proUpdate.newVersion, 15);

    }

    /**
     * The adapter holds the updater's own list, so later in-place edits appear on
     * notifyDataSetChanged without a new adapter.
     */
    @Override
    public void onStagesReady(List<ProUpdate2> stages) {
        statusAdapter = new ProUpdateAdapter(stages, getContext());
        statusList.setAdapter(statusAdapter);
    }

    /**
     * Posted to the UI thread because it is called from inside the GATT handler's progress
     * callback; the fraction is truncated, so 37.9 shows as 37%.
     */
    @Override
    public void onProgress(double progress) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int progressInt = (int) progress;
                    verticalProgress.setProgress(progressInt);
                    horizontalProgress.setProgress(progressInt);
                    currentSize.setText(progressInt + "%");
                    totalSize.setText(R.string.updating);
                }
            });
        }
    }

    /**
     * Sets the bar linearly between from and to as the animation time goes from 0 to 1: 0 to 100
     * at 0.37 gives 37.
     */
    public class ProgressAnimation extends Animation {
        private ProgressBar progressBar;

        private float from;
        private float to;

        public ProgressAnimation(ProgressBar progressBar, float from, float to) {
            super();
            this.progressBar = progressBar;
            this.from = from;
            this.to = to;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            float value = from + (to - from) * interpolatedTime;
            progressBar.setProgress((int) value);
        }

    }

    /**
     * Runs after onCreateView, so statusList is already bound; the adapter may already have been
     * set there.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        statusList.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    /**
     * Home and come-back-later both leave via goHome; try again runs startUpdate, which also sets
     * viable.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.home:
            case R.id.comebacklater:
                goHome();
                break;
            case R.id.wifisetting:
                NetworkSetupFragment fragment = NetworkSetupFragment.newInstance(proUpdate);
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.content_main, fragment)
                        .commit();
                break;

            case R.id.tryagain:
                startUpdate();
                break;
        }
    }

    /**
     * Derives deviceAddress from the last scan result, so "AA:BB:CC:DD:EE:FF" becomes
     * "aabbccddeeff", while the connection manager gets the raw address; onDestroy clears it
     * again.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        updater = new FirmwareUpdater(this, getContext());
        proUpdate = getArguments().getParcelable(ARG_PRO_UPDATE);
        viable = getArguments().getBoolean(ARG_VIABLE);
        player = ChessAppUtils.loadPlayer(getContext());

        if (BleConnectionManager.getInstance().lastScanResult != null) {
            deviceAddress = BleConnectionManager.getInstance().lastScanResult.getDevice().getAddress().toLowerCase(Locale.ROOT).replace(":", "");
            BleConnectionManager.getInstance().setDeviceId(
                    BleConnectionManager.getInstance().lastScanResult.getDevice().getAddress()
            );
        }
    }

    /**
     * Chooses the path from viable: the download path needs the two initial rows before
     * retryDownload adds three more, while startUpdate builds its own. The stored old version is
     * read here, before onStart registers the receiver that compares against it.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pro_update_via_wifi, container, false);
        bindViews(view);
        if (viable) {
            updater.addInitialStages();
            retryDownload();
        } else {
            startUpdate();

        }

        oldFirmwareVersion = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("version", null);

        if (proUpdate != null)
            currentVersionText.setText("VERSION " + proUpdate.newVersion);

        ChessAppUtils.sendBleMessage("old firmware =  " + oldFirmwareVersion);
        return view;
    }

    /**
     * Cancels any pending command send so it cannot run after the fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(sendCommandRunnable);

        BleConnectionManager.getInstance().setDeviceId(null);
    }

    /**
     * Registered from onStart to onStop only. The services-discovered action is included but has
     * no branch in the receiver, so it is ignored.
     */
    @Override
    public void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("com.nordicsemi.nrfUART.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.selmetec.boardversion");
        intentFilter.addAction("com.nordicsemi.nrfUART.DESCRIPTOR_WRITEN");
        intentFilter.addAction("com.nordicsemi.nrfUART.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("proupdatestatus");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(statusReceiver, intentFilter);
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(statusReceiver);
    }


    /**
     * Each server reply replaces any pending send with a new one 5 seconds out. Only the latest id
     * is sent, and only if awaitingReply and the GATT link still hold at that time.
     */
    @Override
    public void onUpdationIdReceived(String updateId) {
        String command = buildUpdateCommand(updateId);
        System.out.println(" dfu command = " + command);

        handler.removeCallbacks(sendCommandRunnable);
        handler.postDelayed(sendCommandRunnable, 5000);

    }


    Runnable sendCommandRunnable = new Runnable() {
        @Override
        public void run() {
            // Set whether or not a command goes out, which enables the result handling in the
            // version branch.
            readyToSend = true;

            if (BleConnectionManager.getInstance().isGattConnected() && awaitingReply) {
                BoardCommands command = CommandBase.createCommand(MainActivity.currentDeepLink);
                command.sendNotice(buildUpdateCommand(pendingVersion));
            }

        }
    };

    /**
     * Called on the main thread once pro.bin is saved. It starts the block transfer, then resets
     * versionReceived so the next version report after the transfer is evaluated.
     */
    @Override
    public void onDownloadStarted() {

        try {
            updater.loadFirmwareFile(getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    versionReceived = false;
                    horizontalProgress.setVisibility(View.VISIBLE);
                    verticalProgress.setVisibility(View.VISIBLE);
                    totalSize.setVisibility(View.VISIBLE);
                    currentSize.setVisibility(View.VISIBLE);
                    currentSize.setVisibility(View.VISIBLE);
                    totalSize.setText(R.string.updating);
                    currentSize.setText("0%");

                }
            });
        }
    }

}
