/*
 * Abstract board view that keeps a column value, a piece byte array and an accessibility helper in
 * public fields. It leaves piece data, flipping, color, border width, square selection and arrow
 * drawing to subclasses, which supply every drawing rule.
 */
package com.dorvinex.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dorvinex.common.accessibility.BoardAccessHelper;

public abstract class BoardDecorationView extends View {

    public int selectedColumn;
    public byte[] pieceData;
    public BoardAccessHelper accessibilityHelper;

    public BoardDecorationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void setPieceData(byte[] data);

    public abstract void setFlipped(boolean flipped);

    public abstract void setColor(int color);

    public abstract int getBorderWidth();

    public abstract void clearSelection();

    public abstract void setSelectedSquare(int x, int y);

    public abstract void setDrawArrow(boolean b);

}
