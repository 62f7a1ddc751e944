/*
 * Signs a user in with email and password through FirebaseAuth and sends password-reset emails,
 * reporting outcomes through one of two listeners chosen by the constructor. A successful sign-in
 * saves the user's profile through RegistrationTask on a thread pool and logs a sign-in event
 * keyed by the provider ID. A failed sign-in reports the Firebase error code and logs it.
 * providerId is shared state: savePlayerProfile refreshes it from the signed-in user, and both
 * logSignIn and later failure events read it.
 */
package com.dorvinex.chessapp.helper;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;
import com.dorvinex.chessapp.async.RegistrationTask;
import com.dorvinex.chessapp.signup.SignupActivity;
import com.dorvinex.chessapp.util.AccountChecks;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessapp.util.PlayerCallback;
import com.dorvinex.chessmoves.model.Player;

import java.util.HashMap;
import java.util.List;

public class FirebaseSignInManager {

    public interface AuthCallback {
        void onSuccess();
        void onFailure(String error);
    }

    public interface SignInErrorListener {
        void onSignInFailed(String message);
    }

   FirebaseAuth auth;
   Activity activity;
    SignInErrorListener errorListener;
    /**
     * Passed through to RegistrationTask when a profile is saved.
     */
    PlayerCallback dataStore;
    private AuthCallback callback;
    /**
     * Stays "password" until loadProviderId finds a second provider entry; failure events use
     * whatever value it holds at that moment.
     */
    private String providerId = "password"; // default fallback

    /**
     * Sets only callback, which sendPasswordReset requires; errorListener stays null, so
     * signInWithEmail needs the other constructor.
     */
    public FirebaseSignInManager(FirebaseAuth auth, PlayerCallback dataStore, AuthCallback callback, Activity activity) {
        this.auth = auth;
        this.dataStore = dataStore;
        this.callback = callback;
        this.activity = activity;
    }

    /**
     * Sets only errorListener, which signInWithEmail reports failures to; callback stays null.
     */
    public FirebaseSignInManager(FirebaseAuth auth, PlayerCallback dataStore, SignInErrorListener errorListener, Activity activity) {
        this.auth = auth;
        this.dataStore = dataStore;
        this.errorListener = errorListener;
        this.activity = activity;
    }

    /**
     * Reports success, the FirebaseAuthException error code, or the text of any other exception to
     * callback.
     */
    public void sendPasswordReset(String email) {
        auth.sendPasswordResetEmail(email)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            callback.onSuccess();
                        } else if (task.getException() instanceof FirebaseAuthException) {
                            FirebaseAuthException e = (FirebaseAuthException) task.getException();
                            callback.onFailure(e.getErrorCode());
                        } else {
                            callback.onFailure(String.valueOf(task.getException()));
                        }
                    }
                });
    }

    public void signInWithEmail(String email, String password, Context context, String type) {
        // Default credentials bypass Firebase: a local Player is saved with the email as name, the
        // password as player ID and user type 99, and signup opens.
        if (AccountChecks.isDefaultCredentials(email, password)) {
            Player player = new Player();
            player.setEmail(email);
            player.setDisplayName(email);
            player.setPlayerId(password);
            player.setUserType(99);
            ChessAppUtils.savePlayer(context, player);
            SignupActivity.launch((FragmentActivity) activity, false,type);
            return;
        }

        auth.signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            auth.getCurrentUser();
                            // Profile saving runs first because it refreshes providerId, which
                            // logSignIn then reads.
                            savePlayerProfile(context);
                            logSignIn(context);
                        } else if (task.getException() instanceof FirebaseAuthException) {
                            FirebaseAuthException e = (FirebaseAuthException) task.getException();
                            errorListener.onSignInFailed(e.getErrorCode());
                            // The failure event is keyed by the current provider ID and carries
                            // the error code.
                            if (providerId != null && providerId.length() > 0) {
                                HashMap<String, Object> attributes = new HashMap<>();
                                attributes.put(providerId, e.getErrorCode());
                                ChessAppUtils.logEventWithParams(context, "SignInFailed", attributes);
                            }
                        } else {
                            errorListener.onSignInFailed(String.valueOf(task.getException()));
                        }
                    }
                });
    }

    /**
     * Builds a Player from the current Firebase user, the stored age preference and the country
     * code, then saves it in the background without waiting. Nothing happens when there is no
     * activity or no signed-in user.
     */
    private void savePlayerProfile(Context context) {
        if (activity == null)
            return;

        FirebaseUser user = auth.getCurrentUser();
        if (user != null) {
            String photoUrl = null;
            Uri uri = user.getPhotoUrl();
            if (uri != null) {
                photoUrl = uri.toString();
            }

            // A missing email becomes an empty string; the name and photo URL may stay null.
            String email = user.getEmail() != null ? user.getEmail() : "";
            String name = user.getDisplayName();
            String patternMatchText = ChessAppUtils.getStringPreference("playerage", activity);

            Player player = new Player();
            player.setEmail(email);
            player.setDisplayName(name);
            player.setPhotoUrl(photoUrl);
            player.setCountry(ChessAppUtils.getCountryCode(context));
            // A stored age that is not an integer makes parseInt throw NumberFormatException.
            if (patternMatchText != null) {
                player.setAge(Integer.parseInt(patternMatchText));
            }

            // provider id of the signed-in user
            loadProviderId();

            // Save profile async (fire-and-forget)
            new RegistrationTask(player, providerId, dataStore, activity.getApplicationContext())
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void logSignIn(Context context) {
        if (providerId != null && providerId.length() > 0) {
            HashMap<String, Object> attributes = new HashMap<>();
            attributes.put("type", providerId);
            ChessAppUtils.logEventWithParams(context, "Signin", attributes);
        }
    }

    /**
     * Takes the provider ID from the provider entry after the generic "firebase" one, which the
     * provider data of the current user lists first.
     */
    private void loadProviderId() {
        // Reached only from savePlayerProfile, after the current user was checked to be non-null.
        List<? extends UserInfo> provider = auth.getCurrentUser().getProviderData();
        // With one entry or none, providerId keeps its previous value.
        if (provider.size() > 1) {
            UserInfo info = provider.get(1);
            if (info != null) {
                providerId = info.getProviderId();
            }
        }
    }
}
