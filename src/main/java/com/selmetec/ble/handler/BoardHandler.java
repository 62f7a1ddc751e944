/*
 * Acts as one shared GATT handler for a board. It finds the board's services, reads battery level
 * and version, and turns the board's notifications into local broadcasts. It also streams an array
 * of byte chunks to the command characteristic. Service discovery stores the GATT, queues
 * notification and battery work, and drains the inherited pending queue. Notifications and
 * descriptor writes drain that queue again. Chunk writes form their own chain: sendFrames writes
 * chunk 0, and each successful write callback advances chunkIndex and writes the next chunk. The
 * device address is taken from a notification starting with "1#", which also triggers a version
 * read.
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
import com.dorvinex.chessapp.ble.dfu.UartService;
import com.selmetec.ble.message.ErrorLog2;

import java.util.List;
import java.util.UUID;

public class BoardHandler extends GattHandler {

    /**
     * Created on the first getInstance call; later calls return this same object and ignore their
     * Context argument.
     */
    private static BoardHandler instance;

    public static final UUID batteryService = UUID.fromString("0000180F-0000-1000-8000-00805f9b34fb");
    public static final UUID batteryLevelCharacteristic = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
    public static final UUID boardService = UUID.fromString("c8659210-af91-4ad3-a995-a58d6fd26145");
    public static final UUID versionCharacteristic = UUID.fromString("c8659212-af91-4ad3-a995-a58d6fd26145");
    /**
     * The characteristic that writeChunk targets and whose write callbacks drive the chunk
     * sequence.
     */
    public static final UUID commandCharacteristic = UUID.fromString("c8659211-af91-4ad3-a995-a58d6fd26145");

    private final Context context;
    private BoardHandler.ProgressListener progressListener;
    /**
     * Frames given to sendFrames; chunkIndex is the position of the next one to write and equals
     * chunks.length once all are written.
     */
    private byte[][] chunks;
    private String address;
    /**
     * Counts descriptor writes; reset on service discovery and when the fixed characteristic's
     * descriptor completes.
     */
    private int descriptorWrites;
    private boolean notifyEnabled;
    private int chunkIndex = 0;

    public static GattHandler getInstance(Context context) {
        if (instance == null) {
            instance = new BoardHandler(context);
        }
        return instance;
    }

    public BoardHandler(Context context) {
        this.context = context;
    }

    /**
     * Precondition: gatt was stored by onServicesDiscovered and exposes the board service with
     * commandCharacteristic. The write result comes back in onCharacteristicWrite.
     */
    private void writeChunk(byte[] chunk) {
        BluetoothGattService btService = getBoardService();
        BluetoothGattCharacteristic tx = btService.getCharacteristic(commandCharacteristic);
        tx.setValue(chunk);
        gatt.writeCharacteristic(tx);
    }

    @Override
    public void sendFrames(byte[][] allGifChunks, BoardHandler.ProgressListener listener) {
        // Resetting before the first write makes a new sequence start at chunk 0 and report
        // (total, 0) first.
        chunkIndex = 0;
        chunks = allGifChunks;
        progressListener = listener;
        writeNextChunk();
    }

    @Override
    public void sendToDevice(String message) {
        // The text is handed to the connection manager's queue instead of being written here.
        BoardGattHandler2.PendingMessage command = new BoardGattHandler2.PendingMessage(message, 7);
        BleConnectionManager.getInstance().enqueueMessage(command);
    }

    @Override
    public void sendPathChunks(String newMessage) {

    }

    @Override
    public void sendInfoLed(String pos) {

    }

    @Override
    public void sendSolidLed(String ledSolid) {

    }

    @Override
    public void onMoveAck(String message) {

    }

    @Override
    public void onSpeedAck(String message) {

    }

    @Override
    public void onFenAck(String message) {
        BleConnectionManager.getInstance().handleFenAck(message);
    }

    // Low readings are reported as 5 so the app shows a low battery level.
    private void updateBatteryLevel(int value) {
        // A reading of 20 becomes 5, 0 becomes 5 and 21 stays 21.
        if (value < 21) {
            value = 5;
        }
        // The inherited level is updated before the broadcast, so readers of batteryLevel see the
        // adjusted value.
        batteryLevel = value;
        Intent intent2 = new Intent("com.selmetec.batterylevel");
        intent2.putExtra("com.nordicsemi.nrfUART.EXTRA_DATA", value);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent2);
    }

    @Override
    public String getDeviceAddress() {
        // Until a "1#" notification sets address, this falls back to the connection manager's last
        // scan result, which must then be non-null.
        return (address == null) ? BleConnectionManager.getInstance().lastScanResult.getDevice().getAddress() : address;
    }

    @Override
    public void onDeviceReady() {
        // Reads the battery immediately on the stored gatt rather than through the pending queue.
        readBatteryLevel(gatt);
    }

    /**
     * Returns without reading if the service or characteristic is absent; otherwise the value
     * arrives in onCharacteristicRead.
     */
    public void readBatteryLevel(BluetoothGatt gatt) {
        BluetoothGattService service = gatt.getService(batteryService);
        if (service == null) {
            return;
        }
        BluetoothGattCharacteristic batCharactheristic = service.getCharacteristic(batteryLevelCharacteristic);
        if (batCharactheristic == null) {
            return;
        }
        gatt.readCharacteristic(batCharactheristic);
    }

    /**
     * Same lookup as readBatteryLevel but for the version; its bytes are broadcast from
     * onCharacteristicRead.
     */
    void readBoardVersion(BluetoothGatt gatt) {
        BluetoothGattService service = gatt.getService(boardService);
        if (service == null) {
            return;
        }
        BluetoothGattCharacteristic batCharactheristic = service.getCharacteristic(versionCharacteristic);
        if (batCharactheristic == null) {
            return;
        }
        gatt.readCharacteristic(batCharactheristic);
    }


    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        // Later writes and reads in this class use this stored gatt, so it must be set before
        // sendFrames or getBoardService.
        this.gatt = gatt;
        List<BluetoothGattService> gattServices = gatt.getServices();
        descriptorWrites = 0;
        for (BluetoothGattService service : gattServices) {
            // Matching uses the inherited LED_SERVICE_UUID_ALT; a match with the UART service does
            // nothing.
            if (service.getUuid().equals(LED_SERVICE_UUID_ALT)) {
                enqueueNotifications(gatt);
            } else if (service.getUuid().equals(batteryService)) {
                enqueueBatteryLevel(gatt);
            } else if (service.getUuid().equals(UartService.uartServiceUuid)) {

            }
        }

        // The queue is drained only when discovery put something into it.
        if (pendingCharacteristics.size() > 0) {
            drainQueue();
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (characteristic.getUuid().equals(batteryLevelCharacteristic)) {
            // Reads the first byte as unsigned, so the value is in 0..255 before
            // updateBatteryLevel adjusts it.
            Integer value = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
            if (value != null) {
                updateBatteryLevel(value);
            }
        } else if (characteristic.getUuid().equals(versionCharacteristic)) {
            byte[] bytes = characteristic.getValue();
            Intent intent2 = new Intent("com.selmetec.boardversion");
            intent2.putExtra("com.nordicsemi.nrfUART.EXTRA_DATA", bytes);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent2);

        } else if (characteristic.getValue() != null) {
            broadcastCharacteristic("com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE", characteristic);
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        byte[] textByte = characteristic.getValue();
        // Every notification is logged, decoded with the platform default charset.
        ErrorLog2.getInstance().logEntry("BLE->", " FROM Board -> ", new String(textByte));
        if (characteristic.getUuid().equals(BOARD_STATUS_UUID_ALT)) {
            boardStatusReceived = true;
            Intent intent2 = new Intent("com.selmetec.boardstatus");
            intent2.putExtra("com.nordicsemi.nrfUART.EXTRA_DATA", new String(textByte));
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent2);
        } else if (characteristic.getUuid().equals(ACK_UUID_ALT)) {
            Intent intent3 = new Intent("on.move.action");
            intent3.putExtra("com.nordicsemi.nrfUART.EXTRA_DATA", new String(textByte));
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent3);
            // An ack produces two broadcasts with the same action: one carrying the text, one
            // through broadcastCharacteristic.
            broadcastCharacteristic("on.move.action", characteristic);
        } else {
            String text = new String(textByte);
            // A "1#" reply becomes the device address and triggers a direct version read; the text
            // is still broadcast below.
            if (text.startsWith("1#")) {
                address = stripFenMarkers(text);
                readBoardVersion(gatt);
            }
            broadcastCharacteristic("com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE", characteristic);
        }
        if (pendingCharacteristics.size() > 0) {
            drainQueue();
        }
    }


    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        // The queue is drained before counting so the next pending item starts at once.
        if (pendingCharacteristics.size() > 0) {
            drainQueue();
        }
        descriptorWrites++;
        String uuid = "6e400003-b5a3-f393-e0a9-e50e24dcca9e";
        // Only the descriptor of this one characteristic finishes setup: it broadcasts, queues
        // "1#*" through sendToDevice and resets the count and flag.
        if (uuid.equals(descriptor.getCharacteristic().getUuid().toString())) {
            broadcastAction("com.nordicsemi.nrfUART.DESCRIPTOR_WRITEN");
            sendToDevice("1#*");
            descriptorWrites = 0;
            notifyEnabled = false;
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // Each successful write on commandCharacteristic moves to the next chunk, and a failed
        // one stops the sequence. Other writes are only broadcast.
        if (characteristic.getUuid().equals(commandCharacteristic)) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                return;
            }
            // With 3 chunks, successes at indexes 0, 1 and 2 raise chunkIndex to 3; writeNextChunk
            // then reports (3, 3) and writes nothing, which ends the chain.
            chunkIndex++;
            writeNextChunk();
        } else {
            broadcastAction("com.nordicsemi.nrfUART.DATA_WRITEN");
        }
    }

    @Override
    public void onDisconnected(BluetoothGatt gatt) {

    }

    @Override
    public void onGattClosed(BluetoothGatt gatt) {

    }

    public BluetoothGattService getBoardService() {
        // Returns null when the board service is absent.
        return gatt.getService(boardService);
    }


    // Reports progress and writes the next chunk; called again after each chunk write completes.
    void writeNextChunk() {
        // chunks must already be set by sendFrames.
        int totalChunks = chunks.length;
        if (progressListener != null) {
            progressListener.onProgress(totalChunks, chunkIndex);
        }
        // The listener is called even when no chunk is left, so current == total marks completion.
        if (chunkIndex < totalChunks) {
            byte[] chunk = chunks[chunkIndex];
            writeChunk(chunk);
        }
    }

    /**
     * Receives the chunk count and the index about to be written; ExtendedBoardHandler uses this
     * same interface.
     */
    public interface ProgressListener {
        void onProgress(int total, int current);
    }
}
