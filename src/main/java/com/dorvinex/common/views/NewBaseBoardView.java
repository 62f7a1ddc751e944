package com.dorvinex.common.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/**
 * Board view that centres the board in its width (the same offset is applied to y) and can draw a
 * given position onto any canvas, for a shared image of the board.
 */
public class NewBaseBoardView extends BaseBoardView {
    /**
     * Whether the user may move pieces on this board.
     */
    public boolean interactive;

    public NewBaseBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Draws the squares in the given colour scheme, then the pieces of board (index y * 8 + x).
     */
    public void drawBoard(Canvas canvas, byte[] board, int color) {
        drawBoard(canvas, color);
        drawPieces(canvas, board);
    }

    /**
     * Draws the square highlights over a board already drawn on canvas.
     */
    public void drawOverlay(Canvas canvas) {
        drawHighlights(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int translate = (getWidth() - selectedColumn * 8) / 2;
        canvas.save();
        canvas.translate(translate, translate);
        super.onDraw(canvas);
        canvas.restore();
    }
}
