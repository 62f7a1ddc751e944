/*
 * Draws a row of captured-piece counts, one column per entry of pieceLetters, with each count
 * printed below a piece image. setCaptured stores the counts and colours and invalidates the view.
 * onDraw then recomputes dp sizes and draws either theme bitmaps (drawBitmapCounts with
 * getPieceBitmap) or font glyphs (drawTextCounts), depending on the boardmode preference read once
 * in the constructor. onMeasure sets labelOffset, which both draw paths add to the count baseline,
 * so a measure pass must run before drawing for that offset to apply. Nothing is drawn until
 * setCaptured has supplied a non-null count array.
 */
package com.selmetec.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;

import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.common.views.Typefaces;
import com.selmetec.setting.ThemePrefs;

public class CapturedPieceView extends View {

    /**
     * Glyph strings in the ChessCases font. Each index lines up with pieceCounts and also selects
     * the bitmap in getPieceBitmap and the per-column nudge in drawTextCounts.
     */
    String[] pieceLetters = new String[]{"o", "m", "v", "t", "w"};
    /**
     * Kept by reference from setCaptured. A negative entry hides its column, zero draws it dimmed
     * or transparent, and a positive value draws it in full colour.
     */
    int[] pieceCounts;
    private static final int whiteColor = Color.parseColor("#ffffff");
    private static final int darkColor = Color.parseColor("#2a2a2a");
    private int textColor = 0xFFFFFFFF;
    private int activeColor;
    private float pieceTextSize;
    private float countTextSize;
    private float offsetX;
    private float columnSpacing;
    private float labelOffset;
    private int boardHeight;
    /**
     * Pixel baseline of the glyph row; counts sit below it at baselineY plus a path-specific gap
     * plus labelOffset.
     */
    private int baselineY = 60;
    private Bitmap[] pieceBitmaps;
    private int boardMode;
    private Paint paint;
    private boolean lightMode;
    Context context;

