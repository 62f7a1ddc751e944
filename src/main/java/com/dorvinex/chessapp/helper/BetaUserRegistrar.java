/*
 * Sends beta-user data to the game server on a background thread pool. registerBetaUser builds a
 * request from a Player and runs the task in mode 1, which registers the user and stores the
 * returned key under the "betauserkey" preference. sendStoredBetaUser reads that preference and,
 * when a key is present, runs the task in mode 2, which passes the key to
 * GameServerClient.sendChatMessage. Failures in either mode are printed, and nothing is returned
 * to the caller.
 */
package com.dorvinex.chessapp.helper;

import android.content.Context;
import android.os.AsyncTask;

import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessapp.util.GameServerClient;
import com.dorvinex.chessmoves.model.BetaUserPojo;
import com.dorvinex.chessmoves.model.Player;

import java.io.IOException;

public class BetaUserRegistrar {

    public static void sendStoredBetaUser(Context context){
        String key = ChessAppUtils.getStringPreference("betauserkey",context);
        // Mode 2 only runs after a mode 1 run has stored a key; with no stored key, nothing is
        // sent.
        if(key != null) {
            new BetaUserTask(null, context, key, 2).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public static void registerBetaUser(Context context, Player user){
        // A null player is ignored without any error.
        if(null != user) {
            BetaUserPojo requestPojo = new BetaUserPojo();
            requestPojo.setEmail(user.getEmail());
            requestPojo.setPlayerId(user.getPlayerId());
            requestPojo.setRegToken(user.getRegToken());
            // Every request built here carries OS type 0.
            requestPojo.setOstype(0);
            submitBetaUser(requestPojo,context);
        }

    }

    private static void submitBetaUser(BetaUserPojo requestPojo,Context context) {
        //make an asynctask to call backend
        new BetaUserTask(requestPojo,context,null,1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Mode 1 uses pojo and ignores key, and mode 2 uses key and ignores pojo. Any other mode does
     * nothing.
     */
    private static class BetaUserTask extends AsyncTask<Void,Void,Void>{
        BetaUserPojo pojo;
        String key;
        Context context;
        int mode;

        public  BetaUserTask(BetaUserPojo requestPojo, Context context, String key, int i) {
            this.context = context;
            pojo = requestPojo;
            this.key = key;
            mode = i;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            switch (mode){
                case 1 :
                    String betaKey = null;
                    try {
                        betaKey = GameServerClient.registerBetaUser(pojo,context);
                        // The key is saved only when registerBetaUser returns without an
                        // IOException; on failure the previously stored key stays.
                        ChessAppUtils.saveStringPreference("betauserkey",betaKey,context);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    try {
                        GameServerClient.sendChatMessage(key,context);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
            }
            return null;
        }
    }
}
