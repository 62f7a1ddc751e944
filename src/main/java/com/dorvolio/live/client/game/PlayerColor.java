/*
 * Maps colours to the integers 0 to 2, with UNDEFINED standing for null in both directions.
 */
package com.dorvolio.live.client.game;

public enum PlayerColor {

    UNDEFINED(0),
    WHITE(1),
    BLACK(2);

    private Integer value;

    private PlayerColor(Integer value) {
        this.value = value;
    }

    public static PlayerColor fromValue(Integer value) {
        PlayerColor color = PlayerColor.UNDEFINED;
        // Indexes values() by value, which works because each constant's value equals its
        // declaration position; any value outside 0 to 2 throws ArrayIndexOutOfBoundsException.
        return (value != null) ? PlayerColor.values()[value] : color;
    }

    public Integer getValue() {
        // Returning null for UNDEFINED makes fromValue(getValue()) give back the same constant for
        // all three.
        return value != 0 ? value : null;
    }
}
