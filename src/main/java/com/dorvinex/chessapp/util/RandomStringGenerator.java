/*
 * Builds random fixed-length strings from digits and lowercase letters, reusing one character
 * buffer for each instance.
 */
package com.dorvinex.chessapp.util;

import java.util.Random;

public class RandomStringGenerator {
    public RandomStringGenerator(int length) {
        // The length must be at least 1, and it fixes the length of every string produced.
        if (length < 1) {
            throw new IllegalArgumentException("length < 1: " + length);
        }
        buf = new char[length];
    }

    /**
     * Holds 36 characters: '0' to '9', then 'a' to 'z'.
     */
    private static final char[] ALPHANUMERIC;

    static {
        StringBuilder tmp = new StringBuilder();
        for (char ch = '0'; ch <= '9'; ++ch)
            tmp.append(ch);
        for (char ch = 'a'; ch <= 'z'; ++ch)
            tmp.append(ch);
        ALPHANUMERIC = tmp.toString().toCharArray();
    }

    /**
     * The random number generator used by this class to pick the
     * characters of the generated strings.
     */
    private final Random random = new Random();

    private final char[] buf;

    /**
     * Each call overwrites the shared buffer. new String copies it, so earlier results do not
     * change.
     */
    public String generate() {
        for (int idx = 0; idx < buf.length; ++idx)
            buf[idx] = ALPHANUMERIC[random.nextInt(ALPHANUMERIC.length)];
        return new String(buf);
    }
}
