/*
 * Runs one ChallengeNotifier.sendChallenge call off the main thread and reports success or failure
 * to a SubmitCallback once it finishes.
 */
package com.selmetec.challenge;

import android.os.AsyncTask;

import com.dorvinex.chessmoves.model.Challenge;

import java.io.IOException;

public class ChallengeSubmitTask extends AsyncTask<Void, Void, String> {
    private final SubmitCallback callback;
    private final String userId;
    private final String otherId;
    private final Challenge challenge;
    ChallengeNotifier notifier = new ChallengeNotifierImpl();
    public ChallengeSubmitTask(SubmitCallback callback, String userId, String otherId, Challenge challenge) {
        this.callback = callback;
        this.userId = userId;
        this.otherId = otherId;
        this.challenge = challenge;

    }
    @Override
    protected String doInBackground(Void... voids) {
        try {
            notifier.sendChallenge(userId, otherId, challenge);
            return null;
        } catch (IOException e) {
            // String.valueOf turns a null exception message into the text "null", so any
            // IOException still yields a non-null error and a failure callback.
            return String.valueOf(e.getMessage());
        }
    }
    @Override
    protected void onPostExecute(String error) {
        super.onPostExecute(error);
        if (callback != null) {
            // Runs on the main thread; with a null callback the result is dropped.
            if (error == null) callback.onSuccess();
            else callback.onFailure();
        }
    }
}
