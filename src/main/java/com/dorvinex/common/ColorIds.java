/*
 * Gathers color ids as public static final ints so other classes read them from one place. Two are
 * fixed literals; every other field copies the same-named field of R.color when the class
 * initializes.
 */
package com.dorvinex.common;

public final class ColorIds {
    /**
     * These two literals are not read from R.color, so they change only when edited here.
     */
    public static final int colorLight = 2131820548;
    public static final int colorDark = 2131820551;

    public static final int background = R.color.background;
    public static final int darkSquare = R.color.darkSquare;
    public static final int defaultDrawColor = R.color.defaultDrawColor;
    public static final int eval_mid_tick = R.color.eval_mid_tick;
    public static final int eval_stroke = R.color.eval_stroke;
    public static final int eval_tick = R.color.eval_tick;
    public static final int highlightColor = R.color.highlightColor;
    public static final int lightSquare = R.color.lightSquare;
    public static final int moveColor = R.color.moveColor;
    public static final int popup_item_pressed = R.color.popup_item_pressed;
    public static final int selectedColor = R.color.selectedColor;
    public static final int variationColor = R.color.variationColor;
}
