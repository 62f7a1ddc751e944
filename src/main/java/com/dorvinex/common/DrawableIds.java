/*
 * Gathers drawable ids as public static final ints. boardDrawable is a blank final set from a
 * literal in the static initializer, which runs before the remaining fields because Java
 * initializes static members in textual order. The other fields copy the same-named fields of
 * R.drawable.
 */
package com.dorvinex.common;

public final class DrawableIds {
    public static final int boardDrawable;

    static {
        // This literal is not read from R.drawable, so it changes only when edited here.
        int drawableId = 2131165266;
        boardDrawable = drawableId;
    }

    public static final int alternateRowBackground = R.drawable.alternateRowBackground;
    public static final int analysisRowBackground = R.drawable.analysisRowBackground;
    /**
     * The twelve board backgrounds, numbered 1 to 12, are listed in text order (1, 10, 11, 12, 2
     * and so on), so a field's position in the file says nothing about its number.
     */
    public static final int board_background_1 = R.drawable.board_background_1;
    public static final int board_background_10 = R.drawable.board_background_10;
    public static final int board_background_11 = R.drawable.board_background_11;
    public static final int board_background_12 = R.drawable.board_background_12;
    public static final int board_background_2 = R.drawable.board_background_2;
    public static final int board_background_3 = R.drawable.board_background_3;
    public static final int board_background_4 = R.drawable.board_background_4;
    public static final int board_background_5 = R.drawable.board_background_5;
    public static final int board_background_6 = R.drawable.board_background_6;
    public static final int board_background_7 = R.drawable.board_background_7;
    public static final int board_background_8 = R.drawable.board_background_8;
    public static final int board_background_9 = R.drawable.board_background_9;
    public static final int dir_icon = R.drawable.dir_icon;
    public static final int file_icon = R.drawable.file_icon;
    public static final int ownAppBackground = R.drawable.ownAppBackground;
    public static final int pgn_file_icon = R.drawable.pgn_file_icon;
    public static final int pgn_preset_icon = R.drawable.pgn_preset_icon;
    public static final int rowBackground = R.drawable.rowBackground;
    public static final int storageIcon = R.drawable.storageIcon;
}
