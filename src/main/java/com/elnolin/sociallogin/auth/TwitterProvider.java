/*
 * Adapts the Twitter SDK to the app's AuthProvider interface. The constructor initializes the SDK
 * globally with the consumer key and secret from resources, then creates an OAuth client. start
 * launches authorization with this object as the callback, and the host must pass activity results
 * to onActivityResult so the client can finish. On success a second, asynchronous request fetches
 * the account profile. The listener then receives an IdpResponse that combines the session tokens
 * with the profile fields. Every failure on either step is reported to the listener as a cancel.
 */
package com.elnolin.sociallogin.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.selmetec.chess.R;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

/**
 * Sign-in results arrive through failure and success. Both report to the listener with no null check, so
 * setCallback must run before start.
 */
public class TwitterProvider extends Callback<TwitterSession> implements com.elnolin.sociallogin.auth.AuthProvider {

    // OAuth authentication client
    private TwitterAuthClient authClient;
    /**
     * Read by both the outer callbacks and the nested profile callback, so it must stay set until
     * the profile request returns.
     */
    private com.elnolin.sociallogin.auth.AuthProvider.AuthCallback listener;

    public TwitterProvider(Context ctx) {
        // The SDK is configured before the client is created, and Twitter.initialize runs again on
        // every construction.
        configureTwitter(ctx);
        authClient = new TwitterAuthClient();
    }

    private static void configureTwitter(Context con) {
        TwitterAuthConfig authConfig = new TwitterAuthConfig(con.getString(R.string.twitter_consumer_key), con.getString(R.string.twitter_consumer_secret));
        TwitterConfig tSec = new TwitterConfig.Builder(con)
                .twitterAuthConfig(authConfig)
                .build();
        Twitter.initialize(tSec);
    }

    /**
     * "twitter.com" is used as both the user's provider id and the response's provider type. The
     * token and secret come from the same auth token, which is cast to TwitterAuthToken, so any
     * other token type throws ClassCastException.
     */
    private IdpResponse buildAuthResult(TwitterSession session, String displayName, String email, Uri photoUrl) {
        return new IdpResponse.Builder(new User.Builder("twitter.com", displayName)
                .setEmail(email)
                .setPhotoUri(photoUrl)
                .build())
                .setToken(((TwitterAuthToken) session.getAuthToken()).token)
                .setSecret(((TwitterAuthToken) session.getAuthToken()).secret)
                .setDisplayName(displayName)
                .setProviderType("twitter.com")
                .build();
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        // The client completes the authorization flow from this result, and that in turn calls
        // success or failure below.
        authClient.onActivityResult(reqCode, resultCode, data);
    }

    @Override
    public void signOut() {
        if (authClient != null)
            authClient.cancelAuthorize();
    }

    @Override
    public void setCallback(com.elnolin.sociallogin.auth.AuthProvider.AuthCallback callback) {
        listener = callback;
    }

    @Override
    public void start(Activity activity) {
        // This object is the SDK callback, so the outcome arrives at success or failure in this
        // class.
        authClient.authorize(activity, this);
    }

    @Override
    public void failure(TwitterException exception) {
        // The exception is dropped, so the listener cannot tell a user cancel from an error.
        listener.onCancel();
    }

    @Override
    public void success(Result<TwitterSession> result) {
        // The third argument asks the account service to include the email. The request goes
        // through TwitterCore's API client, and its callbacks run later, after success has
        // returned.
        TwitterCore.getInstance().getApiClient().getAccountService().verifyCredentials(false, false, true).enqueue(new Callback<com.twitter.sdk.android.core.models.User>() {
            @Override
            public void success(Result<com.twitter.sdk.android.core.models.User> userResult) {
                com.twitter.sdk.android.core.models.User tms = userResult.data;
                // result.data is the session from the first step. Its tokens go out together with the
                // name, email and photo from the profile.
                IdpResponse idpResponse = buildAuthResult(result.data, tms.name, tms.email, Uri.parse(tms.profileImageUrl));
                listener.onSuccess(idpResponse);
            }

            @Override
            public void failure(TwitterException exception) {
                // A failed profile lookup is also reported as a cancel, even though sign-in itself
                // succeeded.
                listener.onCancel();
            }
        });

    }
}
