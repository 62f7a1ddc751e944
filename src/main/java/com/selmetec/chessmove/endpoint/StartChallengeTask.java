/*
 * Posts a new challenge in the background. The Challenge is converted first by
 * ChallengeHelper.createLocalChallenge and then by ChallengeMapper.toCMChallenge before it goes to
 * ChessMovesApi.startChallenge. There is one attempt, and a toast is shown when it fails.
 */
package com.selmetec.chessmove.endpoint;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.dorvinex.chessapp.helper.ChallengeHelper;
import com.dorvinex.chessmoves.model.Challenge;
import com.selmetec.chess.R;
import com.selmetec.chessmove.ChallengeMapper;

import java.io.IOException;

public class StartChallengeTask extends AsyncTask<Object,Object,Boolean> {
    public StartChallengeTask(Challenge challenge,Context context) {
        this.challenge = challenge;
        this.context = context;
    }

    Context context;
    Challenge challenge;
    @Override
    protected Boolean doInBackground(Object... params) {
        // Only an IOException from the request is turned into false; the conversion calls run
        // inside the same try.
        try {
            ChessMovesApi.startChallenge(ChallengeMapper.toCMChallenge(ChallengeHelper.createLocalChallenge(challenge)));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean printResult) {
        super.onPostExecute(printResult);
        // Runs on the main thread and shows the toast only when the post did not complete.
        if(!printResult){
            Toast.makeText(context, R.string.error_check_internet, Toast.LENGTH_LONG).show();
        }
    }
}
