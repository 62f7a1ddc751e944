// Stand-in for Firebase Auth (not served here): accounts kept in memory, passwords checked, one signed-in user per app.
package com.google.firebase.auth;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseNetworkException;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

/**
 * Keeps every account in one static in-memory list shared by all app instances and lost when the
 * process ends, where the real service keeps them on its backend; every call returns an already
 * finished Task instead of one that completes after a server round trip, and only email-password
 * sign-in and password reset check for a network.
 */
public class FirebaseAuth {
    static final List<FirebaseUser> ACCOUNTS = new CopyOnWriteArrayList<>();
    private static final Map<String, FirebaseAuth> INSTANCES = new HashMap<>();
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final SecureRandom RANDOM = new SecureRandom();

    /** The addresses a password-reset mail was sent to, in order. */
    final List<String> passwordResetMails = new ArrayList<>();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return getInstance(FirebaseApp.DEFAULT_APP_NAME);
    }

    public static FirebaseAuth getInstance(FirebaseApp app) {
        return getInstance(app.getName());
    }

    private static synchronized FirebaseAuth getInstance(String appName) {
        FirebaseAuth auth = INSTANCES.get(appName);
        if (auth == null) {
            auth = new FirebaseAuth();
            INSTANCES.put(appName, auth);
        }
        return auth;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        FirebaseAuthException error = checkEmail(email);
        if (error == null && byEmail(email) != null) {
            error = new FirebaseAuthUserCollisionException("ERROR_EMAIL_ALREADY_IN_USE",
                    "The email address is already in use by another account.");
        }
        if (error == null && password.length() < 6) {
            error = new FirebaseAuthWeakPasswordException("ERROR_WEAK_PASSWORD", "The given password is invalid.",
                    "Password should be at least 6 characters");
        }
        if (error != null) return Tasks.forException(error);
        FirebaseUser user = new FirebaseUser(newUid());
        user.email = email;
        user.password = password;
        user.providers.put(EmailAuthProvider.PROVIDER_ID, email);
        ACCOUNTS.add(user);
        return signedIn(user);
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        if (offline()) return Tasks.forException(networkError());
        FirebaseAuthException error = checkEmail(email);
        if (error != null) return Tasks.forException(error);
        FirebaseUser user = byEmail(email);
        if (user == null) {
            return Tasks.forException(new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND",
                    "There is no user record corresponding to this identifier. The user may have been deleted."));
        }
        if (user.password == null || !user.password.equals(password)) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_WRONG_PASSWORD",
                    "The password is invalid or the user does not have a password."));
        }
        return signedIn(user);
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential.provider.equals(EmailAuthProvider.PROVIDER_ID)) {
            return signInWithEmailAndPassword(credential.subject, credential.secret);
        }
        // For other providers the token is not verified and no account is made: only an account
        // already linked with this exact token signs in, while the real library creates an account
        // on a provider's first sign-in.
        FirebaseUser user = findByCredential(credential);
        if (user == null) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_CREDENTIAL",
                    "The supplied auth credential is malformed or has expired."));
        }
        return signedIn(user);
    }

    public Task<AuthResult> signInAnonymously() {
        // Always makes a new account, while the real library returns the current user when an
        // anonymous one is already signed in.
        FirebaseUser user = new FirebaseUser(newUid());
        ACCOUNTS.add(user);
        return signedIn(user);
    }

    public Task<Void> sendPasswordResetEmail(String email) {
        if (offline()) return Tasks.forException(networkError());
        FirebaseAuthException error = checkEmail(email);
        if (error == null && byEmail(email) == null) {
            error = new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND",
                    "There is no user record corresponding to this identifier. The user may have been deleted.");
        }
        if (error != null) return Tasks.forException(error);
        // Only records the address; no mail is sent.
        passwordResetMails.add(email);
        return Tasks.forResult(null);
    }

    public Task<SignInMethodQueryResult> fetchSignInMethodsForEmail(String email) {
        FirebaseAuthException error = checkEmail(email);
        if (error != null) return Tasks.forException(error);
        FirebaseUser user = byEmail(email);
        List<String> methods = user == null ? new ArrayList<>() : new ArrayList<>(user.providers.keySet());
        return Tasks.forResult(() -> methods);
    }

    private Task<AuthResult> signedIn(FirebaseUser user) {
        currentUser = user;
        return Tasks.forResult(result(user));
    }

    static AuthResult result(FirebaseUser user) {
        return () -> user;
    }

    static synchronized void signOutEverywhere(FirebaseUser user) {
        for (FirebaseAuth auth : INSTANCES.values()) {
            if (auth.currentUser == user) auth.currentUser = null;
        }
    }

    static FirebaseUser findByCredential(AuthCredential credential) {
        for (FirebaseUser user : ACCOUNTS) {
            String subject = user.providers.get(credential.provider);
            if (subject != null && subject.equals(credential.subject)) return user;
        }
        return null;
    }

    private static FirebaseUser byEmail(String email) {
        for (FirebaseUser user : ACCOUNTS) {
            if (email.equalsIgnoreCase(user.email)) return user;
        }
        return null;
    }

    /** The phone has no network (the service is then out of reach), as the default app's context tells. */
    private static boolean offline() {
        Context context;
        try {
            context = FirebaseApp.getInstance().getApplicationContext();
        } catch (IllegalStateException e) {
            return false;
        }
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        return network == null || !network.isConnected();
    }

    private static FirebaseNetworkException networkError() {
        return new FirebaseNetworkException("A network error (such as timeout, interrupted connection or unreachable host) has occurred.");
    }

    private static FirebaseAuthException checkEmail(String email) {
        if (email == null || !EMAIL.matcher(email).matches()) {
            return new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_EMAIL", "The email address is badly formatted.");
        }
        return null;
    }

    private static String newUid() {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder uid = new StringBuilder();
        for (int i = 0; i < 28; i++) uid.append(chars.charAt(RANDOM.nextInt(chars.length())));
        return uid.toString();
    }
}
