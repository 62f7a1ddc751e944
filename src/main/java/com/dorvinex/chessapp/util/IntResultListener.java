/*
 * Callback that receives a single int result.
 */
package com.dorvinex.chessapp.util;

public interface IntResultListener {
    void onIntReceived(int result);
}
