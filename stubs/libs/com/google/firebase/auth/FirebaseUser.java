// Stand-in for Firebase Auth (not served here): an account kept in memory (uid, email, password, linked providers).
package com.google.firebase.auth;

import android.net.Uri;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds an account in memory and changes it directly, so profile updates, linking and deletion
 * finish at once with no server involved.
 */
public class FirebaseUser implements UserInfo {
    final String uid;
    String email;
    String password;
    String displayName;
    Uri photoUrl;
    /** provider id -> the provider's subject (its token), "password" -> email */
    final Map<String, String> providers = new LinkedHashMap<>();

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    @Override
    public String getUid() {
        return uid;
    }

    @Override
    public String getProviderId() {
        return "firebase";
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public Uri getPhotoUrl() {
        return photoUrl;
    }

    public boolean isAnonymous() {
        return providers.isEmpty();
    }

    /** The user's own 'firebase' entry first, as the real library lists it, then each linked provider. */
    public List<? extends UserInfo> getProviderData() {
        List<UserInfo> data = new ArrayList<>();
        data.add(this);
        for (Map.Entry<String, String> p : providers.entrySet()) {
            String providerId = p.getKey();
            data.add(new UserInfo() {
                public String getUid() { return providerId.equals(EmailAuthProvider.PROVIDER_ID) ? email : p.getValue(); }
                public String getProviderId() { return providerId; }
                public String getEmail() { return email; }
                public String getDisplayName() { return displayName; }
                public Uri getPhotoUrl() { return photoUrl; }
            });
        }
        return data;
    }

    /** An unsigned JWT (header.payload.) naming this user, as the id token. */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        if (!FirebaseAuth.ACCOUNTS.contains(this)) {
            return Tasks.forException(new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND", "This user has been deleted."));
        }
        // The token is an unsigned JWT (alg none) valid for an hour, unlike the real library's
        // signed token, so it passes no signature check.
        long now = System.currentTimeMillis() / 1000;
        JSONObject payload = new JSONObject();
        try {
            payload.put("sub", uid).put("user_id", uid).put("iat", now).put("exp", now + 3600);
            if (email != null) payload.put("email", email);
        } catch (JSONException e) {
            return Tasks.forException(e);
        }
        int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
        String token = Base64.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(), flags) + "."
                + Base64.encodeToString(payload.toString().getBytes(), flags) + ".";
        return Tasks.forResult(new GetTokenResult(token));
    }

    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        if (request.setName) displayName = request.displayName;
        if (request.setPhoto) photoUrl = request.photoUri;
        return Tasks.forResult(null);
    }

    public Task<Void> delete() {
        // Always succeeds, where the real library can fail with ERROR_REQUIRES_RECENT_LOGIN after
        // an old sign-in.
        FirebaseAuth.ACCOUNTS.remove(this);
        FirebaseAuth.signOutEverywhere(this);
        return Tasks.forResult(null);
    }

    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        if (providers.containsKey(credential.provider)) {
            return Tasks.forException(new FirebaseAuthException("ERROR_PROVIDER_ALREADY_LINKED",
                    "User has already been linked to the given provider."));
        }
        if (FirebaseAuth.findByCredential(credential) != null) {
            return Tasks.forException(new FirebaseAuthUserCollisionException("ERROR_CREDENTIAL_ALREADY_IN_USE",
                    "This credential is already associated with a different user account."));
        }
        if (credential.provider.equals(EmailAuthProvider.PROVIDER_ID)) {
            if (credential.secret == null || credential.secret.length() < 6) {
                return Tasks.forException(new FirebaseAuthWeakPasswordException("ERROR_WEAK_PASSWORD",
                        "The given password is invalid.", "Password should be at least 6 characters"));
            }
            email = credential.subject;
            password = credential.secret;
        }
        providers.put(credential.provider, credential.subject);
        return Tasks.forResult(FirebaseAuth.result(this));
    }
}
