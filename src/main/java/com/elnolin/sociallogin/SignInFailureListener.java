/*
 * Failure callback for the provider lookup after a collision; any exception, such as the one for
 * an empty email, ends in onNoProvider.
 */
package com.elnolin.sociallogin;

import com.google.android.gms.tasks.OnFailureListener;

class SignInFailureListener implements OnFailureListener {
    final SignInCompleteListener outer;

    SignInFailureListener(SignInCompleteListener signInCompleteListener) {
        this.outer = signInCompleteListener;
    }

    public void onFailure(Exception e) {
        this.outer.handler.listener.onNoProvider();
    }
}
