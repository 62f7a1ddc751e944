/*
 * Callback for a piece moving from one square index to another.
 */
package com.mimetec;

public interface CheckersMoveListener {
    void onPieceMoved(int from, int to);
}
