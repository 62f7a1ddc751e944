/*
 * Single-method callback that hands over a ready AuthRequest and can be written as a lambda.
 */
package com.dorvinex.chessapp.ui.aftergame;

import com.quatelio.selmetec.model.AuthRequest;

public interface RequestCallback {
    void onRequestReady(AuthRequest request);
}
