/*
 * Coordinates social login for an activity. A start method builds a Google, Facebook or Twitter
 * provider, and the activity forwards results through onActivityResult. The provider's onSuccess
 * then turns the IdpResponse into a Firebase credential, which is signed in or linked to the
 * current user. The listener classes in this package report the outcome through LoginListener and
 * share pendingCredential and providerToken to recover from account collisions. A silent-login
 * flag lives in default shared preferences.
 */
package com.elnolin.sociallogin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import com.elnolin.sociallogin.auth.AuthProvider;
import com.elnolin.sociallogin.auth.AuthUtils;
import com.elnolin.sociallogin.auth.FacebookProvider;
import com.elnolin.sociallogin.auth.GoogleProvider;
import com.elnolin.sociallogin.auth.IdpResponse;
import com.elnolin.sociallogin.auth.TwitterProvider;

import java.util.ArrayList;
import java.util.List;

public class SocialLoginHandler implements AuthProvider.AuthCallback {
    static final String TAG = "g";

    final FirebaseAuth auth;
    final LoginListener listener;

    /**
     * Set by ProvidersSuccessListener after a collision and linked by SignInCompleteListener once
     * the next sign-in succeeds; nothing here clears it.
     */
    AuthCredential pendingCredential;
    final AppCompatActivity activity;

    /**
     * Saved by every start method so ProvidersSuccessListener can pass the same value when it
     * restarts login.
     */
    String providerToken;
    /**
     * Only the most recently started provider receives activity results.
     */
    private AuthProvider activeProvider;

    public interface ResultCallback {
        void run();
    }

    public interface LoginListener {
        void onNoProvider();

        void onPasswordSignIn();

        void onEmailRequired();

        void onError(Exception e);

        void onSignedIn();

        void onLoginComplete();
    }

    public SocialLoginHandler(AppCompatActivity activity, LoginListener loginListener) {
        this.activity = activity;
        this.listener = loginListener;
        this.auth = FirebaseAuth.getInstance();
    }

    /**
     * Reads the "lsil" flag, which is false until setSilentLogin has stored true.
     */
    public static boolean isSilentLogin(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean("lsil", false);
    }

    /**
     * resultCallback runs only if the anonymous sign-in succeeds; a failure calls nothing.
     */
    public static void checkSession(final ResultCallback resultCallback) {
        FirebaseAuth.getInstance().signInAnonymously().addOnCompleteListener(new OnCompleteListener<com.google.firebase.auth.AuthResult>() {
            public void onComplete(Task<com.google.firebase.auth.AuthResult> task) {
                if (task.isSuccessful()) {
                    resultCallback.run();
                }
            }
        });
    }

    /**
     * With no FirebaseUser from getCurrentUser, the credential signs in tied to the activity. Otherwise it goes
     * through linkWithCredential on that user, and ReauthCompleteListener handles the result.
     */
    final void signInWithCredential(AuthCredential credential, final IdpResponse response) {
        final FirebaseUser currentUser = this.auth.getCurrentUser();
        if (currentUser == null) {
            this.auth.signInWithCredential(credential).addOnCompleteListener(this.activity, new SignInCompleteListener(this, response));
        } else {
            currentUser.linkWithCredential(credential).addOnCompleteListener(new ReauthCompleteListener(this, currentUser, credential, response));
        }
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onSuccess(IdpResponse response) {
        handleAuthResult(response);
    }

    public FirebaseUser getCurrentUser() {
        return this.auth.getCurrentUser();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only codes 20, 64206 and 140 are forwarded, where 20 is the request code GoogleProvider
        // starts with; results arriving before any start method, while activeProvider is null, are
        // dropped.
        if ((requestCode == 20 || requestCode == 64206 || requestCode == 140) && this.activeProvider != null) {
            this.activeProvider.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void setSilentLogin(Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("lsil", true);
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }

    public void startFacebookLogin(String token) {
        this.providerToken = token;
        List<String> permissions = new ArrayList();
        permissions.add("email");
        // Only email is asked for here; FacebookProvider adds public_profile itself.
        this.activeProvider = new FacebookProvider(permissions, ThemeIds.loginTheme);
        this.activeProvider.setCallback(this);
        this.activeProvider.start(activity);
        // start only launches the login and registers the callback; the result arrives later
        // through onActivityResult.
        this.activeProvider.signOut();
    }

    public void handleAuthResult(IdpResponse response) {
        AuthCredential authCredential = AuthUtils.getCredential(response);
        // A null credential means the provider type matched none of the three that
        // AuthUtils.getCredential handles.
        if (authCredential != null) {
            // onSignedIn fires before the Firebase sign-in finishes; onLoginComplete or onError
            // comes later.
            this.listener.onSignedIn();
            signInWithCredential(authCredential, response);
            return;
        }
        this.listener.onEmailRequired();
    }

    public void startGoogleLogin(String accountName, String token) {
        this.providerToken = token;
        // The token is the server client ID used to request a Google ID token, and no extra scopes
        // are requested.
        this.activeProvider = new GoogleProvider(this.activity, new ArrayList(), accountName, token);
        this.activeProvider.setCallback(this);
        this.activeProvider.start(this.activity);
    }

    public void startTwitterLogin(String token) {
        this.providerToken = token;
        this.activeProvider = new TwitterProvider(this.activity.getApplicationContext());
        this.activeProvider.setCallback(this);
        this.activeProvider.start(this.activity);
    }
}
