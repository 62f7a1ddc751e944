/*
 * Holds shared constants: backend paths, char-array key sources, challenge piece icons, challenge
 * limits and defaults, and string resource IDs for end-of-game messages.
 */
package com.dorvinex.chessapp.util;

import com.selmetec.chess.R;

public class AppConstants {
    static String getBasePath() {
        return "";
    }

    /**
     * Each path is built once at class load by prefixing getBasePath(), so changing that method
     * moves all five paths together.
     */
    public static final String onlinePath = getBasePath() + "online";
    public static final String playersPath = getBasePath() + "players";
    public static final String challengesPath = getBasePath() + "challenges";
    public static final String chatPath = getBasePath() + "chat";
    public static final String versionConfigPath = getBasePath() + "config/versionandroid";

    public static final char[] alphaChars = {};
    public static final char[] betaChars = {};
    public static final char[] unusedCharsF = {};
    /**
     * Unlike the other char arrays here, this one is built from a string literal, the characters
     * of engine_rating.
     */
    public static final char[] ratingKeyChars = "engine_rating".toCharArray();

    /**
     * Icons are ordered queen, rook, bishop, knight in both arrays, so one index picks the same
     * piece for white and for black.
     */
    public static final int[] challengeWhiteIcons = {R.drawable.white_queen, R.drawable.white_rook,
            R.drawable.white_bishop, R.drawable.white_knight};

    public static final int[] challengeBlackIcons = {R.drawable.black_queen, R.drawable.black_rook,
            R.drawable.black_bishop, R.drawable.black_knight};

    /**
     * Boxed Integer constants: comparing them with == instead of equals compares object
     * references.
     */
    public static final Integer maxChallengeCount = 10;
    public static final Integer noChallengeValue = -1;

    public static final Integer defaultDifficulty = 4;

    public static final Integer CHALLENGE_OVER_THE_BOARD = 3;
    public static final Integer BROADCAST_CHALLENGE_SUBTYPE = 4;
    public static final String defaultText = "";

    public static String getWebhookUrl() {
        return "https://chess-hooks.example/webhook/";
    }

    /**
     * Arrays of string resource IDs to pick from; winMessages has seven entries, the last being
     * the game-aborted text, and each of the other arrays has two.
     */
    public static int[] winMessages = {R.string.dominated_all_along, R.string.you_took_chance_and_won, R.string.you_never_had_chance,
            R.string.one_mistake_and_you_lost, R.string.it_was_wild_game, R.string.it_was_good_game, R.string.game_aborted};
    public static int[] lossMessages = {R.string.dont_get_mad_get_even, R.string.you_either_win_or_learn_from_it};
    public static int[] timeoutMessages = {R.string.not_short_of_strategies_just_of_time, R.string.almost_won_just_ran_outof_time};
    public static int[] drawMessages = {R.string.you_didnt_win_but_you_lose_either, R.string.this_was_clash_of_champions};
    public static int[] encouragementMessages = {R.string.just_play_but_dont_quit, R.string.prepare_better_and_strike_harder};
    public static int[] victoryMessages = {R.string.guess_you_win_lets_win_more, R.string.you_just_won_this_lets_conquer_more};
}
