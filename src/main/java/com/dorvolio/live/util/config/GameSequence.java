/*
 * Describes a recorded game as its variant, both sides' results, an optional starting position and
 * a move string. It also supplies a default ordering. DefaultComparator sorts by variant, then
 * white result, then black result, each by enum ordinal, then by initial position and finally by
 * move sequence.
 */
package com.dorvolio.live.util.config;

import com.dorvolio.live.common.game.Variant2;
import com.dorvolio.live.common.game.rules.GameResult;

import java.util.Comparator;

public interface GameSequence {

    public String getInitialPosition();

    public String getMoveSequence();

    public Variant2 getGameType();

    public GameResult getWhiteResult();

    public GameResult getBlackResult();

    public static class DefaultComparator implements Comparator<GameSequence> {
        
        public int compare(GameSequence s1, GameSequence s2) {
            int result = 0;
            if (s1 == s2) {
                return result;
            }
            result = s1.getGameType().ordinal() - s2.getGameType().ordinal();
            if (result == 0) {
                result = s1.getWhiteResult().ordinal() - s2.getWhiteResult().ordinal();
                if (result == 0) {
                    result = s1.getBlackResult().ordinal() - s2.getBlackResult().ordinal();
                    if (result == 0) {
                        String p1 = s1.getInitialPosition();
                        String p2 = s2.getInitialPosition();
                        // When either position is null, the position step is skipped and the
                        // comparison falls through to the move strings.
                        if (p1 != null && p2 != null) {
                            result = p1.compareTo(p2);
                        }
                        if (result == 0) {
                            result = s1.getMoveSequence().compareTo(s2.getMoveSequence());
                        }
                    }
                }
            }
            return result;
        }
    }

}
