/*
 * Adds a result callback and sign-out to AuthLauncher; providers report through AuthCallback's
 * onSuccess or onCancel.
 */
package com.elnolin.sociallogin.auth;

public interface AuthProvider extends AuthLauncher {
    public interface AuthCallback {
        void onCancel();

        void onSuccess(IdpResponse idpResponse);
    }

    void setCallback(AuthCallback authCallback);

    void signOut();
}
