/*
 * Runs Google Sign-In through a GoogleSignInClient built in the constructor, which requests email
 * and an ID token and can add extra scopes and preselect an account. start launches the sign-in
 * intent with request code 20, and onActivityResult parses results that carry that code. A success
 * becomes an IdpResponse holding the ID token, and failures go to AuthCallback.onCancel.
 */
package com.elnolin.sociallogin.auth;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;

import java.util.List;

public class GoogleProvider implements AuthProvider, com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener {
    private final String serverClientId;
    private final com.google.android.gms.auth.api.signin.GoogleSignInClient signInClient;

    private AuthCallback callback;
    private FragmentActivity activity;
    private List<String> scopes;

    public GoogleProvider(FragmentActivity activity, List<String> scopes, String accountName, String serverClientId) {

        this.serverClientId = serverClientId;

        this.activity = activity;
        // Must be set before buildOptions below, which iterates it; a null list would throw there.
        this.scopes = scopes;

        this.signInClient = com.google.android.gms.auth.api.signin.GoogleSignIn.getClient(this.activity, buildOptions(accountName, serverClientId));
    }

    private IdpResponse createResponse(GoogleSignInAccount signInAccount) {
        return new IdpResponse.Builder(new User.Builder("google.com", signInAccount.getEmail()).setName(signInAccount.getDisplayName()).setPhotoUri(signInAccount.getPhotoUrl()).build()).setToken(signInAccount.getIdToken()).setProviderType("google.com").build();
    }

    private GoogleSignInOptions buildOptions(String accountName, String serverClientId) {
        // requestIdToken makes the account carry an ID token for serverClientId, which
        // AuthUtils.getCredential turns into the Firebase credential.
        GoogleSignInOptions.Builder options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().requestIdToken(serverClientId);
        for (String scope : this.scopes) {
            options.requestScopes(new Scope(scope));
        }
        // A null or empty accountName leaves the account choice to the user.
        if (!TextUtils.isEmpty(accountName)) {
            options.setAccountName(accountName);
        }
        return options.build();
    }

    private void handleSignInResult(com.google.android.gms.auth.api.signin.GoogleSignInResult result) {
        Status status = result.getStatus();
        // Status code 5 ends here with no callback; any other failing code reaches signInFailed.
        if (status.getStatusCode() != 5) {
            // A developer error also shows a toast in addition to the cancel.
            if (status.getStatusCode() == CommonStatusCodes.DEVELOPER_ERROR) {
                Log.w("GoogleProvider", "Developer error: this application is misconfigured. Check your SHA1  and package name in the Firebase console.");
                Toast.makeText(this.activity, "Developer error.", Toast.LENGTH_SHORT).show();
            }
            signInFailed(status.getStatusCode() + " " + status.getStatusMessage());
        }
    }

    private void signInFailed(String message) {
        Log.e("GoogleProvider", "Error logging in with Google. " + message);
        this.callback.onCancel();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored, so every result can safely be forwarded here.
        if (requestCode == 20) {
            com.google.android.gms.auth.api.signin.GoogleSignInResult result = com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result != null) {
                if (result.isSuccess()) {
                    // No email is set on the response itself, so its getEmail returns null; only
                    // the User holds the address.
                    this.callback.onSuccess(createResponse(result.getSignInAccount()));
                } else {
                    handleSignInResult(result);
                }
            } else {
                // A null result from the intent counts as a failed sign-in.
                signInFailed("No result found in intent");
            }
        }
    }

    public void signOut() {
        if (this.signInClient != null) {
            this.signInClient.signOut();
        }
    }

    /**
     * Only logs; nothing reaches the callback.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.w("GoogleProvider", "onConnectionFailed:" + connectionResult);
    }

    public void setCallback(AuthCallback callback) {
        this.callback = callback;
    }

    public void start(Activity activity) {
        // The code 20 matches the checks in onActivityResult here and in
        // SocialLoginHandler.onActivityResult.
        activity.startActivityForResult(this.signInClient.getSignInIntent(), 20);
    }
}
