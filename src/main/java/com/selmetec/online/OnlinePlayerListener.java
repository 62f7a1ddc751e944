/*
 * Callbacks for changes to the online player list, a watched player's status, and database errors.
 */
package com.selmetec.online;

import com.dorvinex.chessmoves.model.Player;

import java.util.List;

public interface OnlinePlayerListener {
    void onError(String errorMessage);
    void onPlayersUpdated(List<Player> onlinePlayers);
    void onStatusChanged(Integer status);
}
