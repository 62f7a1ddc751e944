package com.dorvinex.common;

/**
 * Square names by board index (rank row * 8 + file) as the board view draws them: index 0 is the
 * top-left square, a8 when white is at the bottom and h1 when the board is flipped.
 */
public final class Pos {
    public static final String[] SQUARES = new String[64];
    public static final String[] SQUARES_FLIPPED = new String[64];

    static {
        for (int i = 0; i < 64; i++) {
            String name = "" + (char) ('a' + i % 8) + (char) ('8' - i / 8);
            SQUARES[i] = name;
            SQUARES_FLIPPED[63 - i] = name;
        }
    }
}
