/*
 * Pairs each chat kind with its text prefix; fromPrefix scans the constants for an exact,
 * case-sensitive match and throws IllegalArgumentException when none matches.
 */
package com.dorvolio.live.common.chat;

/**
 * Chat type with its text prefix.
 */
public enum ChatPrefix {
    Service("R"),
    Public("P"),
    Private("C"),
    Player("G"),
    Observer("O"),
    Examine("E"),
    Tournament("T"),
    TeamMatch("M"),
    Arena("A"),
    ChessGroup("CG");

    private String prefix;

    ChatPrefix(String prefix) {
        this.prefix = prefix;
    }

    /**
     * Whole strings are compared, so C finds Private and never ChessGroup; a null prefix equals
     * nothing and also throws.
     */
    public static ChatPrefix fromPrefix(String prefix) throws IllegalArgumentException {
        for (ChatPrefix type : values()) {
            if (type.getPrefix().equals(prefix))
                return type;
        }

        throw new IllegalArgumentException("Illegal prefix: " + prefix);
    }

    public String getPrefix() {
        return prefix;
    }
}
