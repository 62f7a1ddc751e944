/*
 * Downloads a player's stats as protobuf SessionStatus bytes and saves the parsed message to
 * playerstats.txt in the app files directory. The download runs in the background. Parsing and the
 * file write run in onPostExecute on the main thread. Nothing is reported to the caller; the file
 * is the only output.
 */
package com.dorvinex.chessapp.async;

import android.content.Context;
import android.os.AsyncTask;

import com.google.protobuf.InvalidProtocolBufferException;
import com.dorvinex.chessapp.helper.NetworkHelper;
import com.selmetec.proto.SessionStatus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PlayerStatsTask extends AsyncTask<Void, Void, byte[]> {

    String playerId;
    Context context;

    public PlayerStatsTask(Context context, String playerId) {
        this.playerId = playerId;
        this.context = context;
    }

    /**
     * Replaces the file with the serialized message on each call. A write failure is printed, and
     * the stream is still closed in finally.
     */
    private void saveStatsToFile(SessionStatus sessionStatus) {
        File outputFile = new File(context.getFilesDir(),"playerstats.txt");
        String filePath = outputFile.getPath();
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream  = new FileOutputStream(filePath);
            sessionStatus.writeTo(fileOutputStream);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    protected byte[] doInBackground(Void... params) {
        InputStream openedInputStream = NetworkHelper.openUrlStream(buildUrl(playerId));

        // A null stream and a read failure both end with null, and onPostExecute ignores a null
        // result.
        if (openedInputStream != null) {
            byte[] byteArray = null;
            try {
                byteArray = NetworkHelper.readAllBytes(openedInputStream);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    openedInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return byteArray;
        } else {
            return null;
        }
    }

    String buildUrl(String playerId) {
        // The player id is appended as given.
        String url = NetworkHelper.getServerBaseUrl() + "/api/playerstats?playerid="+playerId;
        return url;
    }

    @Override
    protected void onPostExecute(byte[] statsBytes) {
        SessionStatus sessionStatus;
        // The context check guards the file write. Bytes that fail to parse never reach
        // saveStatsToFile, so the existing file stays untouched.
        if(context != null && statsBytes != null) {
            try {
                sessionStatus = SessionStatus.parseFrom(statsBytes);
                saveStatsToFile(sessionStatus);
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
        }
    }
}
