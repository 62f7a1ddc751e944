/*
 * Base fragment that receives Bluetooth board events from the shared BleConnectionManager and
 * forwards most of them to the hosting MainActivity. onCreate registers it as the manager's
 * callback, and onActivityCreated also starts the service, both only when the activity's
 * hasPendingFlag is set. After a descriptor write it sends the connected and boardtype system
 * commands and logs a Connect event; version replies may enable the buzzer. The static
 * MainActivity.currentDeepLink holds the last known firmware version and selects which command set
 * is built. Subclasses supply handleConnectedDevice and handleReconnect, which run when Bluetooth
 * is switched back on.
 */
package com.dorvinex.chessapp.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.dorvinex.chessapp.helper.RemoteConfigHelper;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.common.AppHelpers;
import com.selmetec.ble.commands.CommandBase;

import java.util.HashMap;
import java.util.List;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

public abstract class BaseBleFragment extends Fragment implements BleConnectionManager.BoardCallback {

    /**
     * Last device reported by onDeviceMatched while attached to MainActivity; handed to
     * handleConnectedDevice when Bluetooth returns, and null until a match arrives.
     */
    private ScanResult lastScanResult;

    //BleConnectionManager.BoardCallback implementation

    @Override
    public void onDeviceMatched(ScanResult result) {
        MainActivity activity = getMainActivity();
        if (activity != null) {
            lastScanResult = result;
            activity.onBoardScanned(result);
        }
    }

    @Override
    public void requestEnableBluetooth() {
        MainActivity activity = getMainActivity();
        if (activity != null) {
            activity.showPermissionDialog();
        }
    }

    /**
     * Reports not ready whenever the fragment is detached or hosted by another activity.
     */
    @Override
    public boolean isServiceReady() {
        MainActivity mainActivity = getMainActivity();
        if (mainActivity != null) {
            return mainActivity.checkBluetoothPermissions();
        }
        return false;
    }

    @Override
    public void onScanStarted() {

    }

    @Override
    public void onConnecting(ScanResult result) {

    }

    @Override
    public void requestLocationPermission() {
        MainActivity activity = getMainActivity();
        if (activity != null) {
            activity.requestLocationSettings();
        }
    }

    @Override
    public void onBoardInfo(String boardName, String version, String majorMinor, String serialNumber) {

    }

    @Override
    public void onBoardRestart() {

    }

    @Override
    public void onReconnecting() {

    }

    @Override
    public void onDescriptorWritten(ScanResult device) {
        // Both commands are built from the version known before this call; afterwards
        // currentDeepLink is replaced by the stored version preference, which is null if none was
        // saved.
        CommandBase.createCommand(MainActivity.currentDeepLink).sendCommand(CommandBase.SystemCommand.connected);
        CommandBase.createCommand(MainActivity.currentDeepLink).sendCommand(CommandBase.SystemCommand.boardtype);
        MainActivity activity = getMainActivity();
        if (activity != null) {
            activity.checkBoardConnection();
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
            String boardType = pref.getString("boardtype", null);
            String version = pref.getString("version", null);
            MainActivity.currentDeepLink = version;

            // apver is always sent; fwver and type are added only when the preferences hold them,
            // so an unknown board logs just the app version code.
            HashMap<String, Object> map = new HashMap<>();

            map.put("apver", String.valueOf(AppHelpers.getVersionCode(activity)));

            if (version != null) {
                map.put("fwver", version);
            }

            if (boardType != null) {
                map.put("type", boardType);
            }
            ChessAppUtils.logEventWithParams(getContext(), "Connect", map);
        }

    }

    @Override
    public void onVersionReceived(String version) {
        int versionVal = CommandBase.parseVersionNumber(version);
        // Only firmware parsing above 401 gets the buzzer command, plus connected when no version
        // was known yet; the field is then set to this version, so later replies skip connected.
        if (versionVal > 401) {
            CommandBase.createCommand(version).sendCommand(CommandBase.SystemCommand.enable_buzzer);

            if (MainActivity.currentDeepLink == null) {
                CommandBase.createCommand(version).sendCommand(CommandBase.SystemCommand.connected);
            }
        }
        MainActivity.currentDeepLink = version;
    }

    @Override
    public void onBluetoothOn() {
        BleConnectionManager manager = BleConnectionManager.getInstance();
        if (manager != null) {
            // A live connection is reused with the saved scan result; otherwise, if the service is
            // bound, a scan starts with 8000L and the remote-config filter flag, the subclass
            // reconnect hook runs, and scanning restarts.
            if (manager.hasConnectedDevice()) {
                handleConnectedDevice(lastScanResult);
            } else if (manager.serviceBound) {
                manager
                        .startScan(8000L, RemoteConfigHelper.shouldUseBleFilter());
                handleReconnect();
                manager.restartScanning();
            }
        }
    }

    public abstract void handleConnectedDevice(ScanResult scanResult);

    protected abstract void handleReconnect();

    @Override
    public void onBluetoothOff() {
        MainActivity activity = getMainActivity();
        if (activity != null) {
            activity.requestBluetoothEnable();
        }
    }

    @Override
    public void onScanEmpty() {

    }

    @Override
    public void onServiceConnected2() {
        BleConnectionManager manager = BleConnectionManager.getInstance();
        if (manager != null && !manager.isGattConnected()) {
            // Asks the manager to check Bluetooth state only while no GATT link exists and the
            // host activity has hasPendingFlag set.
            if (getMainActivity() != null && getMainActivity().hasPendingFlag) {
                manager.checkBluetoothState(getMainActivity());
            }
        }
    }

    @Override
    public void onScanResults(List<ScanResult> devices) {
        MainActivity activity = getMainActivity();
        if (activity != null) {
            activity.handleScanResults(devices);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        registerBleListener();

    }

    protected void registerBleListener() {
        // Assumes a MainActivity host: getMainActivity returns null otherwise and this dereference
        // throws NullPointerException.
        if (getMainActivity().hasPendingFlag) {
            BleConnectionManager manager = BleConnectionManager.getInstance();
            if (manager != null) {
                manager.setCallback(this);
                manager.startService(getMainActivity().getApplicationContext());
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the callback is set here; the service itself is started later in
        // registerBleListener, once the activity exists.
        if (getMainActivity().hasPendingFlag) {
            BleConnectionManager manager = BleConnectionManager.getInstance();
            if (manager != null) {
                manager.setCallback(this);
            }
        }
    }

    /**
     * Returns null both when detached and when the host is not a MainActivity, so callers
     * null-check the result.
     */
    protected MainActivity getMainActivity() {
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            return (MainActivity) getActivity();
        } else {
            return null;
        }
    }

}
