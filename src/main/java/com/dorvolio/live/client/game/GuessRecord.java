/*
 * Records one guess against a game: whether it was correct, the actual move and ply, and the
 * guessed move and ply. The fields are final, only the game id has a getter, and toString prints
 * every field for logging.
 */
package com.dorvolio.live.client.game;

public class GuessRecord {

    private final Long gameId;
    private final Boolean correctGuess;
    private final String actualMove;
    private final Long actualPly;
    private final String guessedMove;
    private final Long guessedPly;

    /**
     * Stores the arguments as given with no checks, so any of them, gameId included, may be null.
     */
    public GuessRecord(Long gameId, Boolean correctGuess, String actualMove, Long actualPly, String guessedMove, Long guessedPly) {
        this.gameId = gameId;
        this.correctGuess = correctGuess;
        this.actualMove = actualMove;
        this.actualPly = actualPly;
        this.guessedMove = guessedMove;
        this.guessedPly = guessedPly;
    }

    public Long getGameId() {
        return gameId;
    }

    @Override
    public String toString() {
        return new StringBuilder(getClass().getSimpleName())
                .append("{gameId=").append(gameId)
                .append(", correctGuess=").append(correctGuess)
                .append(", actualMove=").append(actualMove)
                .append(", actualPly=").append(actualPly)
                .append(", guessedMove=").append(guessedMove)
                .append(", guessedPly=").append(guessedPly)
                .append("}")
                .toString();
    }

}
