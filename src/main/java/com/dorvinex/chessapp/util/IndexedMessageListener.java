/*
 * Callback that receives a message together with its index.
 */
package com.dorvinex.chessapp.util;

public interface IndexedMessageListener {
    void onIndexedMessage(int index, String message);
}
