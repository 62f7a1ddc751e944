/*
 * Draws sixteen annotation strings in a four-by-four grid with one-pixel cell outlines and an
 * optional yellow highlight behind one cell. Each onDraw sizes cells to a quarter of the smaller
 * view dimension. It then paints the highlight chosen through setSelectedSquare, followed by the
 * symbols and their outlines, and the view measures itself square.
 */
package com.dorvinex.common.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class QuickAnnotationView extends View {

    /**
     * Highlighted cell as column and row indexes from the top-left, set by setSelectedSquare and
     * drawn only while hasSelection is true.
     */
    public boolean hasSelection;
    public int column;
    public int row;

    protected Paint textPaint;
    protected Paint fillPaint;

    public int squareSize;
    /**
     * The Paint object used to draw the lines.
     */
    Paint borderPaint = new Paint();

    /**
     * Instantiates a new quick annotation view.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public QuickAnnotationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    /**
     * The annotation symbols shown in the 4x4 grid.
     */
    public static final String[] SYMBOLS = {
            "!", "?", "!?", "?!",
            "!!", "??", "+/=", "+/\u2212",
            "+\u2212", "=", "\u221e", "=/+",
            "\u2212/+", "\u2212+", "=/\u221e", ""
    };
    private int color;

    /**
     * Inits the paints.
     */
    private void initPaints() {
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(Color.BLACK);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(1);

        fillPaint = new Paint();
        fillPaint.setColor(Color.YELLOW);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);

    }

    private void logMessage(String message) {
        System.out.println(message);
    }

    /**
     * Update size.
     *
     * @param canvas the canvas
     */
    public void updateSize(Canvas canvas) {
        // A 400 by 400 view gives 100-pixel cells and 50-pixel text.
        squareSize = Math.min(getWidth() / 4, getHeight() / 4);
        textPaint.setTextSize(squareSize / 2);
    }

    public void drawSymbols(Canvas canvas, String[] symbols, int color) {
        int pieceCenter = squareSize / 2;
        int pushDown = squareSize / 3;
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                int pixelX = j * squareSize;
                int pixelY = i * squareSize;

                int pieceX = j * squareSize + pieceCenter;
                if (symbols == null) {
                    logMessage("symbols is null");
                } else {
                    int index = i * 4 + j;
                    // Row-major lookup at index i*4+j, so the array needs at least 16 entries or
                    // this throws ArrayIndexOutOfBoundsException; row 1, column 3 is index 7, the
                    // last entry of the second line of SYMBOLS.
                    String symbol = symbols[index];
                    // The baseline sits a third of a cell above the cell's bottom, so with
                    // 100-pixel cells row 0 draws at y 67, centered at x 50 within its cell.
                    int bottomLineY = (i + 1) * squareSize - pushDown;
                    canvas.drawText(symbol, pieceX, bottomLineY, textPaint);
                    // Every cell is outlined, including the one holding the empty last entry.
                    canvas.drawRect(pixelX, pixelY, pixelX + squareSize, pixelY + squareSize, borderPaint);

                }
            }
        }
    }

    /**
     * Draw selection.
     *
     * @param canvas the canvas to paint on
     */
    protected void drawSelection(Canvas canvas) {
        // The fill is inset one pixel inside the outline; column 1, row 2 with 100-pixel cells
        // covers 101,201 to 199,299.
        int x = column * squareSize + 1;
        int y = row * squareSize + 1;
        int x2 = (column + 1) * squareSize - 1;
        int y2 = row * squareSize + squareSize - 1;
        canvas.drawRect(x, y, x2, y2, fillPaint);
    }

    public void redraw() {
        invalidate();
    }

    /**
     * Sets the selected square.
     *
     * @param x the x co ordinate
     * @param y the y co ordinate
     */
    public void setSelectedSquare(int x, int y) {
        // -1 in either coordinate clears the highlight; other values are stored without range
        // checks.
        if (x == -1 || y == -1) {
            hasSelection = false;
        } else {
            this.column = x;
            this.row = y;
            hasSelection = true;
        }
        invalidate();
    }

    public int getColor() {
        return color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        updateSize(canvas);

        // The highlight is painted first so the text and outlines stay visible over it.
        if (hasSelection) {
            drawSelection(canvas);
        }
        String[] drawingSymbols = SYMBOLS;
        drawSymbols(canvas, drawingSymbols, color);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // square view, rounded down to a multiple of 8
        final int dimension = Math.min(getMeasuredWidth() / 8, getMeasuredHeight() / 8) * 8;
        // A measured 403 by 500 yields min(50, 62) * 8 = 400, so the view is 400 by 400 with
        // 100-pixel cells.
        setMeasuredDimension(dimension, dimension);
    }

    public void setColor(int color) {
        this.color = color;
    }
}
