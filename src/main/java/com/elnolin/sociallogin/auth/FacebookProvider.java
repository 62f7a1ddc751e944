/*
 * Runs Facebook login through LoginManager and turns the result into an IdpResponse. start creates
 * a CallbackManager and registers this object; the activity must forward onActivityResult so that
 * manager can deliver onSuccess, onCancel or onError. A login success triggers a Graph "me"
 * request, and only its reply leads to AuthCallback.onSuccess. Graph errors, a null reply,
 * Facebook errors and cancellation all end in AuthCallback.onCancel, so setCallback must be called
 * before any result arrives.
 */
package com.elnolin.sociallogin.auth;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.FacebookException;
import com.facebook.internal.WebDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookProvider implements AuthProvider, FacebookCallback<LoginResult> {
    private final List<String> permissions;
    private AuthCallback callback;
    private CallbackManager callbackManager;

    public FacebookProvider(List<String> permissions, int loginTheme) {
        // A null list becomes empty; start adds the required permissions in any case.
        if (permissions == null) {
            this.permissions = new ArrayList();
        } else {
            this.permissions = permissions;
        }
        // The theme is set statically on WebDialog, so it applies to every Facebook web dialog,
        // not just this provider's.
        WebDialog.setWebDialogTheme(loginTheme);
    }

    private IdpResponse createResponse(LoginResult loginResult, String email, String name, Uri profilePicture) {
        // The email goes into both the User and the response, because SignInCompleteListener reads
        // it from the response when it handles a collision.
        return new IdpResponse.Builder(new User.Builder("facebook.com", email).setName(name).setPhotoUri(profilePicture).build()).setToken(loginResult.getAccessToken().getToken()).setEmail(email).setProviderType("facebook.com").build();
    }

    private void clearCallbackManager() {
        // While the manager is null, activity results are ignored until start runs again.
        this.callbackManager = null;
    }

    private void cancel() {
        clearCallbackManager();
        this.callback.onCancel();
    }

    private void notifySuccess(LoginResult loginResult, String email, String name, Uri profilePicture) {
        clearCallbackManager();
        AuthCallback authCallback = this.callback;
        IdpResponse response = createResponse(loginResult, email, name, profilePicture);
        authCallback.onSuccess(response);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The manager is null before start and after any outcome, because cancel and notifySuccess
        // clear it.
        if (this.callbackManager != null) {
            this.callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void signOut() {
        LoginManager.getInstance().logOut();
    }

    @Override
    public void onError(FacebookException e) {
        Log.e("FacebookProvider", "Error logging in with Facebook. " + e.getMessage());
        cancel();
    }

    public void setCallback(AuthCallback callback) {
        this.callback = callback;
    }

    public void start(Activity activity) {
        this.callbackManager = CallbackManager.Factory.create();
        LoginManager loginManager = LoginManager.getInstance();
        // "rerequest" lets the login dialog ask again for permissions that were declined earlier.
        loginManager.setAuthType("rerequest");
        // Builds a copy so the stored list stays unchanged; for ["email"] the request becomes
        // ["email", "public_profile"].
        List<String> mergedPermissions = new ArrayList(this.permissions);
        if (!mergedPermissions.contains("email")) {
            mergedPermissions.add("email");
        }
        if (!mergedPermissions.contains("public_profile")) {
            mergedPermissions.add("public_profile");
        }
        loginManager.logInWithReadPermissions(activity, mergedPermissions);
        // Registering after the login call still works, because the outcome only comes later
        // through onActivityResult.
        loginManager.registerCallback(this.callbackManager, this);
    }

    public void onSuccess(final LoginResult loginResult) {
        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            public void onCompleted(JSONObject object, GraphResponse response) {
                FacebookRequestError requestError = response.getError();
                if (requestError != null) {
                    Log.e("FacebookProvider", "Received Facebook error: " + requestError.getErrorMessage());
                    FacebookProvider.this.cancel();
                } else if (object == null) {
                    Log.w("FacebookProvider", "Received null response from Facebook GraphRequest");
                    FacebookProvider.this.cancel();
                } else {
                    String email = null;
                    try {
                        // A missing email is logged but does not stop the login; the response then
                        // carries a null email.
                        email = object.getString("email");
                    } catch (JSONException e) {
                        Log.e("FacebookProvider", "Failure retrieving Facebook email", e);
                    }
                    String displayName = null;
                    try {
                        displayName = object.getString("name");
                    } catch (JSONException e2) {
                    }
                    Uri profilePicture = null;
                    try {
                        // Reads picture.data.url; a missing name or picture silently stays null.
                        profilePicture = Uri.parse(object.getJSONObject("picture").getJSONObject("data").getString("url"));
                    } catch (JSONException e3) {
                    }
                    FacebookProvider.this.notifySuccess(loginResult, email, displayName, profilePicture);
                }
            }
        });
        Bundle parameters = new Bundle();
        // These fields match the keys read in the callback above.
        parameters.putString("fields", "id,name,email,picture");
        request.setParameters(parameters);
        request.executeAsync();
    }

    public void onCancel() {
        cancel();
    }
}
