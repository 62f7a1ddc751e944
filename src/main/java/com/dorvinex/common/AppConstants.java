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
}
