/*
 * Holds the membership check reply as Gson reads it, mapping each feature quota and membership
 * detail to its JSON key through @SerializedName. Every constructor parameter has a default, so
 * Kotlin also emits a no-argument constructor. Gson can use it, which makes a missing key keep its
 * default, while an explicit JSON null sets the field to null. membershipPlan and membershipActive
 * only give other names for planName and isPaidUser. The custom string form covers the fields up
 * to expiryDate and leaves out membershipLimit, membershipTier, membershipStatus and the two
 * aliases.
 */
package com.selmetec.plusfeature

import com.google.gson.annotations.SerializedName

/**
 * Nested quota objects default to fresh empty instances, so a reply lacking one still gives a
 * non-null object. Scalar fields default to null, meaning "not sent".
 */
data class MembershipCheckObject(
    @SerializedName("ai")
    val ai: Int? = null,

    @SerializedName("adaptive_ai")
    val adaptiveAi: AdaptiveAiQuota? = AdaptiveAiQuota(),

    @SerializedName("lichess_bots")
    val lichessBots: LichessBots? = LichessBots(),

    @SerializedName("starting_positions")
    val startingPositions: StartingPositions? = StartingPositions(),

    @SerializedName("board_themes_sett")
    val boardThemesSett: BoardThemesQuota? = BoardThemesQuota(),

    @SerializedName("stream_local_games")
    val streamLocalGames: StreamLocalGames? = StreamLocalGames(),

    @SerializedName("f2f_games")
    val f2fGames: F2fGamesQuota? = F2fGamesQuota(),

    @SerializedName("broadcasting")
    val broadcasting: BroadcastingQuota? = BroadcastingQuota(),

    @SerializedName("game_stats")
    val gameStats: GameStatsQuota? = GameStatsQuota(),

    @SerializedName("game_history")
    val gameHistory: GameHistoryQuota? = GameHistoryQuota(),

    @SerializedName("hints_threats")
    val hintsThreats: HintsThreats? = HintsThreats(),

    @SerializedName("puzzles")
    val puzzles: PuzzleQuota? = PuzzleQuota(),

    @SerializedName("advanced_analysis")
    val advancedAnalysis: AdvancedAnalysisQuota? = AdvancedAnalysisQuota(),

    @SerializedName("eval_bar_ai")
    val evalBarAi: EvalBarAiQuota? = EvalBarAiQuota(),

    @SerializedName("textual_analysis")
    val textualAnalysis: TextualAnalysis? = TextualAnalysis(),

    @SerializedName("is_paid_user")
    val isPaidUser: Boolean? = null,

    @SerializedName("start_date")
    val startDate: String? = null,

    @SerializedName("expiry_date")
    val expiryDate: String? = null,

    @SerializedName("plan_name")
    val planName: String? = null,

    @SerializedName("membership_limit")
    val membershipLimit: Int? = null,

    @SerializedName("membership_tier")
    val membershipTier: String? = null,

    @SerializedName("membership_status")
    val membershipStatus: String? = null
) {
    // Read-only views computed on each access; they are not constructor fields, so they take no
    // part in equals, hashCode or copy.
    val membershipPlan: String? get() = planName
    val membershipActive: Boolean? get() = isPaidUser

    // planName is left out of the string form
    override fun toString(): String =
        "MembershipCheckObject(ai=$ai, adaptiveAi=$adaptiveAi, lichessBots=$lichessBots, startingPositions=$startingPositions" +
            ", boardThemesSett=$boardThemesSett, streamLocalGames=$streamLocalGames, f2fGames=$f2fGames, broadcasting=$broadcasting" +
            ", gameStats=$gameStats, gameHistory=$gameHistory, hintsThreats=$hintsThreats, puzzles=$puzzles" +
            ", advancedAnalysis=$advancedAnalysis, evalBarAi=$evalBarAi, textualAnalysis=$textualAnalysis, isPaidUser=$isPaidUser" +
            ", startDate=$startDate, expiryDate=$expiryDate)"
}
