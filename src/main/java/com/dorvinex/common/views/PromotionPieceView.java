/*
 * Draws promotion pieces on a grid four cells across and lets the caller mark one cell. Each
 * onDraw first recomputes the cell size from the view size and paints the highlight. It then draws
 * the white or black symbol codes chosen by setSide, as font glyphs or as bitmaps depending on
 * whether BoardUtil.isRookOrKing accepts pieceStyle. setPieceStyle loads the matching typeface or
 * bitmaps, so it must run before an image style is drawn. While flipped is set, the whole grid is
 * rotated half a turn about the view's center.
 */
package com.dorvinex.common.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.dorvinex.common.AppConstants;
import com.dorvinex.common.AppHelpers;
import com.dorvinex.common.util.BoardUtil;

import java.util.Arrays;

public class PromotionPieceView extends View {

    private static final String logTag = PromotionPieceView.class.getSimpleName();
    /**
     * Selection state written by setSelectedSquare; column and row are cell indexes counted from
     * the top-left and are read by drawSelection only while hasSelection is true.
     */
    public boolean hasSelection;
    public int column;
    public int row;
    public boolean flipped;
    /**
     * Selects glyph or bitmap drawing and indexes AppConstants.PIECE_FONTS; setPieceStyle may
     * store a different value than the one it is given.
     */
    public int pieceStyle;
    public androidx.customview.widget.ExploreByTouchHelper accessHelper;
    protected Paint lightPaint;
    protected Paint darkPaint;
    protected Paint highlightPaint;
    /**
     * Side of one cell in pixels, recomputed on every draw as a quarter of the smaller view
     * dimension; zero until the first draw.
     */
    public int squareSize;
    /**
     * The Paint object used to draw the lines.
     */
    Paint borderPaint = new Paint();

    /**
     * Instantiates a new promotion piece view.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public PromotionPieceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    /**
     * The white symbols applet codes array.
     */
    public static final int[] whiteSymbols = {
            15, 14, 13, 12
    };
    /**
     * The black symbols applet codes array.
     */
    public static final int[] blackSymbols = {
            25, 24, 23, 22
    };
    /**
     * The default of 0 selects whiteSymbols; only 1 selects blackSymbols.
     */
    private int side;
    /**
     * Bitmaps in the order of the resource ids passed to setPieceStyle; BaseBoardView.pieceIndex
     * maps a symbol code to a position here, and -1 draws nothing.
     */
    private Bitmap[] pieceBitmaps;

    /**
     * Show image piece.
     *
     * @param canvas      the canvas
     * @param pieceCenter the piece center
     * @param lineY       the line y
     * @param piece   the piece
     */
    private void drawImagePiece(Canvas canvas, int pieceCenter, int lineY, int piece) {
        int index = BaseBoardView.pieceIndex(piece);
        if (index != -1) {
            // The bitmap edge length reuses the light paint's text size, which updateSize sets to
            // half a cell on each draw.
            int size = (int) lightPaint.getTextSize();
            Log.d(logTag, "image font size " + lightPaint.getTextSize() + " imgsize " + size);
            Rect rect = new Rect(0, 0, size, size);
            int xCenter;
            if (BoardUtil.isRookOrKing(pieceStyle)) {
                // Shifting left by half the image centers it on the column: with 100-pixel cells
                // the image is 50 pixels, so column 0 with center 50 starts at x 25.
                xCenter = pieceCenter - size / 2;
            } else {
                xCenter = pieceCenter;
            }
            // Moving the top up by the full size puts the image's bottom on the baseline; baseline
            // 67 and size 50 give rows 17 to 67.
            rect.offset(xCenter, lineY - size);
            canvas.drawBitmap(pieceBitmaps[index], null, rect, lightPaint);
        }
    }

