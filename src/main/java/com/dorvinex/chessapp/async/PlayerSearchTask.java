/*
 * Searches players on a search server and hands the matches to a PlayersCallback. doInBackground
 * builds the query URL and reads the whole response as bytes. onPostExecute, on the main thread,
 * parses those bytes as a protobuf PlayerCollection, converts each entry to a Player and skips the
 * entry whose id equals the searching player's. A null body or a parse error goes to
 * callback.onPlayerSaved with a message instead of onPlayersLoaded.
 */
package com.dorvinex.chessapp.async;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;
import com.dorvinex.chessapp.helper.NetworkHelper;
import com.dorvinex.chessapp.util.PlayersCallback;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.proto.PlayerCollection;
import com.selmetec.proto.PlayerMessage;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class PlayerSearchTask extends AsyncTask<Void, Void, byte[]> {
    private static final String TAG = "k";
    PlayersCallback callback;
    String searchTerm;
    private final int userType;
    String ccUsername;
    private final Context context;
    private final String playerId;

    public PlayerSearchTask(PlayersCallback callback, String searchTerm, int userType, String ccUsername, String playerId, Context context) {
        this.callback = callback;
        this.searchTerm = searchTerm;
        this.context = context;
        this.userType = userType;
        this.ccUsername = ccUsername;
        this.playerId = playerId;
    }

    /**
     * Protobuf string getters return an empty string rather than null for unset fields, hence the
     * isEmpty checks. Id and display name fall back to the user name. Elo is narrowed to int and
     * status is always set to 3.
     */
    private Player toPlayer(PlayerMessage source) {
        Player destination = new Player();

        if (!source.getPlayerId().isEmpty()) {
            destination.setPlayerId(source.getPlayerId());
        } else {
            destination.setPlayerId(source.getUserName());
        }
        if (!source.getCountry().isEmpty()) {
            destination.setCountry(source.getCountry());
        }
        if (!source.getDisplayName().isEmpty()) {
            destination.setDisplayName(source.getDisplayName());
        } else {
            destination.setDisplayName(source.getUserName());
        }

        destination.setUserType(source.getUserType());
        destination.setUserName(source.getUserName());

        if (!source.getRegToken().isEmpty()) {
            destination.setRegToken(source.getRegToken());
        }
        if (!source.getPhotoUrl().isEmpty()) {
            destination.setPhotoUrl(source.getPhotoUrl());
        }

        destination.setElo((int) source.getElo());
        destination.setStatus(3);
        return destination;
    }

    private void createPlayerList(PlayerCollection collection) {
        Log.d(TAG, "createPlayerList: collection = " + collection.getPlayersCount());
        ArrayList<Player> players = new ArrayList<>();
        // If playerId is null, equals is false for every entry, so no entry is skipped.
        for (int i = 0; i < collection.getPlayersCount(); i++) {
            PlayerMessage obj = collection.getPlayers(i);
            // the searching player is left out of the results
            if (!obj.getPlayerId().equals(playerId)) {
                players.add(toPlayer(obj));
            }
        }
        // Runs on the main thread, because this method is reached only from onPostExecute.
        callback.onPlayersLoaded(players);
    }

    private String buildUrl() {
        String url;
        // A userType of -1 or lower drops the usertype parameter and keeps the term's case;
        // otherwise the term is lower-cased. For example, userType 2 with the term "Ann" gives
        // term=ann&usertype=2.
        if (userType > -1) {
            url = "http://search.example:8080/api/search?term=" + Uri.encode(searchTerm.toLowerCase()) + "&usertype=" + userType + "&ccusername=" + Uri.encode(ccUsername);
        } else {
            url = "http://search.example:8080/api/search?term=" + Uri.encode(searchTerm) + "&ccusername=" + Uri.encode(ccUsername);
        }
        return url;
    }


    @Override
    protected byte[] doInBackground(Void... voids) {
        byte[] data = null;
        // openUrlStream may return null; data then stays null and onPostExecute takes the "null
        // data" path.
        InputStream in = NetworkHelper.openUrlStream(buildUrl());
        if (in != null) {
            try {
                data = NetworkHelper.readAllBytes(in);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The stream is closed whether or not the read succeeded.
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return data;

    }


    @Override
    protected void onPostExecute(byte[] response) {
        if (response != null) {
            try {
                createPlayerList(PlayerCollection.parseFrom(response));
            } catch (InvalidProtocolBufferException e) {
                callback.onPlayerSaved(e.getMessage(), context);
            }
        } else {
            callback.onPlayerSaved("null data", context);
        }
    }
}
