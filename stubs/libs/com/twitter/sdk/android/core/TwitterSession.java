// Stand-in for Twitter Kit (not served here): a Twitter user's session.
package com.twitter.sdk.android.core;

public class TwitterSession extends Session<TwitterAuthToken> {
    public TwitterSession(TwitterAuthToken authToken) {
        super(authToken);
    }
}
