/*
 * Mutable holder for one row of the friend list, filled through setters and read back through
 * getters by the list screen and its text filter. Nothing is validated or defaulted here beyond
 * Java's own defaults, so string fields stay null until a setter runs.
 */
package com.selmetec.friend;

/**
 * Row model for the friend list. filter calls toLowerCase on displayName, so it must be non-null
 * for any item that gets filtered; a null fullName is taken as empty.
 */
public class FriendItem {
    private String username;
    private String displayName;
    private String avatarUrl;
    private int score;
    /**
     * Stored as a raw long, like lastSeen; its unit is whatever the caller passes and is not
     * checked here.
     */
    private long joinedAt;
    private String country;
    private String city;
    private long lastSeen;
    /**
     * Boxed, unlike score, wins and losses, so a row can have no rank at all; the primitive
     * counters default to 0 when never set.
     */
    private Integer rank;
    private String fullName;
    private int wins;
    private int losses;

    public String getUsername() {
        return username;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public int getScore() {
        return score;
    }

    public String getCountry() {
        return country;
    }

    public String getCity() {
        return city;
    }

    public String getFullName() {
        return fullName;
    }

    public int getWins() {
        return wins;
    }

    public int getLosses() {
        return losses;
    }

    /**
     * Null is accepted and leaves the row without a rank.
     */
    public void setRank(Integer rank) {
        this.rank = rank;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setJoinedAt(long joinedAt) {
        this.joinedAt = joinedAt;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setLastSeen(long lastSeen) {
        this.lastSeen = lastSeen;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setWins(int wins) {
        this.wins = wins;
    }

    public void setLosses(int losses) {
        this.losses = losses;
    }
}
