/*
 * Chess board view that applies the theme stored in ThemePrefs and paints up to maxArrows straight
 * arrows over whatever BaseBoardView draws. Arrow state lives in parallel arrays indexed by slot:
 * fromSquares and toSquares hold row and column, arrowActive marks which slots draw, and
 * arrowPaints holds each slot's paint. setArrow, clearArrow and clearAllArrows edit those arrays
 * and invalidate; onDraw lets the base class draw first, then drawArrows overlays the active
 * slots. initArrows must run before any arrow method, and the constructor calls it. rotateMarks
 * mirrors both the base highlights and the arrows after a flip.
 */
package com.selmetec.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.dorvinex.common.AppHelpers;
import com.dorvinex.common.views.BaseBoardView;
import com.selmetec.chess.R;
import com.selmetec.setting.ThemePrefs;

import java.util.List;

/**
 * Board view with the SelmeTec colour theme and up to maxArrows arrows drawn over the board.
 */
public class SelmeTecBoardView extends BaseBoardView {

    private static final String TAG4 = SelmeTecBoardView.class.getSimpleName();

    public static final String[] darkSquareHex = {"#9E9FA1"};
    public static final String[] lightSquareHex = {"#C3C3C3"};
    public static final int[] lightSquareColor2 = {Color.parseColor(lightSquareHex[0])};
    public static final int[] darkSquareColor2 = {Color.parseColor(darkSquareHex[0])};

    public static String[] highlightColorsA = {"#12745e", "#9b1c87", "#BE8647", "#8f49a0", "#4AA049", "#4aa0f6", "#f6641f", "#36f61f", "#f5745e", "#f55ee3"};
    public static String[] highlightColorsB = {"#80cbc4", "#9b1c87", "#BE8647", "#8f49a0", "#4AA049", "#4aa0f6", "#f6641f", "#36f61f", "#f5745e", "#f55ee3"};

    /**
     * Twelve drawable ids per set, ordered by their resource names as white king, queen, rook,
     * bishop, knight and pawn, then the same for black.
     */
    public static final int[] standardPieceIds = {R.drawable.white_king, R.drawable.white_queen, R.drawable.white_rook, R.drawable.white_bishop, R.drawable.white_knight, R.drawable.white_pawn, R.drawable.black_king, R.drawable.black_queen, R.drawable.black_rook, R.drawable.black_bishop, R.drawable.black_knight, R.drawable.black_pawn};
    public static final int[] styleAPieceIds = {R.drawable.dwhite_k, R.drawable.dwhite_q, R.drawable.dwhite_r, R.drawable.dwhite_b, R.drawable.dwhite_n, R.drawable.dwhite_p, R.drawable.dblack_k, R.drawable.dblack_q, R.drawable.dblack_r, R.drawable.dblack_b, R.drawable.dblack_n, R.drawable.dblack_p};
    public static final int[] styleBPieceIds = {R.drawable.awhite_k, R.drawable.awhite_q, R.drawable.awhite_r, R.drawable.awhite_b, R.drawable.awhite_n, R.drawable.awhite_p, R.drawable.ablack_k, R.drawable.ablack_q, R.drawable.ablack_r, R.drawable.ablack_b, R.drawable.ablack_n, R.drawable.ablack_p};
    public static final int[] styleCPieceIds = {R.drawable.cwhite_k, R.drawable.cwhite_q, R.drawable.cwhite_r, R.drawable.cwhite_b, R.drawable.cwhite_n, R.drawable.cwhite_p, R.drawable.cblack_k, R.drawable.cblack_q, R.drawable.cblack_r, R.drawable.cblack_b, R.drawable.cblack_n, R.drawable.cblack_p};
    public static final int[] styleDPieceIds = {R.drawable.mwhite_k, R.drawable.mwhite_q, R.drawable.mwhite_r, R.drawable.mwhite_b, R.drawable.mwhite_n, R.drawable.mwhite_p, R.drawable.mblack_k, R.drawable.mblack_q, R.drawable.mblack_r, R.drawable.mblack_b, R.drawable.mblack_n, R.drawable.mblack_p};

    //arrow vars
    private byte[][] fromSquares, toSquares;
    private Paint[] arrowPaints;
    private int arrowCount = 1;
    /**
     * Shared scratch path reused for every arrow; drawArrows resets it after each drawPath so
     * segments do not pile up across arrows or frames.
     */
    Path arrowPath3 = new Path();

    public boolean[] arrowActive;
    /**
     * Cleared by the analysis screen when it resets or destroys the board.
     */
    public boolean active;
    /**
     * One slot per highlight colour: the analysis screen gives each of its engines the slot of its
     * index.
     */
    private int maxArrows = highlightColorsA.length;

    /**
     * Applies the grey square colours and the stored theme, sets square highlight type 0, then
     * sizes the arrow arrays to maxArrows.
     */
    public SelmeTecBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyTheme(context, darkSquareColor2[0], lightSquareColor2[0]);

        setSquareHighlightType(0);

