/*
 * Runs after the anonymous user's delete succeeds, and repeats signInWithCredential with the
 * credential and response held by the outer ReauthCompleteListener.
 */
package com.elnolin.sociallogin;

import com.google.android.gms.tasks.OnSuccessListener;

class ReauthSuccessListener implements OnSuccessListener<Void> {
    final ReauthCompleteListener outer;

    ReauthSuccessListener(ReauthCompleteListener reauthCompleteListener) {
        this.outer = reauthCompleteListener;
    }

    public void onSuccess(Void aVoid) {
        this.outer.handler.signInWithCredential(this.outer.credential, this.outer.response);
    }
}
