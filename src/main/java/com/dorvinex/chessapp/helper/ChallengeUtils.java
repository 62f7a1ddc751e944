/*
 * Reports whether the player is the challenge's first participant, by comparing player ids.
 */
package com.dorvinex.chessapp.helper;

import com.dorvinex.chessapp.pojo.LocalChallenge;
import com.dorvinex.chessmoves.model.Player;

public class ChallengeUtils {
    public static boolean isPlayerChallenger(LocalChallenge challenge, Player player) {
        return challenge.p1.playerId.equals(player.getPlayerId());
    }
}
