/*
 * Drives one board over GATT: it writes command, LED, buzzer, speed, Wi-Fi and move data to
 * characteristics, and turns notifications and reads into local broadcasts. Frame uploads are
 * chained through the write callback, so frame n+1 is written only after frame n's write
 * completes, and progress is reported at each step. Path commands are split on '|' into
 * pendingCommands and sent one piece per "ok" acknowledgement. GATT callbacks drain the inherited
 * pendingCharacteristics queue, which reads and then subscribes characteristics one request at a
 * time. getInstance returns one shared instance; its own broadcasts use the constructor's context,
 * while the inherited helpers use the context passed to init.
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

public class BoardGattHandler extends GattHandler {

    /**
     * Control service and its characteristics: WRITE_UUID receives upload frames, and reads of
     * BOARD_VERSION_UUID are broadcast as raw bytes.
     */
    public static final UUID
            CONTROL_SERVICE_UUID = UUID.fromString("c8659210-af91-4ad3-a995-a58d6fd26145"),
            BOARD_VERSION_UUID = UUID.fromString("c8659212-af91-4ad3-a995-a58d6fd26145"),
            WRITE_UUID = UUID.fromString("c8659211-af91-4ad3-a995-a58d6fd26145");

    public static final UUID
            DEVICE_INFO_SERVICE_UUID = UUID.fromString("0000180A-0000-1000-8000-00805f9b34fb"),
            FIRMWARE_REVISION_UUID = UUID.fromString("00002A26-0000-1000-8000-00805f9b34fb"),
            HARDWARE_REVISION_UUID = UUID.fromString("00002A27-0000-1000-8000-00805f9b34fb"),
            SOFTWARE_REVISION_UUID = UUID.fromString("00002A28-0000-1000-8000-00805f9b34fb");

    /**
     * LED_SERVICE_UUID, BOARD_STATUS_UUID and ACK_UUID have the same values as the base class's
     * _ALT constants, and SPARE_CHAR_UUID equals MOVE_PATH_UUID, so lookups by either name reach
     * the same service or characteristic.
     */
    public static final UUID
            LED_SERVICE_UUID = UUID.fromString("3d0869ef-e8a4-4088-9459-5454e16820ac"),
            SPARE_CHAR_UUID = UUID.fromString("f9664d70-93ff-4cfe-9bfe-b5866aa5bef2"),
            ACK_UUID = UUID.fromString("4496994f-2600-4e7e-81d5-e0f7b67ebd48"),
            BOARD_STATUS_UUID = UUID.fromString("777ac5a4-6fa8-474b-841d-091bd57d28c4"),
            INFO_LED_UUID = UUID.fromString("c7d64c44-42f0-11ec-81d3-0242ac130003"),
            MOVE_FEN_UUID = UUID.fromString("c7d64c44-42f0-11ec-81d3-0242ac130004");

    public static final UUID
            BUZZER_SERVICE_UUID = UUID.fromString("d804b643-6ce7-4e81-9f8a-ce0f699085eb"),
            BUZZER_UUID = UUID.fromString("d804b644-6ce7-4e81-9f8a-ce0f699085eb");

    public static final UUID
            SPEED_CONFIG_UUID = UUID.fromString("c7d64c45-42f0-11ec-81d3-0242ac130003");

    public static final UUID
            WIFI_DETAIL_UUID = UUID.fromString("d804b648-6ce7-4e81-9f8a-ce0f699085eb");

    public static final UUID
            PATH_DATA_UUID = UUID.fromString("d804b649-6ce7-4e81-9f8a-ce0f699085eb");

    /**
     * Looked up under the buzzer service in onConnected, not under the control service.
     */
    public static final UUID
            BOARD_CONFIG_UUID = UUID.fromString("d804b650-6ce7-4e81-9f8a-ce0f699085eb");


    /**
     * Last notified value that began with "1#" or looked like a MAC address, with its markers
     * stripped; getDeviceAddress returns it, and it is null until one arrives.
     */
    private String currentFen;
    /**
     * Set by sendFrames; frameIndex is the next frame to write and advances only in
     * onCharacteristicWrite.
     */
    private byte[][] pendingFrames;
    private int frameIndex = 0;
    private BoardHandler.ProgressListener progressListener;
    /**
     * Reset on discovery and when the matching descriptor in onDescriptorWrite completes.
     */
    private int descriptorWriteCount = 0;
    /**
     * Created lazily by getInstance; later calls ignore the context they pass.
     */
    private static BoardGattHandler instance;
    private final Context context2;
    /**
     * Path pieces waiting for an "ok" acknowledgement, each sent with a trailing '|'; cleared on
     * reset, disconnect and close.
     */
    private Queue<String> pendingCommands = new LinkedList<>();

    public BoardGattHandler(Context context) {
        this.context2 = context;
    }

    /**
     * Stores the level in the inherited batteryLevel and broadcasts it. Example: a reading of 12
     * becomes 5, 0 stays 0, and 21 or more passes unchanged.
     */
    private void updateBatteryLevel(int batteryLevel) {

        // low readings are reported as 5%
        if (batteryLevel > 0 && batteryLevel < 21) {
            batteryLevel = 5;
        }

        this.batteryLevel = batteryLevel;

        final Intent broadcast = new Intent("com.selmetec.batterylevel");
        broadcast.putExtra("com.nordicsemi.nrfUART.EXTRA_DATA", batteryLevel);
        LocalBroadcastManager.getInstance(context2).sendBroadcast(broadcast);
    }

    /**
     * Returns the one shared instance; only the first call's context is kept.
     */
    public static GattHandler getInstance(Context context) {

        if (instance == null) {
            instance = new BoardGattHandler(context);
        }
        return instance;
    }

    /**
     * Only the length and a colon are checked, so "AA:BB:CC:DD:EE:FF" passes, as does any other
     * 17-character string containing ':'.
     */
    private boolean isMacAddress(String input) {
        return (input.length() == 17 && input.contains(":"));

    }

    /**
     * Sends two broadcasts with the same action: first with the payload as a string, then through
     * broadcastCharacteristic, which adds the payload only when the characteristic is
     * UartService.txCharUuid.
     */
    private void broadcastData(byte[] txValue, BluetoothGattCharacteristic characteristic) {
        final Intent intent = new Intent("on.move.action");
        intent.putExtra("com.nordicsemi.nrfUART.EXTRA_DATA", new String(txValue));
        LocalBroadcastManager.getInstance(context2).sendBroadcast(intent);
        broadcastCharacteristic("on.move.action", characteristic);
    }

    /**
     * Writes one upload frame to the control service's WRITE_UUID; its completion returns through
     * onCharacteristicWrite, which advances to the next frame.
     */
    private void writeFrame(byte[] value) {

        BluetoothGattCharacteristic characteristic = getBoardService().getCharacteristic(WRITE_UUID);
        characteristic.setValue(value);
        gatt.writeCharacteristic(characteristic);
    }

    /**
     * Writes a path string to MOVE_PATH_UUID in the LED service and returns silently if either is
     * absent; used both for a whole path and for each '|' piece.
     */
    private void writeMovePath(String fen) {


        BluetoothGattService Service = gatt.getService(GattHandler.LED_SERVICE_UUID_ALT);
        if (Service == null) {
            return;
        }
        BluetoothGattCharacteristic characteristic = Service.getCharacteristic(GattHandler.MOVE_PATH_UUID);

        if (characteristic == null) {
            return;
        }


        logFen("movepath data  = " + fen);
        characteristic.setValue(fen.getBytes());
        gatt.writeCharacteristic(characteristic);


    }

    @Override
    public void onSpeedAck(String value) {
    }

    /**
     * Calls the base hook, then writes the whole path in a single write, with no splitting or
     * acknowledgement pacing.
     */
    @Override
    public void sendMovePath(String fen) {
        super.sendMovePath(fen);
        writeMovePath(fen);

    }

    /**
     * Writes the FEN as bytes in the platform default charset to MOVE_FEN_UUID, issuing the write
     * at once like the other senders.
     */
    @Override
    public void sendMoveFen(String fen) {


        BluetoothGattService Service = gatt.getService(GattHandler.LED_SERVICE_UUID_ALT);
        if (Service == null) {
            return;
        }


        BluetoothGattCharacteristic characteristic = Service.getCharacteristic(BoardGattHandler.MOVE_FEN_UUID);

        if (characteristic == null) {
            return;
        }

        logFen("move fen data  = " + fen);

        characteristic.setValue(fen.getBytes());

        gatt.writeCharacteristic(characteristic);

    }

    /**
     * Starts an upload: resets frameIndex and writes frame 0 at once; later frames follow from the
     * write callback.
     */
    @Override
    public void sendFrames(byte[][] frameMatrix, final BoardHandler.ProgressListener listener) {

        this.pendingFrames = frameMatrix;
        this.progressListener = listener;
        frameIndex = 0;

        sendNextFrame();

    }

    /**
     * Splits on '|' and appends the pieces to pendingCommands. When more than one is queued, only
     * the head goes now: "a|b|c" writes "a|" and leaves [b, c], and each "ok" ack sends the next.
     * A single piece is written as given, with no '|' added, and the queue is cleared. split drops
     * trailing empty pieces, so "a|b|" queues [a, b].
     */
    @Override
    public void sendPathChunks(String chunk) {

        if (null != chunk && chunk.length() > 0) {

            String[] arr = chunk.split("\\|");

            pendingCommands.addAll(Arrays.asList(arr));
            // The count includes pieces left over from an earlier call, and those are sent first.
            if (pendingCommands.size() > 1) {
                chunk = pendingCommands.remove() + "|";
            } else {
                pendingCommands.clear();
            }
            writeMovePath(chunk);

        }

    }

    @Override
    public void onMoveAck(String value) {
    }

    @Override
    public void onFenAck(String adress) {
    }

    /**
     * Calls the base hook, then writes "ssid,pass" (for example "net,pw") to WIFI_DETAIL_UUID
     * under the control service; only the SSID is logged.
     */
    @Override
    public void sendWifiDetails(String ssid, String pass) {
        super.sendWifiDetails(ssid, pass);
        BluetoothGattService Service = gatt.getService(BoardGattHandler.CONTROL_SERVICE_UUID);
        if (Service == null) {
            return;
        }


        BluetoothGattCharacteristic characteristic = Service.getCharacteristic(BoardGattHandler.WIFI_DETAIL_UUID);

        if (characteristic == null) {
            return;
        }

        String wifiDetails = ssid + "," + pass;

        logFen("wifi detail = " + ssid);

        characteristic.setValue(wifiDetails.getBytes());

        gatt.writeCharacteristic(characteristic);


    }


    /**
     * Returns the control service from the stored gatt, or null if the device lacks it; gatt must
     * already be set.
     */
    public BluetoothGattService getBoardService() {

        BluetoothGattService control = gatt.getService(BoardGattHandler.CONTROL_SERVICE_UUID);

        return control;
    }

    /**
     * Returns without queuing anything if the control service or its version characteristic is
     * missing.
     */
    void enableBoardNotify(BluetoothGatt gatt) {

        BluetoothGattService control = gatt.getService(BoardGattHandler.CONTROL_SERVICE_UUID);
        if (control == null) {
            return;
        }

        BluetoothGattCharacteristic versionChar = control.getCharacteristic(BoardGattHandler.BOARD_VERSION_UUID);
        if (versionChar == null) {
            return;
        }

        // Only queued here. It is read, then subscribed, as drainQueue reaches it.
        pendingCharacteristics.add(versionChar);

    }

    /**
     * Progress is reported before each write, so the listener sees (total, 0) first and, after the
     * last write completes, (total, total) with nothing more written. Example: three frames give
     * calls with index 0, 1, 2 and 3, and writes for frames 0 to 2.
     */
    void sendNextFrame() {

        int total = pendingFrames.length;

        if (progressListener != null) {
            progressListener.onProgress(total, frameIndex);
        }

        if (frameIndex < total) {
            writeFrame(pendingFrames[frameIndex]);
        }
    }


    /**
     * Logs outgoing data with a "FEN-> " prefix and adds "not connected " when the connection
     * manager reports no GATT connection.
     */
    public void logFen(String fen) {
        String data = "FEN-> " + fen;
        if (BleConnectionManager.getInstance().isGattConnected()) {

            ErrorLog2.getInstance().logEntry("B", "TO", data);
        } else {

            data = "not connected " + data;
            ErrorLog2.getInstance().logEntry("B", "TO", data);
        }

    }

    /**
     * Clears pending path pieces after the base reset, so the next sendPathChunks starts from an
     * empty queue.
     */
    @Override
    public void reset() {
        super.reset();
        pendingCommands.clear();
    }


    /**
     * Only queues the battery read; the read starts when a later callback drains the queue.
     */
    @Override
    public void onDeviceReady() {
        enqueueBatteryLevel(gatt);
    }

    /**
     * Returns the stripped value captured in onCharacteristicChanged, not an address from the
     * scan.
     */
    @Override
    public String getDeviceAddress() {

        return currentFen;
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

        final byte[] data = characteristic.getValue();

        // A status notification sets the inherited flag and forwards the text.
        if (characteristic.getUuid().equals(BoardGattHandler.BOARD_STATUS_UUID)) {

            boardStatusReceived = true;

            final Intent boardInfoIntent = new Intent("com.selmetec.boardstatus");
            boardInfoIntent.putExtra("com.nordicsemi.nrfUART.EXTRA_DATA", new String(data));
            LocalBroadcastManager.getInstance(context2).sendBroadcast(boardInfoIntent);

        } else if (characteristic.getUuid().equals(BoardGattHandler.ACK_UUID)) {

            // An "ok" ack, in any case, sends the next queued path piece, so pieces go out one per
            // ack. The ack is broadcast only when the queue is empty or when the reply is anything
            // other than "ok".
            if ("ok".equalsIgnoreCase(new String(data))) {
                if (pendingCommands.size() > 0) {
                    writeMovePath(pendingCommands.remove() + "|");
                } else {
                    pendingCommands.clear();
                    broadcastData(data, characteristic);
                }

            } else {
                broadcastData(data, characteristic);
            }
        } else {

            String fen = new String(data);

            // A value like "1#abc*" is stored as "abc" and the version characteristic is queued;
            // the value is broadcast either way.
            if (fen.startsWith("1#") || isMacAddress(fen)) {

                currentFen = stripFenMarkers(fen);
                enableBoardNotify(gatt);
            }

            broadcastCharacteristic("com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE", characteristic);

        }

        // drainQueue needs a non-empty queue, hence the size check. Each callback takes one step
        // (a read or a subscription).
        if (pendingCharacteristics.size() > 0) {
            drainQueue();
        }
    }


    /**
     * Routes each read to its own broadcast; the final drain turns a finished read into the
     * subscription of the same queue head.
     */
    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

        if (characteristic.getUuid().equals(BoardGattHandler.BATTERY_LEVEL_UUID)) {

            // FORMAT_UINT8 at offset 0 reads the first byte as 0 to 255; the null check covers a
            // value too short to read.
            Integer batteryLevel = (Integer) characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
            if (batteryLevel != null) {
                updateBatteryLevel(batteryLevel);
            }

        } else if (characteristic.getUuid().equals(BoardGattHandler.BOARD_VERSION_UUID)) {

            final byte[] txValue = characteristic.getValue();
            final Intent intent = new Intent("com.selmetec.boardversion");
            // The version is broadcast as raw bytes, while the config below is sent as a string.
            intent.putExtra("com.nordicsemi.nrfUART.EXTRA_DATA", txValue);
            LocalBroadcastManager.getInstance(context2).sendBroadcast(intent);

        } else if (characteristic.getUuid().equals(BoardGattHandler.BOARD_CONFIG_UUID)) {

            final byte[] txValue = characteristic.getValue();
            final Intent intent = new Intent("selmetec.boardconfig");
            intent.putExtra("com.nordicsemi.nrfUART.EXTRA_DATA", new String(txValue));
            LocalBroadcastManager.getInstance(context2).sendBroadcast(intent);

        } else if (characteristic.getValue() != null) {

            broadcastCharacteristic("com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE", characteristic);
        }

        if (pendingCharacteristics.size() > 0) {
            drainQueue();
        }
    }


    /**
     * Each completion on WRITE_UUID, whatever its status, moves on to the next frame; any other
     * write is reported as a generic written action.
     */
    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

        if (characteristic.getUuid().equals(BoardGattHandler.WRITE_UUID)) {
            frameIndex++;
            sendNextFrame();
        } else {
            broadcastAction("com.nordicsemi.nrfUART.DATA_WRITEN");
        }

    }

    /**
     * Drains first, so the next queued read or subscription starts before the rest of this
     * callback runs.
     */
    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {

        if (pendingCharacteristics.size() > 0) {
            drainQueue();
        }

        descriptorWriteCount++;

        String uuid = descriptor.getCharacteristic().getUuid().toString();

        // For the descriptor of the characteristic with this UUID, announces the descriptor write
        // and sends "1#*" through the connection manager's command queue.
        if ("6e400003-b5a3-f393-e0a9-e50e24dcca9e".equals(uuid)) {

            broadcastAction("com.nordicsemi.nrfUART.DESCRIPTOR_WRITEN");

            sendToDevice("1#*");

            descriptorWriteCount = 0;
        }
    }

    /**
     * Disconnect and close both drop unsent path pieces.
     */
    @Override
    public void onDisconnected(BluetoothGatt gatt) {

        pendingCommands.clear();
    }

    @Override
    public void onGattClosed(BluetoothGatt gatt) {
        pendingCommands.clear();

    }

    /**
     * Keeps the gatt for later writes and queues work in the order the stack lists services: the
     * status and ack subscriptions for the LED service, and the battery read for the battery
     * service. A single drain then starts the chain.
     */
    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {

        this.gatt = gatt;

        boolean alt = false;
        descriptorWriteCount = 0;

        List<BluetoothGattService> gattServices = gatt.getServices();

        for (BluetoothGattService service : gattServices) {

            if (service.getUuid().equals(BoardGattHandler.LED_SERVICE_UUID)) {
                enqueueNotifications(gatt);
                alt = true;
            } else if (service.getUuid().equals(BoardGattHandler.BATTERY_SERVICE_UUID)) {
                enqueueBatteryLevel(gatt);
            }
        }

        if (!alt) {
            gatt.getServices();
        }

        if (pendingCharacteristics.size() > 0) {
            drainQueue();
        }

    }

    /**
     * After the base hook, queues the board config characteristic from the buzzer service and
     * drains at once so its read starts; if the service or characteristic is missing, nothing
     * happens.
     */
    @Override
    public void onConnected() {
        super.onConnected();
        BluetoothGattService Service = gatt.getService(BoardGattHandler.BUZZER_SERVICE_UUID);
        if (Service == null) {

        } else {
            final BluetoothGattCharacteristic characteristic = Service.getCharacteristic(BoardGattHandler.BOARD_CONFIG_UUID);

            if (characteristic == null) {
                return;
            }

            pendingCharacteristics.add(characteristic);
            drainQueue();
        }

    }


    /**
     * Writes the value to BUZZER_UUID after the base hook; returns silently if the service or
     * characteristic is missing.
     */
    @Override
    public void sendBuzzerBase(String value) {

        super.sendBuzzerBase(value);
        BluetoothGattService Service = gatt.getService(BoardGattHandler.BUZZER_SERVICE_UUID);
        if (Service == null) {
            return;
        }


        final BluetoothGattCharacteristic characteristic = Service.getCharacteristic(BoardGattHandler.BUZZER_UUID);

        if (characteristic == null) {
            return;
        }

        logFen("buzzer data  = " + value);

        characteristic.setValue(value.getBytes());

        gatt.writeCharacteristic(characteristic);


    }

    /**
     * Hands the text to the connection manager's command queue instead of writing a characteristic
     * here.
     */
    @Override
    public void sendToDevice(String value) {

        BleConnectionManager.getInstance().enqueueCommand(value);

    }

    /**
     * Logs the value twice, once raw and once through logFen, then writes it to SPEED_CONFIG_UUID
     * in the LED service.
     */
    @Override
    public void sendSpeedConfigBase(String value) {
        ErrorLog2.getInstance().logEntry("BLE To board->", " boardspeed/", value);
        BluetoothGattService Service = gatt.getService(BoardGattHandler.LED_SERVICE_UUID);
        if (Service == null) {
            return;
        }


        BluetoothGattCharacteristic characteristic = Service.getCharacteristic(BoardGattHandler.SPEED_CONFIG_UUID);

        if (characteristic == null) {
            return;
        }

        logFen("speed config data  = " + value);

        characteristic.setValue(value.getBytes());

        gatt.writeCharacteristic(characteristic);

    }

    /**
     * Writes to INFO_LED_UUID; value must not be null, because toString is called on it before any
     * check.
     */
    @Override
    public void sendInfoLed(String value) {

        ErrorLog2.getInstance().logEntry("BLE To board->", " infoled/ ", value.toString());
        BluetoothGattService Service = gatt.getService(BoardGattHandler.LED_SERVICE_UUID);
        if (Service == null) {
            return;
        }


        BluetoothGattCharacteristic characteristic = Service.getCharacteristic(BoardGattHandler.INFO_LED_UUID);

        if (characteristic == null) {
            return;
        }

        logFen("infoled data  = " + value);

        characteristic.setValue(value.getBytes());

        gatt.writeCharacteristic(characteristic);
    }


    /**
     * Writes to the same INFO_LED_UUID characteristic as sendInfoLed but ignores a null value.
     */
    @Override
    public void sendSolidLed(String value) {

        if (null != value) {
            BluetoothGattService Service = gatt.getService(BoardGattHandler.LED_SERVICE_UUID);
            if (Service == null) {
                return;
            }


            BluetoothGattCharacteristic characteristic = Service.getCharacteristic(BoardGattHandler.INFO_LED_UUID);

            if (characteristic == null) {
                return;
            }

            logFen("solidled data  = " + value);

            characteristic.setValue(value.getBytes());

            gatt.writeCharacteristic(characteristic);
        }
    }


}
