/*
 * Draws a grey half ring, with a red arc and thumb up to the current angle. It turns touches into
 * an angle from 0 to 180 degrees and a level from 1 to MAX_LEVEL. setLevel drives it from code and
 * updateFromTouch drives it from drags. Both report through the listener, with fromUser telling
 * them apart, and both redraw. Start and stop tracking calls frame each touch sequence.
 */
package com.dorvinex.chessapp.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A half-ring dial for the engine level: the angle runs from 0 (left end) to 180 (right end) and
 * maps onto levels 1 to 20. Dragging the thumb reports the angle and every change of level.
 */
public class ProtractorView extends View {

    private static final int MAX_LEVEL = 20;

    public interface OnProtractorViewChangeListener {
        void onAngleChanged(ProtractorView protractorView, double angle, boolean fromUser);

        void onStartTrackingTouch(ProtractorView protractorView);

        void onLevelChanged(int newLevel);

        void onStopTrackingTouch(ProtractorView protractorView);
    }

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private OnProtractorViewChangeListener listener;
    private double angle;
    /**
     * Starts at 1 to match the default angle of 0. updateFromTouch reports a level only when it
     * differs from this one.
     */
    private int level = 1;

    public ProtractorView(Context context) {
        this(context, null);
    }

    public ProtractorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 8 * context.getResources().getDisplayMetrics().density;
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setColor(Color.LTGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setColor(Color.RED);
        thumbPaint.setColor(Color.RED);
    }

    public void setOnProtractorViewChangeListener(OnProtractorViewChangeListener listener) {
        this.listener = listener;
    }

    /** Moves the thumb to the level's angle and reports the level. */
    public void setLevel(int level) {
        // Out-of-range input is clamped, and each level step is 180/19 degrees. Level 20 gives
        // 180, and level 10 gives 9 * 180 / 19 ≈ 85.3. The level is reported even when it has not
        // changed.
        this.level = Math.max(1, Math.min(MAX_LEVEL, level));
        angle = (this.level - 1) * 180.0 / (MAX_LEVEL - 1);
        if (listener != null) {
            listener.onAngleChanged(this, angle, false);
            listener.onLevelChanged(this.level);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float pad = arcPaint.getStrokeWidth();
        // The half ring sits on the bottom edge, so its radius is limited by half the width and by
        // the full height. One stroke width is taken off so the stroke and the thumb stay inside
        // the view.
        float radius = Math.min(getWidth() / 2f, getHeight()) - pad;
        if (radius <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() - pad;
        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // Canvas angles run clockwise from the right. A start of 180 with a 180 sweep therefore
        // draws the upper half from left to right, and the progress arc sweeps just angle degrees.
        canvas.drawArc(arcRect, 180, 180, false, arcPaint);
        canvas.drawArc(arcRect, 180, (float) angle, false, progressPaint);
        double rad = Math.toRadians(180 + angle);
        // Since y grows downward, cos and sin of 180 + angle land on the upper half. At angle 90
        // the thumb sits at the top centre.
        canvas.drawCircle(cx + (float) (radius * Math.cos(rad)), cy + (float) (radius * Math.sin(rad)), pad, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                updateFromTouch(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                updateFromTouch(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void updateFromTouch(float x, float y) {
        float cx = getWidth() / 2f;
        float cy = getHeight() - arcPaint.getStrokeWidth();
        // 0 at the left end of the ring, 180 at the right end; touches below the centre clamp.
        double a = Math.toDegrees(Math.atan2(cy - y, cx - x));
        // Touches below the centre give a between -180 and 0. Below-right touches (under -90) snap
        // to 180, and below-left touches clamp to 0.
        angle = Math.max(0, Math.min(180, a < -90 ? 180 : a));
        if (listener != null) {
            listener.onAngleChanged(this, angle, true);
        }
        // Rounds to the nearest level. For example, angle 90 gives 1 + round(9.5) = 11.
        int newLevel = 1 + (int) Math.round(angle * (MAX_LEVEL - 1) / 180.0);
        if (newLevel != level) {
            level = newLevel;
            if (listener != null) {
                listener.onLevelChanged(level);
            }
        }
        invalidate();
    }
}
