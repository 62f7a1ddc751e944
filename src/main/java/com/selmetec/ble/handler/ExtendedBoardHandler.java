/*
 * Acts as one shared GATT handler for a board that offers LED, buzzer, board and battery services.
 * onConnected queues a board-config read, and service discovery queues notifications and a battery
 * read. Each finished read, notification or descriptor write drains the inherited pending queue,
 * so those operations run one at a time. A move path is split on "|" and sent one segment per "ok"
 * notification, using pendingCommands. Frame chunks go to the command characteristic, one per
 * write callback. Buzzer, Wi-Fi, speed and LED data are written directly. A "1#" or MAC-shaped
 * notification sets the address and queues a version read. pendingCommands is cleared on
 * disconnect, close and reset.
 */
package com.selmetec.ble.handler;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.selmetec.ble.message.ErrorLog2;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

public class ExtendedBoardHandler extends GattHandler {

    /**
     * Created on the first getInstance call; later calls return it and ignore their Context
     * argument.
     */
    private static ExtendedBoardHandler instance;

    public static final UUID boardService = UUID.fromString("c8659210-af91-4ad3-a995-a58d6fd26145");
    public static final UUID versionCharacteristic = UUID.fromString("c8659212-af91-4ad3-a995-a58d6fd26145");
    public static final UUID commandCharacteristic = UUID.fromString("c8659211-af91-4ad3-a995-a58d6fd26145");
    public static final UUID deviceInfoService = UUID.fromString("0000180A-0000-1000-8000-00805f9b34fb");
    public static final UUID firmwareRevision = UUID.fromString("00002A26-0000-1000-8000-00805f9b34fb");
    public static final UUID hardwareRevision = UUID.fromString("00002A27-0000-1000-8000-00805f9b34fb");
    public static final UUID softwareRevision = UUID.fromString("00002A28-0000-1000-8000-00805f9b34fb");
    /**
     * Service checked at discovery and used for speed, info-LED and solid-LED writes.
     */
    public static final UUID ledService = UUID.fromString("3d0869ef-e8a4-4088-9459-5454e16820ac");
    public static final UUID ledControl = UUID.fromString("f9664d70-93ff-4cfe-9bfe-b5866aa5bef2");
    public static final UUID okCharacteristic = UUID.fromString("4496994f-2600-4e7e-81d5-e0f7b67ebd48");
    public static final UUID boardStatusCharacteristic = UUID.fromString("777ac5a4-6fa8-474b-841d-091bd57d28c4");
    public static final UUID infoLedCharacteristic = UUID.fromString("c7d64c44-42f0-11ec-81d3-0242ac130003");
    /**
     * Holds both the buzzer characteristic and, as onConnected looks it up,
     * boardConfigCharacteristic.
     */
    public static final UUID buzzerService = UUID.fromString("d804b643-6ce7-4e81-9f8a-ce0f699085eb");
    public static final UUID buzzerCharacteristic = UUID.fromString("d804b644-6ce7-4e81-9f8a-ce0f699085eb");
    public static final UUID speedCharacteristic = UUID.fromString("c7d64c45-42f0-11ec-81d3-0242ac130003");
    public static final UUID wifiCharacteristic = UUID.fromString("d804b648-6ce7-4e81-9f8a-ce0f699085eb");
    public static final UUID wifiStatusCharacteristic = UUID.fromString("d804b649-6ce7-4e81-9f8a-ce0f699085eb");
    public static final UUID boardConfigCharacteristic = UUID.fromString("d804b650-6ce7-4e81-9f8a-ce0f699085eb");

    private final Context context;
    private BoardHandler.ProgressListener progressListener;
    private byte[][] chunks;
    private String address;
    private int chunkIndex = 0;
    private int descriptorWrites = 0;
    /**
     * Path segments still to be sent, first in first out; each "ok" notification sends the head.
     */
    private Queue<String> pendingCommands = new LinkedList<>();

    public ExtendedBoardHandler(Context context) {
        this.context = context;
    }

    public static GattHandler getInstance(Context context) {
        if (instance == null) {
            instance = new ExtendedBoardHandler(context);
        }
        return instance;
    }