        //draw Arrows
        initArrows();
    }

    /**
     * Counts earlier slots with exactly the same from and to squares, whether or not those slots
     * are active; slot 0 always gets 0.
     */
    private int countDuplicateArrows(int i) {
        int count = 0;
        for (int j = 0; j < i; j++) {
            if (fromSquares[j][0] == fromSquares[i][0] && fromSquares[j][1] == fromSquares[i][1]
                    && toSquares[j][0] == toSquares[i][0] && toSquares[j][1] == toSquares[i][1]) {
                count++;
            }
        }

        return count;
    }

    private void drawArrows(Canvas canvas) {
        // selectedColumn serves as the square size in pixels, and subtracting half moves from a
        // square's far edge to its centre. With 100 px squares, column 4 maps to 100 * 5 - 50 =
        // 450.
        int half = selectedColumn / 2;

        for (int i = 0; i < arrowCount; i++) {
            if (!arrowActive[i]) continue;

            // Dynamic stroke width relative to square size
            arrowPaints[i].setStrokeWidth((float) (selectedColumn * 0.05));

            // Convert board coordinates to pixel coordinates
            int padding = selectedColumn;
            int fx = padding * (fromSquares[i][1] + 1) - half;
            int fy = padding * (fromSquares[i][0] + 1) - half;
            int tx = padding * (toSquares[i][1] + 1) - half;
            int ty = padding * (toSquares[i][0] + 1) - half;

            int identicalArrowCount = countDuplicateArrows(i);
            int leftUpShiftAmount = 10;
            boolean singleArrowEnabled = isSingleActive(arrowActive);

            // Moves the tip of a repeated arrow so copies do not overlap.
            if (arrowCount > 1 && i >= 1 && identicalArrowCount > 0 && !singleArrowEnabled) {
                // The tip offset is leftUpShiftAmount times the adjusted duplicate count, applied
                // only when more than one slot is active. One earlier copy gives +10 px, two give
                // 5 * -2 = -10 px, and three or more give a single step from
                // AppHelpers.randomInRange(1, 10).
                if (identicalArrowCount >= 3) {
                    leftUpShiftAmount = AppHelpers.randomInRange(1, 10);
                    identicalArrowCount = 1;
                } else if (identicalArrowCount > 1 && (identicalArrowCount % 2 == 0)) {
                    identicalArrowCount = identicalArrowCount * -1;
                    leftUpShiftAmount = 5;
                }


                // An arrow within one row is shifted along y and any other along x, so the offset
                // runs across a horizontal shaft instead of along it.
                if (fromSquares[i][0] == toSquares[i][0]) {
                    ty += leftUpShiftAmount * identicalArrowCount;
                } else {
                    tx += leftUpShiftAmount * identicalArrowCount;
                }
            }

            // Draw the line
            arrowPath3.moveTo(fx, fy);
            arrowPath3.lineTo(tx, ty);

            // Arrowhead length: scale based on square size
            int headLength = selectedColumn / 3;

            // Arrowhead angle: flip by 180 deg
            double angle = Math.atan2(ty - fy, tx - fx) + Math.PI; // +180 deg
            // Adding PI reverses the shaft direction so both wings point back from the tip. Each
            // wing sits PI / 7 (about 25.7 degrees) off the shaft and is a third of a square long,
            // e.g. 33 px for 100 px squares.
            double baseAngle = Math.PI / 7; // half opening of the arrowhead
            // Right wing of arrowhead
            double theta1 = angle + baseAngle;
            arrowPath3.lineTo(
                    (float) (tx + headLength * Math.cos(theta1)),
                    (float) (ty + headLength * Math.sin(theta1))
            );

            // Returns to the tip so the second wing starts there rather than at the end of the
            // first wing.
            arrowPath3.moveTo(tx, ty);
            // Left wing of arrowhead
            double theta2 = angle - baseAngle;
            arrowPath3.lineTo(
                    (float) (tx + headLength * Math.cos(theta2)),
                    (float) (ty + headLength * Math.sin(theta2))
            );

            canvas.drawPath(arrowPath3, arrowPaints[i]);
            arrowPath3.reset();
        }
    }

    /**
     * True only when exactly one slot is active; no active slots or several give false.
     */
    private boolean isSingleActive(boolean[] arrowActive) {
        int activeCount = 0;
        for (int i = 0; i < arrowActive.length; i++) {

            if (arrowActive[i]) {
                activeCount++;
            }
        }

        if (activeCount == 1) {
            return true;
        }

        return false;
    }

    @Override
    public void clearSelection() {
        hasSquareHighlight = false; // remove square selection
        invalidate();               // trigger redraw
    }

    //Arrow helper methods
    public void setArrow(int index, String square) {
        // square needs at least four decimal digits, read as from row, from column, to row and to
        // column: "6444" gives row 6 column 4 to row 4 column 4. A non-digit makes Byte.parseByte
        // throw NumberFormatException, and index must be below maxArrows.
        arrowActive[index] = true;
        fromSquares[index][0] = Byte.parseByte(square.substring(0, 1));
        fromSquares[index][1] = Byte.parseByte(square.substring(1, 2));
        toSquares[index][0] = Byte.parseByte(square.substring(2, 3));
        toSquares[index][1] = Byte.parseByte(square.substring(3, 4));
        invalidate();
    }

    public void clearArrow(int index) {
        arrowActive[index] = false;
        invalidate();
    }

    public void clearAllArrows() {
        if (arrowActive != null && arrowActive.length > 0) {
            // Loops to maxArrows, which equals arrowActive.length once initArrows has run.
            for (int i = 0; i < maxArrows; i++) {
                arrowActive[i] = false;
            }
            invalidate();
        }
    }

    /**
     * Drops the legal-move dots; the highlights, arrows and selection stay.
     */
    public void clearMarks() {
        hasLegalMoves = false;
        invalidate();
    }

    /**
     * Mirrors the highlighted squares and the arrows after the board has been flipped, so they
     * stay on the same squares of the game.
     */
    public void rotateMarks() {
        // 7 - v maps board coordinates 0..7 to 7..0. A target of -1 is left as -1 instead of
        // becoming 8.
        fromX = 7 - fromX;
        fromY = 7 - fromY;
        if (toX != -1 && toY != -1) {
            toX = 7 - toX;
            toY = 7 - toY;
        }
        // Inactive slots are mirrored as well as active ones.
        for (int i = 0; i < arrowCount; i++) {
            fromSquares[i][0] = (byte) (7 - fromSquares[i][0]);
            fromSquares[i][1] = (byte) (7 - fromSquares[i][1]);
            toSquares[i][0] = (byte) (7 - toSquares[i][0]);
            toSquares[i][1] = (byte) (7 - toSquares[i][1]);
        }
        invalidate();
    }

    /**
     * Reads the theme again from ThemePrefs, after the settings screen may have changed it.
     */
    public void loadSettings() {
        applyTheme(getContext(), darkSquareColor2[0], lightSquareColor2[0]);
    }

    /**
     * Only stores the inherited activeIndex; no redraw is requested here.
     */
    public void setBoardIndex(int index) {
        this.activeIndex = index;
    }

    public void setHighlightList(List<Integer> arrayList) {
        // Guava's Ints.toArray throws NullPointerException if the list or any element is null.
        int[] quickArray = com.google.common.primitives.Ints.toArray(arrayList);
        setOverlaySquares(quickArray);
    }

    //(re)initializes the arrow state
    public void initArrows() {
        // Replaces every array, so arrows set earlier are dropped. clearAllArrows then only
        // triggers a redraw, since a new boolean array starts all false.
        arrowCount = maxArrows;
        fromSquares = new byte[arrowCount][2];
        toSquares = new byte[arrowCount][2];
        arrowPaints = new Paint[arrowCount];
        arrowActive = new boolean[arrowCount];

        clearAllArrows();

        for (int i = 0; i < maxArrows; i++) {
            // Every slot gets the same colour here; stroke width is set in drawArrows, which
            // scales it to 5% of the square size on each frame.
            arrowPaints[i] = new Paint();
            if (i < highlightColorsA.length)
                arrowPaints[i].setColor(Color.parseColor("#FF6D73"));
            else
                arrowPaints[i].setColor(Color.parseColor("#FF6D73"));

            arrowPaints[i].setStyle(Paint.Style.STROKE);
            arrowPaints[i].setAntiAlias(true);
        }
    }

    /**
     * Passes 0 where applyTheme passes the ThemePrefs board drawable, keeping the grey square
     * colours.
     */
    @Override
    public void setColor(int color) {
        //standard color
        super.setup(color, darkSquareColor2[0], lightSquareColor2[0], 0);
    }

    public void applyTheme(Context context, int darkSquareColor, int lightSquareColor) {
        int[] pieceStyle = ThemePrefs.getSelmeTecColors(context);
        int boardDrawable = ThemePrefs.getThemeDrawable(context);
        // pieceStyle comes from the same ThemePrefs.getSelmeTecColors call that CapturedPieceView
        // uses for its bitmaps, so both views draw from one piece set.
        setup(2, darkSquareColor, lightSquareColor, boardDrawable);
        defaultSquareHighlightColor = "#fe654c";
        updateHighlightColors();
        setPieceSet(5, pieceStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Arrows are drawn after the base class so they lie on top of everything it paints.
        super.onDraw(canvas);
        drawArrows(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Highlights the from and to squares (board coordinates) in the given paint, drawn as square
     * highlight type {@code type}.
     */
    public void drawHighlight(int fromX, int fromY, int toX, int toY, int type, Paint paint) {
        // Copies the given paint into selectionPaint rather than keeping a reference to it, and
        // passes the squares to setHighlights target first, then origin.
        selectionPaint.set(paint);
        squareHighlightType = type;
        setHighlights(toX, toY, fromX, fromY);
    }
}
