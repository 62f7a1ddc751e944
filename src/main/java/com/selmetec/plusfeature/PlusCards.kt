/*
 * Maps a screen key to the upsell texts for that screen. Callers pass a screen name and a count to
 * cardFor on the companion and get back an immutable PlusCard with five nullable strings: a title,
 * a subtitle, a card heading, a card body and a button label. A screen with no entry gets a card
 * whose fields are all null, so callers must handle null in every field.
 */
package com.selmetec.plusfeature

class PlusCards {
    /**
     * Any field may be null. For example, lichess_bots sets only the card heading, card body and
     * button, while broadcasting sets only the title and subtitle.
     */
    data class PlusCard(
        val title: String?,
        val subtitle: String?,
        val cardTitle: String?,
        val cardSubtitle: String?,
        val buttonName: String?
    )

    /**
     * Because the companion is named, callers can write either PlusCards.cardFor(...) or
     * PlusCards.Factory.cardFor(...) without making an instance.
     */
    companion object Factory {
        /**
         * Matching on screenName is exact and case-sensitive, so a new screen needs its own branch
         * here or it falls through to the all-null card. Of all the branches, only adaptive_ai
         * hands count to anything.
         */
        fun cardFor(screenName: String,count:Int): PlusCard {
            // Each call builds a new PlusCard, so no instance is shared between callers.
            return when (screenName) {
                "adaptive_ai" -> PlusCard(String.format("Free attempts left to play with Auto A.I.",count), null, null, null, null)
                "f2f_games" -> PlusCard(
                    "Free attempts left to play Face to Face",
                    "Upgrade to get unlimited attempts",
                    "Don’t miss out on Face to Face games",
                    "Upgrade now to Play, Broadcast and Analyze your Face to Face games",
                    "Know More"
                )

                "lichess_bots" -> PlusCard(
                    null,
                    null,
                    "Upgrade to Rookwise Plus",
                    "Your Next Move in Chess Mastery! Unleash unlimited access to top Lichess bots with Rookwise Plus.",
                    "Know More"
                )

                "advanced_analysis" -> PlusCard(
                    "Free Attempts Remaining",
                    "Get Plus now for limitless detailed insights",
                    "Analyze Like a Pro",
                    "Don't just play the game, analyze it. Discover the beauty of chess with Rookwise Plus.",
                    "Explore Membership"
                )

                "chat_gpt" -> PlusCard(
                    "Free Attempts left to get Detailed Insights ",
                    "Upgrade to get unlimited attempts",
                    "Chess Coach at your Fingertips",
                    "Unleash your pawn-tential! Get personalized feedback on your games.",
                    "Learn More"
                )

                "starting_positions" -> PlusCard(
                    "Free Attempts left to use Custom Positions",
                    "Get Plus for unlimited attempts",
                    "Don’t Miss Out!",
                    "Upgrade to Plus to get unlimited attempts to play from your favourite position",
                    "Know More"
                )

                "board_themes_sett" -> PlusCard(
                    null,
                    null,
                    "Access Signature Styles",
                    "Make the board truly yours with premium themes on Rookwise Plus.",
                    "Explore Membership"
                )

                "game_history" -> PlusCard(
                    null,
                    null,
                    "Know your Past!",
                    "Understand your game's evolution with unlimited game history on Rookwise Plus.",
                    "Know More"
                )

                "stream_local_games" -> PlusCard(
                    "Free Imports Remaining",
                    "Upgrade to get Unlimited Game Imports",
                    "Unlock your Spotlight with Plus",
                    "Illuminate your strategies with Rookwise Plus's streaming feature.",
                    "Explore Membership"
                )

                "imported_game_analyze" -> PlusCard(
                    "Free Imports Remaining",
                    "Upgrade to get unlimited game Imports",
                    "Unlock Unlimited Game Imports",
                    "Boost your game performance. Import and analyze Unlimited with Rookwise Plus.",
                    "Explore Membership"
                )

                "broadcasting" -> PlusCard(
                    "Free attempts remaining to use broadcast",
                    "Get Plus for unlimited attempts",
                    null,
                    null,
                    null
                )
                else -> PlusCard(null, null, null, null, null)
            }
        }
    }
}
