package com.dorvinex.chessapp.ble.dfu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelUuid;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorvinex.chessapp.util.ChessAppUtils;
import com.selmetec.ble.commands.CommandBase;
import com.selmetec.ble.handler.BoardGattHandler2;
import com.selmetec.ble.handler.CommandQueue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanFilter;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

/**
 * The app's link to the board. It scans with the Nordic scanner, binds UartService and connects the
 * chosen board through it, sends queued commands one write at a time in 16-character packets, and
 * reports scan and link events to the registered BoardCallback.
 */
@SuppressLint("MissingPermission")
public class BleConnectionManager {

    private static final String TAG = "BleConnectionManager";

    /** True while the board found last is in its firmware-update (DFU) mode. */
    public boolean isDfuInProgress() {
        return lastScanResult != null && lastScanResult.getScanRecord() != null
                && BoardUtils.isDfuTarget(lastScanResult.getScanRecord().getDeviceName());
    }

    public static final int REQUEST_ENABLE_BT = 101;
    private static final int PACKET_SIZE = 16;
    private static final long WRITE_TIMEOUT = 1000L;
    private static final long PING_PERIOD = 5000L;

    private static BleConnectionManager instance;

    /** The board being connected or connected, null before the first connect. */
    public ScanResult lastScanResult;
    /** The last recognised board seen by a scan. */
    public ScanResult scanResult;
    /** Set while the GATT link of lastScanResult is up. */
    public ScanResult connectedBoard;
    public String deviceName;
    public String boardType;
    public String boardVersion;
    public String firmwareVersion;
    public final StringBuilder logBuffer = new StringBuilder();
    public boolean serviceBound;
    /** True from the descriptor write that enables board notifications until the link drops. */
    public boolean linkUp;

    private Context context;
    private UartService uartService;
    private BoardCallback callback;
    private final CommandQueue commandQueue = new CommandQueue();
    /** The later packets of a long message, already logged with it. */
    private final java.util.Set<BoardGattHandler2.PendingMessage> continuationPackets = new java.util.HashSet<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, ScanResult> scanResults = new LinkedHashMap<>();
    private boolean writing;
    private boolean scanning;
    private boolean manualDisconnect;
    private boolean pinging;
    private ScanResult pendingConnect;
    private String deviceId;
    private long scanPeriod = 10000L;
    private boolean useFilter;

    public static synchronized BleConnectionManager getInstance() {
        if (instance == null) {
            instance = new BleConnectionManager();
        }
        return instance;
    }

    /**
     * Drops the shared instance after releasing its service, so the next getInstance starts clean.
     */
    public static synchronized void reset() {
        if (instance != null && instance.context != null) {
            instance.release(instance.context);
        }
        instance = null;
    }

