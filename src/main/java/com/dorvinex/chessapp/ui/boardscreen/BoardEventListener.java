/*
 * Adds reconnection and login-elsewhere notifications to GameEventListener and re-declares its
 * connection-lost callback.
 */
package com.dorvinex.chessapp.ui.boardscreen;

public interface BoardEventListener extends GameEventListener {
    @Override
    void onConnectionLost();

    void onReconnected();

    void onLoginElsewhere();

    void onConnectionRestored();
}
