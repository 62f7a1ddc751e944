/*
 * A text span that applies a given Typeface both when drawing and when measuring, so the laid-out
 * width matches the drawn text.
 */
package com.dorvinex.common.util;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * A tweaked version of TypeFaceSpan that allows a custom Typeface to be provided.
 */
public class CustomTypeFaceSpan extends TypefaceSpan {

    private final Typeface typeface;

    /**
     * Constructor with Typeface
     **/
    public CustomTypeFaceSpan(String family, Typeface type) {
        super(family);
        typeface = type;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        applyTypeface(paint, typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyTypeface(paint, typeface);
    }

    /**
     * Apply typeface to paint
     */
    private static void applyTypeface(Paint paint, Typeface tf) {
        Typeface old = paint.getTypeface();
        // A paint with no typeface counts as style 0, so nothing gets faked.
        int oldStyle = old == null ? 0 : old.getStyle();
        // Styles the old typeface had but the new one lacks are faked: old BOLD_ITALIC (3) and new
        // ITALIC (2) leave 3 & ~2 = 1, so only fake bold is set.
        int fake = oldStyle & ~tf.getStyle();

        if ((fake & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }

        if ((fake & Typeface.ITALIC) != 0) {
            // A skew of -0.25 slants the glyphs to the right to imitate italic.
            paint.setTextSkewX(-0.25f);
        }
        paint.setTypeface(tf);
    }
}
