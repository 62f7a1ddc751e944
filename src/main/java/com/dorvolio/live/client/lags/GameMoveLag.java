/*
 * A lag for one move in a game, holding the username, game id, move and move count. All four and
 * the period are asserted non-null at construction.
 */
package com.dorvolio.live.client.lags;

import com.dorvolio.live.tools.Assert;
import com.dorvolio.live.util.Period;

public class GameMoveLag extends Lag {
    private final String username;
    private final Long gameId;
    private final String move;
    /**
     * Boxed, yet the constructor still asserts that it is present.
     */
    private final Integer moveCount;

    public GameMoveLag(String username, Long gameId, String move, Integer moveCount, Period period) {
        super(period);
        Assert.assertNotNull(username);
        Assert.assertNotNull(gameId);
        Assert.assertNotNull(move);
        Assert.assertNotNull(moveCount);
        this.username = username;
        this.gameId = gameId;
        this.move = move;
        this.moveCount = moveCount;
    }

    public Long getGameId() {
        return gameId;
    }

    public String getMove() {
        return move;
    }

    public Integer getMoveCount() {
        return moveCount;
    }
}
