package com.selmetec.chessmove.endpoint;

import android.os.AsyncTask;

import com.dorvinex.chessapp.pojo.LocalChallenge;
import com.selmetec.chessmove.ChallengeMapper;

import java.io.IOException;

/**
 * Posts the match result without reporting it anywhere. On failure it retries recursively, for at
 * most 3 attempts and no pause between them.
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
                submitMatchOver();
                try {
                    // This sleep runs after the nested retry returns. If all three attempts fail,
                    // 2000 ms and then 4000 ms pass after the last one.
                    retryDelayMillis *= 2;
                    Thread.sleep(retryDelayMillis);
                } catch (InterruptedException ex) {
                    // Ignore the interrupted exception
                }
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
