/*
 * Success callback that SignInCompleteListener attaches to linkWithCredential; it keeps that
 * listener as outer and its onSuccess does nothing with the result.
 */
package com.elnolin.sociallogin;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.AuthResult;

class LinkAccountSuccessListener implements OnSuccessListener<AuthResult> {
    final SignInCompleteListener outer;

    LinkAccountSuccessListener(SignInCompleteListener signInCompleteListener) {
        this.outer = signInCompleteListener;
    }

    public void onSuccess(AuthResult authResult) {
    }
}
