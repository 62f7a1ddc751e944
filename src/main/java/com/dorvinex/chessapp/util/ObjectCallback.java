/*
 * Callback that receives an untyped object, which implementations must cast.
 */
package com.dorvinex.chessapp.util;

public interface ObjectCallback {
    void onObjectReceived(Object object);
}
