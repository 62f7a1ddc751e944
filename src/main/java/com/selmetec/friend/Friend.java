/*
 * Holds one friendship record: the other player, the status as a FriendStatus ordinal, and two
 * values kept as plain Object. @Keep stops code shrinking from removing or renaming the class and
 * its members.
 */
package com.selmetec.friend;

import androidx.annotation.Keep;

import com.dorvinex.chessmoves.model.Player;

@Keep
public class Friend {
    Player player;

    /**
     * Holds a FriendStatus ordinal. BlockedListPresenter treats 3 as BLOCKED.
     */
    int friendStatus;

    /**
     * Kept as Object and returned exactly as stored.
     */
    Object sentOn;

    Object lastModified;

    public int getFriendStatus() {
        return friendStatus;
    }

    public Object getLastModified() {
        return lastModified;
    }

    public Player getPlayer() {
        return player;
    }

    public Object getSentOn() {
        return sentOn;
    }

    public void setFriendStatus(int friendStatus) {
        this.friendStatus = friendStatus;
    }

    public void setLastModified(Object lastModified) {
        this.lastModified = lastModified;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public void setSentOn(Object sentOn) {
        this.sentOn = sentOn;
    }

    @Override
    public String toString() {
        return "Friend{" +
                "player=" + player +
                ", friendstatus=" + friendStatus +
                ", sentOn=" + sentOn +
                ", lastModified=" + lastModified +
                '}';
    }

}
