/*
 * Draws an arrow bitmap above a chosen grid column, colored for the player whose turn it was when
 * the column was set. onMeasure repeats the grid geometry used for dropping discs, so the arrow
 * lines up with the cells, once a Board2 is attached through setGameController. setPointerColumn
 * turns a column into an x position, records the current player and posts a redraw. A column of -1
 * hides the arrow.
 */
package com.calberia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.selmetec.chess.R;

public class GameGridShowPointer extends View {


    private Board2 controller;
    private int cellSize;
    private int offsetX;
    private int offsetY;
    /**
     * -1 means no arrow is drawn; any other value is the arrow's left edge in pixels.
     */
    private int pointerX = -1;
    private Paint paint;
    private Bitmap redArrow;
    private Bitmap yellowArrow;
    private int player;

    public GameGridShowPointer(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadBitmaps();
    }

    private void redraw() {
        super.invalidate();
    }

    private void scheduleRedraw() {
        // Posting runs the invalidate later on the thread that handles this view's message queue.
        post(new Runnable() {
            public void run() {
                redraw();
            }
        });
    }

    public void setPointerColumn(int column) {
        if (column == -1) {
            pointerX = -1;
        } else {
            // Center the arrow horizontally over the column
            pointerX = offsetX + column * (cellSize + 10) + (cellSize / 2 - redArrow.getWidth() / 2);
            player = controller.getCurrentPlayer();
        }
        scheduleRedraw();
    }


    public void loadBitmaps() {
        paint = new Paint();
        redArrow = BitmapFactory.decodeResource(getResources(),R.drawable.c4_arrow_red2);
        yellowArrow = BitmapFactory.decodeResource(getResources(),R.drawable.c4_arrow_yellow2);
    }


    @Override
    protected void onDraw(Canvas canvas) {

        if (controller != null && pointerX != -1) {
            canvas.save();
            if ( player == -10) {
                // The arrow's bottom edge sits 10 pixels above the top of the grid.
                canvas.drawBitmap(redArrow, pointerX, offsetY - redArrow.getHeight() - 10, paint);
            } else if (player == -20) {
                canvas.drawBitmap(yellowArrow, pointerX, offsetY - redArrow.getHeight() - 10, paint);
            }
            canvas.restore();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        if (controller != null) {
            // Same formula as the disc layout, so the arrow and the discs share one grid.
            cellSize = Math.min(
                    (width - 10) / controller.getColumnCount() - 10,
                    (height - 10) / controller.getRowCount() - 10);

            offsetX = (width - (controller.getColumnCount() * (cellSize + 10) - 10)) / 2;
            // Grid is aligned to the bottom of the view
            offsetY = height - (controller.getRowCount() * (cellSize + 10));
        }

        // Takes the full size offered by the parent whatever the spec mode.
        setMeasuredDimension(width, height);
    }

    public void setGameController(Board2 controller) {
        this.controller = controller;
    }
}
