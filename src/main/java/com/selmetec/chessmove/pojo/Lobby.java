/*
 * Holds one lobby entry in public fields, including its key, challenge id, creating player, clock
 * and type, with a toString listing all eight fields.
 */
package com.selmetec.chessmove.pojo;

import com.dorvinex.chessmoves.model.Player;

/**
 * Model class which holds all the lobby details.
 *
 */
public class Lobby {
    public String lobbyKey;
    public String challengeId;
    /**
     * challengeCreateDate, lobbyType and seekIndex are primitives, so they default to 0 and are
     * never null.
     */
    public long challengeCreateDate;
    /**
     * isWhite is a Boolean here, while CMChallenge stores isWhite as an Integer.
     */
    public Boolean isWhite;
    public Player p1;
    public GameClock gameClock;
    public int lobbyType;
    public int seekIndex;

    @Override
    public String toString() {
        return "Lobby{" +
                "lobbyKey='" + lobbyKey + '\'' +
                ", challengeId='" + challengeId + '\'' +
                ", challengeCreateDate=" + challengeCreateDate +
                ", isWhite=" + isWhite +
                ", p1=" + p1 +
                ", gameClock=" + gameClock +
                ", lobbyType=" + lobbyType +
                ", seekIndex=" + seekIndex +
                '}';
    }
}
