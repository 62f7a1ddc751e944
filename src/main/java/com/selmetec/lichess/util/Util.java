/*
 * Holds a single compile-time debug flag, set to true.
 */
package com.selmetec.lichess.util;

public class Util {
    public static final boolean IS_DEBUG = true;

    public Util() {
    }
}
