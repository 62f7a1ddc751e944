package com.elnolin.sociallogin;

/**
 * Compile-time constant, so it is inlined into callers; changing it requires recompiling them.
 */
public final class AttrIds {
    public final static int themeAttr = 2130771999;
}
