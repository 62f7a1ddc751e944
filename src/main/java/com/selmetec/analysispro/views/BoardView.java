/*
 * Draws arrows over the base chess board once the base class has painted. Arrows live in parallel
 * arrays: start and end squares as {row, column} byte pairs, an active flag, a Paint and a shared
 * count, with the square size in pixels read from selectedColumn. Each arrow runs between square
 * centres and ends in a two-barb head; when several active arrows share the same start and end
 * squares, later ones have their head end nudged sideways so they stay apart.
 */
package com.selmetec.analysispro.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.dorvinex.common.AppHelpers;
import com.dorvinex.common.views.BaseBoardView;

public class BoardView extends BaseBoardView {

    /**
     * Ten hex colour strings; the alternate set differs only in its first entry.
     */
    static public String[] highlightColors = {"#12745e", "#9b1c87", "#BE8647",
            "#8f49a0", "#4AA049", "#4aa0f6", "#f6641f", "#36f61f", "#f5745e",
            "#f55ee3"};

    static public String[] alternateHighlightColors = {"#80cbc4", "#9b1c87",
            "#BE8647", "#8f49a0", "#4AA049", "#4aa0f6", "#f6641f", "#36f61f",
            "#f5745e", "#f55ee3"};


    /**
     * Each entry is {row, column}; index 0 gives the y position and index 1 the x position when
     * drawing.
     */
    private byte[][] arrowFrom;
    private byte[][] arrowTo;
    public boolean[] arrowActive;
    private Paint[] arrowPaints;
    private int arrowCount;
    Path arrowPath2 = new Path();

    public BoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSquareHighlightType(getSquareHighlightPref(context));
    }

    /**
     * Counts earlier arrows with the same start and end squares; three identical arrows at indexes
     * 0, 1 and 2 give 0, 1 and 2.
     */
    private int countMatchingArrows(int index) {
        int matchingCount = 0;
        for (int counter = 0; counter < index; counter++) {
            byte[] s1c1 = arrowFrom[counter];
            byte[] s2c1 = arrowFrom[index];

            byte[] s1c2 = arrowTo[counter];
            byte[] s2c2 = arrowTo[index];

            if (s1c1[0] == s2c1[0] && s1c1[1] == s2c1[1] && s1c2[0] == s2c2[0]
                    && s1c2[1] == s2c2[1]) {
                matchingCount++;
            }
        }
        return matchingCount;
    }

    private void drawArrows(Canvas canvas) {
        // Half a square, subtracted below to move from a square's far edge to its centre.
        int wideBy2 = selectedColumn / 2;

        for (int index = 0; index < arrowCount; index++) {
            if (arrowActive[index]) {
                Paint paint = arrowPaints[index];
                // Stroke is 5% of the square size, so a 100 px square gives a 5 px line.
                paint.setStrokeWidth((float) (((double) selectedColumn) * 0.05d));
                byte[] from = arrowFrom[index];
                // Centre of a square: with 100 px squares, column 0 gives x = 1 * 100 - 50 = 50.
                int x1 = (from[1] + 1) * selectedColumn - wideBy2;
                int y1 = (from[0] + 1) * selectedColumn - wideBy2;
                byte[] to = arrowTo[index];
                int col1 = (to[1] + 1) * selectedColumn - wideBy2;
                int row1 = (to[0] + 1) * selectedColumn - wideBy2;
                int count = countMatchingArrows(index);
                // Counts active flags over the whole array, not just the first arrowCount entries.
                boolean isOneArrow = isSingleArrow(arrowActive);
                // Shift overlapping arrows apart so they stay visible
                if (arrowCount > 1 && index >= 1 && count > 0 && !isOneArrow) {
                    int pixelGap = 10;
                    // One earlier match moves the head by +10 px; two become -2 times 5 px, which
                    // is -10 px, to the opposite side; three or more use a single random gap from
                    // AppHelpers.randomInRange(1, 10).
                    if (count >= 3) {
                        pixelGap = AppHelpers.randomInRange(1, 10);
                        count = 1;
                    } else if (count > 1 && count % 2 == 0) {
                        count *= -1;
                        pixelGap = 5;
                    }
                    // An arrow within one row is shifted vertically, any other arrow horizontally;
                    // only the head end moves, the start point stays.
                    if ((from[0] == to[0])) {
                        row1 += pixelGap * count;
                    } else {
                        col1 += pixelGap * count;
                    }
                }
                arrowPath2.moveTo(x1, y1);
                arrowPath2.lineTo(col1, row1);
                // angle of each arrow head barb, about PI / 7
                double phi = 0.4487989505128276;
                int barb = selectedColumn / 3;
                // Adding PI turns the direction back from head toward tail, so the barbs at plus
                // and minus phi trail behind the tip.
                double theta = Math.atan2(row1 - y1, col1 - x1) + Math.PI;
                arrowPath2.lineTo((float)(col1 + barb * Math.cos(theta + phi)), (float)(row1 + barb * Math.sin(theta + phi)));
                arrowPath2.moveTo(col1, row1);
                arrowPath2.lineTo((float)(col1 + barb * Math.cos(theta - phi)), (float)(row1 + barb * Math.sin(theta - phi)));
                canvas.drawPath(arrowPath2, arrowPaints[index]);
                // The Path is shared by all arrows, so it is cleared after each draw to keep
                // segments from piling up.
                arrowPath2.reset();
            }
        }
    }

    private boolean isSingleArrow(boolean[] arrowActive) {
        int count = 0;
        for (int index = 0; index < arrowActive.length; index++) {
            if (arrowActive[index]) {
                count++;
            }
        }
        return count == 1;
    }

    /**
     * Turns off the square highlight and requests a redraw; arrows are not changed.
     */
    @Override
    public void clearSelection() {
        hasSquareHighlight = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawArrows(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
