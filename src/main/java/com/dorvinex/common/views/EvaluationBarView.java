/*
 * Draws a vertical bar that shows an evaluation as the boundary between a background colour and a
 * fill colour, with seven ticks and a border. onMeasure imposes the height field, rebuilds the
 * rectangles and places the boundary. setEvaluation animates the boundary, each frame storing
 * currentPosition and redrawing, and onDraw copies currentPosition into the fill's moving edge.
 * The inverted flag chooses whether the fill grows from the top or the bottom.
 */
package com.dorvinex.common.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.dorvinex.common.ColorIds;
import com.dorvinex.common.StyleableAttrs;

public class EvaluationBarView extends View {

    private static final String TAG = EvaluationBarView.class.getSimpleName();

    private int viewWidth;

    private float strokeWidth = 3;
    Paint fillPaint = new Paint();
    Paint strokePaint = new Paint();
    Paint tickPaint = new Paint();
    Paint backgroundPaint = new Paint();

    private RectF boundsRect = new RectF();
    private RectF borderRect = new RectF();
    private RectF backgroundRect;
    private RectF fillRect;

    private RectF tickRect;

    private int barBottom;

    /**
     * The boundary's y coordinate in pixels. It starts at 0, so onDraw draws nothing until
     * onMeasure or a setter places it.
     */
    private float currentPosition;
    /**
     * The bar height in pixels, used for measuring and for every position whatever the parent's
     * measure spec; change it through setHeight.
     */
    private int height = 500;

    private boolean inverted = false;

    int tickColor = getResources().getColor(ColorIds.eval_tick);
    private int backgroundColor = Color.BLACK;
    private int fillColor = Color.WHITE;
    private int strokeColor = getResources().getColor(ColorIds.eval_stroke);
    private float tickWidth = 4;
    private float borderWidth = 5;
    private int midTickColor = getResources().getColor(ColorIds.eval_mid_tick);

    private double evaluation = 0;

    public EvaluationBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    private int rankOf(int square) {
        return square / 8;
    }

    /**
     * Maps an evaluation to a y coordinate, moving boardSize/8 pixels per unit, with +4 at the
     * top. With height 500 the step is 62: 0 gives 4*62 = 248, +2 gives 124, -5 gives 9, capped at
     * 8, so 496, and +6 gives -124, raised to strokeWidth. When inverted the value is mirrored, so
     * 0 gives 500 - 248 = 252.
     */
    public int positionForEvaluation(double evaluation, int boardSize) {

        int rank = rankOf(boardSize);
        double maxEval = 4.0;
        double i = maxEval - evaluation;
        i = i > 8 ? 8 : i;
        double val = rank * i;
        if (inverted) {
            val = height - val;
        }
        val = val <= strokeWidth ? strokeWidth : val;
        return (int) val;
    }

    /**
     * XML attributes override the field defaults. The paints are then configured from the
     * resulting values whether or not attributes were given.
     */
    void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {


        Log.d(TAG, "init attrs "+attrs + " height "+height+" mHeight "+currentPosition );
        if (attrs != null) {
            try {
                TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.EvaluationBarView,
                        defStyleAttr, 0);

                tickColor = a.getColor(StyleableAttrs.EvaluationBarView_tickColor, tickColor);
                backgroundColor = a.getColor(StyleableAttrs.EvaluationBarView_backgroundColor, backgroundColor);
                fillColor = a.getColor(StyleableAttrs.EvaluationBarView_fillColor, fillColor);
                strokeColor = a.getColor(StyleableAttrs.EvaluationBarView_strokeColor, strokeColor);
                strokeWidth = a.getDimension(StyleableAttrs.EvaluationBarView_strokeWidth, strokeWidth);
                tickWidth = a.getDimension(StyleableAttrs.EvaluationBarView_tickWidth, tickWidth);
                borderWidth = a.getDimension(StyleableAttrs.EvaluationBarView_borderWidth, borderWidth);
                midTickColor = a.getColor(StyleableAttrs.EvaluationBarView_midTickColor, midTickColor);
                a.recycle();

            } catch (Exception ignore) {
            }
        }
        strokePaint.setColor(strokeColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(strokeWidth);

        fillPaint.setColor(fillColor);
        fillPaint.setAntiAlias(true);


        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setAntiAlias(true);

        tickPaint.setAntiAlias(true);
        tickPaint.setColor(tickColor);
    }

    /**
     * Only sets the flag. Unlike setDirection, it does not rebuild fillRect, so it takes full
     * effect when onMeasure next runs.
     */
    public void invert() {
        inverted = true;
    }

