/*
 * Tournament formats with their text codes; fromCode maps a code back to its constant with an
 * exact, case-sensitive comparison.
 */
package com.dorvolio.live.common.competition.tournament;

public enum TournamentType {
    Swiss("swiss");

    private String code;

    TournamentType(String code) {
        this.code = code;
    }

    public static TournamentType fromCode(String code) {
        for (TournamentType tournamentType : TournamentType.values()) {
            // Null returns null on the first pass; any non-null code other than swiss throws
            // IllegalArgumentException.
            if (code == null)
                return null;
            if (code.equals(tournamentType.getCode()))
                return tournamentType;
        }

        throw new IllegalArgumentException("No such " + TournamentType.class.getSimpleName());
    }

    public String getCode() {
        return this.code;
    }
}
