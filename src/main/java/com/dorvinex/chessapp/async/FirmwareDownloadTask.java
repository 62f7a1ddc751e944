/*
 * Downloads a firmware file over HTTP into the app files directory and reports a status code to an
 * IntResultListener on the main thread. doInBackground builds the query URL, opens the connection,
 * maps the result to a code, copies the body to disk on 200 and closes the stream otherwise. The
 * codes are local to this task, not HTTP codes. 200 means a positive content length and a written
 * file. 202 means the content length was zero or unknown. 201 means the connection failed or the
 * write failed.
 */
package com.dorvinex.chessapp.async;

import android.content.Context;
import android.os.AsyncTask;

import com.dorvinex.chessapp.helper.NetworkHelper;
import com.dorvinex.chessapp.util.AccountChecks;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessapp.util.IntResultListener;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class FirmwareDownloadTask extends AsyncTask<Void, Void, Integer> {
    IntResultListener listener;
    Context context;
    private final String fwVersion;
    private String fileType;
    private final String hwVersion;
    private final String playerId;
    private final String macId;

    public FirmwareDownloadTask(IntResultListener listener, Context context, String fwVersion, String fileType,
                                String playerId, String hwVersion, String macId) {
        this.listener = listener;
        this.context = context;
        this.fwVersion = fwVersion;
        this.fileType = fileType;
        this.hwVersion = hwVersion;
        this.playerId = playerId;
        this.macId = macId;
    }

    /**
     * Copies 1 KB at a time until end of stream, overwriting any existing file. Both streams are
     * closed whether or not the copy completes.
     */
    private void writeToFile(String destination, InputStream input)
            throws IOException {
        try {
            OutputStream output = new FileOutputStream(destination);
            try {
                byte data[] = new byte[1024];
                int count;
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }
                output.flush();
            } finally {
                output.close();
            }
        } finally {
            input.close();
        }
    }

    @Override
    protected Integer doInBackground(Void... params) {
        String url = buildFirmwareUrl(fwVersion, fileType, hwVersion, playerId);
        ChessAppUtils.logError("GDFA tu url " + url);
        // A null response means opening the URL or its stream threw; getStatusCode turns that into
        // 201.
        DownloadResponse downloadResponse = openConnection2(url);
        Integer statusCode = getStatusCode(downloadResponse);
        if (statusCode == 200) {
            try {
                // Every download replaces the same test.zip in the app files directory. A write
                // failure is printed and reported as 201.
                writeToFile(context.getFilesDir() + "/test.zip", downloadResponse.stream);
            } catch (IOException e) {
                e.printStackTrace();
                statusCode = 201;
            }
        } else if (downloadResponse != null) {
            try {
                downloadResponse.stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return statusCode;
    }

    /**
     * Returns null if anything throws while opening the URL or its stream, so callers must treat
     * null as failure. The code depends only on the Content-Length header: -1 (unknown) or 0 gives
     * 202, and 1234 gives 200. The stream is left open for the caller to read or close.
     */
    public DownloadResponse openConnection2(String urlString) {

        DownloadResponse downloadResponse = null;
        try {
            URL url = new URL(urlString);
            URLConnection urlConnection = url.openConnection();
            // The header must be set before getContentLength, because that call connects and
            // request properties can no longer be changed afterwards.
            urlConnection.setRequestProperty("User-Agent", "SOA/6.0.13");
            int contentLength = urlConnection.getContentLength();

            // input stream to read file - with 8k buffer
            BufferedInputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
            downloadResponse = contentLength > 0 ? new DownloadResponse(inputStream, 200) : new DownloadResponse(inputStream, 202);

        } catch (Exception e) {
        }
        return downloadResponse;
    }

    /**
     * A missing response maps to 201, the same code doInBackground uses for a failed write.
     */
    public Integer getStatusCode(DownloadResponse downloadResponse) {
        return downloadResponse == null ? 201 : downloadResponse.statusCode;
    }

    /**
     * Joins the base URL, a resource path and five query parameters in a fixed order, with values
     * appended as they are. Guest players get both the base and the path from AccountChecks
     * character arrays; other players get the server base URL and /getfw. macid is taken from the
     * field set in the constructor, not from a parameter.
     */
    public String buildFirmwareUrl(String fwVersion, String fileType, String hwVersion, String playerId) {
        boolean isGuestPlayer = AccountChecks.isGuestPlayer(context);
        String url;
        url = isGuestPlayer ? new String(AccountChecks.unusedCharsA) : NetworkHelper.getServerBaseUrl();
        StringBuilder stringBuilder = new StringBuilder()
                .append(url).append(isGuestPlayer ? new String(AccountChecks.defaultPinChars) : "/getfw").append('?')
                .append("fw_ver=").append(fwVersion).append("&")
                .append("file_type=").append(fileType).append("&")
                .append("hw_ver=").append(hwVersion).append("&")
                .append("player_id=").append(playerId).append("&")
                .append("macid=").append(macId);
        return stringBuilder.toString();
    }

    @Override
    protected void onPostExecute(Integer integer) {
        ChessAppUtils.logError("GDFA OPE " + integer);
        // The listener receives 200, 201 or 202, as decided in doInBackground.
        listener.onIntReceived(integer);
    }

    /**
     * Pairs an open stream with its local status code. It is an inner, non-static class, so each
     * instance keeps a reference to its enclosing task.
     */
    public class DownloadResponse {
        public InputStream stream;
        public int statusCode;

        public DownloadResponse(InputStream stream, int statusCode) {
            this.stream = stream;
            this.statusCode = statusCode;
        }
    }
}
