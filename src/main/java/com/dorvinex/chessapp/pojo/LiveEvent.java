/*
 * Pairs an event name with a galtetix Game object; both start null and are exposed through plain
 * getters and setters.
 */
package com.dorvinex.chessapp.pojo;

import galtetix.game.Game;

public class LiveEvent {

    String eventName;
    Game game;

    public String getEventName() {
        return eventName;
    }

    public Game getGame() {
        return game;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setGame(Game game) {
        this.game = game;
    }
}
