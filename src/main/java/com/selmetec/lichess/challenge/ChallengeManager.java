/*
 * Declares the operations a caller can start: accepting, creating, deleting or rejecting
 * challenges, and seeking a game.
 */
package com.selmetec.lichess.challenge;

import com.selmetec.lichess.challenge.models.ChallengeRequest;

public interface ChallengeManager {
    void acceptChallenge(String aChallengeId);

    void createChallenge(String aPlayerName, ChallengeRequest aChallengeRequest);

    void deleteChallenge(String aChallengeId);

    void rejectChallenge(String aChallengeId);

    void seekGame(boolean aRated, int aTimeLimit, int aIncrementSeconds, String aRatingRange);
}
