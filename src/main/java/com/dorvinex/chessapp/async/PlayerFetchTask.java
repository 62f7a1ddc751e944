/*
 * Looks up a player by username on the legacy server, which replies with a protobuf
 * StatusEnvelope, and turns its header into a User for a listener. doInBackground returns the raw
 * bytes, or null when the stream could not be opened or read. onPostExecute parses the bytes on
 * the main thread. It calls onPlayerLoaded only when bytes arrived and parsed, so any failure
 * produces no callback at all.
 */
package com.dorvinex.chessapp.async;

import android.net.Uri;
import android.os.AsyncTask;

import com.google.protobuf.InvalidProtocolBufferException;
import com.dorvinex.chessapp.helper.NetworkHelper;
import com.dorvinex.chessapp.pojo.PlayerStatus;
import com.dorvinex.chessapp.pojo.Stat;
import com.dorvinex.chessapp.pojo.User;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.proto.StatusEnvelope;

import java.io.IOException;
import java.io.InputStream;

/**
 * An asynchronous class that fetches the {@link User} by a given username from the server and then
 * notifies the listener with the user object
 */
public class PlayerFetchTask extends AsyncTask<Void, Void, byte[]> {
    private final String username;
    private final PlayerListener listener;

    public PlayerFetchTask(String username, PlayerListener listener) {
        this.username = username;
        this.listener = listener;
    }

    /**
     * Utility method used to set the {@link User} from the {@link StatusEnvelope}
     */
    public static final User buildUser(StatusEnvelope statusEnvelope) {
        User user = new User();
        Player player = new Player();
        player.setUserType(2);
        player.setUserName(statusEnvelope.getHeader().getUserName());

        if (statusEnvelope.getHeader().getDisplayName() != null && statusEnvelope.getHeader().getDisplayName().length() > 0) {
            player.setDisplayName(statusEnvelope.getHeader().getDisplayName());
        } else {
            player.setDisplayName(statusEnvelope.getHeader().getUserName());
        }
        player.setPhotoUrl(statusEnvelope.getHeader().getPhotoUrl());
        player.setPlayerId(statusEnvelope.getHeader().getUserName());
        player.setCountry(statusEnvelope.getHeader().getCountry());

        // Set the player stats
        Stat stats = new Stat();
        stats.setCcPlayed(statusEnvelope.getHeader().getPlayed());
        stats.setCcWon(statusEnvelope.getHeader().getWon());
        stats.setCcDrew(statusEnvelope.getHeader().getDrew());
        stats.setCcLost(statusEnvelope.getHeader().getLost());
        stats.setCcElo(statusEnvelope.getHeader().getElo());

        // set the player status
        PlayerStatus playerStatus = new PlayerStatus();
        playerStatus.setStatus(3);
        playerStatus.setTimestamp(System.currentTimeMillis());

        user.setPlayerinfo(player);
        user.setStats(stats);
        user.setStatus(playerStatus);
        return user;
    }

    @Override
    protected byte[] doInBackground(Void... params) {
        // A null stream is treated as a failed request, and the task ends with null.
        InputStream openedInputStream = NetworkHelper.openUrlStream(buildUrl());

        if (openedInputStream != null) {
            byte[] byteArray = null;
            try {
                byteArray = NetworkHelper.readAllBytes(openedInputStream);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The stream is closed in every case; after a read failure the task still returns
                // the null byteArray.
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

    /**
     * Utility method to build the url
     */
    String buildUrl() {
        // The username is URI-encoded, and usertype is 2, the same value buildUser sets on the
        // Player.
        return NetworkHelper.getLegacyServerUrl() + "/api/player?username=" + Uri.encode(username) + "&usertype=2";
    }

    @Override
    protected void onPostExecute(byte[] bytes) {
        User user;
        if (bytes != null) {
            StatusEnvelope statusEnvelope = null;
            try {
                // A parse failure is only printed, so the listener is not called.
                statusEnvelope = StatusEnvelope.parseFrom(bytes);
                user = buildUser(statusEnvelope);
                listener.onPlayerLoaded(user);
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * An listener used to indicate the completion of this task
     */
    public interface PlayerListener {
        void onPlayerLoaded(User user);
    }
}
