/*
 * Passes each call unchanged to com.vallatec.logic.points.PointsCalculator, so Kotlin callers can
 * reach it as a companion-object function.
 */
package com.vallatec.logic

import com.vallatec.appconstant.GameType

/** League points of a finished game (see com.vallatec.logic.points.PointsCalculator). */
class PointsCalculator {
    companion object {
        /**
         * userSide becomes the Java method's userWhite argument, so true means the user played
         * white.
         */
        fun calculatePoints(gameType: GameType, level: Int, elo: Int, oppElo: Int, result: Int,
                            subResult: Int, userSide: Boolean, plyCount: Int): Int =
            com.vallatec.logic.points.PointsCalculator.calculatePoints(gameType, level, elo, oppElo,
                result, subResult, userSide, plyCount)
    }
}
