package com.dorvinex.common;

/**
 * Holds fixed integer ids for the board and promotion layouts, assigned once when the class loads.
 */
public final class LayoutIds {
    public static final int boardLayout;
    public static final int promotionLayout;

    static {
        int boardLayoutId = 2131427336;
        boardLayout = boardLayoutId;

        int promotionLayoutId = 2131427349;
        promotionLayout = promotionLayoutId;
    }
}
