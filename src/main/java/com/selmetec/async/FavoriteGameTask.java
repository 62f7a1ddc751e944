/*
 * Sends one "mark favorite game" request to the legacy server on a background thread. The player
 * flag, action and game id go in the query string of a POST whose body is empty. The response code
 * is only printed and the task returns nothing, so callers get no result.
 */
package com.selmetec.async;

import android.os.AsyncTask;

import com.dorvinex.chessapp.helper.NetworkHelper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class FavoriteGameTask extends AsyncTask<Void, Void, Void> {

    String gameId;
    boolean isPlayerOne;
    int action;

    public FavoriteGameTask(String gameId, boolean isPlayerOne, int action){

        this.gameId = gameId;
        this.action = action;
        this.isPlayerOne = isPlayerOne;
        System.out.println("FavoriteGameAsync");
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            String baseUrl = NetworkHelper.getLegacyServerUrl();

            System.out.println("FavoriteGameAsync url = " + baseUrl);

            StringBuilder data = new StringBuilder();
            String suffix = "/api/favgame?";

            data.append("isp1=");
            data.append(isPlayerOne);

            data.append("&action=");
            data.append(action);

            data.append("&gameid=");
            data.append(gameId);


            // Example: isPlayerOne true, action 1 and gameId "abc" give baseUrl +
            // "/api/favgame?isp1=true&action=1&gameid=abc". The values are appended as they are.
            String urlStr = baseUrl + suffix + data;
            URL url = new URL(urlStr);
            System.out.println("FavoriteGameAsync url = " + url);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            try {
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                // Closing the output stream without writing to it sends an empty POST body.
                // getResponseCode() then sends the request and waits for the status.
                urlConnection.getOutputStream().close();
                int responseCode = urlConnection.getResponseCode();
                System.out.println("FavoriteGameAsync favorite game async = " + responseCode);

                urlConnection.connect();
            } finally {
                // In finally, so the connection is released even when getResponseCode() throws.
                urlConnection.disconnect();
            }
        } catch (IOException e) {
            // Any IOException, including a MalformedURLException from the URL constructor, is only
            // printed, and the task still returns null.
            e.printStackTrace();
        }

        return null;

    }
}
