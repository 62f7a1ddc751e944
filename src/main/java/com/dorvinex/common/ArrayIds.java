/*
 * Re-exposes array resource ids from R as constants, so the common screens read them through these
 * names. Note that positionalSymbols points at the annotation_symbols_position array rather than
 * an array of its own name.
 */
package com.dorvinex.common;

/**
 * Holds the ids of the array resources that the common screens read.
 */
public final class ArrayIds {
    public static final int annotationSymbols = R.array.annotation_symbols;
    public static final int board_color_names = R.array.board_color_names;
    public static final int board_color_previews = R.array.board_color_previews;
    public static final int colorDrawables = R.array.colorDrawables;
    public static final int colorNames = R.array.colorNames;
    public static final int highlightColors = R.array.highlightColors;
    public static final int highlightDrawables = R.array.highlightDrawables;
    public static final int piece_styles = R.array.piece_styles;
    public static final int positionalSymbols = R.array.annotation_symbols_position;
    public static final int promotionPieces = R.array.promotionPieces;
    public static final int selectedHighlightDrawables = R.array.selectedHighlightDrawables;
}
