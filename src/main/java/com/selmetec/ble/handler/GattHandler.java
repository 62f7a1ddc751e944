/*
 * Holds the GATT state and helpers shared by the board handlers: the current gatt and context, a
 * queue of characteristics to read and subscribe, and helpers that broadcast values locally.
 * Subclasses queue characteristics and then call drainQueue. drainQueue issues one request and
 * relies on the next read or descriptor-write callback to call it again, so the chain stops if a
 * callback does not drain. init must run before the broadcast helpers, which use the context it
 * sets.
 */
package com.selmetec.ble.handler;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorvinex.chessapp.ble.dfu.UartService;

import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;

public abstract class GattHandler {

    private static final String TAG = "c";

    /**
     * Client configuration descriptor: setNotification writes it to enable notifications, and when
     * it is absent drainQueue moves on without waiting for a callback.
     */
    public static final UUID
            CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public static final UUID
            BATTERY_SERVICE_UUID = UUID.fromString("0000180F-0000-1000-8000-00805f9b34fb"),
            BATTERY_LEVEL_UUID = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");


    /**
     * MOVE_PATH_UUID and MOVE_PATH_UUID_ALT are equal, and the other _ALT values match the
     * subclass's LED, status and ack UUIDs.
     */
    static final UUID
            FIRMWARE_SERVICE_UUID = UUID.fromString("22a77dfe-37b7-11ec-8d3d-0242ac130003"),
            BOARD_STATUS_UUID_ALT = UUID.fromString("777ac5a4-6fa8-474b-841d-091bd57d28c4"),
            LED_SERVICE_UUID_ALT = UUID.fromString("3d0869ef-e8a4-4088-9459-5454e16820ac"),
            ACK_UUID_ALT = UUID.fromString("4496994f-2600-4e7e-81d5-e0f7b67ebd48"),
            MOVE_PATH_UUID = UUID.fromString("f9664d70-93ff-4cfe-9bfe-b5866aa5bef2"),
            MOVE_PATH_UUID_ALT = UUID.fromString("f9664d70-93ff-4cfe-9bfe-b5866aa5bef2"),
            SETTINGS_UUID = UUID.fromString("c7d64c44-42f0-11ec-81d3-0242ac130003");

    /**
     * Set by a subclass when a status notification arrives.
     */
    public boolean boardStatusReceived;
    public int batteryLevel;
    /**
     * Drained one request (a head's read, then its subscription) per GATT callback. Callers check
     * the size first because drainQueue fails on an empty queue.
     */
    Queue<BluetoothGattCharacteristic> pendingCharacteristics = new LinkedList<>();
    /** The queue's head once its read has been issued; the next drain subscribes it. */
    private BluetoothGattCharacteristic readHead;
    /**
     * Set by init, and again by subclasses in onServicesDiscovered; readCharacteristic and
     * setNotification check for null before using it.
     */
    BluetoothGatt gatt;
    Context context;

    public abstract void onSpeedAck(String address);

    public abstract void sendFrames(byte[][] frameMatrix, final BoardHandler.ProgressListener listener);

    public abstract void sendPathChunks(String address);

    public abstract void onMoveAck(String address);

    public abstract void onFenAck(String address);

    public void sendWifiDetails(String ssid, String pass) {

    }

    public void sendMovePath(String fen) {
    }

    public void sendMoveFen(String fen) {
    }

