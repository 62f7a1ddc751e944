/*
 * Belongs to the linking path that SocialLoginHandler.signInWithCredential takes when a user is
 * already signed in.
 */
package com.elnolin.sociallogin;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;

import com.elnolin.sociallogin.auth.IdpResponse;

/**
 * Handles the result of linkWithCredential on an already signed-in user. On a user collision
 * with an anonymous user, delete runs and the sign-in is retried.
 */
class ReauthCompleteListener implements OnCompleteListener<AuthResult> {
    /**
     * Kept so the same credential can be signed in again after the anonymous user is deleted.
     */
    final AuthCredential credential;
    final SocialLoginHandler handler;
    final FirebaseUser user;
    /**
     * Passed on to the retried sign-in so its email is still there for collision handling.
     */
    final IdpResponse response;

    ReauthCompleteListener(SocialLoginHandler socialLoginHandler, FirebaseUser firebaseUser, AuthCredential authCredential, IdpResponse response) {
        this.handler = socialLoginHandler;
        this.user = firebaseUser;
        this.credential = authCredential;
        this.response = response;
    }

    public void onComplete(Task<AuthResult> task) {
        if (task.isSuccessful()) {
            this.handler.listener.onLoginComplete();
        } else if ((task.getException() instanceof FirebaseAuthUserCollisionException) && this.user.isAnonymous()) {
            // Deleting the user also signs it out, so the retry in ReauthSuccessListener finds no
            // current user and calls auth.signInWithCredential instead of linking again.
            this.user.delete().addOnSuccessListener(new ReauthSuccessListener(this));
        }
    }
}
