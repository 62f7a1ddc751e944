// Stand-in for Twitter Kit (not served here): holds the configuration; there is no network and no Twitter account.
package com.twitter.sdk.android.core;

public class Twitter {
    static TwitterConfig config;

    public static void initialize(TwitterConfig config) {
        Twitter.config = config;
    }
}
