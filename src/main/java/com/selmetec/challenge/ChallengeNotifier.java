/*
 * Contract for pushing challenge events to a remote service: sending a new challenge between two
 * ids, and acknowledging, starting, declining or cancelling an existing one; every call may throw
 * IOException.
 */
package com.selmetec.challenge;

import android.content.Context;

import com.dorvinex.chessmoves.model.Challenge;

import java.io.IOException;

public interface ChallengeNotifier {
    void sendChallenge(String myId, String botId, Challenge challenge) throws IOException;
    void acknowledgeChallenge(Challenge challenge, Context context) throws IOException;
    void startGameNotice(Challenge challenge, Context context) throws IOException;
    void declineChallenge(Challenge challenge, Context context) throws IOException;
    void cancelChallenge(Challenge challenge, Context context) throws IOException;
}
