/*
 * Classifies games by an integer type code, taken directly, from the GAME_TYPE enum's ordinal, or
 * from a StatsRecord's channels value. It also decides the user's colour from two record fields.
 * The enum overloads depend on GAME_TYPE's declaration order matching the integer constants 0 to
 * 5.
 */
package com.selmetec.leagues;

import com.selmetec.stats.StatsRecord;

class StatsUtil {

    public static final int GAME_TYPE_ENGINE_GAME = 0;
    public static final int GAME_TYPE_SELMETEC_GAME = 1;
    public static final int GAME_TYPE_CHESSCOM_GAME = 2;
    public static final int GAME_TYPE_LIVE = 3;
    public static final int GAME_TYPE_SHARE = 4;
    public static final int GAME_TYPE_LICHESS = 5;

    /**
     * The ordinals match the constants above: AI 0, SQUARE_OFF 1, CHESS_COM 2, LIVE_STREAM 3,
     * SHARED 4 and LICHESS 5. Reordering or inserting constants changes every enum-based check.
     */
    public enum GAME_TYPE {AI, SQUARE_OFF, CHESS_COM, LIVE_STREAM, SHARED, LICHESS}

    public enum ENUM_SUB_RESULT {
        /**
         * These codes are fixed values that do not depend on declaration order.
         */
        timeout(98), resign(99);

        private final int subResult;

        ENUM_SUB_RESULT(int i) {
            subResult = i;
        }

        public int getSubResult() {
            return subResult;
        }
    }

    public static boolean isNonSelmeTecOnlineGame(int gameType) {
        return (gameType == StatsUtil.GAME_TYPE_CHESSCOM_GAME || gameType == StatsUtil.GAME_TYPE_LICHESS);
    }

    /**
     * Returns true for codes 1, 2 and 5, and false for 0, 3, 4 and any other number.
     */
    public static boolean isOnlineGame(int gameType) {
        return (isSelmeTecOnlineGame(gameType) || isNonSelmeTecOnlineGame(gameType));
    }

    public static boolean isSelmeTecOnlineGame(int gameType) {
        return (gameType == StatsUtil.GAME_TYPE_SELMETEC_GAME);
    }

    public static boolean isAIGame(int gameType) {
        return (gameType == StatsUtil.GAME_TYPE_ENGINE_GAME);
    }
    public static boolean isLiChessGame(int gameType) {
        return (gameType == StatsUtil.GAME_TYPE_LICHESS);
    }


    public static boolean isNonSelmeTecOnlineGame(GAME_TYPE gameType) {
        return isNonSelmeTecOnlineGame(gameType.ordinal());
    }

    /**
     * The record's channels value serves as the game type code.
     */
    public static boolean isOnlineGame(StatsRecord record) {
        return isOnlineGame(record.getChannels());
    }

    public static boolean isSelmeTecOnlineGame(StatsRecord statsRecord) {
        // A null record counts as not matching instead of throwing.
        if (statsRecord == null)
            return false;
        return (isSelmeTecOnlineGame(statsRecord.getChannels()));
    }

    public static boolean isAIGame(StatsRecord statsRecord) {
        if (statsRecord == null)
            return false;
        return (isAIGame(statsRecord.getChannels()));
    }

    public static boolean isAIGame(GAME_TYPE gameType) {
        return isAIGame(gameType.ordinal());
    }

    public static boolean isSelmeTecOnlineGame(GAME_TYPE gameType) {
        return isSelmeTecOnlineGame(gameType.ordinal());
    }

    /**
     * Returns true when getPan and getQuality both equal 1, or when neither does. For example, pan
     * 1 with quality 0 gives false, and pan 0 with quality 2 gives true.
     */
    public static boolean isUserWhite(StatsRecord record)
    {
        boolean part1 = (record.getPan() == 1);
        boolean part2 = (record.getQuality() == 1);
        return (part1 && part2) || (!part1 && !part2);
    }



}
