/*
 * Game lifecycle states with lowercase values; fromValueIgnoreCase matches the value, not the
 * constant name, so in_progress finds InProgress while InProgress finds nothing; null or unknown
 * input returns null.
 */
package com.dorvolio.live.common.game;

public enum GameState2 {
    Init("init"),
    Starting("starting"),
    InProgress("in_progress"),
    Finished("finished"),
    Inactivated("inactivated");

    private String value;

    GameState2(String value) {
        this.value = value;
    }

    public static GameState2 fromValueIgnoreCase(String gameState) {
        for (GameState2 state : values()) {
            if (state.getValue().equalsIgnoreCase(gameState))
                return state;
        }
        return null;
    }

    public String getValue() {
        return value;
    }
}
