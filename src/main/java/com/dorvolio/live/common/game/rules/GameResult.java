package com.dorvolio.live.common.game.rules;

/**
 * The result of a game for one player, as the server names it.
 */
public enum GameResult {
    NONE,
    WIN,
    LOSE,
    CHECKMATED,
    STALEMATE,
    RESIGNED,
    TIMEOUT,
    ABANDONED,
    ABORTED,
    DRAW,
    DRAW_AGREED,
    DRAW_BY_REPETITION,
    DRAW_BY_50_MOVE,
    DRAW_BY_75_MOVE,
    DRAW_BY_INSUFFICIENT_MATERIAL,
    DRAW_BY_TIMEOUT_VS_INSUFFICIENT_MATERIAL,
    DRAW_BY_TIMEOUT_VS_LONE_KING;

    /**
     * Matches the name ignoring case; an unknown name throws IllegalArgumentException.
     */
    public static GameResult fromName(String name) {
        for (GameResult result : values()) {
            if (result.name().equalsIgnoreCase(name))
                return result;
        }
        throw new IllegalArgumentException("No " + GameResult.class.getSimpleName() + " for the name=" + name);
    }
}
