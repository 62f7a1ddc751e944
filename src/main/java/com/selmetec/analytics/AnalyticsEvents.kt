/*
 * Turns player stats and numeric game-outcome codes into bucketed text labels and reports them to
 * Firebase Analytics. logUserProperties reads board details from the default shared preferences,
 * buckets the Elo and games-played count through the private range helpers, and writes each value
 * as a user property. logEvent passes an event bundle through unchanged. All members sit in the
 * companion object, so callers use them without an instance.
 */
package com.selmetec.analytics

import android.content.Context
import android.os.Bundle
import android.preference.PreferenceManager
import com.google.firebase.analytics.FirebaseAnalytics
import com.dorvinex.chessapp.ble.dfu.BoardUtils
import com.dorvinex.chessapp.pojo.GameCount

class AnalyticsEvents {
    companion object helper {


        /**
         * Buckets a rating into a text label, for example 1500 gives "1201 - 1600". Negative
         * ratings and ratings above 3500 fall through to "800", the same label as 0..800.
         */
        private fun eloRange(elo: Int): String {
            return when (elo) {
                in 0..800 -> "800"
                in 801..1200 -> "801 - 1200"
                in 1201..1600 -> "1201 - 1600"
                in 1601..2200 -> "1601 - 2200"
                in 2201..3500 -> "2201 - 3500"
                else -> "800"
            }
        }


        /**
         * Labels name the lower bound of each band, so 150 gives "above 100" and 1001 gives "above
         * 1000". Any count up to 50, including zero or negative, gives "above 25".
         */
        private fun playedCountRange(count: Long): String {
            return when (count) {
                in 51L..100L -> "above 50"
                in 101L..250L -> "above 100"
                in 251L..500L -> "above 250"
                in 501L..1000L -> "above 500"
                else -> if (count > 1000) "above 1000" else "above 25"
            }
        }

        /**
         * Only codes 0, 1 and 2 map to real outcomes; every other code is reported as "abandoned".
         */
        fun resultName(result: Int): String {
            return when (result) {
                0 -> "white_win"
                2 -> "black_win"
                1 -> "draw"
                else -> "abandoned"
            }
        }

        /**
         * Unknown codes become "no_reason". Code 127 gives "abandoned", the same label that
         * resultName uses for unknown results.
         */
        fun endReasonName(reason: Int): String {
            return when (reason) {
                127 -> "abandoned"
                99 -> "resign"
                125 -> "checkmate"
                123 -> "insufficient_material"
                121 -> "move_draw_50"
                122 -> "threefold_draw"
                110 -> "mutual_draw"
                120 -> "time_over"
                else -> "no_reason"
            }
        }


        /**
         * The analytics instance is looked up again on every call rather than cached.
         */
        fun logEvent(event: String, params: Bundle, context: Context) {
            val firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            firebaseAnalytics.logEvent(event, params)
        }


        fun logUserProperties(
            planname: String,
            playerid: String,
            gameCount: GameCount,
            isinternal: String,
            context: Context
        ) {
            val preferences = PreferenceManager.getDefaultSharedPreferences(context)
            val boardType = preferences.getString("boardtype", null)
            val boardSwVersion: String? = preferences.getString("version", null)
            val boardHwVersion: String? = preferences.getString("hwversion", null)
            val elorange = eloRange(gameCount.elo)
            val playedCount = playedCountRange(gameCount.playedCnt)
            val displayName = BoardUtils.getDisplayName(boardType)
            val firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            firebaseAnalytics.setUserProperty("plus_membership_type", planname)
            firebaseAnalytics.setUserProperty("is_internal", isinternal)
            firebaseAnalytics.setUserProperty("in_app_elo_range", elorange)
            firebaseAnalytics.setUserProperty("in_app_games_played", playedCount)
            firebaseAnalytics.setUserProperty("board_type", displayName)
            // When no firmware version is stored, "NONE" is written, so the property always
            // carries text.
            if (boardSwVersion != null) firebaseAnalytics.setUserProperty("board_fw", boardSwVersion)
            else   firebaseAnalytics.setUserProperty("board_fw", "NONE")

            if (boardHwVersion!=null) firebaseAnalytics.setUserProperty(
                "board_hw",
                boardHwVersion
            )
            else    firebaseAnalytics.setUserProperty(
                "board_hw",
                "NONE"
            )

            // Board ownership depends only on whether a board type is stored; the firmware and
            // hardware fields have no effect on it.
            if (boardType!=null) firebaseAnalytics.setUserProperty("is_board_user","yes")
            else firebaseAnalytics.setUserProperty("is_board_user","no")

        }
    }
}
