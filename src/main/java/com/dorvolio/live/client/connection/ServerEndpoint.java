package com.dorvolio.live.client.connection;

/**
 * Server URL and whether SSL is used for it.
 */
public interface ServerEndpoint {
    /**
     * Checks if the given URL uses secured connection.
     *
     * @return true, if secured connection is to be used for the given URL
     */
    boolean isSslUsed();

    /**
     * Gets the URL itself.
     *
     * @return the URL
     */
    String getUrl();
}