    /**
     * The enable-Bluetooth request (code 101) comes back here; a granted request checks the state
     * again, which starts the service and the scan.
     */
    public static void onActivityResult(int requestCode, int resultCode, Activity activity) {
        if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_OK) {
            getInstance().checkBluetoothState(activity);
        }
    }

    public void setCallback(BoardCallback callback) {
        this.callback = callback;
    }

    public UartService getUartService() {
        return uartService;
    }

    public boolean isGattConnected() {
        return uartService != null && uartService.connectionState == android.bluetooth.BluetoothProfile.STATE_CONNECTED;
    }

    public boolean isConnected() {
        return isGattConnected();
    }

    public boolean isBoardConnected() {
        return isGattConnected() && linkUp;
    }

    public boolean isReady() {
        return linkUp;
    }

    public boolean hasConnectedDevice() {
        return isGattConnected() && lastScanResult != null;
    }

    /** Busy while a write waits for its completion or commands wait in the queue. */
    public boolean isBusy() {
        return writing || !commandQueue.isEmpty();
    }

    /**
     * The battery level the board's handler last read over GATT, or null with no link.
     */
    public Integer getConnectionState() {
        if (uartService == null || uartService.gattHandler == null) {
            return null;
        }
        return uartService.gattHandler.batteryLevel;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /** Firmware that answers board status reads. */
    public boolean isSupportedVersion() {
        return CommandBase.isLegacyFirmware(boardVersion);
    }

    public boolean isBrandedBoard() {
        return isGattConnected() && BoardUtils.getBoardName(lastScanResult) != null;
    }

    /**
     * Binds UartService; onServiceConnected then connects a board chosen before the bind finished.
     */
    public void startService(Context ctx) {
        context = ctx.getApplicationContext();
        registerReceiver();
        if (!serviceBound) {
            Intent intent = new Intent(context, UartService.class);
            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            uartService = ((UartService.LocalBinder) service).getService();
            serviceBound = uartService.initialize();
            uartService.commandQueue = commandQueue;
            log("service connected " + serviceBound);
            if (callback != null) {
                callback.onServiceConnected2();
            }
            if (pendingConnect != null) {
                ScanResult result = pendingConnect;
                pendingConnect = null;
                connect(result);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            uartService = null;
            serviceBound = false;
            linkUp = false;
        }
    };

    /**
     * With Bluetooth off the user is asked to turn it on (answer through onActivityResult);
     * otherwise the service is bound and, once it is ready, the screen hears that Bluetooth is on
     * (it scans, or takes over the connected board).
     */
    public void checkBluetoothState(Activity activity) {
        BluetoothAdapter adapter = getAdapter(activity);
        if (adapter == null) {
            return;
        }
        if (!adapter.isEnabled()) {
            if (callback != null) {
                callback.onBluetoothOff();
            } else {
                activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
            }
            return;
        }
        if (!serviceBound) {
            startService(activity);
        } else if (callback != null) {
            callback.onBluetoothOn();
        } else if (!isGattConnected()) {
            startScan(scanPeriod, useFilter);
        }
    }

    private BluetoothAdapter getAdapter(Context ctx) {
        BluetoothManager manager = (BluetoothManager) ctx.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }

    /**
     * Scans for period ms. A board with the saved device id, or a board in DFU mode, is reported at
     * once through onDeviceMatched; the other recognised boards are reported together when the scan
     * ends (onScanResults), or onScanEmpty when none answered.
     */
    public void startScan(long period, boolean filter) {
        if (context == null) {
            return;
        }
        BluetoothAdapter adapter = getAdapter(context);
        if (adapter == null || !adapter.isEnabled()) {
            if (callback != null) callback.requestEnableBluetooth();
            return;
        }
        if (callback != null && !callback.isServiceReady()) {
            return;
        }
        scanPeriod = period;
        useFilter = filter;
        if (scanning) {
            stopScan();
        }
        scanResults.clear();
        List<ScanFilter> filters = new ArrayList<>();
        if (filter) {
            filters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(UartService.uartServiceUuid)).build());
        }
        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setUseHardwareBatchingIfSupported(false)
                .build();
        scanning = true;
        BluetoothLeScannerCompat.getScanner().startScan(filters, settings, scanCallback);
        log("scan started " + period);
        if (callback != null) {
            callback.onScanStarted();
        }
        handler.removeCallbacks(scanTimeout);
        handler.postDelayed(scanTimeout, period);
    }

    private final Runnable scanTimeout = new Runnable() {
        @Override
        public void run() {
            if (!scanning) {
                return;
            }
            stopScan();
            reportScanResults();
        }
    };

    private void reportScanResults() {
        List<ScanResult> found = new ArrayList<>(scanResults.values());
        if (callback != null) {
            if (found.isEmpty()) {
                callback.onScanEmpty();
            } else {
                callback.onScanResults(found);
            }
        }
    }

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            onDeviceFound(result);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result : results) {
                onDeviceFound(result);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            log("scan failed " + errorCode);
            scanning = false;
            handler.removeCallbacks(scanTimeout);
            reportScanResults();
        }
    };

    private void onDeviceFound(ScanResult result) {
        String name = result.getScanRecord() != null ? result.getScanRecord().getDeviceName() : null;
        if (name == null) {
            name = result.getDevice().getName();
        }
        if (name == null) {
            return;
        }
        boolean dfu = BoardUtils.isDfuTarget(name);
        if (!dfu && !BoardUtils.isRecognizedBoard(result) && !BoardUtils.isSimulatorName(name)) {
            return;
        }
        scanResult = result;
        String address = result.getDevice().getAddress();
        if (dfu || address.equals(deviceId)) {
            stopScan();
            if (callback != null) {
                callback.onDeviceMatched(result);
            }
        } else {
            scanResults.put(address, result);
        }
    }

    public void stopScan() {
        handler.removeCallbacks(scanTimeout);
        if (scanning) {
            scanning = false;
            try {
                BluetoothLeScannerCompat.getScanner().stopScan(scanCallback);
            } catch (IllegalStateException e) {
                log("stop scan " + e.getMessage());
            }
        }
    }

    public void restartScanning() {
        stopScan();
        startScan(scanPeriod, useFilter);
    }

    public void flushScanResults() {
        scanResults.clear();
        if (scanning) {
            BluetoothLeScannerCompat.getScanner().flushPendingScanResults(scanCallback);
        }
    }

    /**
     * Connects through UartService; before the service is bound the board waits for the bind.
     */
    public void connect(ScanResult result) {
        if (result == null) {
            return;
        }
        stopScan();
        manualDisconnect = false;
        lastScanResult = result;
        deviceName = result.getScanRecord() != null ? result.getScanRecord().getDeviceName() : null;
        if (deviceName == null) {
            deviceName = result.getDevice().getName();
        }
        if (callback != null) {
            callback.onConnecting(result);
        }
        if (uartService == null) {
            pendingConnect = result;
            if (context != null) startService(context);
            return;
        }
        uartService.scanResult = result;
        uartService.connect(result.getDevice().getAddress(), false);
    }

    public void disconnect() {
        if (uartService != null) {
            uartService.disconnect();
        }
    }

    /**
     * A disconnect asked by the user: the link is not brought back, and it counts as going down
     * from now on (the screen that asked shows it at once; the board's answer ends it).
     */
    public void disconnectManually() {
        manualDisconnect = true;
        clearQueue();
        disconnect();
        if (uartService != null && isGattConnected()) {
            uartService.connectionState = android.bluetooth.BluetoothProfile.STATE_DISCONNECTING;
        }
    }

    /** Brings back a link that dropped while the app was away. */
    public void resumeConnection() {
        if (!isGattConnected() && !manualDisconnect && lastScanResult != null) {
            connect(lastScanResult);
        }
    }

    public void release(Context ctx) {
        stopScan();
        stopPingTimer();
        clearQueue();
        try {
            LocalBroadcastManager.getInstance(ctx).unregisterReceiver(receiver);
        } catch (IllegalArgumentException ignored) {
        }
        receiverRegistered = false;
        if (serviceBound || uartService != null) {
            try {
                ctx.getApplicationContext().unbindService(serviceConnection);
            } catch (IllegalArgumentException e) {
                log("unbind " + e.getMessage());
            }
        }
        serviceBound = false;
        uartService = null;
        linkUp = false;
        connectedBoard = null;
    }

    /** Re-reads the board after a restart of the status timer (board-type request). */
    public void onResume() {
        if (uartService != null && uartService.gattHandler != null && isGattConnected()) {
            uartService.gattHandler.onConnected();
        }
    }

    /** Asks the board for its status every few seconds while a game wants fast updates. */
    public void startPingTimer() {
        if (!pinging) {
            pinging = true;
            handler.postDelayed(pingTask, PING_PERIOD);
        }
    }

    public void stopPingTimer() {
        pinging = false;
        handler.removeCallbacks(pingTask);
    }

    private final Runnable pingTask = new Runnable() {
        @Override
        public void run() {
            if (!pinging) {
                return;
            }
            if (isBoardConnected() && commandQueue.isEmpty()) {
                CommandBase.createCommand(boardVersion).sendSystemCommand(CommandBase.SystemCommand.readboardstatus);
            }
            handler.postDelayed(this, PING_PERIOD);
        }
    };

    // ---- outgoing commands ----

    public void enqueueCommand(String command) {
        enqueueMessage(new BoardGattHandler2.PendingMessage(command, 0));
    }

    public void enqueueMessage(BoardGattHandler2.PendingMessage message) {
        if (message == null || message.text == null) {
            return;
        }
        commandQueue.add(message);
        sendNext();
    }

    /** The position frame the board acknowledged is sent on to it again as a FEN request. */
    public void handleFenAck(String message) {
        enqueueMessage(new BoardGattHandler2.PendingMessage(message, 6));
    }

    /** Queues text that goes to the board in 16-character packets. */
    public void sendPacketized(String text) {
        enqueueCommand(text);
    }

    /** Goes ahead of anything queued. */
    public void writeBoardCommand(String command) {
        if (command == null) {
            return;
        }
        commandQueue.addFirst(new BoardGattHandler2.PendingMessage(command, 0));
        sendNext();
    }

    public void clearQueue() {
        commandQueue.clear();
        continuationPackets.clear();
        writing = false;
        handler.removeCallbacks(writeTimeout);
    }

    /** Drops queued invalid-move (red LED) signals once a valid position is shown. */
    public void removeInvalidCommands() {
        commandQueue.removeText("R:ISR");
    }

    private final Runnable writeTimeout = new Runnable() {
        @Override
        public void run() {
            writing = false;
            sendNext();
        }
    };

    private void sendNext() {
        if (writing || uartService == null || !isGattConnected()) {
            return;
        }
        BoardGattHandler2.PendingMessage next = commandQueue.poll();
        if (next == null) {
            return;
        }
        List<String> packets = new ArrayList<>();
        for (int i = 0; i < next.text.length(); i += PACKET_SIZE) {
            packets.add(next.text.substring(i, Math.min(next.text.length(), i + PACKET_SIZE)));
        }
        // A long message goes out as its first packet; the rest go to the front of the queue.
        boolean continuation = continuationPackets.remove(next);
        for (int i = packets.size() - 1; i > 0; i--) {
            BoardGattHandler2.PendingMessage packet = new BoardGattHandler2.PendingMessage(packets.get(i), next.type);
            continuationPackets.add(packet);
            commandQueue.addFirst(packet);
        }
        writing = true;
        // The log goes out with error reports, so a Wi-Fi password ("24#ssid,password*") stays out of it.
        if (!continuation)
            log("TO " + next.text.replaceFirst("^24#([^,]*),.*", "24#$1,***"));
        handler.postDelayed(writeTimeout, WRITE_TIMEOUT);
        uartService.writeString(packets.isEmpty() ? "" : packets.get(0));
    }

    // ---- events from UartService and the handlers ----

    private boolean receiverRegistered;

    private void registerReceiver() {
        if (receiverRegistered || context == null) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.nordicsemi.nrfUART.ACTION_GATT_CONNECTED");
        filter.addAction("com.nordicsemi.nrfUART.ACTION_GATT_DISCONNECTED");
        filter.addAction("com.nordicsemi.nrfUART.DESCRIPTOR_WRITEN");
        filter.addAction("com.nordicsemi.nrfUART.DATA_WRITEN");
        filter.addAction("com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE");
        filter.addAction("com.nordicsemi.nrfUART.BLE_ON");
        filter.addAction("com.nordicsemi.nrfUART.BLE_TERN_OFF");
        filter.addAction("com.selmetec.boardversion");
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
        receiverRegistered = true;
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            switch (intent.getAction()) {
                case "com.nordicsemi.nrfUART.ACTION_GATT_CONNECTED":
                    connectedBoard = lastScanResult;
                    boardType = BoardUtils.getBoardCode(lastScanResult);
                    if (uartService != null) {
                        uartService.discoverServices();
                    }
                    break;
                case "com.nordicsemi.nrfUART.ACTION_GATT_DISCONNECTED":
                    linkUp = false;
                    connectedBoard = null;
                    clearQueue();
                    stopPingTimer();
                    if (!manualDisconnect && lastScanResult != null && uartService != null && uartService.autoReconnect) {
                        if (callback != null) callback.onReconnecting();
                        uartService.connect(lastScanResult.getDevice().getAddress(), true);
                    }
                    break;
                case "com.nordicsemi.nrfUART.DESCRIPTOR_WRITEN":
                    linkUp = true;
                    if (callback != null) callback.onDescriptorWritten(lastScanResult);
                    break;
                case "com.nordicsemi.nrfUART.DATA_WRITEN":
                    handler.removeCallbacks(writeTimeout);
                    writing = false;
                    sendNext();
                    break;
                case "com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE":
                    String text = intent.getStringExtra("com.nordicsemi.nrfUART.EXTRA_DATA");
                    log("FR " + text);
                    // A board without the version report (x...z words) answers the board-type
                    // request: "xBOARDTYPE:<type>:<hardware version>:<firmware version>z". The home
                    // screen takes it as boardtyperesponse.
                    if (text != null && text.startsWith("xBOARDTYPE:") && text.endsWith("z")) {
                        String[] reply = text.substring(11, text.length() - 1).split(":");
                        onVersion(reply[2], reply[1]);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("boardtyperesponse")
                                .putExtra("boardtype", reply[0]).putExtra("hwversion", reply[1]).putExtra("version", reply[2]));
                    }
                    break;
                case "com.nordicsemi.nrfUART.BLE_ON":
                    if (callback != null) callback.onBluetoothOn();
                    break;
                case "com.nordicsemi.nrfUART.BLE_TERN_OFF":
                    if (callback != null) callback.onBluetoothOff();
                    break;
                case "com.selmetec.boardversion":
                    // Five bytes, as HomeFragment reads them: hardware version (bytes 0-1), then
                    // firmware version (bytes 2-4). The readers of the default preferences take them
                    // from there.
                    byte[] data = intent.getByteArrayExtra("com.nordicsemi.nrfUART.EXTRA_DATA");
                    if (data.length == 0) break;
                    onVersion(data[2] + "." + data[3] + "." + data[4], data[0] + "." + data[1]);
                    break;
            }
        }
    };

    /** The board's versions, kept in the default preferences for their readers and passed to the screen. */
    private void onVersion(String version, String hwVersion) {
        boardVersion = version;
        firmwareVersion = version;
        String macId = CommandBase.createCommand(version).getMacId();
        ChessAppUtils.saveStringPreference("version", version, context);
        ChessAppUtils.saveStringPreference("hwversion", hwVersion, context);
        ChessAppUtils.saveStringPreference("macid", macId, context);
        if (callback != null) callback.onVersionReceived(version);
        if (callback != null) callback.onBoardInfo(version, hwVersion, macId, BoardUtils.getBoardCode(lastScanResult));
    }

    private void log(String msg) {
        Log.d(TAG, msg);
        logBuffer.append(msg).append("\n");
    }

    /**
     * What the screens hear from the board link.
     */
    public interface BoardCallback {
        void onDeviceMatched(ScanResult result);

        void requestEnableBluetooth();

        boolean isServiceReady();

        void onScanStarted();

        void onConnecting(ScanResult result);

        void requestLocationPermission();

        void onBoardInfo(String version, String hwVersion, String macId, String boardCode);

        void onBoardRestart();

        void onReconnecting();

        void onDescriptorWritten(ScanResult device);

        void onVersionReceived(String version);

        void onBluetoothOn();

        void onBluetoothOff();

        void onScanEmpty();

        void onServiceConnected2();

        void onScanResults(List<ScanResult> devices);
    }
}
