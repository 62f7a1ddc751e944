/*
 * Uploads a game's PGN text to a share server on a background thread and hands the returned game
 * id to a listener once the task completes. The URL is built from two character arrays, with the
 * pid put into the path's format placeholder and passed through NetworkHelper.resolveUrl, and the
 * PGN is then posted as the request body. The id is read from the "gameid" field of the JSON
 * response.
 */
package com.selmetec.analysispro.share;

import com.dorvinex.chessapp.helper.NetworkHelper;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dorvinex.common.HttpUtils;

import java.io.IOException;

public class GameUploadTask
        extends AsyncTask<String, String, String> {
    private static final String tag = "a";
    private final ResultListener listener;
    public static final char[] baseUrl = new char[]{'h', 't', 't', 'p', 's', ':', '/', '/', 's', 'h', 'a', 'r', 'e', '.', 'e', 'x', 'a', 'm', 'p', 'l', 'e'};
    private static final char[] gamePath = new char[]{'/', 'a', 'p', 'i', '/', 'g', 'a', 'm', 'e', '?', 'p', 'i', 'd', '=', '%', 's'};

    public GameUploadTask(ResultListener listener) {
        this.listener = listener;
    }

    protected String doInBackground(String... params) {
        // Expects at least two arguments: the PGN first, then the pid.
        return uploadGame(params[0], params[1]);
    }

    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (this.listener != null) {
            // The result may be null when the upload failed or the response had no game id.
            this.listener.onResult(result);
        }
    }

    protected String uploadGame(String pgn, String pid) {
        Log.d(tag, "send game to server, pid " + pid + " pgn " + pgn);

        String url = NetworkHelper.resolveUrl(new String(baseUrl) + String.format(new String(gamePath), new Object[]{pid}));
        String gameId = null;
        try {
            String result = HttpUtils.postText(url, pgn);
            Log.d(tag, "response: " + result);
            JsonParser parser = new JsonParser();
            JsonObject resJson = parser.parse(result).getAsJsonObject();
            if (resJson != null && resJson.has("gameid")) {
                gameId = resJson.get("gameid").getAsString();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return gameId;
    }

    public static abstract interface ResultListener {
        public abstract void onResult(String result);
    }
}
