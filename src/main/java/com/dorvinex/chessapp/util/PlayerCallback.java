/*
 * Callback that receives one loaded Player.
 */
package com.dorvinex.chessapp.util;

import com.dorvinex.chessmoves.model.Player;

public interface PlayerCallback {
    void onPlayerLoaded(Player player);
}
