/*
 * Connects a board device over Bluetooth GATT, relays its notifications and reads as local
 * broadcasts, and writes commands and chunked frames to it. onServicesDiscovered stores the gatt
 * that every other method uses and fills the base-class pendingCharacteristics queue. The read,
 * notification and descriptor-write callbacks drain that queue again whenever it is non-empty.
 * After the third descriptor write the handler sends "1#*", and a reply starting with "1#" sets
 * boardId and queues a version read. Chunked transfers keep one write in flight: sendFrames writes
 * frame 0, and each completed write on the chunk characteristic advances chunkIndex and writes the
 * next frame.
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

import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;

public class BoardGattHandler2 extends GattHandler {

    /**
     * Service that holds the version and chunk-write characteristics; getBoardService and
     * queueVersionRead look it up by this UUID.
     */
    public static final UUID SERVICE_UUID = UUID.fromString("c8659210-af91-4ad3-a995-a58d6fd26145");
    public static final UUID VERSION_CHARACTERISTIC_UUID = UUID.fromString("c8659212-af91-4ad3-a995-a58d6fd26145");
    /**
     * Completed writes on this characteristic drive the chunk loop in onCharacteristicWrite, while
     * completed writes on any other characteristic only raise the data-written broadcast.
     */
    public static final UUID WRITE_CHARACTERISTIC_UUID = UUID.fromString("c8659211-af91-4ad3-a995-a58d6fd26145"); // for write char

    /**
     * Counts onDescriptorWrite callbacks; when it reaches 3 it starts the handshake and goes back
     * to 0.
     */
    private int descriptorsWritten = 0;
    private final Context appContext;
    /**
     * Frames of the current transfer; chunkIndex below is the next one to write and advances only
     * when a chunk write completes.
     */
    private byte[][] chunks;
    private int chunkIndex = 0;
    // Optional progress listener for chunked writes
    private BoardHandler.ProgressListener progressListener;
    /**
     * Set from lastSegment of each non-null path payload before the LED service is looked up, so
     * it changes even when that write is skipped.
     */
    private String lastMessage;

    private static BoardGattHandler2 instance;

    /**
     * Text plus a numeric type handed to BleConnectionManager.enqueueMessage; the types used here
     * are 6 for FEN acks, 7 for device commands and 8 for move acks.
     */
    public static class PendingMessage {
        public String text;
        public int type;

        public PendingMessage(String text, int type) {
            this.text = text;
            this.type = type;
        }

    }

    private Queue<PendingMessage> messageQueue = new LinkedList<>();

    public BoardGattHandler2(Context context ) {
        super();
        this.appContext = context;
    }

    private boolean busy;
    /**
     * Filled from the board's "1#" reply after stripFenMarkers and returned by getDeviceAddress;
     * it stays null until that reply arrives.
     */
    private String boardId;

    /**
     * Lazily creates the single shared handler; only the context given on the first call is kept
     * for broadcasts, and later contexts are ignored.
     */
    public static GattHandler getInstance(Context context) {
        if (instance == null) {
            instance = new BoardGattHandler2(context );
        }
        return instance;
    }
    /**
     * Readings from 1 to 20 are flattened to 5 before use, so 17 becomes 5, while 0 or 55 pass
     * unchanged; the adjusted value is both stored in batteryLevel and broadcast locally.
     */
    private void broadcastBatteryLevel(int value) {

        // TODO remove this hack;
        if (value > 0 && value < 21) value = 5;

        batteryLevel = value;

        final Intent intent = new Intent("com.selmetec.batterylevel");
        intent.putExtra("com.nordicsemi.nrfUART.EXTRA_DATA", value);
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);

    }
    /**
     * The board service and its write characteristic must exist on the connected device, because
     * the lookups are used without a null check; the write completes through
     * onCharacteristicWrite.
     */
    private void writeChunk(byte[] chunk) {
        BluetoothGattService service = getBoardService();
        BluetoothGattCharacteristic writeCharacteristic = service.getCharacteristic(WRITE_CHARACTERISTIC_UUID);

        writeCharacteristic.setValue(chunk);
        gatt.writeCharacteristic(writeCharacteristic);
    }
    /**
     * Android returns null here when the connected device does not offer the board service.
     */
    public BluetoothGattService getBoardService() {
        return gatt.getService(BoardGattHandler2.SERVICE_UUID);
    }
    /** Start sending chunks (call after you prepared byte[][] chunks). */
    @Override
    public void sendFrames(byte[][] allChunks, BoardHandler.ProgressListener listener) {
        // Setting chunkIndex to 0 starts the transfer from the first frame; sendNextChunk writes
        // it, and each write completion then writes the next frame.
        this.chunks = allChunks;
        this.progressListener = listener;
        this.chunkIndex = 0;
        sendNextChunk();
    }
    /**
     * Adds the version characteristic for a later drainQueue and does nothing if the service or
     * characteristic is missing; it uses the gatt argument, not the field.
     */
    void queueVersionRead( BluetoothGatt gatt) {
        BluetoothGattService service = gatt
                .getService(BoardGattHandler2.SERVICE_UUID);
        if (service == null) return;

        BluetoothGattCharacteristic characteristic = service
                .getCharacteristic(BoardGattHandler2.VERSION_CHARACTERISTIC_UUID);

        if (characteristic == null) return;

        pendingCharacteristics.add(characteristic);
    }

    /**
     * Progress is reported before each write, so for 3 chunks the listener sees (3,0), (3,1) and
     * (3,2) as frames go out, then (3,3) after the last write completes, when nothing more is
     * written. sendFrames must have set chunks first.
     */
    void sendNextChunk() {
        final int total = chunks.length;

        if (progressListener != null) {
            progressListener.onProgress(total, chunkIndex);
        }

        if (chunkIndex < total) {
            writeChunk(chunks[chunkIndex]);
        }
    }
    @Override
    public void sendPathChunks(String data){
        // Null data is still logged, but the write happens only when data is non-null and both the
        // LED service and the MOVE_PATH_UUID characteristic are found; otherwise the method
        // returns quietly.
        logSent(data);
        if (data != null) {
            lastMessage = lastSegment(data);
            final BluetoothGattService ledService = gatt.getService(
                    LED_SERVICE_UUID_ALT);
            if (ledService == null)
                return;
            BluetoothGattCharacteristic movePathFeedbackCharacteristic = ledService
                    .getCharacteristic(MOVE_PATH_UUID);
            if (movePathFeedbackCharacteristic == null)
                return;
            movePathFeedbackCharacteristic.setValue(data.getBytes());

            gatt.writeCharacteristic(movePathFeedbackCharacteristic);
        }
    }

    /**
     * Prefixes the text and records it in the shared log with direction FR, marking it not
     * connected when BleConnectionManager reports no GATT connection.
     */
    public void logReceived(String msg) {
        String id = "SWAP-NEO-> ";
        msg = id + msg;
        if (BleConnectionManager.getInstance().isGattConnected()) {
            ErrorLog2.getInstance().logEntry("B", "FR", msg);
        } else {
            msg = "not connected " + msg;
            ErrorLog2.getInstance().logEntry("B", "FR", msg);
        }
    }

    /**
     * Same as logReceived but with direction TO; used for outgoing payloads and for local notes
     * such as the descriptor handshake.
     */
    public void logSent(String msg) {
        String id = "SWAP-NEO-> ";
        msg = id + msg;
        if (BleConnectionManager.getInstance().isGattConnected()) {
            ErrorLog2.getInstance().logEntry("B", "TO", msg);
        } else {
            msg = "not connected " + msg;
            ErrorLog2.getInstance().logEntry("B", "TO", msg);
        }
    }
    @Override
    public void sendInfoLed( String data) {

    }
    @Override
    public void onMoveAck(String data) {
        // Move acks go to the connection manager as type 8 without the messageQueue copy that
        // types 6 and 7 get.
        PendingMessage pendingMessage=new PendingMessage(data, 8);
        BleConnectionManager.getInstance().enqueueMessage(pendingMessage);
    }
    @Override
    public void onSpeedAck(String data) {}
    @Override
    public void onFenAck(String data) {
        PendingMessage pendingMessage=new PendingMessage(data, 6);
        messageQueue.add(pendingMessage);
        BleConnectionManager.getInstance().enqueueMessage(pendingMessage);
    }
    @Override
    public void onDeviceReady(){
        // Queues a battery level read through the base class, using the gatt stored at service
        // discovery.
        enqueueBatteryLevel(gatt);
    }
    @Override
    public String getDeviceAddress() {
        return boardId;
    }

    @Override
    public void sendToDevice(String data) {
        // Sent as type 7; onDescriptorWrite also calls this with "1#*", and the board's "1#" reply
        // is handled in onCharacteristicChanged.
        PendingMessage pendingMessage=new PendingMessage(data, 7);
        messageQueue.add(pendingMessage);
        BleConnectionManager.getInstance().enqueueMessage(pendingMessage);
    }
    /**
     * Queues the UART tx characteristic for drainQueue; if the UART service or that characteristic
     * is missing, it broadcasts the not-supported action and queues nothing. It reads the gatt
     * field, which onServicesDiscovered sets before calling it.
     */
    public void discoverUartCharacteristic() {

        BluetoothGattService mGattService = gatt.getService(UartService.uartServiceUuid);
        if( mGattService == null)
        {
            broadcastAction("com.nordicsemi.nrfUART.DEVICE_DOES_NOT_SUPPORT_UART");
            return;
        }

        BluetoothGattCharacteristic mRxCharacteristic = mGattService.getCharacteristic(UartService.txCharUuid);
        if( mRxCharacteristic == null )
        {
            logSent("Tx charateristic not found!");
            broadcastAction("com.nordicsemi.nrfUART.DEVICE_DOES_NOT_SUPPORT_UART");
            return;
        }
        pendingCharacteristics.add(mRxCharacteristic);
    }
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

        // Every notification is logged as text first, whatever characteristic it came from.
        byte[] characteristicValue = characteristic.getValue();
        String message = new String(characteristicValue);
        logReceived(message);

        // Board status text goes out under its own action, move acks are broadcast twice (once as
        // a string extra and once through broadcastCharacteristic), and anything else is treated
        // as a general data reply.
        if (characteristic.getUuid().equals(BOARD_STATUS_UUID_ALT)) {
            final Intent intent = new Intent("com.selmetec.boardstatus");
            byte[] value = characteristic.getValue();
            intent.putExtra("com.nordicsemi.nrfUART.EXTRA_DATA", new String(value));
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
        } else if (characteristic.getUuid().equals(ACK_UUID_ALT) ) {

            final Intent intent = new Intent("on.move.action");

            byte[] value = characteristic.getValue();
            intent.putExtra("com.nordicsemi.nrfUART.EXTRA_DATA", new String(value));
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
            broadcastCharacteristic("on.move.action", characteristic);
        }else {
            String reply = new String(characteristic.getValue());
            // A reply starting with "1#" answers the "1#*" handshake: its stripped text becomes
            // boardId, the version read is queued and the queue is drained at once.
            if (reply.startsWith("1#")) {
                boardId = stripFenMarkers(reply);
                queueVersionRead(gatt);
                drainQueue();
            }
            broadcastCharacteristic("com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE", characteristic);

        }
        // Queued characteristics that are still waiting are also drained after each notification.
        if (pendingCharacteristics.size() > 0) {
            drainQueue();
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // Battery level is read as an unsigned byte at offset 0, so a byte 0x55 gives 85, which is
        // broadcast unchanged, while 0x11 gives 17, which is broadcast as 5. Other reads go out as
        // general data only when they carry a value.
        if( characteristic.getUuid().equals(BATTERY_LEVEL_UUID) ) {
            Integer value = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);

            if (value != null) {
                BoardGattHandler2.this.broadcastBatteryLevel(value);
            }
        } else if( characteristic.getUuid().equals(VERSION_CHARACTERISTIC_UUID) )
        {
            // Version bytes are broadcast as a raw byte array extra and are not turned into text.
            byte[] version = characteristic.getValue();
            final Intent intent = new Intent("com.selmetec.boardversion");

            intent.putExtra("com.nordicsemi.nrfUART.EXTRA_DATA", version);
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);


        }else if (characteristic.getValue() != null)
            broadcastCharacteristic("com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE", characteristic);

        // Like notifications and descriptor writes, each completed read drains the pending queue
        // if anything is still in it.
        if (pendingCharacteristics.size() > 0) {
            drainQueue();
        }
    }
    @Override
    public void onDisconnected(BluetoothGatt gatt) {

    }
    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // The status is ignored, so a chunk whose write fails still counts as done and the next
        // frame follows.
        UUID uuid = characteristic.getUuid();
        if (uuid.equals(WRITE_CHARACTERISTIC_UUID)) {
            chunkIndex++;
            sendNextChunk(); // continue only when this was a file chunk
            return;
        }else
            broadcastAction("com.nordicsemi.nrfUART.DATA_WRITEN");
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        // Pending work is drained first and then the write is counted. Writes 1 and 2 only drain,
        // write 3 sends "1#*", broadcasts the descriptor-written action, resets the count and
        // clears busy, and write 4 starts a new count at 1.
        if (pendingCharacteristics.size() > 0) {
            drainQueue();
        }
        descriptorsWritten++;
        if( descriptorsWritten == 3 )
        {  logSent("on descriptor written");
            sendToDevice("1#*");
            broadcastAction("com.nordicsemi.nrfUART.DESCRIPTOR_WRITEN");
            descriptorsWritten =0;
            busy = false;
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        // The stored gatt is used by every other method. Each recognised service queues its own
        // work: notifications for the LED service, a battery read for the battery service and the
        // tx characteristic for the UART service; other services are skipped.
        this.gatt = gatt;
        boolean selmeTecServicFound = false;

        for (BluetoothGattService service : gatt.getServices()) {
            if (service.getUuid().equals(LED_SERVICE_UUID_ALT)) {
                selmeTecServicFound = true;
                enqueueNotifications(gatt);
            } else if (service.getUuid().equals(BATTERY_SERVICE_UUID)) {
                enqueueBatteryLevel(gatt);
            } else if (service.getUuid().equals(UartService.uartServiceUuid)) {
                discoverUartCharacteristic();

            }
        }

        if( selmeTecServicFound == false ){
            gatt.getServices();
        }

        // A single drain starts the work queued from all the discovered services.
        if (pendingCharacteristics.size() > 0) {
            drainQueue();
        }
    }

    @Override
    public void onGattClosed(BluetoothGatt gatt) {

    }

    @Override
    public void sendSolidLed(String data) {
        // Follows the same path as sendPathChunks but writes MOVE_PATH_UUID_ALT and leaves
        // lastMessage unchanged.
        logSent(data);
        if (data != null) {
            final BluetoothGattService ledService = gatt.getService(LED_SERVICE_UUID_ALT);
            if (ledService == null)
                return;
            BluetoothGattCharacteristic movePathFeedbackCharacteristic = ledService .getCharacteristic(MOVE_PATH_UUID_ALT);
            if (movePathFeedbackCharacteristic == null)
                return;
            movePathFeedbackCharacteristic.setValue(data.getBytes());

            gatt.writeCharacteristic(movePathFeedbackCharacteristic);
        }
    }
}
