/*
 * Animates a rounded-square disc dropping into a grid cell, then reports the finished move to a
 * listener. setGameController must be called before the first layout or drop. It stores the Board2
 * and creates two hidden disc views, one for player code -10 and one for -20. onLayout derives the
 * cell size and grid offsets from the view size and the board's row and column counts, and sizes
 * each disc to one cell. animateDrop picks the disc for the controller's current player and slides
 * it with a bounce from above the grid to the target cell. It then clears the controller's
 * animating flag and calls onMoveMade or onMoveUndone.
 */
package com.calberia;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import galtetix.position.Position;

public class GameGridAnimation extends RelativeLayout {

    private DiscView redDisc;
    private DiscView yellowDisc;
    private TranslateAnimation slideAnimation;
    private Board2 controller;
    private MoveListener listener;
    /**
     * Grid geometry in pixels, recomputed on each layout; cells are separated by a 10-pixel gap,
     * so cell n starts at offset + n * (cellSize + 10).
     */
    private int cellSize;
    private int offsetX;
    private int offsetY;

    private BounceInterpolator bounceInterpolator;

    public GameGridAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each call adds two more disc views to the layout, so it is meant to run once per controller.
     */
    public void createDiscs() {

        bounceInterpolator = new BounceInterpolator();

        redDisc = new DiscView(getContext(),0xFFF67E59);
        addView(redDisc);
        redDisc.setVisibility(INVISIBLE);

        yellowDisc = new DiscView(getContext() ,0xFFECD06C);
        addView(yellowDisc);
        yellowDisc.setVisibility(INVISIBLE);
    }

    public void animateDrop(final int row, final int column, final boolean made,final Position engine) {
        // Example: offsetX 11, cellSize 81 and column 3 give targetX = 11 + 91 * 3 = 284.
        int targetX = offsetX + (cellSize + 10) * column;
        int targetY = offsetY + (cellSize + 10) * row;

        // Drop from one cell above the grid down to the target cell
        slideAnimation = new TranslateAnimation(targetX, targetX, offsetY - cellSize, targetY);
        // The bounce interpolator makes the disc rebound at the target cell within the 250 ms
        // duration.
        slideAnimation.setInterpolator(bounceInterpolator);
        slideAnimation.setDuration(250);
        // With fill-after off, the translation is not kept once the animation ends, so the disc
        // does not stay drawn at the target cell.
        slideAnimation.setFillAfter(false);
        slideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The flag is cleared before the listener runs, so the listener already sees the
                // board as not animating.
                controller.setAnimating(false);
                if (!made) {
                    listener.onMoveUndone(row, column,engine);
                }
                else {
                    listener.onMoveMade(row, column,engine);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Any other player code starts no animation, so no end callback fires and neither the flag
        // nor the listener is touched.
        if (controller.getCurrentPlayer() == -10) {
            redDisc.startAnimation(slideAnimation);
        }
        else if (controller.getCurrentPlayer() == -20){
            yellowDisc.startAnimation(slideAnimation);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (!isInEditMode()) {

            // Takes the largest cell that fits both ways, reserving a 10-pixel margin plus a
            // 10-pixel gap per cell. Example: width 650 with 7 columns gives 640 / 7 - 10 = 91 -
            // 10 = 81.
            cellSize = Math.min(
                    (getWidth()  - 10) / controller.getColumnCount() - 10,
                    (getHeight() - 10) / controller.getRowCount() - 10);

            // Centers the grid horizontally; its width is columns * (cellSize + 10) minus the
            // trailing gap. Example: 7 * 91 - 10 = 627, so offsetX = (650 - 627) / 2 = 11.
            offsetX = (getWidth() - (controller.getColumnCount() * (cellSize + 10) - 10)) / 2;
            // Grid is aligned to the bottom of the view
            offsetY = getHeight() - (controller.getRowCount() * (cellSize + 10));

            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);
                if (child instanceof DiscView) {
                    // Each disc is placed at the layout's origin at cell size; the translate
                    // animation supplies its on-screen position.
                    child.layout(0, 0, cellSize, cellSize);
                }
            }
        }
    }

    public void setGameController(Board2 controller) {
        this.controller = controller;
        createDiscs();
    }

    public void setListener(MoveListener listener) {
        this.listener = listener;
    }

    /**
     * Fills its whole bounds with a rectangle with 20-pixel rounded corners in the color given at
     * construction.
     */
    private class DiscView extends View {

        private Paint paint = new Paint();

        public DiscView(Context context, int color) {
            super(context);
            paint.setColor(color);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawRoundRect(0, 0, getWidth(), getHeight(), 20, 20, paint);
        }
    }
}
