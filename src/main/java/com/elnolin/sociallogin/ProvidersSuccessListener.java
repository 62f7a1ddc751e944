/*
 * Picks the next step after a sign-in collided with an existing account. It receives the provider
 * string found for the response's email and sets the new credential aside. It then restarts login
 * with the matching provider and shows a toast naming it, or reports the password and no-provider
 * cases to the listener. All state is read and written through the outer SignInCompleteListener
 * and its handler.
 */
package com.elnolin.sociallogin;

import android.widget.Toast;

import com.google.android.gms.tasks.OnSuccessListener;

import com.elnolin.sociallogin.auth.AuthUtils;

class ProvidersSuccessListener implements OnSuccessListener<String> {
    final SignInCompleteListener outer;

    ProvidersSuccessListener(SignInCompleteListener signInCompleteListener) {
        this.outer = signInCompleteListener;
    }

    public void onSuccess(String provider) {
        // Saved so that once the user signs in with the existing provider, SignInCompleteListener
        // links this credential to that account.
        this.outer.handler.pendingCredential = AuthUtils.getCredential(this.outer.response);
        if ("google.com".equals(provider)) {
            Toast.makeText(this.outer.handler.activity, this.outer.handler.activity.getString(StyleIds.signupStyle, new Object[]{this.outer.response.getEmail()}), Toast.LENGTH_LONG).show();
            // The email becomes GoogleProvider's account name, and providerToken, saved by the
            // earlier start call, is passed on as its server client ID.
            this.outer.handler.startGoogleLogin(this.outer.response.getEmail(), this.outer.handler.providerToken);
        } else if ("facebook.com".equals(provider)) {
            Toast.makeText(this.outer.handler.activity, this.outer.handler.activity.getString(StyleIds.loginStyle, new Object[]{"Facebook"}), Toast.LENGTH_LONG).show();
            this.outer.handler.startFacebookLogin(this.outer.handler.providerToken);
        } else if ("twitter.com".equals(provider)) {
            Toast.makeText(this.outer.handler.activity, this.outer.handler.activity.getString(StyleIds.loginStyle, new Object[]{"Twitter"}), Toast.LENGTH_LONG).show();
            this.outer.handler.startTwitterLogin(this.outer.handler.providerToken);
        } else if ("password".equals(provider)) {
            this.outer.handler.listener.onPasswordSignIn();
        } else {
            // Reached for any other string, including null, which fetchSignInProvider yields when
            // the lookup fails or finds no methods.
            this.outer.handler.listener.onNoProvider();
        }
    }
}
