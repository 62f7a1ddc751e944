/*
 * Gets the current Firebase registration token, stores it on the player and sends the update
 * together with a device name and login provider. On the main thread it then saves the returned
 * player locally, notifies the listener and passes the player to FirebaseDbHelper.
 */
package com.dorvinex.chessapp.async;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.google.firebase.iid.FirebaseInstanceId;
import com.dorvinex.chessapp.helper.FirebaseDbHelper;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessapp.util.GameServerClient;
import com.dorvinex.chessapp.util.PlayerCallback;
import com.dorvinex.chessmoves.model.Player;

/**
 * An asynchronous task which updates the player on the server with the current registration token
 * and device name
 */
public class RegistrationTask extends AsyncTask<Void, Void, Player> {
    Player player;
    String loginProvider;
    PlayerCallback listener;
    private final Context context;

    public RegistrationTask(Player player, String loginProvider, PlayerCallback listener, Context context) {
        this.loginProvider = loginProvider;
        this.player = player;
        this.listener = listener;
        this.context = context;
    }

    @Override
    protected Player doInBackground(Void... params) {
        String regToken = FirebaseInstanceId.getInstance().getToken();
        player.setRegToken(regToken);
        // The device name joins Build.DEVICE and Build.MODEL with a hyphen.
        String deviceName = Build.DEVICE +"-"+Build.MODEL;

        try {
            // A missing login provider defaults to google.com.
            if (loginProvider == null) {
                loginProvider = "google.com";
            }
            Player updatedPlayer = GameServerClient.updatePlayer(player, deviceName, loginProvider, context);
            // The migration flag is set only after updatePlayer returns normally. Any exception
            // leaves the flag unchanged and makes the task return null.
            ChessAppUtils.saveBooleanPreference("isTokenMigrated", true, context);
            return updatedPlayer;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(Player player) {
        if (player != null) {
            ChessAppUtils.savePlayer(context,player);
        }

        if (player != null && listener != null) {
            listener.onPlayerLoaded(player);
        }

        if (player != null) {
            // The token fetched in doInBackground is copied onto the server's returned player
            // before the Firebase update. This happens after savePlayer, so the locally saved copy
            // keeps whatever token the server returned.
            player.setRegToken(this.player.getRegToken());
            FirebaseDbHelper.updatePlayerInfo(player);
        }
    }
}
