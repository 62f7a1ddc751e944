/*
 * Feature contract with one callback each for a challenge being received, accepted, declined or
 * removed.
 */
package com.dorvolio.live.client.game;

import com.dorvolio.live.client.ClientFeature;

/**
 * <code>ClientFeature</code> holding challenges received.
 *
 */

public interface ChallengeManager extends ClientFeature<GameSeekListener> {
    void onChallengeAccepted(GameSeek seek);

    void onChallengeDeclined(GameSeek seek);

    void onChallengeReceived(GameSeek seek);

    void onChallengeRemoved(GameSeek seek);
}
