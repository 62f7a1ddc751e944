package com.selmetec.lichess.challenge;

import com.selmetec.lichess.LichessClient;
import com.selmetec.lichess.challenge.models.Challenge;

/**
 * onChallengeActionFailed arrives on ChallengeManagerImpl's executor thread, not the caller's.
 * onChallengeAccepted receives the started game's id.
 */
public interface IChallengeListener {
    /**
     * Callback indicating a challenge was accepted and the game has started
     */
    public void onChallengeAccepted(String aChallengeId);

    /**
     * callback indicating a challenge request from the client failed
     */
    public void onChallengeActionFailed(LichessClient.ACTIONS aAction);

    /**
     * Callback indicating a challenge has been created
     */
    public void onChallengeCreated(String aChallengeId);

    /**
     * Callback indicating an incoming challenge from a user
     */
    public void onChallengeReceived(Challenge aChallenge);

    /**
     * Callback indicating rejection of a challenge
     */
    public void onChallengeRejected(String aReason);
}
