/*
 * Serves every board that HandlerSelector matches to no other kind. It forwards notified and read
 * values, and write, descriptor and discovery completions, as local broadcasts, and leaves the
 * board-specific senders empty. It keeps no characteristic queue and issues no reads or
 * subscriptions itself. Its broadcasts go through the base helpers, so they use the context from
 * init.
 */
package com.selmetec.ble.handler;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;

import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;

public class UartGattHandler extends GattHandler {

    private final Context context3;
    private static UartGattHandler instance;

    public UartGattHandler(Context context) {
        this.context3 = context;
    }

    /**
     * Returns one shared instance; contexts passed to later calls are ignored.
     */
    public static GattHandler getInstance(Context context) {

        if (instance == null) {
            instance = new UartGattHandler(context);
        }
        return instance;
    }

    @Override
    public void onSpeedAck(String address) {
    }

    @Override
    public void sendFrames(byte[][] frameMatrix, final BoardHandler.ProgressListener listener) {
    }

    @Override
    public void sendPathChunks(String chunk) {

    }

    @Override
    public void onMoveAck(String address) {
    }

    @Override
    public void onFenAck(String address) {
    }

    @Override
    public void onDeviceReady() {
    }

    /**
     * Takes the address from the connection manager's last scan result, unlike BoardGattHandler,
     * which returns a value notified by the board.
     */
    @Override
    public String getDeviceAddress() {

        return BleConnectionManager.getInstance().lastScanResult.getDevice().getAddress();
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Only non-null values are forwarded, and the payload is attached only for
        // UartService.txCharUuid.
        if (characteristic.getValue() != null) {
            broadcastCharacteristic("com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE", characteristic);
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (characteristic.getValue() != null) {
            broadcastCharacteristic("com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE", characteristic);
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        broadcastAction("com.nordicsemi.nrfUART.DATA_WRITEN");
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        broadcastAction("com.nordicsemi.nrfUART.DESCRIPTOR_WRITEN");
    }

    @Override
    public void onDisconnected(BluetoothGatt gatt) {

    }

    @Override
    public void onGattClosed(BluetoothGatt gatt) {
    }

    /**
     * Announces discovery only on GATT_SUCCESS; a failed discovery sends nothing.
     */
    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS)
            broadcastAction("com.nordicsemi.nrfUART.ACTION_GATT_SERVICES_DISCOVERED");
    }

    /**
     * Commands, path pieces, frames and LED requests are accepted and dropped by this handler.
     */
    @Override
    public void sendToDevice(String text) {

    }

    @Override
    public void sendInfoLed(String value) {


    }

    @Override
    public void sendSolidLed(String value) {


    }


}
