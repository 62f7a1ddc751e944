/*
 * Text view that reads a font name from its XML attributes and applies the matching typeface
 * through the Typefaces cache. Nothing is loaded in the layout editor, and a missing attribute
 * keeps the default font.
 */
package com.dorvinex.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.dorvinex.common.StyleableAttrs;

public class TypefacedTextView extends AppCompatTextView {

    public TypefacedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (isInEditMode()) {
            // custom fonts are skipped in the layout editor
        } else {
            TypedArray array;

            array = context.obtainStyledAttributes(attrs, StyleableAttrs.typefacedTextView);
            String fontName = array.getString(StyleableAttrs.typefacedTextViewTypeface);
            // Recycled as soon as the name has been read, since nothing else is needed from the
            // attributes.
            array.recycle();

            if (fontName != null){
                setTypeface(Typefaces.loadTypeface(context, fontName));
            }
        }
    }
}
