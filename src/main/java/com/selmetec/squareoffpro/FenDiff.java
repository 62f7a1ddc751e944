package com.selmetec.squareoffpro;

import java.util.ArrayList;
import java.util.List;

/**
 * Compares two position frames of FenCommandEncoder ("30#" + 64 squares + "*", a1 = 0 ... h8 = 63).
 */
public class FenDiff {

    /**
     * The squares (0-63) whose characters differ between the two frames.
     */
    public List<Integer> diffSquares(String board, String other) {
        String a = board.replace("30#", "").replace("*", "");
        String b = other.replace("30#", "").replace("*", "");
        List<Integer> squares = new ArrayList<>();
        for (int i = 0; i < 64; i++) {
            char ca = i < a.length() ? a.charAt(i) : '0';
            char cb = i < b.length() ? b.charAt(i) : '0';
            if (ca != cb) {
                squares.add(i);
            }
        }
        return squares;
    }
}
