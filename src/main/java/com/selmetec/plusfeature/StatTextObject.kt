/*
 * Gson maps a JSON object of nullable strings onto this class, one string per feature key, plus an
 * integer update time.
 */
package com.selmetec.plusfeature

import com.google.gson.annotations.SerializedName

data class StatTextObject(
    @SerializedName("lichess_bots")
    val lichessBots: String? = null,
    @SerializedName("starting_positions")
    val startingPositions: String? = null,
    @SerializedName("events")
    val events: String? = null,
    @SerializedName("stream_local_games")
    val streamLocalGames: String? = null,
    @SerializedName("game_history")
    val gameHistory: String? = null,
    @SerializedName("advanced_analysis")
    val advancedAnalysis: String? = null,
    @SerializedName("textual_analysis")
    val textualAnalysis: String? = null,
    @SerializedName("textual_analysis_game_over")
    val textualAnalysisGameOver: String? = null,
    @SerializedName("board_themes_sett")
    val boardThemesSett: String? = null,
    @SerializedName("f2f_games")
    val f2fGames: String? = null,
    @SerializedName("broadcasting")
    val broadcasting: String? = null,
    @SerializedName("updatedTime")
    val updatedTime: Int? = null
)