    /**
     * Inits the paints.
     */
    private void initPaints() {
        Typeface typeface = Typefaces.loadTypeface(getContext(), AppConstants.PIECE_FONTS[0]);
        lightPaint = new Paint();
        lightPaint.setAntiAlias(true);
        lightPaint.setTypeface(typeface);
        lightPaint.setColor(Color.parseColor("#FFFFFF"));
        // Center alignment makes drawText's x the middle of the glyph, which drawBoard passes as
        // the cell center.
        lightPaint.setTextAlign(Paint.Align.CENTER);
        darkPaint = new Paint();
        darkPaint.setAntiAlias(true);
        darkPaint.setTypeface(typeface);
        darkPaint.setColor(Color.parseColor("#000000"));
        darkPaint.setTextAlign(Paint.Align.CENTER);
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(Color.BLACK);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(1);

        highlightPaint = new Paint();
        highlightPaint.setColor(Color.YELLOW);
        highlightPaint.setStyle(Paint.Style.FILL);
        highlightPaint.setAntiAlias(true);

    }

    private void applyTypeface() {
        Typeface typeface = Typefaces.loadTypeface(getContext(), AppConstants.PIECE_FONTS[pieceStyle]);
        lightPaint.setTypeface(typeface);
        // Realigns lightPaint because setImagePieceStyle may have replaced it with a fresh Paint
        // that has default left alignment; darkPaint is never replaced and keeps its centering.
        lightPaint.setTextAlign(Paint.Align.CENTER);
        darkPaint.setTypeface(typeface);
    }

    private void logMessage(String message) {
        System.out.println(message);
    }

