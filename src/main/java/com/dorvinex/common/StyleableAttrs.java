/*
 * Re-exposes the styleable arrays and attribute indexes from R for two custom views, so those
 * views can read their XML attributes through these names.
 */
package com.dorvinex.common;

/**
 * Styleable attribute arrays and indexes of the custom views.
 */
public final class StyleableAttrs {
    /**
     * Pass the int[] array to obtainStyledAttributes, then use the matching index constants with
     * the returned TypedArray.
     */
    public static final int[] EvaluationBarView = R.styleable.EvaluationBarView;
    public static final int EvaluationBarView_tickColor = R.styleable.EvaluationBarView_tickColor;
    public static final int EvaluationBarView_backgroundColor = R.styleable.EvaluationBarView_backgroundColor;
    public static final int EvaluationBarView_fillColor = R.styleable.EvaluationBarView_fillColor;
    public static final int EvaluationBarView_strokeColor = R.styleable.EvaluationBarView_strokeColor;
    public static final int EvaluationBarView_strokeWidth = R.styleable.EvaluationBarView_strokeWidth;
    public static final int EvaluationBarView_tickWidth = R.styleable.EvaluationBarView_tickWidth;
    public static final int EvaluationBarView_borderWidth = R.styleable.EvaluationBarView_borderWidth;
    public static final int EvaluationBarView_midTickColor = R.styleable.EvaluationBarView_midTickColor;

    public static final int[] typefacedTextView = R.styleable.typefacedTextView;
    /**
     * The index name drops the underscore that its R entry, typedArray_typeface, has.
     */
    public static final int typefacedTextViewTypeface = R.styleable.typefacedTextView_typeface;
}