    /**
     * Sends an action with no extras through the local broadcast manager, using the context from
     * init.
     */
    void broadcastAction(final String action) {
        final Intent intent = new Intent(action);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * The extra is added only for UartService.txCharUuid and is decoded as UTF-8; any other
     * characteristic yields an intent that carries only the action.
     */
    void broadcastCharacteristic(String action, BluetoothGattCharacteristic characteristic) {

        final Intent intent = new Intent(action);

        if (UartService.txCharUuid.equals(characteristic.getUuid())) {
            try {
                intent.putExtra("com.nordicsemi.nrfUART.EXTRA_DATA", new String(characteristic.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public void reset() {
    }

    /**
     * Removes every "1#" and "*" wherever it appears: "1#ab*" gives "ab".
     */
    String stripFenMarkers(String fen) {

        fen = fen.replace("1#", "");
        fen = fen.replace("*", "");

        return fen;
    }

    /**
     * Returns the text after the last ':', or the whole text when there is no colon, since
     * lastIndexOf gives -1 and substring then starts at 0; "AA:BB" gives "BB".
     */
    String lastSegment(String text) {
        return text.substring(text.lastIndexOf(':') + 1);
    }

    public void init(BluetoothGatt gatt, Context c) {

        this.gatt = gatt;
        this.context = c;
    }

    /**
     * The result arrives in onCharacteristicRead; with no gatt it only logs, and no read callback
     * follows.
     */
    public void readCharacteristic(final BluetoothGattCharacteristic characteristic) {

        if (gatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        gatt.readCharacteristic(characteristic);
    }

    /**
     * Queues the battery characteristic, which drainQueue reads and then subscribes; nothing is
     * queued if the service or characteristic is missing.
     */
    public void enqueueBatteryLevel(BluetoothGatt gatt) {

        BluetoothGattService battery = gatt.getService(GattHandler.BATTERY_SERVICE_UUID);

        if (battery == null) {
            return;
        }

        BluetoothGattCharacteristic batteryChar = battery.getCharacteristic(GattHandler.BATTERY_LEVEL_UUID);

        if (batteryChar == null) {
            return;
        }

        pendingCharacteristics.add(batteryChar);

    }

    public void onConnected() {

    }

    /**
     * Queues status before ack, so status is read and subscribed first; if either characteristic
     * is missing, neither is queued.
     */
    void enqueueNotifications(BluetoothGatt gatt) {

        BluetoothGattService control = gatt.getService(GattHandler.LED_SERVICE_UUID_ALT);
        if (control == null) {
            return;
        }
        BluetoothGattCharacteristic ackChar = control.getCharacteristic(GattHandler.ACK_UUID_ALT);
        if (ackChar == null) {
            return;
        }
        BluetoothGattCharacteristic boardStatus = control.getCharacteristic(GattHandler.BOARD_STATUS_UUID_ALT);
        if (boardStatus == null) {
            return;
        }
        pendingCharacteristics.add(boardStatus);
        pendingCharacteristics.add(ackChar);

    }

    void drainQueue() {
        // element throws on an empty queue. The stack runs one request at a time, so the head is
        // read, and the next drain (from the read's callback) subscribes it and removes it. A head
        // that can't be read is subscribed at once; one with no descriptor to write gives no
        // callback, so the next head starts at once.
        BluetoothGattCharacteristic head = pendingCharacteristics.element();
        // Trace for [status, ack], both readable and with a descriptor: the first drain reads
        // status; the read callback drains, subscribes status and removes it; the descriptor
        // callback drains and reads ack, and the cycle repeats. A head already marked as readHead
        // skips the read.
        if (head != readHead && (head.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) != 0) {
            readHead = head;
            readCharacteristic(head);
            return;
        }
        readHead = null;
        setNotification(head, true);
        pendingCharacteristics.remove();
        if (head.getDescriptor(CLIENT_CONFIG_UUID) == null && pendingCharacteristics.size() > 0) {
            drainQueue();
        }
    }

    public void sendBuzzerBase(String value) {
    }

    /**
     * Enables local delivery and, when the client configuration descriptor exists, writes the
     * enable value; onDescriptorWrite then follows, which is where the queue continues.
     */
    public void setNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {

        if (gatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }

        gatt.setCharacteristicNotification(characteristic, enabled);

        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG_UUID);

        if (descriptor != null) {

            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        }

    }

    public void sendSpeedConfigBase(String value) {
    }

    public abstract void onDeviceReady();

    public abstract String getDeviceAddress();

    public abstract void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

    /**
     * Subclasses that use pendingCharacteristics must call drainQueue from the read and
     * descriptor-write callbacks, or the queue stops after its first request.
     */
    public abstract void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

    public abstract void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

    public abstract void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status);

    public abstract void onDisconnected(BluetoothGatt gatt);

    public abstract void onGattClosed(BluetoothGatt gatt);

    public abstract void onServicesDiscovered(BluetoothGatt gatt, int status);

    public abstract void sendToDevice(String text);

    public abstract void sendInfoLed(String ledStatus);

    public abstract void sendSolidLed(String color);
}
