/*
 * Kinds of game messages; fromName matches a constant name ignoring case, so moveMade gives
 * MoveMade, and returns null for null or unknown names.
 */
package com.dorvolio.live.common.game;

public enum GameMessageType {
    Subscription,
    Error,
    MoveTakeBack,
    QueryGameState,
    PlayerStatusUpdate,
    ClockStarted,
    ClockAdjusted,
    MoveMade,
    DrawOffered,
    DrawDeclined,
    GameProtected,
    LinkedGameSync,
    GrudgeMatchUpdate;

    public static GameMessageType fromName(String messageType) {
        if (messageType == null)
            return null;

        for (GameMessageType type : values()) {
            if (type.name().equalsIgnoreCase(messageType))
                return type;
        }
        return null;
    }
}
