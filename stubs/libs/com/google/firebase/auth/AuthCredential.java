// Stand-in for Firebase Auth (not served here): a provider's proof of identity (email + password, or a provider token).
package com.google.firebase.auth;

public class AuthCredential {
    final String provider;
    final String subject;
    final String secret;

    AuthCredential(String provider, String subject, String secret) {
        this.provider = provider;
        this.subject = subject;
        this.secret = secret;
    }

    public String getProvider() {
        return provider;
    }

    public String getSignInMethod() {
        return provider;
    }
}
