/*
 * Uploads pending error-log text to the game server in the background and, once that succeeds,
 * deletes the local log file and turns logging off. It joins the in-memory buffer of the shared
 * ErrorLog2 instance with the saved log read through it and posts them as one ErrorLog. Success is
 * kept in sent, so onPostExecute, which runs on the main thread, can do the cleanup.
 */
package com.dorvinex.chessapp.async;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessapp.util.GameServerClient;
import com.dorvinex.chessmoves.model.ErrorLog;
import com.selmetec.ble.message.ErrorLog2;

import java.io.File;
import java.io.IOException;

public class ErrorLogTask extends AsyncTask<Void, Void, Void> {
    private final Context context;
    private boolean sent;

    public ErrorLogTask(Context context) {
        this.context = context;
    }

    /**
     * Deletes error.log in the app's private files directory; the caller ignores the boolean that
     * File.delete returns.
     */
    private boolean deleteErrorLog() {
        File eLog = context.getFilesDir();
        return new File(eLog, "error.log").delete();
    }

    private ErrorLog buildErrorLog(String buf, Context context) {
        ErrorLog errorLog = new ErrorLog();
        errorLog.setPlayerId(ChessAppUtils.loadPlayer(context).getPlayerId());
        errorLog.setLog(buf);
        errorLog.setDevice(Build.DEVICE + "-" + Build.MODEL);
        errorLog.setOs(0);
        errorLog.setOsVersion(String.valueOf(Build.VERSION.SDK_INT));
        return errorLog;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        String buffered = ErrorLog2.getInstance().buffer.toString();
        // The buffer is emptied before the network call, so entries logged in the meantime stay in
        // it. On failure the text taken here is put back.
        ErrorLog2.getInstance().buffer.setLength(0);
        try {
            String log1 = buffered;
            log1 += ErrorLog2.getInstance().readLog(context);

            if (log1 != null && log1.length() > 0) {
                GameServerClient.reportError(buildErrorLog(log1, context), context);
            }
            // This is set even when nothing was posted because the text was empty, so the cleanup
            // still runs.
            sent = true;
        } catch (IOException e) {
            // The text taken earlier goes back in front of any newer entries, so the next attempt
            // keeps the original order.
            ErrorLog2.getInstance().buffer.insert(0, buffered);
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void v) {
        super.onPostExecute(v);
        if (sent) {
            deleteErrorLog();
            ErrorLog2.getInstance().setLogging(false);
        }
    }
}
