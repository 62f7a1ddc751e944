/*
 * Lists announcement kinds; fromNameIgnoreCase matches a constant name ignoring case, and returns
 * null for null or unknown input.
 */
package com.dorvolio.live.common.announce;

public enum AnnounceType {
    System,
    Client,
    Game,
    Tournament,
    TeamMatch,
    Arena,
    Shutdown,
    AdminRequest;

    public static AnnounceType fromNameIgnoreCase(String name) {
        if (name == null)
            return null;

        for (AnnounceType type : values()) {
            if (name.equalsIgnoreCase(type.name()))
                return type;
        }
        return null;
    }
}
