/*
 * Groups a player's profile, status, statistics and settings into one record. Each part has a
 * plain getter and setter, and each may be null until set.
 */
package com.dorvinex.chessapp.pojo;

import com.dorvinex.chessmoves.model.Player;

public class User {
    Player playerinfo;
    PlayerStatus status;
    Stat stats;
    Settings settings;

    public Player getPlayerinfo() {
        return playerinfo;
    }

    public Settings getSettings() {
        return settings;
    }

    public Stat getStats() {
        return stats;
    }

    public PlayerStatus getStatus() {
        return status;
    }

    public void setPlayerinfo(Player playerinfo) {
        this.playerinfo = playerinfo;
    }

    public void setSettings(Settings settings) {
        this.settings = settings;
    }

    public void setStats(Stat stats) {
        this.stats = stats;
    }

    public void setStatus(PlayerStatus status) {
        this.status = status;
    }


    /**
     * The output leaves out settings and labels the status field as playerStatus.
     */
    @Override
    public String toString() {
        return "User{" +
                "playerinfo=" + playerinfo +
                ", playerStatus=" + status +
                ", stats=" + stats +
                '}';
    }
}