    public void animateTo(float start, float stop) {
        ValueAnimator animator = ValueAnimator.ofFloat(start, stop);
        animator.setDuration(500);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentPosition = (float) animation.getAnimatedValue();
                invalidate();

            }
        });


        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (currentPosition > 0) {
            canvas.drawRoundRect( backgroundRect, 0, 0, backgroundPaint);

            if (inverted)
            {
                // Inverted bars fill from the top, so the boundary is the fill's bottom edge.
                // Otherwise it is the top edge, and the fill reaches down to barBottom.
                fillRect.bottom = currentPosition;
                canvas.drawRoundRect( fillRect, 0, 0, fillPaint);
            } else {
                fillRect.top = currentPosition;
                canvas.drawRoundRect(fillRect, 0, 0, fillPaint);
            }
            int tickCount = 0;
            float tickHeight;
            Paint paint = tickPaint;
            // Ticks sit at multiples of height/8, scanned from the bottom up. With height 500 the
            // step is 62, giving ticks at 434, 372, 310, 248, 186, 124 and 62, and the loop stops
            // after the seventh.
            for (int i = height - 8; i >= 8; i--) {
                if (i != height && i % rankOf(height) == 0) {

                    tickHeight = (float) tickWidth / 2.0f;
                    tickRect.top = i - tickHeight;
                    tickRect.bottom = i + tickHeight;
                    canvas.drawRoundRect(tickRect, 0, 0, paint);

                    tickCount++;
                }

                // the fourth tick (middle of the bar) uses its own color
                if (tickCount == 3) {
                    // paint is tickPaint itself, so this colour carries over into the tick drawn
                    // at 248. The next tick count resets it, which leaves tickColor set for the
                    // next frame.
                    paint.setColor(midTickColor);
                } else {

                    paint.setColor(tickColor);
                }
                if (tickCount == 7) {
                    break;
                }
            }
            canvas.drawRoundRect(borderRect, 0, 0, strokePaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Log.d(TAG, "on measure, height "+height +" heightmeasured "+heightMeasureSpec + " minverse "+inverted);

        if (height > 0) {
            int tHeight = getMeasuredHeight();
            int tickSpacing = tHeight / 8;
            viewWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);

            // The stored height replaces whatever the measure spec asked for; only the width
            // follows the spec.
            setMeasuredDimension(viewWidth, height);
            boundsRect.set(1, 1, viewWidth, height);

            borderRect = new RectF(strokeWidth, strokeWidth, viewWidth - strokeWidth,
                    height - strokeWidth);
            tickRect = new RectF((float) (1 + strokeWidth), (float) 0, (float) (viewWidth - (1 + strokeWidth)),
                    (float) 0);
            barBottom = (int) (height - strokeWidth);

            currentPosition = positionForEvaluation(evaluation, height);
            backgroundRect = new RectF(strokeWidth, strokeWidth, viewWidth - strokeWidth,
                    barBottom);

            if (inverted) {
                fillRect = new RectF(strokeWidth, strokeWidth, viewWidth - strokeWidth, currentPosition);
            } else {
                fillRect = new RectF(strokeWidth, currentPosition, viewWidth - strokeWidth, barBottom);
            }
        }
    }


    public void setDirection(boolean inverted)
    {
        if(inverted)
        {
            this.inverted = true;
        } else {
            this.inverted = false;
        }
        // Rebuilds the fill for the new direction at the old position. setEvaluation then animates
        // from there to the position computed for the new direction.
        if (this.inverted) {
            fillRect = new RectF(strokeWidth, strokeWidth, viewWidth - strokeWidth, currentPosition);
        } else {
            fillRect = new RectF(strokeWidth, currentPosition, viewWidth - strokeWidth, barBottom);
        }
        setEvaluation(evaluation);
    }

    public void setEvaluation(double evaluation) {
        this.evaluation = evaluation;
        Log.d(TAG,"set val " + evaluation);

        int newPosition = positionForEvaluation(evaluation, height);

        Log.d(TAG, "setEvaluation: mHeight  = " + currentPosition + " new position = " + newPosition);

        animateTo(currentPosition, newPosition);
    }

    /**
     * Jumps straight to the new position, and the next onDraw copies it into the fill rectangle.
     */
    public void setEvaluationNoAnim(double evaluation) {
        this.evaluation = evaluation;
        this.currentPosition = positionForEvaluation(evaluation, height);



        invalidate();
    }

    public void setHeight(int height) {
        Log.d(TAG,"set height "+height);
        this.height = height;

        // requestLayout makes onMeasure run again, which rebuilds the rectangles and tick spacing
        // for the new height.
        requestLayout();
    }
}
