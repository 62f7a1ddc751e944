/*
 * Custom view that plots one evaluation per move as a line around a horizontal baseline, with
 * opening, mid and end game markers below it. setData stores the values and requests layout;
 * onMeasure then sizes the view and calls initStyle, which derives step sizes and paints from the
 * density and measured size, and onDraw rebuilds the paths from those values on every draw. In
 * compare mode the view grows with the number of values so it can scroll, the full line is drawn
 * grey and the part up to the selected move in the accent color, with a dot and the value at the
 * selection. Touches pick the selected index and report it through PointerListener.
 */
package com.selmetec.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.selmetec.chess.AttributeIds;

import java.util.ArrayList;
import java.util.List;

public class AnalysisGraphView extends View {
    /**
     * Set from display metrics in onMeasure, then raised by 1 in initStyle, so every size below
     * uses the display density plus one. Example: display density 2 gives 3, so stepWidth 60 and
     * strokeWidth 3.
     */
    private float density = 1;
    /**
     * Horizontal distance between consecutive points: density times 20 in compare mode, otherwise
     * the usable width divided among the values.
     */
    private float stepWidth = 50;
    private float strokeWidth = 3;
    private float padding = 0;
    private float leftPadding;
    private float endPadding;
    private int graphWidth;
    private int graphHeight;
    private int accentColor;
    private int blackColor;
    private int whiteColor;
    private int textColor;
    private int fillColor;
    private Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint blackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path gridPath = new Path();
    private Path evalPath = new Path();
    private Path altPath = new Path();
    private Path comparePath = new Path();
    private Paint compareLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int halfHeight;
    private Context context;
    List<Float> evalValues;
    /**
     * Assigned only while no values are set; buildEvalPath asks the listener to scroll once the
     * selected point lies beyond it.
     */
    private int scrollLimit;
    private float pointerX, pointerY;
    /**
     * Zero-based index of the selected value, set through setPointer.
     */
    private int selectedIndex;
    PointerListener listener;
    /**
     * Holds stepWidth, copied in initStyle; onTouchEvent uses it as part of the tap offset.
     */
    private int startX;
    private boolean compareMode;
    /**
     * baseline sits five steps down plus the stroke width, so a value clamped to +4 lands at y
     * equal to stepHeight and one clamped to −4 at nine steps.
     */
    private int baseline;
    private int stepHeight;
    private DisplayMetrics displayMetrics = null;
    int contentWidth = 0;
    int mode;
    private Paint defaultPaint = new Paint();
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);


    @Override
    protected void onDraw(Canvas canvas) {
        // Paths are rebuilt before drawing, which also updates pointerX and pointerY for the dot
        // drawn below.
        super.onDraw(canvas);
        buildEvalPath();
        buildComparePath();
        drawBaseline();
        canvas.drawPath(gridPath, gridPaint);
        canvas.drawRect(leftPadding, baseline - strokeWidth * density, 15 * density, baseline + strokeWidth * density - strokeWidth, labelPaint);
        canvas.drawText("OPENING GAME", leftPadding - 5 * density, baseline + stepHeight + 2 * density, labelPaint);
        if (compareMode) {
            canvas.drawPath(evalPath, compareLinePaint);
            canvas.drawPath(comparePath, linePaint);
        } else {
            canvas.drawPath(evalPath, linePaint);
        }
        // The mid game marker appears only with more than eight values.
        if (evalValues != null && evalValues.size() > 8) {
            canvas.drawRect(graphWidth / 2 - strokeWidth * density, baseline - strokeWidth * density, graphWidth / 2 + strokeWidth * density, baseline + strokeWidth * density - strokeWidth, labelPaint);
            canvas.drawText("MID GAME", graphWidth / 2 - 7 * density, baseline + stepHeight + 2 * density, labelPaint);
        }
        canvas.drawRect(graphWidth - endPadding, baseline - strokeWidth * density, graphWidth - 15 * density, baseline + strokeWidth * density - strokeWidth, labelPaint);
        canvas.drawText("END GAME", graphWidth - endPadding - 10 * density, baseline + stepHeight + 2 * density, labelPaint);

        if (compareMode && evalValues.size() > 0) {
            canvas.drawCircle(pointerX, pointerY, 3 * density, pointPaint);

            if (evalValues.size() > selectedIndex) {
                float evalValue = evalValues.get(selectedIndex);
                // Non-negative values get a plus sign and sit above the dot; negative ones are
                // drawn below it.
                if (evalValue >= 0) {
                    canvas.drawText(String.valueOf("+" + evalValue), pointerX + 4 * density, pointerY - 4 * density, textPaint);
                } else {
                    canvas.drawText(String.valueOf(evalValue), pointerX + 4 * density, pointerY + 6 * density, textPaint);
                }
            }
        }
    }


    public void setAnimationPath(Path path) {

    }

    public Path getSparkLinePath() {
        return null;
    }

    private void drawBaseline() {
        int y1 = stepHeight * 5;
        gridPath.moveTo(leftPadding, y1);
        gridPath.lineTo(graphWidth - endPadding, y1);
    }

    private void buildEvalPath() {
        evalPath.reset();
        // The line starts on the baseline at leftPadding plus 10·density and each value moves one
        // stepWidth right. Example with stepHeight 30, strokeWidth 3 and baseline 153: value 2
        // gives y 153 − 60 − 3 = 90, and 6 is clamped to 4, giving 30.
        int startX = (int) (leftPadding + 10 * density);
        evalPath.moveTo(startX, stepHeight * 5);
        float x1 = startX + stepWidth;
        if (evalValues != null) {
            for (int i = 0; i < evalValues.size(); i++) {
                float evalValue = evalValues.get(i);
                if (evalValue > 4.0) {
                    evalValue = 4;
                } else if (evalValue < -4.0) {
                    evalValue = -4;
                }
                float y = evalValue * stepHeight;
                float yCurrent = baseline - y - strokeWidth;
                if (selectedIndex == i) {
                    // The selected point's coordinates are captured here for onDraw's dot and
                    // label.
                    pointerX = x1;
                    pointerY = yCurrent;
                    if (listener != null) {
                        System.out.println(" scroll to" + scrollLimit);
                        if (pointerX > scrollLimit) {
                            listener.scrollTo((int) (pointerX - (100 * density)));
                        }
                    }
                }
                evalPath.lineTo(x1, yCurrent);
                if (compareMode) {
                    x1 += stepWidth;
                } else {
                    x1 += stepWidth;
                }
            }
        }
    }

    private void buildComparePath() {
        comparePath.reset();
        int startX = (int) (leftPadding + 10 * density);
        comparePath.moveTo(startX, stepHeight * 5);
        float x1 = startX + stepWidth;
        // Only values up to and including selectedIndex are traced, so the accent line stops at
        // the selection; indexes past the list end are skipped.
        for (int i = 0; i <= selectedIndex; i++) {
            if (evalValues != null && i < evalValues.size()) {
                float evalValue = evalValues.get(i);
                if (evalValue > 4.0) {
                    evalValue = 4;
                } else if (evalValue < -4.0) {
                    evalValue = -4;
                }
                float y = evalValue * stepHeight;
                float yCurrent = baseline - y - strokeWidth;
                comparePath.lineTo(x1, yCurrent);
                x1 += stepWidth;
            }
        }
    }


    private void initStyle(Context context, AttributeSet attrs, int defStyle) {

        // Default colors are set only on the first call, while accentColor is still 0.
        if (accentColor == 0) {
            accentColor = Color.parseColor("#0CF0D6");
            blackColor = Color.parseColor("#000000");
            whiteColor = Color.parseColor("#FFFFFF");
            textColor = Color.parseColor("#00D3FF");
            fillColor = 0xFFFFFFFF;
        }
        // Only the constructor passes attrs, so XML colors are read once and kept through the
        // later calls from onMeasure; blackColor has no attribute and keeps its default.
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, AttributeIds.attrGroup009, defStyle, 0);
            accentColor = typedArray.getColor(5, accentColor);
            whiteColor = typedArray.getColor(0, whiteColor);
            textColor = typedArray.getColor(2, textColor);
            fillColor = typedArray.getColor(1, fillColor);
            typedArray.recycle();
        }


        density = density + 1;
        stepWidth = density * 20;
        strokeWidth = density * 1;
        padding = density * 50;
        leftPadding = density * 10;
        endPadding = density * 20;
        // Outside compare mode the points share the width minus 50·density, using integer
        // division. Example: width 1080, density 3 and 20 values give 930 / 20 = 46.
        if (!compareMode) {
            int gWidth = (int) (graphWidth - density * 50);
            if (evalValues != null && evalValues.size() != 0) {
                stepWidth = gWidth / evalValues.size();
            }
        }
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(whiteColor);
        gridPaint.setStrokeWidth(strokeWidth);

        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(accentColor);
        linePaint.setStrokeWidth(strokeWidth);

        pointPaint.setStyle(Paint.Style.FILL);
        pointPaint.setColor(accentColor);

        compareLinePaint.setStyle(Paint.Style.STROKE);
        compareLinePaint.setColor(Color.LTGRAY);
        compareLinePaint.setStrokeWidth(strokeWidth);

        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setColor(fillColor);


        blackPaint.setStyle(Paint.Style.FILL);
        blackPaint.setColor(blackColor);

        textPaint.setTextSize(density * 8);
        textPaint.setColor(textColor);

        startX = (int) stepWidth;
        halfHeight = graphHeight / 2;
        System.out.println(" start = " + startX + ", " + halfHeight + " density = " + density);
        // Depends on graphHeight from onMeasure; the constructor call runs with graphHeight 0.
        stepHeight = graphHeight / 10;
        baseline = (int) (5 * stepHeight + strokeWidth);
    }

    private List<Float> getPossitiveEvalList() {
        // Copies evalValues with every value at or below zero replaced by 0: [1.5, −2, 0] gives
        // [1.5, 0, 0].
        List<Float> positiveList = new ArrayList<>();
        for (int i = 0; i < evalValues.size(); i++) {
            Float value = evalValues.get(i);

            if (value > 0) {
                positiveList.add(value);
            } else {
                positiveList.add(0f);
            }
        }
        return positiveList;
    }

    public AnalysisGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initStyle(context, attrs, 0);
    }

    public void setData(List<Float> evalValues, PointerListener listener, boolean compare, int mode) {
        this.evalValues = evalValues;
        this.listener = listener;
        this.compareMode = compare;
        this.mode = mode;
        // requestLayout makes onMeasure recompute the width and step sizes for the new list.
        requestLayout();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The height is taken as 30 pixels more than measured, and that larger value is set as the
        // view height.
        graphHeight = getMeasuredHeight() + 30;
        displayMetrics = getResources().getDisplayMetrics();
        this.density = displayMetrics.density;
        if (evalValues == null) {
            graphWidth = getMeasuredWidth();
            contentWidth = graphWidth;
            scrollLimit = graphWidth;
        } else {

            // In compare mode the width uses stepWidth and padding left by the previous initStyle
            // call, and the content gets 80·density more for scrolling.
            if (compareMode) {
                graphWidth = (int) ((stepWidth * evalValues.size()) + padding);
                contentWidth = (int) (graphWidth + (density * 80));
            } else {
                graphWidth = getMeasuredWidth();
                contentWidth = graphWidth;
            }

        }
        setMeasuredDimension(contentWidth, graphHeight);
        System.out.println("on measure " + getMeasuredHeight() + " width = " + graphWidth);
        // initStyle runs last so step sizes and paints pick up the new density and dimensions.
        initStyle(context, null, 0);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only lifting the finger selects a point; ACTION_DOWN just requests layout, and returning
        // true keeps the rest of the gesture coming to this view.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float touched = event.getX();

            // startX here is the field set to stepWidth, not the drawing start. Example: stepWidth
            // 60 and a tap at x = 250 give (250 − 120) / 60 = 2, passed to setPointer as 3 so it
            // stores index 2.
            int pos = (int) ((touched - (startX + stepWidth)) / stepWidth);
            System.out.println("touch pos = " + pos);
            // Selection happens only with a listener. A tap slightly left of the first step
            // truncates toward zero, so pos 0 still selects index 0, while pos −1 or less is
            // ignored by setPointer yet still reported to the listener.
            if (listener != null) {
                setPointer(pos + 1);
                listener.onPointerSelected(pos);
            }

            requestLayout();
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {


            requestLayout();
        }
        return true;
    }

    public void setPointer(int index) {
        // Takes a one-based position: 1 selects value 0, and 0 or less is ignored.
        if (index > 0) {
            selectedIndex = index - 1;
            System.out.println("touch position = " + selectedIndex);
            invalidate();
        }
    }

    /**
     * onPointerSelected gets the zero-based touch position; scrollTo gets an x offset 100·density
     * left of the selected point.
     */
    public interface PointerListener {
        public void onPointerSelected(int position);

        public void scrollTo(int position);
    }


}
