package com.selmetec.lichess;

/**
 * API to communicate lichess connections.
 */
public interface IConnectionListener {

    void onConnected();

    /**
     * Both callbacks run on a stream thread, never on the caller's thread.
     */
    void onDisconnected();
}
