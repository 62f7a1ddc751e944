package com.dorvinex.common;

/**
 * Integer ids of the board view: the grid-dot spacing divisor and the grid stroke width.
 */
public final class IntegerIds {
    public static final int promotion_layout_width = R.integer.promotion_layout_width;
    public static final int board_layout_width = R.integer.board_layout_width;
}
