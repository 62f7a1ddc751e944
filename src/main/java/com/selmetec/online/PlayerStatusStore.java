package com.selmetec.online;

import com.dorvinex.chessmoves.model.Player;

/**
 * OnlinePlayerManager sends every presence write through this interface.
 */
public interface PlayerStatusStore {
    void setStatus(String playerId, int status);

    void removePlayer(Player player);

    void addPlayer(Player player);
}
