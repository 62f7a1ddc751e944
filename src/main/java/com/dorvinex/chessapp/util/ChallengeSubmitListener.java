/*
 * Callback for a submitted challenge: the same settings as creating one, plus custom and audience
 * details.
 */
package com.dorvinex.chessapp.util;

import com.dorvinex.chessmoves.model.Player;

import java.util.List;

public interface ChallengeSubmitListener {
    /**
     * openToPlayers and intendedPlayers describe who may accept; rollFrom and rollTo may be null.
     */
    void onChallengeSubmitted(Player invitee, int color, int time, int delay, boolean rated, boolean timed,
                              boolean undoAllowed, int skill, Integer rollFrom, Integer rollTo, boolean isCustom,
                              String openToPlayers, List<String> intendedPlayers);
}
