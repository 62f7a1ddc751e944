/*
 * Sends block, unblock, block-list and report requests for a player to the legacy server on a
 * background thread and hands the raw response text to a ReportCallback on the main thread. Each
 * public method creates a new BlockTask, and the task's mode picks the request. Modes 2, 3 and 4
 * read a query URL through fetchText, while mode 1 POSTs a JSON body built by buildReportBody. Any
 * failure reaches the callback as null.
 */
package com.selmetec.blockuser;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.dorvinex.chessapp.helper.NetworkHelper;
import com.dorvinex.common.HttpUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class BlockApi {

    /**
     * Lazily created shared instance that holds no request state; each call starts its own task.
     */
    private static BlockApi instance;

    public static BlockApi getInstance() {
        if (instance == null) {
            instance = new BlockApi();
        }
        return instance;
    }

    /**
     * Report path (mode 1). reportMsg may be null; it is then left out of the JSON body.
     */
    public void reportUser(String reportMsg, String reportId, String currentPlayerId, String reportedPlayerId, ReportCallback callback) {
        new BlockTask(reportMsg, reportId, currentPlayerId, reportedPlayerId, callback).execute();

    }

    /**
     * Mode 3 needs only the player id, so targetId stays null.
     */
    public void fetchBlockList(String currentPlayerId, ReportCallback callback) {
        new BlockTask(currentPlayerId, callback).execute();
    }

    /**
     * Block and unblock share the two-id constructor and differ only in mode: 2 here and 4 in
     * unblockUser. The mode selects blockby/blockto or unblockby/unblockto as the query keys.
     */
    public void blockUser(String currentPlayerId, String blockPlayerId, ReportCallback callback) {
        new BlockTask(currentPlayerId, blockPlayerId, callback, 2).execute();
    }

    public void unblockUser(String currentPlayerId, String blockPlayerId, ReportCallback callback) {
        new BlockTask(currentPlayerId, blockPlayerId, callback, 4).execute();
    }

    /**
     * AsyncTask allows one execute per instance, so every API call builds a fresh task. Fields
     * that a constructor doesn't set stay null.
     */
    class BlockTask extends AsyncTask<Void, Void, String> {

        private final ReportCallback callback;
        private String reportMessage = null;
        private String reporterId;
        private String reportId = null;
        private String targetId;
        /**
         * Selects the request in doInBackground: 1 report, 2 block, 3 list, 4 unblock. Any other
         * value returns null.
         */
        int mode;

        /**
         * inputVar is the acting player's id and becomes reporterId.
         */
        public BlockTask(String inputVar, String targetId, ReportCallback callback, int mode) {
            this.reporterId = inputVar;
            this.targetId = targetId;
            this.callback = callback;
            this.mode = mode;
        }

        public BlockTask(String playerId, ReportCallback callback) {
            this.callback = callback;
            this.reporterId = playerId;
            this.mode = 3;
        }

        public BlockTask(String reportMsg, String reportId, String currentPlayerId, String reportedPlayerId, ReportCallback callback) {
            this.reportMessage = reportMsg;
            this.reportId = reportId;
            this.reporterId = currentPlayerId;
            this.targetId = reportedPlayerId;
            this.callback = callback;
            this.mode = 1;
        }

        @Override
        protected String doInBackground(Void... voids) {

            // A null from fetchText in any GET branch falls through to the final return null.
            if (mode == 2) { //block mode
                // Ids are concatenated as given. For example, reporterId p1 and targetId p2 give
                // .../api/block?blockby=p1&blockto=p2.
                String serverUrl = NetworkHelper.getLegacyServerUrl() + "/api/block?blockby=" + reporterId + "&blockto=" + targetId;
                String jsonResult = fetchText(serverUrl);
                if (jsonResult != null)
                    return jsonResult;

            } else if (mode == 3) {
                String serverUrl = NetworkHelper.getLegacyServerUrl() + "/api/block?playerid=" + reporterId;
                String jsonResult = fetchText(serverUrl);
                if (jsonResult != null)
                    return jsonResult;

            } else if (mode == 4) {
                String serverUrl = NetworkHelper.getLegacyServerUrl() + "/api/block?unblockby=" + reporterId + "&unblockto=" + targetId;
                String jsonResult = fetchText(serverUrl);
                if (jsonResult != null)
                    return jsonResult;
            } else
            if (mode == 1) {//report mode
                String serverUrl = NetworkHelper.getLegacyServerUrl() + "/api/block";
                HttpURLConnection httpUrlConnection = null;
                try {
                    URL url = new URL(serverUrl);
                    httpUrlConnection = (HttpURLConnection) url
                            .openConnection();
                    // setDoOutput(true) must come before getOutputStream so the request can carry
                    // a body.
                    httpUrlConnection.setDoOutput(true);
                    httpUrlConnection
                            .setRequestMethod("POST");
                    httpUrlConnection.setRequestProperty("User-Agent", "SOA/6.0.13");
                    // Try-with-resources closes the writer and stream, which ends the body before
                    // the response is read.
                    try (OutputStream out = httpUrlConnection.getOutputStream();
                         OutputStreamWriter wr = new OutputStreamWriter(out, "UTF-8")) {
                        wr.write(buildReportBody(reportMessage, reportId, reporterId, targetId));
                        wr.flush();
                    }
                    // Reading the input stream sends the request and waits for the reply. An error
                    // status of 400 or above makes getInputStream throw IOException, which leads
                    // to null.
                    String response = HttpUtils.readStream(httpUrlConnection.getInputStream());
                    int responseCode = httpUrlConnection.getResponseCode();
                    System.out.println(responseCode);
                    httpUrlConnection.connect();
                    return response;

                } catch (IOException e) {
                    // Errors are only logged, and control reaches the final return null.
                    e.printStackTrace();
                } finally {
                    // Runs on every path, after any response text has already been read into a
                    // String.
                    if (httpUrlConnection != null) {
                        httpUrlConnection.disconnect();
                    }
                }

            }

            return null;
        }

        /**
         * Runs on the main thread with doInBackground's result, which may be null. A null callback
         * silently drops the result.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (callback != null)
                callback.onReported(s);
        }


    }

    /**
     * Returns the whole body at serverUrl as text, or null if the URL is null, the stream can't be
     * opened or reading fails. The bytes are decoded with the platform default charset.
     */
    private String fetchText(String serverUrl) {

        String playerList = null;
        if (serverUrl != null) {
            InputStream inpStream = NetworkHelper.openUrlStream(serverUrl);
            if (inpStream != null) {
                try {
                    byte[] bytes = NetworkHelper.readAllBytes(inpStream);
                    playerList = new String(bytes);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // The stream is closed even after a read error. A close error is only logged
                    // and does not discard text that was already read.
                    try {
                        inpStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return playerList;
    }

    /**
     * Gson writes the map as a flat JSON object and by default omits null values. So message null
     * with category "2" yields an object with reportid, reportedby and reportabout but no
     * reportmsg key.
     */
    private String buildReportBody(String message, String category, String reporterId, String reportedId) {
        HashMap reportMap = new HashMap();
        reportMap.put("reportmsg", message);
        reportMap.put("reportid", category);
        reportMap.put("reportedby", reporterId);
        reportMap.put("reportabout", reportedId);
        return new Gson().toJson(reportMap);
    }


}
