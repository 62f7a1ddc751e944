/*
 * Uploads the BLE connection log buffer to the game server on a background thread. sendDeviceLog
 * appends the app version code and name to the buffer and takes its text. It then starts
 * LogUploadTask on the thread pool. The task wraps the text in an ErrorLog with player, device, OS
 * version and type and calls GameServerClient.reportError. Back on the main thread, onPostExecute
 * passes the type to handleAction on a shared static instance; for "connect" that empties the
 * buffer.
 */
package com.dorvinex.chessapp.helper;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessapp.util.GameServerClient;
import com.dorvinex.chessmoves.model.ErrorLog;
import com.dorvinex.common.AppHelpers;

import java.io.IOException;

/**
 * Writes or uploads log message to server
 */
public class ErrorReporter {
    /**
     * Made by the first finished upload; handleAction runs on it after every upload.
     */
    private static ErrorReporter current;

    private void handleAction(String type) {
        // "connect" is the type sendDeviceLog uses. The buffer is emptied even when the upload
        // threw IOException, because doInBackground catches it.
        if (type.equals("connect")) {
            BleConnectionManager manager = BleConnectionManager.getInstance();
            if (manager != null) {
                manager.logBuffer.setLength(0);
            }
        } else {
            flushLog();
        }
    }

    public static boolean sendDeviceLog(Context context) {
        // Returns false and starts nothing when there is no manager or the buffer is empty or
        // null.
        if (null != BleConnectionManager.getInstance()
                && !TextUtils.isEmpty(BleConnectionManager.getInstance().logBuffer)) {

            BleConnectionManager.getInstance().logBuffer.append(AppHelpers.getVersionCode(context)).append("\n");
            BleConnectionManager.getInstance().logBuffer.append(AppHelpers.getVersionName(context)).append("\n");

            // The text is taken on the calling thread, so later appends do not reach this upload.
            String text = BleConnectionManager.getInstance().logBuffer.toString();
            LogUploadTask lut = new LogUploadTask(text, context, "connect");
            lut.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return true;
        }
        return false;

    }

    private static ErrorLog buildErrorLog(String text, Context context, String type) {
        ErrorLog errorLog = new ErrorLog();
        errorLog.setPlayerId(ChessAppUtils.loadPlayer(context).getPlayerId());
        errorLog.setLog(text);
        // Device id has the form DEVICE-MODEL, followed by the SDK level as a separate field.
        String deviceId = Build.DEVICE + "-" + Build.MODEL;
        errorLog.setDevice(deviceId);
        errorLog.setOs(0);
        String osVersion = String.valueOf(Build.VERSION.SDK_INT);
        errorLog.setOsVersion(osVersion);
        errorLog.setType(type);
        return errorLog;
    }

    /**
     * A static nested class, so the task holds the context it was given but no outer instance.
     */
    private static class LogUploadTask extends AsyncTask<Void, Void, Void> {
        private final String log;
        private final Context context;
        private final String type;

        LogUploadTask(String text, Context context,String type) {
            this.log = text;
            this.context = context;
            this.type = type;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            ErrorLog errorLog = buildErrorLog(log, context, type);
            try {
                GameServerClient.reportError(errorLog, context);
            } catch (IOException e) {
                // The failure is only printed; onPostExecute still runs with the same type.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The first completed upload creates the instance, and every later upload reuses it.
            if (current == null) {
                current = new ErrorReporter();
            }
            current.handleAction(type);
        }
    }

    public void flushLog() {
        throw null;
    }
}
