/*
 * Time control modes, each with a numeric code and a text label; labels are parsed back into
 * modes.
 */
package com.dorvolio.live.common.user;

public enum TimeControl2 {
    DEFAULT(1, "default"),
    NONE(2, "none"),
    SLOW(3, "slow"),
    BATTLE(4, "battle"),
    NATURAL(5, "natural"),
    ARCADE(6, "arcade");

    private final int code;
    private final String label;

    private TimeControl2(int code, String label) {
        this.code = code;
        this.label = label;
    }

    /**
     * Needs an exact, case-sensitive label match. A null, unknown or differently cased label
     * returns DEFAULT, never null.
     */
    public static TimeControl2 fromLabel(String val) {
        for (TimeControl2 tc : TimeControl2.values()) {
            if (tc.label.equals(val))
                return tc;
        }
        return DEFAULT;
    }
}
