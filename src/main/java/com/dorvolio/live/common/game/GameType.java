package com.dorvolio.live.common.game;

/**
 * Rating kinds: the time class for standard chess, the variant otherwise.
 */
public enum GameType {
    Lightning("lightning"),
    Blitz("blitz"),
    Standard("standard"),
    Chess960("chess960"),
    KingOfTheHill("kingofthehill"),
    ThreeCheck("threecheck"),
    Crazyhouse("crazyhouse"),
    Bughouse("bughouse");

    private final String name;

    GameType(String name) {
        this.name = name;
    }

    /**
     * Chess and odds chess are rated by time class (a null class gives null); every other
     * variant has its own rating.
     */
    public static GameType of(Variant2 variant, GameTimeClass timeClass) {
        if (variant == null)
            return null;
        switch (variant) {
            case Chess:
            case OddsChess:
                if (timeClass == null)
                    return null;
                switch (timeClass) {
                    case LIGHTNING:
                        return Lightning;
                    case BLITZ:
                        return Blitz;
                    default:
                        return Standard;
                }
            case Chess960:
                return Chess960;
            case KingOfTheHill:
                return KingOfTheHill;
            case ThreeCheck:
                return ThreeCheck;
            case Crazyhouse:
                return Crazyhouse;
            default:
                return Bughouse;
        }
    }

    public static GameType forVariant(Variant2 variant, GameTimeClass timeClass) {
        return of(variant, timeClass);
    }

    /**
     * Null or unknown input returns null.
     */
    public static GameType fromName(String name) {
        for (GameType type : values()) {
            if (type.name.equals(name))
                return type;
        }
        return null;
    }

    public String getName() {
        return name;
    }
}
