/*
 * Holds clock settings in four public boxed fields with no accessors, nested as CMChallenge.clock
 * and as Lobby.gameClock.
 */
package com.selmetec.chessmove.pojo;

public class GameClock {
    public Integer clockReady;
    public Integer clockType;
    public Long gameStartTimestamp;
    /**
     * time is a String, not a number.
     */
    public String time;

    @Override
    public String toString() {
        return "GameClock{" +
                "clockReady=" + clockReady +
                ", clockType=" + clockType +
                ", gameStartTimestamp=" + gameStartTimestamp +
                ", time='" + time + '\'' +
                '}';
    }
}
