package com.elnolin.sociallogin.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.firebase.ui.auth.l;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.o;
import com.twitter.sdk.android.core.s;
import com.twitter.sdk.android.core.v;
import com.twitter.sdk.android.core.w;
import com.twitter.sdk.android.core.y;

/**
 * Sign-in results arrive through g and h. Both report to the listener with no null check, so
 * setCallback must run before signIn.
 */
public class TwitterProvider extends com.twitter.sdk.android.core.c<y> implements com.elnolin.sociallogin.auth.AuthProvider {

    // OAuth authentication client
    private TwitterAuthClient authClient;
    private com.elnolin.sociallogin.auth.AuthProvider.AuthCallback listener;

    public TwitterProvider(Context ctx) {
        configureTwitter(ctx);
        authClient = new TwitterAuthClient();
    }

    private static void configureTwitter(Context con) {
        TwitterAuthConfig authConfig = new TwitterAuthConfig(con.getString(l.N), con.getString(l.O));
        s tSec = new s.b(con)
                .b(authConfig)
                .a();
        o.j(tSec);
    }

    /**
     * The token and the secret both come from the session's auth token. "twitter.com" is used both
     * as the user's provider and as the provider type.
     */
    private IdpResponse buildAuthResult(y session, String displayName, String email, Uri photoUrl) {
        return new IdpResponse.Builder(new User.Builder("twitter.com", displayName)
                .setEmail(email)
                .setPhotoUri(photoUrl)
                .build())
                .setToken(((TwitterAuthToken) session.a()).b)
                .setSecretToken(((TwitterAuthToken) session.a()).c)
                .setDisplayName(displayName)
                .setProviderType("twitter.com")
                .build();
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        // Every result is forwarded without checking its request code.
        authClient.g(reqCode, resultCode, data);
    }

    @Override
    public void signOut() {
        if (authClient != null)
            authClient.d();
    }

    @Override
    public void setCallback(com.elnolin.sociallogin.auth.AuthProvider.AuthCallback callback) {
        listener = callback;
    }

    @Override
    public void signIn(Activity activity) {
        authClient.a(activity, this);
    }

    @Override
    public void g(w exception) {
        // A failure is reported as a cancel, so the listener cannot tell an error from the user
        // backing out.
        listener.onCancel();
    }

    @Override
    public void h(com.twitter.sdk.android.core.l<y> result) {
        // Sign-in only succeeds once this follow-up profile call also succeeds. Its failure is
        // reported as onCancel too.
        v.k().e().d().verifyCredentials(false, false, true).s(new com.twitter.sdk.android.core.c<com.twitter.sdk.android.core.models.s>() {
            @Override
            public void h(com.twitter.sdk.android.core.l<com.twitter.sdk.android.core.models.s> userResult) {
                com.twitter.sdk.android.core.models.s tms = userResult.a;
                // result.a is the session from the first step. Its tokens go out together with the
                // name, email and photo from the profile.
                IdpResponse idpResponse = buildAuthResult(result.a, tms.a, tms.b, Uri.parse(tms.c));
                listener.onSuccess(idpResponse);
            }

            @Override
            public void g(w exception) {
                listener.onCancel();
            }
        });

    }
}
