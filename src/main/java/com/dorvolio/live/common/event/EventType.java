/*
 * Server event kinds; each pairs a one-character code with a lowercase text value, both kept in
 * final fields.
 */
package com.dorvolio.live.common.event;

/**
 * Server event types
 *
 */
public enum EventType {
    GAME('G', "game"),

    EXAMINE_BOARD('E', "examine_board"),

    TOURNAMENT('T', "tournament"),

    TEAM_MATCH('M', "team_match"),

    ARENA('A', "arena");

    private final char code;
    private final String value;

    EventType(char code, String value) {
        this.code = code;
        this.value = value;
    }
}
