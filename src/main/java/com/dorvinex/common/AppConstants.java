package com.dorvinex.common;

/**
 * Constants shared by the common screens. The package names are kept as char arrays, as in the
 * other constant classes of the app.
 */
public class AppConstants {
    public static final char[] PACKAGE_NAME = {};
    public static final char[] PLUS_APP_ID = {};
    public static final char[] ALT_PLUS_APP_ID = {};
    public static final char[] primaryPackageName = {};
    public static final char[] secondaryPackageName = {};
    public static final char[] liveAppPackage = {};
    public static final char[] analysisPackage = {};
    public static final char[] pgnAppPackage = {};
    public static final char[] cbsPackage = {};

    /**
     * Indexed by piece code % 10, as AppHelpers.pieceValue gives it: 1 pawn .. 6 king.
     */
    public static final String[] pieceNames = {"", "P", "N", "B", "R", "Q", "K"};

    /**
     * The start position, a8 first, in the codes of GameHelper.fenToBoardBytes: white 10 +
     * piece, black 20 + piece.
     */
    public static final byte[] INITIAL_BOARD = {
            24, 22, 23, 25, 26, 23, 22, 24,
            21, 21, 21, 21, 21, 21, 21, 21,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            11, 11, 11, 11, 11, 11, 11, 11,
            14, 12, 13, 15, 16, 13, 12, 14};

    /**
     * Square names by board index with white pieces at the top (flipped board) and at the bottom.
     */
    public static final String[] WHITE_UP_SYMBOLS = Pos.SQUARES_FLIPPED;
    public static final String[] BLACK_UP_SYMBOLS = Pos.SQUARES;

    /**
     * Fixed square colour pairs, indexed by board colour below DARK_SQUARE_COLORS.length; the
     * other tables hold the matching border, very light and alternate colours.
     */
    public static final int[] DARK_SQUARE_COLORS = {0xFFB58863, 0xFF769656, 0xFF8CA2AD, 0xFF7D945D};
    public static final int[] LIGHT_SQUARE_COLORS = {0xFFF0D9B5, 0xFFEEEED2, 0xFFDEE3E6, 0xFFEEEEEE};
    public static final String[] ALT_COLORS = {"#b58863", "#769656", "#8ca2ad", "#7d945d"};
    public static final String[] BORDER_COLORS = {"#653615", "#4b6a33", "#56707c", "#4d6433"};
    public static final String[] VERY_LIGHT_COLORS = {"#f8ecd9", "#f7f7ea", "#eef1f3", "#f7f7f7"};
    public static final String[] PATTERN_COLORS = {"#f0d9b5", "#eeeed2", "#dee3e6", "#eeeeee", "#e8e8e8", "#f5f5f5"};

    /**
     * Piece fonts by font style; styles 5 and 6 draw PIECE_IMAGE_IDS instead.
     */
    public static final String[] PIECE_FONTS = {"fonts/chesscases.ttf", "fonts/alpha.ttf", "fonts/merida.ttf",
            "fonts/leipzig.ttf", "fonts/berlin.ttf", "fonts/chesscases.ttf", "fonts/chesscases.ttf"};

    /**
     * Piece sprites in BaseBoardView.pieceIndex order: white K Q R B N P, then black.
     */
    public static final int[] PIECE_IMAGE_IDS = {R.drawable.awhite_k, R.drawable.awhite_q, R.drawable.awhite_r,
            R.drawable.awhite_b, R.drawable.awhite_n, R.drawable.awhite_p, R.drawable.ablack_k, R.drawable.ablack_q,
            R.drawable.ablack_r, R.drawable.ablack_b, R.drawable.ablack_n, R.drawable.ablack_p};

    /**
     * Move links written by MoveTextFormatter ("/gtm(12)"); group 1 is the node number.
     */
    public static final java.util.regex.Pattern NODE_LINK_PATTERN = java.util.regex.Pattern.compile("gtm\\((\\d+)\\)");
}
