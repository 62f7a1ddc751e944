// Stand-in for Twitter Kit (not served here): gives the API client.
package com.twitter.sdk.android.core;

public class TwitterCore {
    private static TwitterCore instance;
    private final TwitterApiClient apiClient = new TwitterApiClient();

    public static synchronized TwitterCore getInstance() {
        if (Twitter.config == null) throw new IllegalStateException("Must initialize Twitter before using getInstance()");
        if (instance == null) instance = new TwitterCore();
        return instance;
    }

    public TwitterApiClient getApiClient() {
        return apiClient;
    }
}
