package com.dorvinex.common;

/**
 * Fixed integer ids for the light and dark colors. They are compile-time constants, unlike the
 * static-block ids.
 */
public final class ColorIds {
    public static final int colorLight = 2131820548;
    public static final int colorDark = 2131820551;
}
