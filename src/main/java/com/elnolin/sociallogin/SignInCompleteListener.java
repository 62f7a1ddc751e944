/*
 * Handles the result of signing in with a credential when no user was signed in. On success it
 * links any pending credential from an earlier collision and reports completion. On failure it
 * reports the error, and on an account collision it looks up the existing provider for the
 * response's email. ProvidersSuccessListener then restarts login, and SignInFailureListener
 * handles a failed lookup.
 */
package com.elnolin.sociallogin;

import android.util.Log;

import com.facebook.login.LoginManager;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;

import com.elnolin.sociallogin.auth.AuthUtils;
import com.elnolin.sociallogin.auth.IdpResponse;

class SignInCompleteListener implements OnCompleteListener<AuthResult> {
    final SocialLoginHandler handler;
    final IdpResponse response;

    SignInCompleteListener(SocialLoginHandler handler, IdpResponse idpResponse) {
        this.handler = handler;
        this.response = idpResponse;
    }

    public void onComplete(Task<AuthResult> task) {
        if (task.isSuccessful()) {
            // Linking runs only when ProvidersSuccessListener has stored a pendingCredential;
            // onLoginComplete below does not wait for the link to finish.
            if (!(this.handler.pendingCredential == null || task.getResult() == null)) {
                FirebaseUser user = task.getResult().getUser();
                if (user != null) {
                    user.linkWithCredential(this.handler.pendingCredential).addOnSuccessListener(new LinkAccountSuccessListener(this));
                }
            }
            this.handler.auth.getCurrentUser();
            this.handler.listener.onLoginComplete();
        } else {
            // onError fires first, even when collision recovery follows.
            this.handler.listener.onError(task.getException());
            if (task.getException() instanceof FirebaseAuthUserCollisionException) {
                AuthUtils.fetchSignInProvider(this.handler.auth, this.response.getEmail()).addOnSuccessListener(new ProvidersSuccessListener(this)).addOnFailureListener(new SignInFailureListener(this));
            } else {
                Log.w(SocialLoginHandler.TAG, "signInWithCredential:failure", task.getException());
            }
            // Runs after every failure, whatever the provider.
            LoginManager.getInstance().logOut();
        }
    }
}
