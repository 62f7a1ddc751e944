/*
 * Converts a finished local challenge to the server Challenge model, fetches its stats in the
 * background and logs each attempt with sendBleMessage. On success it writes the stats as Gson
 * JSON under the "usergamestat" preference on the main thread.
 */
package com.dorvinex.chessapp.async;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.dorvinex.chessapp.pojo.LocalChallenge;
import com.dorvinex.chessapp.util.ChallengeUtils;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessapp.util.GameServerClient;
import com.dorvinex.chessmoves.model.Stats;

import java.io.IOException;

/**
 * An asynchronous task which fetches the game stats for a finished challenge, retrying up to three
 * times, and saves them in the preferences
 */
public class MatchOverTask extends AsyncTask<Void, Void, Stats> {
    LocalChallenge challenge;
    private String playerId;
    Context context;
    /**
     * Counts failed attempts across the recursive fetchStats calls. It is never reset, so one task
     * instance gets three attempts in total.
     */
    private int retryCount;

    public MatchOverTask(LocalChallenge challenge, String playerId, Context context) {
        this.challenge = challenge;
        this.playerId = playerId;
        this.context = context;
    }

    private Stats fetchStats() {
        try {
            Stats stats = GameServerClient.fetchStats(ChallengeUtils.toChallenge(challenge), playerId,context);
            ChessAppUtils.sendBleMessage("matchover async = " + challenge.challengeId);
             return stats;
        } catch (IOException e) {
            ChessAppUtils.sendBleMessage("matchover async  exception = " + e.getMessage() + " challenge id = " + challenge.challengeId);
            retryCount++;
            // Trace: the first failure sets the count to 1 and retries, the second sets it to 2
            // and retries, and the third sets it to 3 and falls through to null.
            if(retryCount < 3){
                return fetchStats();
            }
        }
        return null;
    }

    @Override
    protected Stats doInBackground(Void... params) {
        Stats stats = fetchStats();
        return stats;
    }

    @Override
    protected void onPostExecute(Stats stats) {
        // When every attempt fails, the stats saved earlier are left unchanged.
        if(stats != null) {
            Gson gson = new Gson();
            String userGameStats = gson.toJson(stats);
            ChessAppUtils.saveStringPreference("usergamestat", userGameStats, context);
        }
    }
}
