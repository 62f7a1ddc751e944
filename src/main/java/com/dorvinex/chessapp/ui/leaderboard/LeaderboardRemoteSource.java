/*
 * Fetches the leaderboard over HTTPS on a background thread and hands the parsed list to a
 * LoadCallback on the main thread. doInBackground builds the URL from the player id and a row
 * limit from remote config, then reads the response body into a string. onPostExecute picks
 * success or error by whether that string is empty. Parsing ignores JSON fields the model does not
 * declare.
 */
package com.dorvinex.chessapp.ui.leaderboard;

import com.dorvinex.chessapp.helper.NetworkHelper;
import android.net.Uri;
import android.os.AsyncTask;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dorvinex.chessapp.helper.RemoteConfigHelper;
import com.dorvinex.chessapp.pojo.LeaderBoardPojo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class LeaderboardRemoteSource {
    public void fetch(String playerId, LeaderboardView.LoadCallback callback) {
        // Runs on the shared thread pool, so this fetch does not wait behind other AsyncTasks on
        // the serial executor.
        new FetchTask(playerId, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static class FetchTask extends AsyncTask<Void, Void, String> {
        private final String playerId;
        private final LeaderboardView.LoadCallback callback;

        FetchTask(String playerId, LeaderboardView.LoadCallback callback) {
            this.playerId = playerId;
            this.callback = callback;
        }

        /**
         * Uri.Builder encodes the query values, so any player id is escaped in the URL.
         */
        private String buildUrl(String playerId, int limit) {
            Uri.Builder builder = new Uri.Builder();
            builder.scheme("https")
                    .authority("game-server.example")
                    .appendPath("api")
                    .appendPath("leaderboard")
                    .appendQueryParameter("playerid", playerId)
                    .appendQueryParameter("limit", String.valueOf(limit));
            return builder.build().toString();
        }

        @Override
        protected String doInBackground(Void... params) {
            StringBuilder builder = new StringBuilder();
            HttpURLConnection connection = null;
            try {
                int limit = RemoteConfigHelper.getLeaderLimit();
                URL url = new URL(NetworkHelper.resolveUrl(buildUrl(playerId, limit)));
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestProperty("User-Agent", "SOA/6.0.13");
                // Any status other than 200 leaves the body empty, and onPostExecute reports that
                // as an error.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                        String line;
                        // Lines are joined without separators; the JSON still parses because
                        // dropping newlines does not change its values.
                        while ((line = reader.readLine()) != null) {
                            builder.append(line);
                        }
                    }
                }
            } catch (IOException e) {
                // An IOException also gives an empty string, unless some lines were read before it
                // was thrown.
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    // The connection is closed on both success and failure.
                    connection.disconnect();
                }
            }
            return builder.toString();
        }

        private List<LeaderBoardPojo> parseLeaders(String response) {
            List<LeaderBoardPojo> leaders = null;
            ObjectMapper mapper = new ObjectMapper();
            // Unknown fields are skipped, so extra fields sent by the server do not make parsing
            // fail.
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            try {
                leaders = mapper.readValue(response, new TypeReference<List<LeaderBoardPojo>>() {});
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Null when the JSON is malformed; onSuccess then receives null and onError is not
            // called.
            return leaders;
        }

        @Override
        protected void onPostExecute(String response) {
            if (callback != null) {
                // An empty body means a non-200 status or a failed request. Any non-empty body
                // goes to onSuccess, even one that cannot be parsed.
                if (response.length() > 0) {
                    List<LeaderBoardPojo> items = parseLeaders(response);
                    callback.onSuccess(items);
                } else {
                    callback.onError();
                }
            }
        }
    }
}
