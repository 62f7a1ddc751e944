/*
 * Maps one leaderboard row that Jackson reads from JSON: player identity, contact and photo
 * fields, country, rank, elo and game counts, plus a favourite flag. Every numeric-looking value
 * is kept as a String, so callers parse it themselves.
 */
package com.dorvinex.chessapp.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Unknown JSON properties are skipped instead of raising an error, so extra keys in a row do not
 * break parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LeaderBoardPojo {

    /**
     * The fields are package-private, so Jackson binds through the public getters and setters
     * rather than the fields directly.
     */
    String country;
    String displayName;
    /**
     * drawCnt, playedCnt, wonCnt, elo and rank are strings; a JSON number still binds because
     * Jackson coerces scalars to String by default.
     */
    String drawCnt;
    String elo;
    String email;
    /**
     * Jackson names this bean property favorite, from isFavorite() and setFavorite(); a JSON key
     * literally called isFavorite does not match and, with unknown properties ignored, is dropped
     * silently, leaving false.
     */
    boolean isFavorite;
    String photoUrl;
    String playedCnt;
    String playerId;
    String rank;
    String wonCnt;

    public String getCountry() {
        return country;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDrawCnt() {
        return drawCnt;
    }

    public String getElo() {
        return elo;
    }

    public String getEmail() {
        return email;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getPlayedCnt() {
        return playedCnt;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getRank() {
        return rank;
    }

    public String getWonCnt() {
        return wonCnt;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setDrawCnt(String drawCnt) {
        this.drawCnt = drawCnt;
    }

    public void setElo(String elo) {
        this.elo = elo;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setPlayedCnt(String playedCnt) {
        this.playedCnt = playedCnt;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public void setWonCnt(String wonCnt) {
        this.wonCnt = wonCnt;
    }

    @Override
    public String toString() {
        return "LeaderBoardPojo{" +
                "displayName='" + displayName + '\'' +
                ", email='" + email + '\'' +
                ", playerId='" + playerId + '\'' +
                ", photoUrl='" + photoUrl + '\'' +
                ", elo='" + elo + '\'' +
                ", rank='" + rank + '\'' +
                ", playedCnt='" + playedCnt + '\'' +
                ", wonCnt='" + wonCnt + '\'' +
                ", drawCnt='" + drawCnt + '\'' +
                ", isFavorite=" + isFavorite +
                ", country='" + country + '\'' +
                '}';
    }
}
