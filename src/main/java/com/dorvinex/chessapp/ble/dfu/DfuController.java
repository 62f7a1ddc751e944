/*
 * Starts a firmware update on a Bluetooth board through the DFU library's DfuServiceInitiator,
 * pointing it at a zip file and launching DfuService. It also registers and unregisters progress
 * listeners with DfuServiceListenerHelper. startDfu supplies a fixed zip from the app's files
 * directory and hands off to startDfuWithFile, which sets every transfer option before calling
 * start. addProgressListener and removeProgressListener are meant to be called in pairs with the
 * same context and listener instance.
 */
package com.dorvinex.chessapp.ble.dfu;

import android.app.ActivityManager;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.io.File;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

public class DfuController {
    /** A dfu progress listener that does nothing. */
    public static final DfuProgressListener emptyProgressListener = new DfuProgressListenerAdapter() {

        @Override
        public void onEnablingDfuMode(final String address) {
            //empty listener
        }

        @Override
        public void onProgressChanged(final String address, final int percent, final float speed, final float avgSpeed, final int currentPart, final int partsTotal) {
            //empty listener
        }

        @Override
        public void onFirmwareValidating(final String address) {
            //empty listener
        }

        @Override
        public void onDeviceDisconnecting(final String address) {
            //empty listener
        }

        @Override
        public void onDeviceConnecting(final String address) {
            //empty listener
        }

        @Override
        public void onDfuProcessStarting(final String address) {
            //empty listener
        }

        @Override
        public void onDfuCompleted(final String address) {
            //empty listener
        }

        @Override
        public void onDfuAborted(final String address) {
            //empty listener
        }

        @Override
        public void onError(final String address, final int error, final int errorType, final String message) {
            //empty listener
        }
    };

    /**
     * Walks the running services and returns true on the first whose class name equals
     * DfuService's.
     */
    private boolean isDfuServiceRunning(Context context) {
        final ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (final ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (DfuService.class.getName().equals(service.service.getClassName()))
                return true;
        }
        return false;
    }

    public void startDfu(BluetoothDevice board, Context context){

        // The zip is always "test.zip" in the app's internal files directory, so it must be placed
        // there before this call.
        File folder = context.getFilesDir();
        File file = new File(folder, "test.zip");

         startDfuWithFile(board, context, file);

    }

    public void startDfuWithFile(BluetoothDevice board, Context context, File file){
        // result is not used; the update is started either way
        isDfuServiceRunning(context);

        final boolean keepBond = false;
        // This is false when DeviceUtils.isSamsung() is true. It only picks the receipt interval
        // below, because receipts are enabled either way.
        final boolean packetsReceiptNotificationEnable = !DeviceUtils.isSamsung();

        // The bond is not kept, DFU is not forced, and the service's own notification is turned
        // off.
        final DfuServiceInitiator starter = new DfuServiceInitiator(board.getAddress())
                .setDeviceName(board.getName())
                .setKeepBond(keepBond)
                .setForceDfu(false)
                .setDisableNotification(true);

        int numOfPacketReceipt;
        // On a device where isSamsung() is true, the flag is false and a receipt is requested
        // every 6 packets; elsewhere every 12.
        if(packetsReceiptNotificationEnable) {
            numOfPacketReceipt = 12;
        }
        else {
            numOfPacketReceipt = 6;
        }
        starter.setPacketsReceiptNotificationsEnabled(true);
        starter.setPacketsReceiptNotificationsValue(numOfPacketReceipt);
        starter.setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true);

        // The service runs as an ordinary service, not a foreground one.
        starter.setForeground(false);

        starter.setZip(file.getPath());

        // All options must be set before this call, which launches DfuService with them.
        starter.start(context, DfuService.class);

    }

    /**
     * Pair each registration with removeProgressListener using the same context and listener
     * instance.
     */
    public void addProgressListener(Context context, DfuProgressListener listener){

        DfuServiceListenerHelper.registerProgressListener(context, listener);
    }

    public void removeProgressListener(Context context, DfuProgressListener listener){
        DfuServiceListenerHelper.unregisterProgressListener(context, listener);
    }
}
