/*
 * Callback that receives the settings of a challenge to create against an invitee.
 */
package com.dorvinex.chessapp.util;

import com.dorvinex.chessmoves.model.Player;

public interface ChallengeCreateListener {
    /**
     * rollFrom and rollTo are boxed Integers, so implementations must handle null.
     */
    void onCreateChallenge(Player invitee, int color, int time, int delay, boolean rated, boolean timed,
                           boolean undoAllowed, int skill, Integer rollFrom, Integer rollTo);
}
