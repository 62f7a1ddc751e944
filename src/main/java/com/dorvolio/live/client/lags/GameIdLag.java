/*
 * A lag tied to one game and one user, with a flag passed through unchanged. The game id and
 * username are asserted non-null at construction.
 */
package com.dorvolio.live.client.lags;

import com.dorvolio.live.tools.Assert;
import com.dorvolio.live.util.Period;

public class GameIdLag extends Lag {
    private final Long gameId;
    private final String username;
    private final boolean active;

    public GameIdLag(Long gameId, String username, boolean active, Period period) {
        super(period);
        Assert.assertNotNull(gameId);
        Assert.assertNotNull(username);
        this.gameId = gameId;
        this.username = username;
        this.active = active;
    }

    public Long getGameId() {
        return gameId;
    }

    public boolean isActive() {
        return active;
    }
}
