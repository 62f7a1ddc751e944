// Stand-in for Twitter Kit (not served here): a signed-in session.
package com.twitter.sdk.android.core;

public class Session<T extends AuthToken> {
    private final T authToken;

    public Session(T authToken) {
        this.authToken = authToken;
    }

    public T getAuthToken() {
        return authToken;
    }
}
