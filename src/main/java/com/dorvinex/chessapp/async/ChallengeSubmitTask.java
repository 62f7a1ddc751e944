/*
 * Runs one challenge notification in the background, chosen by an action code, and reports the
 * outcome to a callback on the main thread. doInBackground returns null when the notifier call
 * returns normally, or a non-null marker when it throws IOException. onPostExecute turns that into
 * onSuccess or onFailure.
 */
package com.dorvinex.chessapp.async;

import android.content.Context;
import android.os.AsyncTask;

import com.dorvinex.chessmoves.model.Challenge;
import com.selmetec.challenge.ChallengeNotifier;
import com.selmetec.challenge.ChallengeNotifierImpl;

import java.io.IOException;

public class ChallengeSubmitTask extends AsyncTask<Void, Void, String> {
    Challenge challenge;
    int action;
    ChallengeNotifier sender = new ChallengeNotifierImpl();
    Context context;
    private final ChallengeCallback listener;

    public ChallengeSubmitTask(Challenge challenge, int action, Context context, ChallengeCallback listener) {
        this.challenge = challenge;
        this.action = action;
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            // Codes 1, 11, 12 and 9 each pick one notifier call. Any other code makes no call and
            // still returns null, so the callback reports success.
            if (action == 1) {
                sender.declineChallenge(challenge, context);
            } else if (action == 11) {
                sender.cancelChallenge(challenge, context);
            } else if (action == 12) {
                sender.startGameNotice(challenge, context);
            } else if(action == 9) {
                sender.acknowledgeChallenge(challenge, context);
            }
        } catch (IOException e) {
            // onPostExecute only checks that this value is non-null; the text itself is never
            // read.
            return "error";
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if(result == null) {
            this.listener.onSuccess();
        } else {
            listener.onFailure();
        }

    }

    public interface ChallengeCallback {
        void onSuccess();

        void onFailure();
    }
}
