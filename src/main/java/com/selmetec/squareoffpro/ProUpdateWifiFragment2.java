/*
 * Runs a board firmware update over wifi and shows its progress and result. onCreate builds the
 * FirmwareUpdater2 and UpdateHandler from the arguments, and onCreateView then either starts the
 * download at once or resets the stages and waits for the board to report its version.
 * FirmwareUpdater2 calls back through the listener methods, which send board commands through
 * CommandBase and update the views, with onSuccess and onProgress posting their view changes to
 * the UI thread. A local broadcast receiver, registered from onStart to onStop, compares the
 * reported version with proUpdate.newVersion to show success or to start the download. The
 * updateFinished and progress fields tell the looping progress animations when to stop and where
 * to leave the bars.
 */
package com.selmetec.squareoffpro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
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
import com.dorvinex.chessapp.ble.dfu.BoardUtils;
import com.dorvinex.chessapp.ui.MainActivity;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.ble.commands.CommandBase;
import com.selmetec.home.HomeFragment;
import com.selmetec.wifisetup.NetworkSetupFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Screen that drives a firmware update over wifi. When "viable" is true it starts the transfer at
 * once. Otherwise it first waits for the board to report its version, and success is shown only
 * when that version equals proUpdate.newVersion.
 */
public class ProUpdateWifiFragment2 extends Fragment implements FirmwareUpdater2.FirmwareUpdateListener, View.OnClickListener
{
    /**
     * Read from the arguments, and also set to true by startTransfer. It picks the
     * start path in onCreateView and the log code written on success.
     */
    boolean viable = false;
    /**
     * Value the bars are left at once an animation cycle ends with updateFinished set: 100 after a
     * matching version report, 0 after onFailure.
     */
    private int progress = 0;
    /**
     * An UpdateHandler created in onCreate. Message 2 opens the board file buffer and starts the
     * download, and message 1 sends the upload-completed command; both are posted with a
     * one-second delay.
     */
    Handler handler;
    /**
     * Created by showStages, so refreshStages relies on showStages having run first.
     */
    private ProUpdateAdapter statusAdapter;
    /**
     * Update description from the "proupdate" argument. It supplies newFwUrl for the download and
     * the board command, and oldVersion and newVersion for logging and for the version check.
     */
    private ProUpdate proUpdate;
    private Player player;
    /**
     * Read from the "version" default preference in onCreateView and only written to the BLE log,
     * labelled as the old firmware.
     */
    private String newVersion;
    /**
     * Bluetooth address of the last scanned board, lowercased with the colons removed, so six
     * colon-separated byte pairs become twelve hex characters; stays null when there is no scan
     * result.
     */
    private String deviceAddress;
    /**
     * Overwritten by buildCommand with the updation id it is given.
     */
    private String oldVersion;
    private ImageView boardImage;
    private LinearLayout dfuSuccessLayout;
    private Button tryAgainButton;
    private LinearLayout dfuFailedLayout;
    private Button comeBackLaterButton;
    private Button wifiSettingButton;
    private Button homeButton;
    private TextView currentVersion;
    /**
     * Set on a matching version report or by onFailure, and cleared by startUpdate. While it is
     * false, each progress animation restarts itself when it ends.
     */
    private boolean updateFinished;
    private boolean delayElapsed;
    private RecyclerView updateStatusList;
    List<ProUpdate2> statusList = new ArrayList<>();
    private TextView bulletPoint;
    private TextView updateTimeText;
    private LinearLayout timeWarningLayout;
    private FirmwareUpdater2 manager;
    private ImageView errorIcon;
    private TextView totalSize;
    private TextView currentSize;
    private ProgressBar verticalProgress;
    private ProgressBar horizontalProgress;
    /**
     * Makes the receiver act only on the first full version report after startUpdate or onSuccess
     * clears it.
     */
    private boolean versionReceived;

    /**
     * Scales by the display density; for example, 10 dp at density 2.0 gives 20 px.
     */
    private float dpToPx(int dp) {
        return dp * getResources().getDisplayMetrics().density;
    }

