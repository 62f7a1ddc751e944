/*
 * Names the stages of a competition, each with a lowercase code; fromCode turns a stored code back
 * into its constant.
 */
package com.dorvolio.live.common.competition;

public enum CompetitionStatus {
    Scheduled("scheduled"),
    Registration("registration"),
    Cancelled("cancelled"),
    InProgress("in_progress"),
    Finished("finished");

    private String code;

    CompetitionStatus(String code) {
        this.code = code;
    }

    public static CompetitionStatus fromCode(String code) {
        for (CompetitionStatus CompetitionStatus : CompetitionStatus.values()) {
            // The null check sits inside the loop, so null returns null on the first pass; an
            // unmatched non-null code falls through and throws IllegalArgumentException.
            if (code == null)
                return null;
            if (code.equals(CompetitionStatus.getCode()))
                return CompetitionStatus;
        }

        throw new IllegalArgumentException("No such " + CompetitionStatus.class.getSimpleName());
    }

    public String getCode() {
        return this.code;
    }
}
