/*
 * Callback contract for receiving updated lists of active and pending challenges.
 */
package com.selmetec.challenge;

import com.dorvinex.chessmoves.model.Challenge;

import java.util.List;

public interface ChallengeListener {
    void onActiveChallengesChanged(List<Challenge> challenges);
    void onPendingChallengesChanged(List<Challenge> challenges);
}