    /**
     * popBackStack only queues a pop, so the entry count does not drop inside the loop and one pop
     * is queued for every entry counted; the home screen then replaces the main content.
     */
    private void returnToHome() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
            fm.popBackStack();
        }
        HomeFragment homeFragment = HomeFragment.newInstance(false, null);
        getActivity().getSupportFragmentManager().beginTransaction().replace(com.selmetec.chess.R.id.content_main, homeFragment, "HomeScreen").commit();
    }

    /**
     * This method is to bind the views in the layout with the java class and attach a click listener to them.
     * @param view the root view on which {@link View#findViewById(int)} is called.
     */
    private void bindViews(@NonNull View view) {
        verticalProgress = view.findViewById(com.selmetec.chess.R.id.vertical_progressbar);
        horizontalProgress = view.findViewById(com.selmetec.chess.R.id.horizontalProgress);
        currentSize = view.findViewById(com.selmetec.chess.R.id.currentsize);
        totalSize = view.findViewById(com.selmetec.chess.R.id.totalsize);
        dfuSuccessLayout = view.findViewById(com.selmetec.chess.R.id.dfusuccess);
        dfuFailedLayout = view.findViewById(com.selmetec.chess.R.id.dfufailed);
        tryAgainButton = view.findViewById(com.selmetec.chess.R.id.tryagain);
        comeBackLaterButton = view.findViewById(com.selmetec.chess.R.id.comebacklater);
        wifiSettingButton = view.findViewById(com.selmetec.chess.R.id.wifisetting);
        homeButton = view.findViewById(com.selmetec.chess.R.id.home);
        currentVersion = view.findViewById(com.selmetec.chess.R.id.currentversion);
        timeWarningLayout = view.findViewById(com.selmetec.chess.R.id.timewarningtext);
        errorIcon = view.findViewById(com.selmetec.chess.R.id.dfuerroricon);
        boardImage = view.findViewById(com.selmetec.chess.R.id.board);
        bulletPoint = view.findViewById(com.selmetec.chess.R.id.bulletpoint);
        updateStatusList = view.findViewById(com.selmetec.chess.R.id.updatestatus);
        updateTimeText = view.findViewById(com.selmetec.chess.R.id.updatetimetext);
        // Must run after bulletPoint is bound above, since fillBulletPoints writes into it.
        fillBulletPoints();
        // The board picture stays hidden until the success or failure panel is shown.
        boardImage.setVisibility(View.GONE);
        homeButton.setOnClickListener(this);
        wifiSettingButton.setOnClickListener(this);
        comeBackLaterButton.setOnClickListener(this);
        tryAgainButton.setOnClickListener(this);
    }

    /**
     * Sends the board a command built from the id over the current link, then moves the updater to
     * stage "3".
     */
    @Override
    public void onUpdationIdReceived(String updationInfo)
    {
        String updateCommand = buildCommand(updationInfo);
        CommandBase.createCommand(MainActivity.currentDeepLink).sendRaw(updateCommand);
        manager.updateStages("3");
    }

    /**
     * Sends the stored firmware to the board, then shows the progress views at 0% with the
     * updating label.
     */
    @Override
    public void onSuccess() {
        // A failure here is printed and reported through onFailure, and the UI below is not
        // switched to the updating state.
        try {
            manager.sendStoredFirmware(getContext());
        } catch (Exception e) {
            e.printStackTrace();
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        onFailure();
                    }
                });
            }
            return;
        }
        if(getActivity()!=null) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    // Clearing the flag lets the receiver act on the next version report from the
                    // board.
                    versionReceived = false;
                    horizontalProgress.setVisibility(View.VISIBLE);
                    verticalProgress.setVisibility(View.VISIBLE);
                    totalSize.setVisibility(View.VISIBLE);
                    currentSize.setVisibility(View.VISIBLE);
                    currentSize.setVisibility(View.VISIBLE);
                    totalSize.setText(com.selmetec.chess.R.string.updating);
                    currentSize.setText("0%");
                }
            });
        }
    }

    /**
     * onCreate reads both arguments back. With "viable" true, onCreateView starts the download at
     * once instead of calling startUpdate.
     */
    public static ProUpdateWifiFragment2 newInstance(ProUpdate proUpdate, boolean viable) {

        Bundle args = new Bundle();
        args.putParcelable("proupdate", proUpdate);
        args.putBoolean("viable", viable);
        ProUpdateWifiFragment2 fragment = new ProUpdateWifiFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Splits the tip text at every newline, including the one inside the hotspot tip, and gives
     * each piece its own BulletSpan with a 10 dp gap.
     */
    private void fillBulletPoints() {
        String ctecStr = "Retry with the same connection setup (however make sure that the wifi is a 2.4 GHz connection)" + "\n" +
                "Try setting up to different 2.4 ghz wifi connection" + "\n" +
                "If you do not have access to a wifi connection try to connect to you phone network using hotspot (switch " +
                "\non your device hotspot and enter the credentials in the wifi setup)";
        String[] lines = ctecStr.split("\n");
        int gapWidth = (int) dpToPx(10);

        // Use a SpannableStringBuilder to append each line with a BulletSpan
        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder();
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            SpannableString spannableLine = new SpannableString(line);
            spannableLine.setSpan(new BulletSpan(gapWidth), 0, line.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableBuilder.append(spannableLine);
            // Puts a newline only between pieces, so the text does not end with an empty line.
            if (i < lines.length - 1) {
                spannableBuilder.append("\n");
            }
        }

        bulletPoint.setText(spannableBuilder);
    }

    /**
     * Runs both bars from 0 to 100 over 3 seconds. Each end listener restarts the same animation
     * until updateFinished is set, then leaves its bar at progress.
     */
    private void startProgressAnimation() {
        ProgressAnimation verticalAnimation = new ProgressAnimation(verticalProgress, 0, 100);
        verticalAnimation.setDuration(3000);
        verticalAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!updateFinished) {
                    verticalProgress.startAnimation(verticalAnimation);
                } else {
                    verticalProgress.setProgress(progress);
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        ProgressAnimation horizontalAnnimation = new ProgressAnimation(horizontalProgress, 0, 100);
        horizontalAnnimation.setDuration(3000);
        horizontalAnnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!updateFinished) {
                    horizontalProgress.startAnimation(horizontalAnnimation);
                } else {
                    horizontalProgress.setProgress(progress);
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        horizontalProgress.startAnimation(horizontalAnnimation);
        verticalProgress.startAnimation(verticalAnimation);
    }

    /**
     * The download path. It tells the board to delete its existing file, and one second later the
     * handler opens the file buffer and downloads proUpdate.newFwUrl. It also builds the download
     * stages and logs code 10 with the board code. Setting viable here makes a later matching
     * version report log code 16.
     */
    private void startTransfer() {
        viable = true;
        updateTimeText.setText(com.selmetec.chess.R.string.update_will_take_some_time);
        CommandBase.createCommand(MainActivity.currentDeepLink).sendFileCommand(CommandBase.FileCommand.delete_existing_file);
        // Message 2 reads manager and proUpdate, which onCreate has already set.
        handler.sendEmptyMessageDelayed(2, 1000);
        totalSize.setVisibility(View.VISIBLE);
        totalSize.setText(com.selmetec.chess.R.string.downloading);
        verticalProgress.setVisibility(View.VISIBLE);
        horizontalProgress.setVisibility(View.VISIBLE);
        manager.buildStagesForDownload();
        manager.logUpdate(player.getPlayerId(), deviceAddress, BoardUtils.getBoardCode(BleConnectionManager.getInstance().lastScanResult), proUpdate.oldVersion, proUpdate.newVersion, 10);
    }

    /**
     * Holds the fragment through a WeakReference, so delayed messages still queued do not keep a
     * closed screen in memory.
     */
    static class UpdateHandler extends Handler {
        WeakReference<ProUpdateWifiFragment2> fragmentRef;

        public UpdateHandler(ProUpdateWifiFragment2 fragment) {
            if (fragment != null) {
                fragmentRef = new WeakReference<>(fragment);
            }
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            ProUpdateWifiFragment2 fragment = fragmentRef.get();
            // Message 1 needs no fragment, so it is still sent after the fragment has been
            // collected. Message 2 is dropped in that case.
            if (msg.what == 1)
                CommandBase.createCommand(MainActivity.currentDeepLink).sendFileCommand(CommandBase.FileCommand.fileuplodcompleted);
            else if (msg.what == 2 && fragment != null) {
                CommandBase.createCommand(MainActivity.currentDeepLink).sendFileCommand(CommandBase.FileCommand.openfile_buffer);
                fragment.manager.downloadFirmware(fragment.proUpdate.newFwUrl);
            }
        }
    }

    /**
     * Resets the stages and flags and shows the updating views without sending any command. The
     * board's version report then decides between success and startTransfer. The try-again button
     * also runs this, and it logs code 0 with the board name.
     */
    private void startUpdate() {
        manager.clearStages();
        manager.initStages();
        versionReceived = false;
        updateFinished = false;
        ChessAppUtils.sendBleMessage("start update command ");
        manager.logUpdate(player.getPlayerId(), deviceAddress, BoardUtils.getBoardName(BleConnectionManager.getInstance
                ().lastScanResult), proUpdate.oldVersion, proUpdate.newVersion, 0);
        startProgressAnimation();
        errorIcon.setVisibility(View.GONE);
        horizontalProgress.setVisibility(View.VISIBLE);
        currentSize.setVisibility(View.VISIBLE);
        totalSize.setVisibility(View.VISIBLE);
        dfuFailedLayout.setVisibility(View.GONE);
        timeWarningLayout.setVisibility(View.VISIBLE);
        updateStatusList.setVisibility(View.VISIBLE);
        updateTimeText.setText(com.selmetec.chess.R.string.update_will_take_3_5_min);
        currentSize.setText("");
        totalSize.setText(com.selmetec.chess.R.string.updating);
    }

    // Board command in the form "2#<type>|<updation id>*"
    public String buildCommand(String updationId) {
        oldVersion = updationId;
        // Also stores the id in oldVersion. The middle field is proUpdate.newFwUrl, so an id of
        // "42" gives "2#" + newFwUrl + "|42*".
        return "2" + "#" +
                proUpdate.newFwUrl + "|" +
                updationId + "*";
    }

    /**
     * Called when the transfer finishes. One second later, message 1 sends the upload-completed
     * file command.
     */
    @Override
    public void onProgressComplete() {
        handler.sendEmptyMessageDelayed(1, 1000);
    }

    /**
     * Redraws the stage list from the adapter's data and scrolls toward position 3, the fourth
     * row.
     */
    @Override
    public void refreshStages() {
        statusAdapter.notifyDataSetChanged();
        updateStatusList.smoothScrollToPosition(3);
    }

    /**
     * Setting updateFinished ends the animation loops, and progress 0 leaves both bars empty. It
     * shows the failure panel with its retry, wifi setting and come-back-later buttons, and logs
     * code 15 with board name "pro". It changes views directly, so it must run on the UI thread,
     * which is why onSuccess posts its call there.
     */
    @Override
    public void onFailure() {
        updateFinished = true;
        progress=0;
        verticalProgress.setProgress(0);
        horizontalProgress.setProgress(0);
        dfuSuccessLayout.setVisibility(View.GONE);
        dfuFailedLayout.setVisibility(View.VISIBLE);
        totalSize.setVisibility(View.GONE);
        timeWarningLayout.setVisibility(View.GONE);
        currentSize.setVisibility(View.GONE);
        boardImage.setVisibility(View.VISIBLE);
        dfuSuccessLayout.setVisibility(View.GONE);
        errorIcon.setVisibility(View.VISIBLE);
        horizontalProgress.setVisibility(View.GONE);
        updateStatusList.setVisibility(View.GONE);
        manager.logUpdate(player.getPlayerId(), deviceAddress, "pro", proUpdate.oldVersion, proUpdate.newVersion, 15);
    }

    /**
     * Builds a new adapter over the given list on each call. Later changes to that list appear
     * when refreshStages notifies the adapter.
     */
    @Override
    public void showStages(List<ProUpdate2> stages) {
        statusAdapter = new ProUpdateAdapter(stages, getContext());
        updateStatusList.setAdapter(statusAdapter);
    }

    /**
     * Truncates the percentage for both bars and the text; for example, 42.7 shows as 42%. The
     * progress field is not changed here.
     */
    @Override
    public void onProgress(double percentage) {
        if(getActivity()!=null) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    verticalProgress.setProgress((int) percentage);
                    horizontalProgress.setProgress((int) percentage);
                    currentSize.setText((int) percentage + "%");
                    totalSize.setText(com.selmetec.chess.R.string.updating);
                }
            });
        }
    }
    /**
     * Runs after onCreateView, so updateStatusList is already bound when its layout manager is
     * set.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        updateStatusList.setLayoutManager(new LinearLayoutManager(getContext()));
    }
    /**
     * Wifi setting opens network setup with the same proUpdate, home and come-back-later both go
     * to the home screen, and try again reruns startUpdate.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case com.selmetec.chess.R.id.wifisetting:
                NetworkSetupFragment f1 = NetworkSetupFragment.newInstance(proUpdate);
                getActivity().getSupportFragmentManager().beginTransaction().replace(com.selmetec.chess.R.id.content_main, f1).commit();
                break;
            case com.selmetec.chess.R.id.home:
            case com.selmetec.chess.R.id.comebacklater:
                returnToHome();
                break;
            case com.selmetec.chess.R.id.tryagain:
                startUpdate();
                break;
        }
    }

    /**
     * Sets a ProgressBar value between the two bounds, in proportion to the interpolated time. For
     * example, from 0 to 100 at time 0.25 it sets 25, truncated to an int.
     */
    public class ProgressAnimation extends Animation {
        private ProgressBar progressBar;
        private float fromValue;
        private float toValue;

        public ProgressAnimation(ProgressBar progressBar, float fromValue, float toValue) {
            this.progressBar = progressBar;
            this.fromValue = fromValue;
            this.toValue = toValue;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            float value = fromValue + (toValue - fromValue) * interpolatedTime;
            progressBar.setProgress((int) value);
        }
    }
    /**
     * Needs the arguments set by newInstance. deviceAddress and the connection manager's device id
     * are set only when a scan result exists.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        manager = new FirmwareUpdater2(this, getContext());
        proUpdate = getArguments().getParcelable("proupdate");
        viable = getArguments().getBoolean("viable");
        player = ChessAppUtils.loadPlayer(getContext());
        if (BleConnectionManager.getInstance().lastScanResult != null) {
            deviceAddress = BleConnectionManager.getInstance().lastScanResult.getDevice().getAddress().toLowerCase(Locale.ROOT).replace(":", "");
        }
        handler = new UpdateHandler(this);
        if (BleConnectionManager.getInstance().lastScanResult != null) {
            BleConnectionManager.getInstance().setDeviceId(BleConnectionManager.getInstance().lastScanResult.getDevice().getAddress());
        }
    }
    /**
     * The start path runs before newVersion is read, and the version label shows the target
     * proUpdate.newVersion rather than the board's current version.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View myView = inflater.inflate(com.selmetec.chess.R.layout.pro_update_via_wifi, container, false);
        bindViews(myView);
        if (viable)
            startTransfer();
        else
            startUpdate();

        // Reads the stored "version" preference, which defaults to null when none is saved.
        newVersion = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("version", null);
        currentVersion.setText("VERSION " + proUpdate.newVersion);
        ChessAppUtils.sendBleMessage("old firmware =  " + newVersion);
        return myView;
    }
    /**
     * onReceive returns early for GATT_CONNECTED, and SERVICES_DISCOVERED matches none of its
     * branches. Only the descriptor, board-version and status actions reach its other branches.
     */
    @Override
    public void onStart() {
        super.onStart();
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.nordicsemi.nrfUART.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.selmetec.boardversion");
        intentFilter.addAction("com.nordicsemi.nrfUART.DESCRIPTOR_WRITEN");
        intentFilter.addAction("com.nordicsemi.nrfUART.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("proupdatestatus");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(updateReceiver, intentFilter);
    }

    /**
     * Pairs with onStart, so no broadcast reaches the views while the fragment is stopped.
     */
    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(updateReceiver);
    }
    /**
     * Handles board events from the local broadcasts registered in onStart.
     */
    BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();
            if (!action.equals("com.nordicsemi.nrfUART.ACTION_GATT_CONNECTED")) {
                if (intent.getAction().equals("proupdatestatus")) {
                    intent.getStringExtra("currentstatus");
                } else if (action.equals("com.nordicsemi.nrfUART.DESCRIPTOR_WRITEN")) {
                    // When the descriptor write is reported, requests the board type from the
                    // board.
                    CommandBase.createCommand(MainActivity.currentDeepLink).request(CommandBase.SystemCommand.boardtype);
                } else if (action.equals("com.selmetec.boardversion")) {
                    // Payload layout: byte 0 is the product id, byte 1 is the board type, and
                    // bytes 2 to 4 are the version parts.
                    final byte[] txValue = intent.getByteArrayExtra("com.nordicsemi.nrfUART.EXTRA_DATA");
                    totalSize.setVisibility(View.GONE);
                    // Needs at least five bytes. A shorter payload only hides totalSize.
                    if (txValue.length > 4)
                        if (!versionReceived) {
                            versionReceived = true;
                            byte productId = txValue[0];
                            byte boardType = txValue[1];
                            // Each byte is widened as a signed value. For example, parts 1, 4 and
                            // 12 give "1.4.12".
                            String boardVersion = (int) txValue[2] + "." + (int) txValue[3] + "." + (int) txValue[4];
                            ChessAppUtils.sendBleMessage("update firmware =  " + boardVersion);
                            // An exact string match, so "1.4.12" does not match "1.04.12". A null
                            // target never matches and so starts the download.
                            if (proUpdate.newVersion != null && proUpdate.newVersion.equals(boardVersion)) {
                                ChessAppUtils.sendBleMessage("update success ");
                                currentVersion.setText("VERSION " + boardVersion);
                                updateStatusList.setVisibility(View.GONE);
                                verticalProgress.setProgress(100);
                                horizontalProgress.setProgress(100);
                                updateFinished = true;
                                progress = 100;
                                boardImage.setVisibility(View.VISIBLE);
                                dfuSuccessLayout.setVisibility(View.VISIBLE);
                                dfuFailedLayout.setVisibility(View.GONE);
                                totalSize.setVisibility(View.GONE);
                                timeWarningLayout.setVisibility(View.GONE);
                                currentSize.setVisibility(View.GONE);
                                horizontalProgress.setVisibility(View.GONE);
                                // Log code 16 when viable is set, either from the arguments or by
                                // startTransfer; otherwise code 6.
                                if (viable)
                                    manager.logUpdate(player.getPlayerId(), deviceAddress, BoardUtils.getBoardName
                                            (BleConnectionManager.getInstance().lastScanResult), proUpdate.oldVersion,
                                            proUpdate.newVersion, 16);
                                else
                                    manager.logUpdate(player.getPlayerId(), deviceAddress, BoardUtils.getBoardName
                                            (BleConnectionManager.getInstance().lastScanResult), proUpdate.oldVersion,
                                            proUpdate.newVersion, 6);
                            } else {
                                // Any other version starts the download path.
                                startTransfer();
                            }
                        }
                }
            }
        }
    };
    /**
     * Only sets delayElapsed when run.
     */
    Runnable delayRunnable = new Runnable() {
        @Override
        public void run() {
            delayElapsed = true;
        }
    };
}
