/*
 * Posts a challenge to the game server in the background. On an IOException it retries at once,
 * and it reports each attempt's outcome over BLE through ChessAppUtils.sendBleMessage.
 */
package com.dorvinex.chessapp.async;

import android.content.Context;
import android.os.AsyncTask;

import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessapp.util.GameServerClient;
import com.dorvinex.chessmoves.model.Challenge;

import java.io.IOException;

public class SendChallengeTask extends AsyncTask<Void, Void, Void> {
    Challenge challenge;
    Context context;

    public SendChallengeTask(Challenge challenge, Context context) {
        this.challenge = challenge;
        this.context = context;
    }

    /**
     * Counts failed attempts across the recursive calls; with the check below, at most three posts
     * are tried in total.
     */
    private int retryCount;

    private void startChallenge() {
        try {
            GameServerClient.postChallenge(challenge, context);
            ChessAppUtils.sendBleMessage("StartChallengeAsync done " + challenge.getChallengeId());
        } catch (IOException e) {
            ChessAppUtils.sendBleMessage("StartChallengeAsync exception: " + e.getMessage() + " chal id = " + challenge.getChallengeId());
            retryCount++;
            // Each retry starts immediately, with no delay between attempts.
            if (retryCount < 3)
                startChallenge();
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        startChallenge();
        return null;
    }
}
