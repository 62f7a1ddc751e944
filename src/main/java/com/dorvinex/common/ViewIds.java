package com.dorvinex.common;

/**
 * Holds a fixed integer id for the board view, assigned once when the class loads.
 */
public final class ViewIds {
    public static final int boardView;

    static {
        int viewId = 2131296256;
        boardView = viewId;
    }
}
