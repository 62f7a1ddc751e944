/*
 * Adds accept, decline and end call events to the board view callbacks.
 */
package com.dorvinex.chessapp.ui.boardscreen;

public interface BoardPresenter2 extends BoardViewCallbacks {

    void onCallAccepted();

    void onCallDeclined();

    void onCallEnded();
}
