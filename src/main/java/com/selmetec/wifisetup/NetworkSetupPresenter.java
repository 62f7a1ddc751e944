/*
 * Drives the wifi setup flow for two kinds of board. Pro boards without the setting enabled scan
 * with the phone's wifi through WifiScanner. Other boards are asked over BLE to scan and send
 * network names back. Delayed board commands go through PresenterHandler by message code. The
 * scanPending flag decides whether a descriptor-write event requests credentials or asks for the
 * connection result.
 */
package com.selmetec.wifisetup;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.dorvinex.chessapp.ble.dfu.BoardUtils;
import com.dorvinex.chessapp.helper.RemoteConfigHelper;
import com.dorvinex.chessapp.ui.MainActivity;
import com.selmetec.ble.commands.CommandBase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class NetworkSetupPresenter implements NetworkSetupActions, WifiScanListener {

    private final WifiScanner scanner;
    private final NetworkSetupView view;
    private boolean scanPending;
    private PresenterHandler handler;
    private boolean isWifiSet;

    public NetworkSetupPresenter(NetworkSetupView view) {
        this.view = view;
        scanner = new WifiScanner(this);
        handler = new PresenterHandler(this);
    }

    /**
     * Runs queued board commands by message code: 0 tests the connection, 1 gets the connection
     * result, 2 requests credentials, 3 opens the update screen, 4 starts a board wifi scan and
     * flushes BLE scan results, and 5 starts a 15000 ms BLE scan. The presenter is held weakly,
     * and only code 3 uses it.
     */
    static class PresenterHandler extends Handler {
        WeakReference<NetworkSetupPresenter> presenterRef;

        public PresenterHandler(NetworkSetupPresenter presenter) {
            if (presenter != null)
                presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            NetworkSetupPresenter presenter = presenterRef.get();
            if (msg.what==0) {
                CommandBase.createCommand(MainActivity.currentDeepLink).sendWifiCommand(CommandBase.WifiCommand.test_wifi_connection);
            }else if (msg.what==1) {
                CommandBase.createCommand(MainActivity.currentDeepLink).sendWifiCommand(CommandBase.WifiCommand.get_wifi_connection_result);
            } else if (msg.what==2) {
                CommandBase.createCommand(MainActivity.currentDeepLink).sendWifiCommand(CommandBase.WifiCommand.request_for_wificredential);
            } else if (msg.what==4) {
                CommandBase.createCommand(MainActivity.currentDeepLink).sendWifiCommand(CommandBase.WifiCommand.scan_for_wifi_on_board);
                BleConnectionManager.getInstance().flushScanResults();
            }else if (msg.what==5) {
                BleConnectionManager.getInstance().startScan(15000, RemoteConfigHelper.shouldUseBleFilter());
            }else if (msg.what==3 && presenter != null) {
                presenter.view.openProUpdate(false);

            }

        }
    }

    /**
     * Example: an entry at 2437 MHz is kept by its SSID and one at 5180 MHz is dropped; an empty
     * input gives an empty list.
     */
    private List<String> filterNetworks(List<ScanResult> results) {
        List<String> filtered = new ArrayList<>();
        for (ScanResult result : results) {
            // keep only 2.4 GHz networks
            if (result.frequency < 2500) {
                filtered.add(result.SSID);
            }
        }
        return filtered;
    }

    private void scheduleCredentialRequest() {
        // Set before the 3 s credential request, so the next descriptor-write event asks for the
        // connection result instead.
        scanPending = true;
        handler.sendEmptyMessageDelayed(2, 3000);
    }

    @Override
    public void checkConnection() {
        // Acts only for boards matched by isSwapOrNeoBoard, or for any board with the setting on;
        // other boards ignore the event.
        if (BoardUtils.isSwapOrNeoBoard(BleConnectionManager.getInstance().lastScanResult) || BoardUtils.isSettingEnabled()) {

            if (!scanPending) {
                view.hideAddButtons();
                scheduleCredentialRequest();

            } else {
                // While pending, each later event asks for the connection result 3 s on.
                handler.sendEmptyMessageDelayed(1, 3000);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode) {
        // Pro boards without the setting skip the connection test and go straight to the update
        // screen, whatever the request code.
        if (BoardUtils.isProBoard(BleConnectionManager.getInstance().lastScanResult) && !BoardUtils.isSettingEnabled()) {
            view.openProUpdate(false);
        } else {
            // 113 is the code WifiCredentialsDialog sends after submitting. The board's connection
            // test follows at 10 s and a BLE scan at 25 s, with the connecting dialog shown
            // meanwhile.
            if (requestCode == 113) {
                scanPending=true;
                isWifiSet=true;
                handler.sendEmptyMessageDelayed(0, 10000);
                handler.sendEmptyMessageDelayed(5, 25000);
                view.showConnecting();
            }
        }
    }

    @Override
    public void onWifiRemoved() {
        CommandBase.createCommand(MainActivity.currentDeepLink).sendWifiCommand(CommandBase.WifiCommand.removewifi);
        view.hideConnecting();
        view.showConfiguredNotice();
    }

    @Override
    public void onWifiConfigured() {
        view.showConfigured();
        // Requires a UART service here, unlike the guarded reset in the fragment's onCreate.
        BleConnectionManager.getInstance().getUartService().setWifiConfigured(true);
        // Opens the update screen one second after the configured dialog appears.
        handler.sendEmptyMessageDelayed(3, 1000);
    }

    @Override
    public void unregisterReceivers(Context context) {

        scanner.unregisterReceivers(context);
    }

    @Override
    public void onNetworksFound(ArrayList<String> items) {
        view.showNetworks(items);
        // Each batch of board-reported names also closes any connecting dialog and brings the
        // buttons back.
        view.hideConnecting();
    }

    @Override
    public void onScanResults(List<ScanResult> results) {
        List<String> filtered = filterNetworks(results);

        view.showNetworks(filtered);

        view.hideConnecting();
    }

    @Override
    public void onScanFailed() {
        view.showNoNetworks();
    }

    @Override
    public void onAddManually() {
        view.showWifiDialog(null);
    }

    @Override
    public void onBleUpdate() {
        view.openProUpdate(true);

    }

    @Override
    public void startScan(Context context) {
        // Every scan first sends removewifi to the board and clears scanPending, so the next
        // descriptor write requests credentials again.
        CommandBase.createCommand(MainActivity.currentDeepLink).sendWifiCommand(CommandBase.WifiCommand.removewifi);
        scanPending = false;
        if (BoardUtils.isProBoard(BleConnectionManager.getInstance().lastScanResult) && !BoardUtils.isSettingEnabled()) {
            scanner.startScan(context);

        } else {
            // Sends the board scan command at 2 s and starts a BLE scan at 10 s; names then arrive
            // later as data broadcasts.
            handler.sendEmptyMessageDelayed(4, 2000);
            handler.sendEmptyMessageDelayed(5, 10000);

        }
        view.showScanning();
        view.hideAddButtons();
    }

    @Override
    public void registerReceivers(Context context) {

        scanner.registerReceivers(context);
    }


}
