/*
 * Defines four blank-final int constants that the static initializer assigns once each, each value
 * passing through a local literal first.
 */
package com.dorvinex.common;

public final class CommonAttrIds {
    public static final int attrPrimary, attrSecondary, attrAccent, attrBorder;

    static {
        int colorPrimary = 2130771999;
        attrPrimary = colorPrimary;

        int colorSecondary = 2130772000;
        attrSecondary = colorSecondary;

        int colorAccent = 2130772016;
        attrAccent = colorAccent;

        int colorBorder = 2130772017;
        attrBorder = colorBorder;
    }
}
