/*
 * Arena formats with their text codes; fromCode returns the constant whose code equals the input
 * exactly, or null for null input.
 */
package com.dorvolio.live.common.competition.arena;

public enum ArenaType {
    Standard("standard");

    private String code;

    ArenaType(String code) {
        this.code = code;
    }

    public static ArenaType fromCode(String code) {
        for (ArenaType ArenaType : ArenaType.values()) {
            // Only standard exists, so any other non-null code, including Standard, reaches the
            // throw.
            if (code == null)
                return null;
            if (code.equals(ArenaType.getCode()))
                return ArenaType;
        }

        throw new IllegalArgumentException("No such " + ArenaType.class.getSimpleName());
    }

    public String getCode() {
        return this.code;
    }
}
