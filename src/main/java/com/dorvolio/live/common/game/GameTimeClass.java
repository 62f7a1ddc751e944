/*
 * Time control classes, each holding a lowercase name; GameTimeConfig picks one from a game's
 * expected duration.
 */
package com.dorvolio.live.common.game;

/**
 * Time classes for usual chess games.
 */
public enum GameTimeClass {
    LIGHTNING("lightning"),
    BLITZ("blitz"),
    STANDARD("standard");

    private final String name;

    GameTimeClass(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
