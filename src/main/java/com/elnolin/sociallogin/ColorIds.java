package com.elnolin.sociallogin;

/**
 * These are compile-time constants, so callers keep an inlined copy until rebuilt.
 */
public final class ColorIds {
    public final static int colorAccent = 2130969142;
    public final static int colorPrimary = 2130968971;
}