    public CapturedPieceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        loadBitmaps(context);
    }

    /**
     * Font path: for each non-negative count it draws the glyph at baseX and the count below it. A
     * zero count is painted with colour 0, which is fully transparent, so the column keeps its
     * place without showing. A shown column advances baseX by columnSpacing twice, a negative one
     * only once.
     */
    private void drawTextCounts(Canvas canvas) {
        float baseX = offsetX;
        // Load piece font and count font
        Typeface chessCases = Typefaces.loadTypeface(context, "ChessCases.ttf");
        Typeface Futora = Typefaces.loadTypeface(context, "firasans_medium.ttf");

        for (int i = 0; i < pieceLetters.length; i++) {
            if (pieceCounts[i] >= 0) {
                // Piece symbol
                Paint gPaint = new Paint();
                Rect gBounds = new Rect();
                if (pieceCounts[i] > 0) {
                    gPaint.setColor(activeColor);
                } else {
                    gPaint.setColor(0);
                }
                gPaint.setTypeface(chessCases);
                gPaint.setTextSize(pieceTextSize);
                gPaint.getTextBounds(String.valueOf(pieceLetters[i]), 0, String.valueOf(pieceLetters[i]).length(), gBounds);
                int gWidth = gBounds.width();

                canvas.drawText(String.valueOf(pieceLetters[i]), baseX, baselineY, gPaint);

                // Count text
                Paint textPaint = new Paint();
                textPaint.setTextSize(countTextSize);
                if (pieceCounts[i] > 0) {
                    textPaint.setColor(textColor);
                } else {
                    textPaint.setColor(0);
                }
                textPaint.setTypeface(Futora);
                String countText = String.valueOf(pieceCounts[i]);
                textPaint.getTextBounds(countText, 0, countText.length(), gBounds);
                int textWidth = gBounds.width();
                //center align
                float center = baseX + ((gWidth - textWidth) / 2);

                // Offset correction per piece
                float adjustedX = center + (
                        (i == 1) ? 4f :
                                (i == 0 || i == 3) ? 8f :
                                        2f
                );
                // The nudge added to center is 8 px for indices 0 and 3, 4 px for index 1 and 2 px
                // otherwise. For example, with center 107, index 0 puts its count at x 115, 5 px
                // plus labelOffset below the glyph baseline.
                canvas.drawText(countText, adjustedX, baselineY + 5 + labelOffset, textPaint);

                baseX += columnSpacing;
            }

            // maintain spacing even for hidden column
            baseX += columnSpacing;
        }
    }

    /**
     * Maps a glyph string to a loaded bitmap: light mode picks from slots 1 to 5, dark mode from
     * slots 7 to 11, so pieceBitmaps must hold at least 12 entries. A string that matches no case
     * yields null, which drawPieceBitmap skips.
     */
    private Bitmap getPieceBitmap(String piece) {
        Bitmap bmp = null;
        if (lightMode) {
            switch (piece) {
                case "w":
                    bmp = pieceBitmaps[1];
                    break;
                case "o":
                    bmp = pieceBitmaps[5];
                    break;
                case "v":
                    bmp = pieceBitmaps[3];
                    break;
                case "t":
                    bmp = pieceBitmaps[2];
                    break;
                case "m":
                    bmp = pieceBitmaps[4];
                    break;
            }
        } else {
            switch (piece) {
                case "w":
                    bmp = pieceBitmaps[7];
                    break;
                case "o":
                    bmp = pieceBitmaps[11];
                    break;
                case "v":
                    bmp = pieceBitmaps[9];
                    break;
                case "t":
                    bmp = pieceBitmaps[8];
                    break;
                case "m":
                    bmp = pieceBitmaps[10];
                    break;
            }
        }
        return bmp;
    }

    void drawPieceBitmap(Canvas canvas, String piece, int x, int y, Paint p) {
        Bitmap bmp = getPieceBitmap(piece);
        if (bmp != null) {
            // Scales the bitmap into a fixed 60 by 60 box whose bottom edge lies on y, so y = 60
            // spans 0 to 60.
            Rect r = new Rect(0, 0, 60, 60);
            r.offset(x, y - 60);
            canvas.drawBitmap(bmp, null, r, p);
        }
    }

    /**
     * Bitmap path, used when boardMode is 1. The field paint is shared across columns: a positive
     * count calls setColor(activeColor), which also restores full alpha, while a zero count only
     * lowers alpha to 50, dimming the bitmap. Counts use a fixed 32 px size and turn grey at alpha
     * 70 when zero. They are centred on the 60 px box, 20 px plus labelOffset below baselineY.
     */
    void drawBitmapCounts(Canvas canvas) {

        int baseX = (int) offsetX;
        // Load count font
        Typeface Futora = Typefaces.loadTypeface(context, "firasans_medium.ttf");

        for (int i = 0; i < pieceLetters.length; i++) {
            int count = pieceCounts[i];
            if (count >= 0) {
                if (count > 0) {
                    paint.setColor(activeColor);
                } else {
                    paint.setAlpha(50);
                }

                drawPieceBitmap(canvas, pieceLetters[i], baseX, 60, paint);

                // Count text
                Rect gBounds = new Rect(0, 0, 0, 0);
                Paint textPaint = new Paint();
                float activeTextSize = 32f;
                textPaint.setTextSize(activeTextSize);
                if (pieceCounts[i] > 0) {
                    textPaint.setColor(textColor);
                } else {
                    textPaint.setColor(Color.GRAY);
                    textPaint.setAlpha(70);
                }
                textPaint.setTypeface(Futora);
                String countText = String.valueOf(pieceCounts[i]);
                textPaint.getTextBounds(countText, 0, countText.length(), gBounds);
                int textWidth = gBounds.width();
                // Matches the 60 px box in drawPieceBitmap so the count centres under the image; a
                // 20 px wide number starts 20 px right of baseX.
                int gWidth = 60;

                // Center align
                float centerX = baseX + (gWidth - textWidth) / 2;
                // Draw
                canvas.drawText(countText, centerX, baselineY + 20 + labelOffset, textPaint);

                // Move to next position
                baseX = (int) (baseX + columnSpacing);
            }
            baseX = (int) (baseX + columnSpacing);
        }
    }

    public int[] getPieceResourceIds(Context context) {
        return ThemePrefs.getSelmeTecColors(context);
    }

    //load bitmaps
    void loadBitmaps(Context context) {
        paint = new Paint();
        // Read only here, and onDraw relies on this stored value, so a later change to the
        // boardmode preference shows only in a newly constructed view. Bitmaps are decoded only
        // for mode 1; otherwise pieceBitmaps stays null, and the text path never reads it.
        boardMode = PreferenceManager.getDefaultSharedPreferences(context).getInt("boardmode", 1);
        int[] resIds = getPieceResourceIds(context);
        if (boardMode == 1) {
            {
                pieceBitmaps = new Bitmap[resIds.length];
                for (int i = 0; i < resIds.length; i++) {
                    int resId = resIds[i];
                    Bitmap bmp = BitmapFactory.decodeResource(getResources(), resId);
                    pieceBitmaps[i] = bmp;
                }
            }
        }
    }

    /**
     * Light mode uses a pale active colour with white count text; otherwise the view uses dark
     * grey with near-black text. lightMode also selects which bitmap slots getPieceBitmap uses.
     */
    public void setCaptured(int[] pieceCounts, boolean lightModePopup) {
        this.pieceCounts = pieceCounts;
        if (lightModePopup) {
            activeColor = Color.parseColor("#e1e1e1");
            textColor = whiteColor;
            this.lightMode = lightModePopup;
        } else {
            activeColor = Color.parseColor("#565656");
            textColor = darkColor;
            this.lightMode = false;
        }
        invalidate(); // triggers onDraw
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Sizes converted from dp
        pieceTextSize = ChessAppUtils.dpToPixels(18, context);
        countTextSize = ChessAppUtils.dpToPixels(12, context);
        columnSpacing = ChessAppUtils.dpToPixels(16, context);
        offsetX = 0f;
        boardHeight = (int) (columnSpacing * 2 + 42);
        // Without counts from setCaptured the view stays blank.
        if (pieceCounts != null) {

            if (boardMode == 1) {

                drawBitmapCounts(canvas);

            } else {
                drawTextCounts(canvas);
            }
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Fixed height plus label offset
        labelOffset = ChessAppUtils.dpToPixels(6, context);
        // Height is 100 px plus 6 dp; at a density of 2 that is 100 + 12 = 112 px.
        int desiredHeight = (int) (50 * 2 + labelOffset);

        setMeasuredDimension(widthMeasureSpec, desiredHeight);
    }
}
