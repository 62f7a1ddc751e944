/*
 * Holds one entry of the online-players list: a Player plus integer friend status, presence status
 * and elo, which OnlinePlayerAdapter reads when binding rows and handling taps; the online flag
 * has only a setter and appears only in toString.
 */
package com.dorvinex.chessapp.ui.ongoing;

import com.dorvinex.chessmoves.model.Player;

public class OnlinePlayer {

    Player player;
    int friendStatus;
    int status;
    int online;

    public int getElo() {
        return elo;
    }

    public void setElo(int elo) {
        this.elo = elo;
    }

    /**
     * Kept apart from the Player's own elo; the adapter copies this value onto the Player before
     * passing it on for a challenge.
     */
    int elo;

    public int getFriendStatus() {
        return friendStatus;
    }

    public void setFriendStatus(int friendStatus) {
        this.friendStatus = friendStatus;
    }

    public void setOnline(int online) {
        this.online = online;
    }
    public Player getPlayer() {
        return player;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }


    @Override
    public String toString() {
        return "OnlineVO{" +
                "player=" + player +
                ", friendStatus=" + friendStatus +
                ", status=" + status +
                ", online=" + online +
                ", elo=" + elo +
                '}';
    }
}
