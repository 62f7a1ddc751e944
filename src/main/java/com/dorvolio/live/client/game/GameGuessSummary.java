/*
 * Carries the guessing tally for one game: its id, the number of guessers and one UserGuessResult
 * per user. Only the id has a getter; the rest can be seen only through toString.
 */
package com.dorvolio.live.client.game;

import com.dorvolio.live.client.user.User2;
import java.util.List;

public class GameGuessSummary {

    private final Long gameId;
    private final Long totalGuessers;
    /**
     * Kept as passed, not copied; toString prints each entry through UserGuessResult.toString.
     */
    private final List<UserGuessResult> results;

    public GameGuessSummary(Long gameId, Long totalGuessers, List<UserGuessResult> results) {
        this.gameId = gameId;
        this.totalGuessers = totalGuessers;
        this.results = results;
    }

    public Long getGameId() {
        return gameId;
    }

    @Override
    public String toString() {
        return new StringBuilder(getClass().getSimpleName())
                .append("{gameId=").append(gameId)
                .append(", totalGuessers=").append(totalGuessers)
                .append(", results=").append(results)
                .append("}")
                .toString();
    }

    /**
     * One user's line in the summary; its final fields can be read only through toString.
     */
    public static class UserGuessResult {

        private final Long correctGuesses;
        private final String userId;
        private final User2 user;
        private final Long totalGuesses;
        private final Integer rank;

        /**
         * Parameter order differs from field order: totalGuesses comes before correctGuesses, so
         * swapping those two Long arguments still compiles but mislabels the counts.
         */
        public UserGuessResult(String userId, User2 user, Long totalGuesses, Long correctGuesses, Integer rank) {
            this.correctGuesses = correctGuesses;
            this.userId = userId;
            this.user = user;
            this.totalGuesses = totalGuesses;
            this.rank = rank;
        }

        @Override
        public String toString() {
            return new StringBuilder(getClass().getSimpleName())
                    .append("{userId=").append(userId)
                    .append(", user=").append(user)
                    .append(", totalGuesses=").append(totalGuesses)
                    .append(", correctGuesses=").append(correctGuesses)
                    .append(", rank=").append(rank)
                    .append("}")
                    .toString();
        }
    }

}
