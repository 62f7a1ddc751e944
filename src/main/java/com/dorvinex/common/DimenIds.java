package com.dorvinex.common;

/**
 * Dimension ids of the board view.
 */
public final class DimenIds {
    public static final int board_border_width = R.dimen.board_border_width;
}