    /**
     * Sets image piece style.
     *
     * @param resources the res ids
     */
    private void setImagePieceStyle(int[] resources) {
        // Replaces lightPaint; in image mode only its text size matters, because drawImagePiece
        // reads it as the bitmap size.
        lightPaint = new Paint();
        lightPaint.setAntiAlias(true);
        lightPaint.setColor(Color.parseColor("#FFFFFFFF"));
        if (squareSize > 0) {
            lightPaint.setTextSize(squareSize / 3);
            Log.d(logTag, "set piece size " + (squareSize / 3));
        }

        pieceBitmaps = new Bitmap[resources.length];
        // One decoded bitmap per resource id, in the same order, so positions returned by
        // BaseBoardView.pieceIndex line up with the caller's array.
        for (int n = 0; n < resources.length; n++) {
            int piece = resources[n];
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), piece);
            pieceBitmaps[n] = bitmap;
        }
    }

    /**
     * Update size.
     *
     * @param canvas the canvas
     */
    public void updateSize(Canvas canvas) {
        // Integer division by four: a 400 by 400 view gives 100-pixel cells and 50-pixel text for
        // both paints.
        squareSize = Math.min(getWidth() / 4, getHeight() / 4);
        lightPaint.setTextSize(squareSize / 2);
        darkPaint.setTextSize(squareSize / 2);
        Log.d(logTag, "msquaresize " + squareSize + " width " + getWidth() + " height " + getHeight() + "  mfont " + pieceStyle);

    }

    public void drawBoard(Canvas canvas, int[] symbolCodes) {
        boolean imagePieces = BoardUtil.isRookOrKing(pieceStyle);
        Log.d(logTag, "draw board, imagepieces " + imagePieces + " piece bitmaps " + Arrays.toString(pieceBitmaps));

        // With 100-pixel cells each glyph is centered at x 50 within its cell, and row 0's
        // baseline is at 100 minus 33, which is 67.
        int pieceCenter = squareSize / 2;
        int pushDown = squareSize / 3;
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                int pixelX = j * squareSize;
                int pixelY = i * squareSize;

                int pieceX = j * squareSize + pieceCenter;
                if (symbolCodes == null) {
                    logMessage("symbols is null");
                } else {
                    int index = i * 4 + j;
                    // Only indexes inside the code array are drawn and outlined. The four codes
                    // fill row 0 (i 0, j 0 to 3); from i 1 on, the index is 4 or more, so those
                    // rows stay empty.
                    if (index < symbolCodes.length) {
                        int symbolCode = symbolCodes[index];
                        int bottomLineY = (i + 1) * squareSize - pushDown;
                        if (imagePieces) {
                            drawImagePiece(canvas, pieceX, bottomLineY, symbolCode);
                        } else {
                            drawTextPiece(canvas, pieceX, bottomLineY, symbolCode);
                        }

                        // The outline is drawn after the piece, so it paints over the glyph or
                        // bitmap where they overlap.
                        canvas.drawRect(pixelX, pixelY, pixelX + squareSize, pixelY + squareSize, borderPaint);
                    }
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
        // Insets the highlight one pixel inside the cell outline; column 2, row 0 with 100-pixel
        // cells gives 201,1 to 299,99.
        int x = column * squareSize + 1;
        int y = row * squareSize + 1;
        int x2 = (column + 1) * squareSize - 1;
        int y2 = row * squareSize + squareSize - 1;
        canvas.drawRect(x, y, x2, y2, highlightPaint);
    }

    /**
     * Draw text piece.
     *
     * @param canvas     the canvas to paint on
     * @param x      the x co ordinate
     * @param y      the y co ordinate
     * @param symbolCode the symbol code
     */
    protected void drawTextPiece(Canvas canvas, int x, int y, int symbolCode) {
        // BaseBoardView.pieceSymbols yields a light and a dark string, both drawn at the same
        // point. The dark one goes last so it lies on top, and a null entry is skipped.
        String[] symbols = BaseBoardView.pieceSymbols(symbolCode);
        String lightSymbol = symbols[0];
        String darkSymbol = symbols[1];
        if (lightSymbol != null) {
            canvas.drawText(lightSymbol, x, y, lightPaint);
        }

        if (darkSymbol != null) {
            canvas.drawText(darkSymbol, x, y, darkPaint);
        }
    }

    @Override
    @TargetApi(14)
    public boolean dispatchHoverEvent(MotionEvent event) {

        // The accessibility helper sees hover events first; only events it does not consume reach
        // the default handling.
        if (accessHelper != null && accessHelper.dispatchHoverEvent(event)) {
            return true;
        }
        return super.dispatchHoverEvent(event);
    }

    public void redraw() {
        invalidate();
    }

    public void setPieceStyle(int pieceStyle, int[] imagePieces) {
        // When this preference is on, style 5 replaces the requested style.
        boolean cannotSeePieces = AppHelpers.isCsepieEnabled(getContext());
        Log.d(logTag, "cannot see pieces pref " + cannotSeePieces + " piece array " + Arrays.toString(imagePieces));
        if (cannotSeePieces) {
            pieceStyle = 5;
        }
        this.pieceStyle = pieceStyle;
        boolean isImagePieceStyle = BoardUtil.isRookOrKing(pieceStyle);
        Log.d(logTag, "is image type pieces " + isImagePieceStyle + " msquaresize " + squareSize);
        if (isImagePieceStyle) {
            setImagePieceStyle(imagePieces);
        } else {
            applyTypeface();
        }
    }

    /**
     * Sets the selected square.
     *
     * @param x the x co ordinate
     * @param y the y co ordinate
     */
    public void setSelectedSquare(int x, int y) {
        // Either coordinate at -1 clears the highlight but keeps the old column and row; any other
        // pair is stored as column x, row y without range checks.
        if (x == -1 || y == -1) {
            hasSelection = false;
        } else {
            this.column = x;
            this.row = y;
            hasSelection = true;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // This save pairs with the restore at the end, so the rotation applies only to this draw.
        if (flipped) {
            canvas.save();
            canvas.rotate(180, getWidth() / 2, getHeight() / 2);
        }
        super.onDraw(canvas);
        updateSize(canvas);

        // The highlight is drawn first, so pieces and outlines appear on top of it.
        if (hasSelection) {
            drawSelection(canvas);
        }
        int[] drawingSymbols = whiteSymbols;
        if (side == 1) {
            drawingSymbols = blackSymbols;
        }
        drawBoard(canvas, drawingSymbols);

        if (flipped) {
            canvas.restore();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // square view, rounded down to a multiple of 8
        final int dimension = Math.min(getMeasuredWidth() / 8, getMeasuredHeight() / 8) * 8;
        // A measured 403 by 500 gives min(50, 62) times 8, so the view becomes 400 by 400, which
        // updateSize divides into 100-pixel cells.
        setMeasuredDimension(dimension, dimension);
    }

    public void setSide(int side) {
        this.side = side;
    }
}
