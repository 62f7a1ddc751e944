package com.selmetec.chessmove.endpoint;

import android.os.AsyncTask;

import com.dorvinex.chessapp.pojo.LocalChallenge;
import com.selmetec.chessmove.ChallengeMapper;

import java.io.IOException;

/**
 * Posts the match result without reporting it anywhere. On failure it retries recursively, for at
 * most 3 attempts, pausing 2 s before the second and 4 s before the third.
 */
public class MatchOverTask extends AsyncTask<Void, Void, Void> {

    int retryCount;
    int retryDelayMillis = 1000  ;
    LocalChallenge challenge;

    public MatchOverTask(LocalChallenge challenge) {
        this.challenge = challenge;
    }

    private void submitMatchOver() {
        try {
            ChessMovesApi.matchOver(ChallengeMapper.toCMChallenge(challenge));
        } catch (IOException e) {
            retryCount++;
            if (retryCount < 3) {
                try {
                    // 2000 ms pass before the second attempt and 4000 ms before the third.
                    retryDelayMillis *= 2;
                    Thread.sleep(retryDelayMillis);
                } catch (InterruptedException ex) {
                    // Ignore the interrupted exception
                }
                submitMatchOver();
            }
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        // A null challenge sends nothing.
        if(challenge != null){
            submitMatchOver();
        }
        return null;
    }
}