    // Low but non-zero readings are reported as 5.
    private void updateBatteryLevel(int value) {
        // 0 stays 0, 1 and 20 become 5, and 21 stays 21. Unlike BoardHandler, a zero reading is
        // not raised.
        if (value > 0 && value < 21) {
            value = 5;
        }
        batteryLevel = value;
        Intent intent2 = new Intent("com.selmetec.batterylevel");
        intent2.putExtra("com.nordicsemi.nrfUART.EXTRA_DATA", value);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent2);
    }

    @Override
    public String getDeviceAddress() {
        // Stays null until a "1#" or MAC-shaped notification arrives; there is no fallback.
        return address;
    }

    /**
     * Precondition: gatt is set and exposes the board service with commandCharacteristic; the
     * result comes back in onCharacteristicWrite.
     */
    private void writeChunk(byte[] chunk) {
        BluetoothGattService btService = getBoardService();
        BluetoothGattCharacteristic tx = btService.getCharacteristic(commandCharacteristic);
        tx.setValue(chunk);
        gatt.writeCharacteristic(tx);
    }

    @Override
    public void sendFrames(byte[][] allGifChunks, BoardHandler.ProgressListener listener) {
        chunks = allGifChunks;
        progressListener = listener;
        chunkIndex = 0;
        writeNextChunk();
    }

    @Override
    public void sendToDevice(String message) {
        // Queued through the connection manager's command queue rather than written here.
        BleConnectionManager.getInstance().enqueueCommand(message);
    }

    // Sends the first path segment now; the rest are sent one by one as the board answers "ok".
    @Override
    public void sendPathChunks(String newMessage) {
        if (newMessage != null && newMessage.length() > 0) {
            // split takes a regex, so the pipe is escaped. Trailing empty parts are dropped:
            // "a|b|" gives [a, b].
            String[] split = newMessage.split("\\|");
            List<String> data = Arrays.asList(split);
            // Segments are appended after any left from an earlier path, so the head sent next may
            // be an older segment.
            pendingCommands.addAll(data);
            // For "a|b|c" the queue holds three entries: "a|" is written now, and "b" and "c" wait
            // for two "ok" replies. A single segment "a" empties the queue and is written
            // unchanged, with no trailing pipe.
            if (pendingCommands.size() > 1) {
                newMessage = pendingCommands.remove() + "|";
            } else {
                pendingCommands.clear();
            }
            writeMovePath(newMessage);
        }
    }

    @Override
    public void onMoveAck(String message) {

    }

    @Override
    public void onSpeedAck(String message) {

    }

    @Override
    public void onFenAck(String message) {

    }

    private boolean isMacAddress(String address) {
        // Accepts 17-character text containing a colon, such as "AA:BB:CC:DD:EE:FF".
        return address.length() == 17 && address.contains(":");
    }

    @Override
    public void onDeviceReady() {
        // Enqueued rather than read directly, so the read waits its turn in the pending queue.
        enqueueBatteryLevel(gatt);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // Matched against the inherited BATTERY_LEVEL_UUID, not a constant of this class.
        if (characteristic.getUuid().equals(BATTERY_LEVEL_UUID)) {
            Integer value = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
            if (value != null) {
                updateBatteryLevel(value);
            }
        } else if (characteristic.getUuid().equals(versionCharacteristic)) {
            byte[] bytes = characteristic.getValue();
            Intent intent2 = new Intent("com.selmetec.boardversion");
            intent2.putExtra("com.nordicsemi.nrfUART.EXTRA_DATA", bytes);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent2);
        } else if (characteristic.getUuid().equals(boardConfigCharacteristic)) {
            byte[] bytes = characteristic.getValue();
            Intent intent2 = new Intent("selmetec.boardconfig");
            // The config is broadcast as text in the default charset; the version is sent as raw
            // bytes.
            intent2.putExtra("com.nordicsemi.nrfUART.EXTRA_DATA", new String(bytes));
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent2);

        } else if (characteristic.getValue() != null) {
            broadcastCharacteristic("com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE", characteristic);
        }
        // Each finished read lets the queue go on (the head read is subscribed next).
        if (pendingCharacteristics.size() > 0) {
            drainQueue();
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        byte[] textByte = characteristic.getValue();
        if (characteristic.getUuid().equals(boardStatusCharacteristic)) {
            boardStatusReceived = true;
            Intent intent2 = new Intent("com.selmetec.boardstatus");
            intent2.putExtra("com.nordicsemi.nrfUART.EXTRA_DATA", new String(textByte));
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent2);
        } else if (characteristic.getUuid().equals(okCharacteristic)) {
            String msg = new String(textByte);
            // Continuing "a|b|c": the first "ok" writes "b|", the second writes "c|", and the
            // third finds the queue empty and is broadcast as move data.
            if ("ok".equalsIgnoreCase(msg)) {
                if (pendingCommands.size() > 0) {
                    writeMovePath(pendingCommands.remove() + "|");
                } else {
                    pendingCommands.clear();
                    onMoveData(textByte, characteristic);
                }
            } else {
                // Any other text on this characteristic is broadcast as move data without touching
                // the queue.
                onMoveData(textByte, characteristic);
            }

        } else {
            String text = new String(textByte);
            // The version read is only added to the pending queue here; the drain below starts it.
            if (text.startsWith("1#") || isMacAddress(text)) {
                address = stripFenMarkers(text);
                queueVersionRead(gatt);
            }
            broadcastCharacteristic("com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE", characteristic);
        }
        if (pendingCharacteristics.size() > 0) {
            drainQueue();
        }
    }

    /**
     * Sends two broadcasts with the same action: one carrying the text and one through
     * broadcastCharacteristic.
     */
    private void onMoveData(byte[] textByte, BluetoothGattCharacteristic characteristic) {
        Intent intent3 = new Intent("on.move.action");
        intent3.putExtra("com.nordicsemi.nrfUART.EXTRA_DATA", new String(textByte));
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent3);
        broadcastCharacteristic("on.move.action", characteristic);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // Unlike BoardHandler, the sequence advances whatever the status, so a failed write still
        // moves on to the next chunk.
        if (characteristic.getUuid().equals(commandCharacteristic)) {
            chunkIndex++;
            writeNextChunk();
        } else {
            broadcastAction("com.nordicsemi.nrfUART.DATA_WRITEN");
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        // Drains first so queued work continues; the fixed characteristic's descriptor then
        // triggers "1#*" through the command queue and resets the count.
        if (pendingCharacteristics.size() > 0) {
            drainQueue();
        }
        descriptorWrites++;
        String uuid = "6e400003-b5a3-f393-e0a9-e50e24dcca9e";
        if (uuid.equals(descriptor.getCharacteristic().getUuid().toString())) {
            broadcastAction("com.nordicsemi.nrfUART.DESCRIPTOR_WRITEN");
            sendToDevice("1#*");
            descriptorWrites = 0;
        }
    }

    @Override
    public void onDisconnected(BluetoothGatt gatt) {
        // Leftover path segments are dropped so they are not sent over a later connection.
        pendingCommands.clear();
    }

    @Override
    public void onGattClosed(BluetoothGatt gatt) {
        pendingCommands.clear();
    }

    public BluetoothGattService getBoardService() {
        return gatt.getService(boardService);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        this.gatt = gatt;
        boolean ledServiceFound = false;
        List<BluetoothGattService> gattServices = gatt.getServices();
        descriptorWrites = 0;
        for (BluetoothGattService service : gattServices) {
            // Matched against this class's ledService, whereas writeMovePath looks up the
            // inherited LED_SERVICE_UUID_ALT.
            if (service.getUuid().equals(ledService)) {
                ledServiceFound = true;
                enqueueNotifications(gatt);
            } else if (service.getUuid().equals(BATTERY_SERVICE_UUID)) {
                enqueueBatteryLevel(gatt);
            }
        }
        if (!ledServiceFound) {
            List<BluetoothGattService> services = gatt.getServices();
        }
        if (pendingCharacteristics.size() > 0) {
            drainQueue();
        }
    }

    @Override
    public void onConnected() {
        // Runs the base behaviour first. It needs gatt to be set already, because the config
        // lookup uses it.
        super.onConnected();
        BluetoothGattService service = gatt.getService(buzzerService);
        if (service == null) {
            return;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(boardConfigCharacteristic);
        if (characteristic == null) {
            return;
        }
        // The config read is queued and the drain started; its text is broadcast from
        // onCharacteristicRead.
        pendingCharacteristics.add(characteristic);
        drainQueue();
    }

    private void writeMovePath(String movePath) {
        // Returns silently if the service or MOVE_PATH_UUID characteristic is missing; any
        // remaining segments stay queued until an "ok" arrives or the queue is cleared.
        BluetoothGattService service = gatt.getService(LED_SERVICE_UUID_ALT);
        if (service == null) {
            return;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(MOVE_PATH_UUID);
        if (characteristic == null) {
            return;
        }
        logStatus("movepath data  = " + movePath);
        // Encoded with the platform default charset.
        characteristic.setValue(movePath.getBytes());
        gatt.writeCharacteristic(characteristic);

    }

    @Override
    public void sendMovePath(String movePath) {
        super.sendMovePath(movePath);
        // Writes the whole path directly, bypassing the segment queue used by sendPathChunks.
        writeMovePath(movePath);

    }

    @Override
    public void sendBuzzerBase(String data) {
        super.sendBuzzerBase(data);
        // Returns without writing when the buzzer service or characteristic is absent.
        BluetoothGattService service = gatt.getService(buzzerService);
        if (service == null) {
            return;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(buzzerCharacteristic);
        if (characteristic == null) {
            return;
        }
        logStatus("buzzer data  = " + data);
        characteristic.setValue(data.getBytes());
        gatt.writeCharacteristic(characteristic);

    }

    @Override
    public void sendWifiDetails(String ssid, String password) {
        super.sendWifiDetails(ssid, password);

        BluetoothGattService service = gatt.getService(boardService);
        if (service == null) {
            return;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(wifiCharacteristic);
        if (characteristic == null) {
            return;
        }
        // Sent as "ssid,password" in one write, for example "home,secret"; only the SSID is
        // logged.
        String ssidDetails = ssid + "," + password;
        logStatus("wifi detail = " + ssid);
        characteristic.setValue(ssidDetails.getBytes());
        gatt.writeCharacteristic(characteristic);
    }

    /**
     * Only adds to the pending queue without draining; the caller must drain, as
     * onCharacteristicChanged does.
     */
    void queueVersionRead(BluetoothGatt gatt) {
        BluetoothGattService service = gatt.getService(boardService);
        if (service == null) {
            return;
        }
        BluetoothGattCharacteristic batCharactheristic = service.getCharacteristic(versionCharacteristic);
        if (batCharactheristic == null) {
            return;
        }
        pendingCharacteristics.add(batCharactheristic);
    }

    // Reports progress and writes the next chunk; called again after each chunk write completes.
    void writeNextChunk() {
        // chunks must already be set by sendFrames; current == total is reported once the last
        // chunk has been written.
        int totalChunks = chunks.length;
        if (progressListener != null) {
            progressListener.onProgress(totalChunks, chunkIndex);
        }
        if (chunkIndex < totalChunks) {
            byte[] chunk = chunks[chunkIndex];
            writeChunk(chunk);
        }
    }

    @Override
    public void sendSpeedConfigBase(String data) {
        // Logged before the service lookup, so a missing service still leaves a log entry.
        ErrorLog2.getInstance().logEntry("BLE To board->", " boardspeed/", data);
        BluetoothGattService service = gatt.getService(ledService);
        if (service == null) {
            return;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(speedCharacteristic);
        if (characteristic == null) {
            return;
        }
        logStatus("speed config data  = " + data);
        characteristic.setValue(data.getBytes());
        gatt.writeCharacteristic(characteristic);
    }

    @Override
    public void sendInfoLed(String data) {
        ErrorLog2.getInstance().logEntry("BLE To board->", " infoled/ ", data.toString());
        BluetoothGattService service = gatt.getService(ledService);
        if (service == null) {
            return;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(infoLedCharacteristic);
        if (characteristic == null) {
            return;
        }
        logStatus("infoled data  = " + data);
        characteristic.setValue(data.getBytes());
        gatt.writeCharacteristic(characteristic);
    }

    /**
     * Always logs, adding a "not connected" prefix when the connection manager reports no GATT
     * connection.
     */
    public void logStatus(String text) {
        String statusText = "Sqf-status -> " + text;
        if (BleConnectionManager.getInstance().isGattConnected()) {
            ErrorLog2.getInstance().logEntry("B", "TO", statusText);
        } else {
            statusText = "not connected " + statusText;
            ErrorLog2.getInstance().logEntry("B", "TO", statusText);
        }
    }

    @Override
    public void sendSolidLed(String ledSolid) {
        // A null value is ignored before any lookup; the data goes to the same
        // infoLedCharacteristic that sendInfoLed writes.
        if (ledSolid == null) {
            return;
        }
        BluetoothGattService service = gatt.getService(ledService);
        if (service == null) {
            return;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(infoLedCharacteristic);
        if (characteristic == null) {
            return;
        }
        logStatus("solidled data  = " + ledSolid);
        characteristic.setValue(ledSolid.getBytes());
        gatt.writeCharacteristic(characteristic);
    }

    @Override
    public void reset() {
        // Base reset first, then pending path segments are discarded.
        super.reset();
        pendingCommands.clear();
    }

}
