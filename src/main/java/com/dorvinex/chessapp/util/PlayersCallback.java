/*
 * Callback for a loaded list of players and for a player saved under an id.
 */
package com.dorvinex.chessapp.util;

import android.content.Context;

import com.dorvinex.chessmoves.model.Player;

import java.util.List;

public interface PlayersCallback {
    void onPlayersLoaded(List<Player> players);
    void onPlayerSaved(String id, Context context);
}
