/*
 * Sends a local challenge to the game server in the background through
 * GameServerClient.submitMove, passing the challenge type, player id and registration token
 * exactly as given.
 */
package com.dorvinex.chessapp.async;

import android.content.Context;
import android.os.AsyncTask;

import com.dorvinex.chessapp.pojo.LocalChallenge;
import com.dorvinex.chessapp.util.GameServerClient;

import java.io.IOException;

/**
 * An asynchronous task which sends a local challenge to the game server
 */
public class ChallengeUploadTask extends AsyncTask<Void, Void, Void> {
    LocalChallenge challenge;
    int challengeType;
    private final String playerId;
    private final String regToken;
    Context context;

    public ChallengeUploadTask(LocalChallenge challenge, int challengeType, String playerId, String regToken, Context context) {
        this.challenge = challenge;
        this.challengeType = challengeType;
        this.playerId = playerId;
        this.regToken = regToken;
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // An IOException is only printed, and the task returns nothing and has no listener, so
            // the caller gets no success or failure signal.
            GameServerClient.submitMove(challenge, challengeType, playerId,regToken, context);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
