// Stand-in for Twitter Kit (not served here): account calls; with no network and no session they fail.
package com.twitter.sdk.android.core.services;

import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.User;

public class AccountService {
    /** The pending call (retrofit's Call in the real kit): enqueue delivers the outcome on the main thread. */
    public interface Call<T> {
        void enqueue(Callback<T> callback);
    }

    public Call<User> verifyCredentials(Boolean includeEntities, Boolean skipStatus, Boolean includeEmail) {
        return callback -> new Handler(Looper.getMainLooper()).post(
                () -> callback.failure(new TwitterException("No Twitter session: not signed in")));
    }
}
