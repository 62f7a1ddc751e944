package com.vallatec.logic.points;

import com.vallatec.appconstant.GameType;

/**
 * League points of a finished game: the rating change of the Elo formula, from the user's score
 * against the expected score for the two ratings. Unfinished games and games of fewer than two
 * plies give no points.
 */
public class PointsCalculator {

    /** Result codes: white wins, draw, black wins. */
    public static final int WHITE_WINS = 0, DRAW = 1, BLACK_WINS = 2;

    /** Rating change factor for games against the engine and against people. */
    static final int K_ENGINE = 16, K_PEOPLE = 32;

    /** Rating the engine plays at on a level, when no opponent rating is given. */
    static int engineRating(int level) {
        return 800 + 100 * level;
    }

    public static int calculatePoints(GameType gameType, int level, int elo, int oppElo, int result,
                                      int subResult, boolean userWhite, int plyCount) {
        if (plyCount < 2 || result != WHITE_WINS && result != DRAW && result != BLACK_WINS) {
            return 0;
        }
        double score;
        if (result == DRAW) {
            score = 0.5;
        } else {
            score = (result == WHITE_WINS) == userWhite ? 1.0 : 0.0;
        }
        if (oppElo <= 0) {
            oppElo = gameType == GameType.AI ? engineRating(level) : elo;
        }
        double expected = 1.0 / (1.0 + Math.pow(10.0, (oppElo - elo) / 400.0));
        int k = gameType == GameType.AI ? K_ENGINE : K_PEOPLE;
        return (int) Math.round(k * (score - expected));
    }
}
