/*
 * Callback for actions on a player: selecting, removing, inviting, challenging, declining,
 * accepting a local challenge, and closing the view.
 */
package com.selmetec;

import com.dorvinex.chessapp.pojo.LocalChallenge;
import com.dorvinex.chessmoves.model.Player;

public interface PlayerActionListener {
    void onPlayerSelected(Player player);

    void onDismissed();

    void onPlayerRemoved(Player player);

    void onPlayerInvited(Player player);

    void onPlayerChallenged(Player player);

    void onPlayerDeclined(Player player);

    void onChallengeAccepted(Player player, LocalChallenge challenge);
}
