package com.dorvinex.common;

/**
 * Holds a fixed integer id for the board drawable, assigned once when the class loads.
 */
public final class DrawableIds {
    public static final int boardDrawable;

    static {
        int drawableId = 2131165266;
        boardDrawable = drawableId;
    }
}
