/*
 * Board view that renders board, pieces, highlights and coordinate labels into an offscreen bitmap
 * and lets the user draw over it by touch. A tap marks one square with a translucent fill, while a
 * drag from one square to another draws a line between their centers with an arrow head. Each
 * finished gesture is painted into the bitmap, so marks stay until onSizeChanged or rebuildCanvas
 * rebuilds it. Touch coordinates become squares by dividing by selectedColumn, which this class
 * treats as a square's side in pixels.
 */
package com.dorvinex.common.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dorvinex.common.ColorIds;

public class ShareBoardView extends BaseBoardView {
    //fields
    private Path path;
    private Paint linePaint, fillPaint2;
    private Canvas bitmapCanvas;
    /**
     * lastX and lastY follow the pointer in steps of at least 4 pixels; downX and downY hold the
     * center of the starting square.
     */
    private int lastX, lastY;
    private int downX, downY;
    /**
     * Set once a drag moves more than half a square from the start center; cleared after each
     * gesture.
     */
    private boolean moved;
    private int boardWidth;
    private int boardHeight;

    public boolean flippedView;

    public boolean drawingEnabled;

    //constructor
    public ShareBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        squareHighlightType = 0;
        setPaintColor(getResources().getColor(ColorIds.defaultDrawColor));
        path = new Path();
    }

    private void trackMove(float x, float y) {
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);
        if (dx >= 4 || dy >= 4) {
            lastX = (int) x;
            lastY = (int) y;
        }

        float ddx = Math.abs(x - downX);
        float ddy = Math.abs(y - downY);
        // With 100-pixel squares and a start center of 150,50, moving to 210,50 gives 60, which
        // exceeds 50, so the gesture counts as a drag.
        if (ddx > selectedColumn / 2 || ddy > selectedColumn / 2) {
            moved = true;
        }
    }

    private void startStroke(float x, float y) {
        path.reset();
        // the stroke starts at the center of the touched square
        int x1 = (int) Math.floor(x / selectedColumn);
        int y1 = (int) Math.floor(y / selectedColumn);
        float x2 = x1 * selectedColumn + selectedColumn / 2;
        float y2 = y1 * selectedColumn + selectedColumn / 2;
        path.moveTo(x2, y2);
        lastX = (int) x2;
        lastY = (int) y2;
        downX = (int) x2;
        downY = (int) y2;
    }

    private void finishStroke() {
        // The end square comes from the last tracked point, which can trail the release point by
        // under 4 pixels.
        int x = (int) Math.floor(lastX / selectedColumn);
        int y = (int) Math.floor(lastY / selectedColumn);

        if (!moved) {
            path.addRect(x * selectedColumn + 1, y * selectedColumn + 1, (x + 1) * selectedColumn - 1, y * selectedColumn + selectedColumn - 1, Path.Direction.CW);

            // is square highlight
            bitmapCanvas.drawPath(path, fillPaint2);
            path.reset();
        } else {
            // The line snaps to the center of the end square before the arrow head is added.
            lastX = x * selectedColumn + selectedColumn / 2;
            lastY = y * selectedColumn + selectedColumn / 2;
            path.lineTo(lastX, lastY);
            drawArrowHead(path, lastX, lastY, downX, downY);
            // Strokes go into the bitmap, not straight to the view, and the path is reset so
            // onDraw no longer draws it separately.
            bitmapCanvas.drawPath(path, linePaint);
            path.reset();
        }
    }

    @Override
    public void clearSelection() {
        hasSquareHighlight = false;
        invalidate();
    }

    public void setPaintColor(int color) {
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setDither(true);
        linePaint.setColor(color);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        // setAlpha after setColor replaces the color's own alpha, so strokes and fills are
        // translucent whatever color is passed.
        linePaint.setAlpha(150);
        linePaint.setStrokeWidth(8);

        fillPaint2 = new Paint();
        fillPaint2.setAntiAlias(true);
        fillPaint2.setDither(true);
        fillPaint2.setColor(color);
        fillPaint2.setAlpha(125);
        fillPaint2.setStyle(Paint.Style.FILL);

        bitmapPaint = new Paint(Paint.DITHER_FLAG);
    }

    public void rebuildCanvas() {
        path = new Path();
        // Uses the size saved by onSizeChanged, so it must be called after layout; a zero size
        // makes createBitmap throw. Rebuilding also erases every user stroke.
        mBoardBitmap = Bitmap.createBitmap(boardWidth, boardHeight, Bitmap.Config.ARGB_8888);
        bitmapCanvas = new Canvas(mBoardBitmap);
        updateSquareSize();
        loadDefaultBoardBitmap(boardWidth, boardHeight);
        // Layers are painted in order, each over the last: board, pieces, highlights, then labels.
        drawBoard(bitmapCanvas, getColor());
        drawPieces(bitmapCanvas, pieceData);
        drawHighlights(bitmapCanvas);
        drawCoordinateLabels(bitmapCanvas);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(mBoardBitmap, 0, 0, bitmapPaint);
        canvas.drawPath(path, linePaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh) {
        this.boardWidth = width;
        this.boardHeight = height;
        mBoardBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        bitmapCanvas = new Canvas(mBoardBitmap);
        updateSquareSize();
        loadDefaultBoardBitmap(width, height);
        drawBoard(bitmapCanvas, getColor());
        drawPieces(bitmapCanvas, pieceData);
        drawHighlights(bitmapCanvas);
        drawCoordinateLabels(bitmapCanvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startStroke(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                trackMove(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                finishStroke();
                invalidate();
                // Cleared only after finishStroke has read it.
                moved = false;
                break;
        }
        // Returning true keeps the move and up events of the gesture coming to this view.
        return true;
    }

    @Override
    protected void drawSquareHighlight(Canvas canvas) {
        // The outline width is 5 percent of a square, so 100-pixel squares give 5 pixels.
        squarePaint.setStrokeWidth((float) (selectedColumn * 0.05));
        canvas.drawRect(fromX * selectedColumn + 1, fromY * selectedColumn + 1, (fromX + 1) * selectedColumn - 1, fromY * selectedColumn + selectedColumn - 1, squarePaint);
    }

    public void setHighlightColor(int color) {
        setPaintColor(color);
    }
}
