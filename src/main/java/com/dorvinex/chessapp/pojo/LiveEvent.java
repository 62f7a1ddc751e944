package com.dorvinex.chessapp.pojo;

import galtetix.game.a;

/**
 * Pairs an event name with a game object. Both stay null until set.
 */
public class LiveEvent {

    String eventName;
    a game;

    public String getEventName() {
        return eventName;
    }

    public a getGame() {
        return game;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setGame(a game) {
        this.game = game;
    }
}
