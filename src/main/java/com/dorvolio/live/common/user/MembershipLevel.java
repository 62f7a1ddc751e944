/*
 * Ranks membership levels by ascending points and maps a point score to its level.
 */
package com.dorvolio.live.common.user;

public enum MembershipLevel {
    Guest(0),
    Cheater(5),
    Basic(10),
    Silver(20),
    Gold(30),
    Platinum(40),
    Diamond(50),
    Staff(90);

    public static final MembershipLevel DEFAULT_RANK = Silver;

    private int points;

    private MembershipLevel(int points) {
        this.points = points;
    }

    /**
     * Scans from the highest level down and returns the first level whose points are at or below
     * the score, so 25 gives Silver and 95 gives Staff. A negative score falls through to Guest.
     * This only works while the constants stay declared in ascending points order.
     */
    public static MembershipLevel fromPoints(int points) {
        final MembershipLevel[] values = MembershipLevel.values();
        for (int i = values.length - 1; i>=0; i--) {
            if (values[i].points <= points) return values[i];
        }
        return values[0]; // default
    }
}
