/*
 * Static helpers. One finds the sign-in method to use for an email, and the other turns a
 * provider's IdpResponse into a Firebase AuthCredential based on its provider type string.
 */
package com.elnolin.sociallogin.auth;

import android.text.TextUtils;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.TwitterAuthProvider;
import com.google.firebase.auth.GoogleAuthProvider;

import java.util.List;

public class AuthUtils {
    public static Task<String> fetchSignInProvider(FirebaseAuth firebaseAuth, String email) {
        // A null or empty email gives an already failed task, so callers' failure listeners run
        // instead of their success listeners.
        if (TextUtils.isEmpty(email)) {
            return Tasks.forException(new NullPointerException("Email cannot be empty"));
        }

        return firebaseAuth.fetchSignInMethodsForEmail(email).continueWith(new Continuation<com.google.firebase.auth.SignInMethodQueryResult, String>() {
            @Override
            public String then(Task<com.google.firebase.auth.SignInMethodQueryResult> task) throws Exception {
                // A failed lookup becomes a successful task with a null result, not a failed task.
                if (!task.isSuccessful()) {
                    return null;
                }

                List<String> providers = task.getResult().getSignInMethods();
                if (providers == null || providers.isEmpty()) {
                    return null;
                } else {
                    // Takes the last entry; for the methods ["password", "google.com"] the result
                    // is "google.com".
                    return providers.get(providers.size() - 1);
                }
            }
        });
    }

    public static AuthCredential getCredential(IdpResponse idpResponse) {
        String provider = idpResponse.getProviderType();
        AuthCredential credential = null;

        // A null provider type makes this String switch throw NullPointerException; an unmatched
        // type leaves credential null.
        switch (provider) {
            case "twitter.com":
                credential = TwitterAuthProvider.getCredential(idpResponse.getToken(), idpResponse.getSecret());
                break;
            case "google.com":
                // The token is used as a Google ID token, with no access token.
                credential = GoogleAuthProvider.getCredential(idpResponse.getToken(), null);
                break;
            case "facebook.com":
                credential = com.google.firebase.auth.FacebookAuthProvider.getCredential(idpResponse.getToken());
                break;
        }
        return credential;
    }
}
