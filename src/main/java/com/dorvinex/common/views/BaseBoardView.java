/*
 * Draws an 8×8 board view in layers. A board bitmap holds the wallpaper, the diagonal pattern or
 * the two-colour squares, plus optional coordinate labels; it is rebuilt only when the colour or
 * size changes. onDraw paints highlights, pieces, legal-move dots, overlays, a move line and a
 * floating piece over that bitmap on every frame. Pieces come from a 64-byte array indexed y*8+x
 * and are drawn either as font glyphs or as scaled bitmaps, depending on the font style. Move
 * animations are posted as messages to a Handler. The Handler builds an AnimInfo and runs a value
 * animator that moves one or two pieces, repainting on each update. selectedColumn serves as the
 * square size in pixels for every drawing method, so updateSquareSize must run before drawing.
 */
package com.dorvinex.common.views;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.nineoldandroids.animation.PropertyValuesHolder;
import com.nineoldandroids.animation.ValueAnimator;
import com.dorvinex.common.AppConstants;
import com.dorvinex.common.AppHelpers;
import com.dorvinex.common.DimenIds;
import com.dorvinex.common.DrawableIds;
import com.dorvinex.common.IntegerIds;
import com.dorvinex.common.controller.GameHelper;
import com.dorvinex.common.util.BoardUtil;
import com.dorvinex.common.util.ErrorLogger;

import java.lang.ref.WeakReference;
import java.util.Arrays;

public class BaseBoardView extends BoardDecorationView {
	private static final String TAG = "BaseBoardView";
	/**
	 * Move animation length in milliseconds; 350 holds only until setPieceAnimationDuration is
	 * called, which never stores more than 250.
	 */
	private int pieceAnimationDuration = 350;
	/**
	 * Alpha of the selected-square outline; any value below 255 makes drawSquareHighlight fade it
	 * in by 20 per redraw.
	 */
	private int highlightAlpha = 255;
	Paint strokePaint;
    private Context mAppContext;
    private int pieceType;
    /**
     * Receives the messages from postMoveAnimation and starts the animation when they are handled,
     * not during the posting call.
     */
    private MessageHandler messageHandler;
    /**
     * Last position string that was animated; animateMove ignores a position equal to this one, so
     * posting the same move twice animates it once.
     */
    private String lastFen;
	/**
	 * Read from an integer resource; drawCheckerboard divides the square diagonal by it to get the
	 * spacing of the pattern lines.
	 */
	private double scaleFactor;
	private int gridStrokeWidth;
	private boolean loggingEnabled;
	/**
	 * Selected square in screen board coordinates (0..7), also the start of the move line drawn by
	 * drawMoveLine.
	 */
	public int fromX, fromY;
	/**
	 * Target square in board coordinates; -1 means no target, and setSelectedSquare resets both to
	 * -1.
	 */
	public int toX = -1, toY = -1;
	/**
	 * Holds the static board layer; its size comes from getWindowSize, not from the view, so later
	 * size changes can redraw into it without reallocating.
	 */
	public Bitmap mBoardBitmap;
    /**
     * Holds the view through a WeakReference so a queued message does not keep a discarded view
     * alive; a message carries the Move in obj and the direction and position string in its
     * Bundle.
     */
    static class MessageHandler extends Handler {
        private final WeakReference<BaseBoardView> view;
        MessageHandler(Looper looper, BaseBoardView bv) {
            view = new WeakReference<>(bv);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the view has already been collected, the message is dropped without effect.
            BaseBoardView bv = view.get();
            if (bv != null) {
                Bundle b = msg.getData();
                bv.animateMove(b.getBoolean("isfwd"), (galtetix.move.Move) msg.obj, b.getString("fen"));
            }
        }
    }
	/**
	 * State of the one animation currently shown. piece -1 means idle, and piece2 > 0 means a
	 * second piece moves alongside (castling). The from/to fields hold board coordinates until
	 * startAnimation runs; after that, the update listener overwrites toX/toY (and toX2/toY2) with
	 * pixel positions.
	 */
	protected final class AnimInfo {
		long startTime;
		// main move
		int piece, fromX, toX, fromY, toY;
		// second move - if applicable (castling)
		int piece2, fromX2, toX2, fromY2, toY2;
		long lastFrameTime;

		/**
		 * The -1 markers make drawAnimation draw nothing, so a fresh instance acts as no
		 * animation.
		 */
		AnimInfo() {
			startTime = -1; // invalid
			piece = -1;
			piece2 = -1;
		}

		/**
		 * Reads the outer animation field, which is this same instance when called from
		 * setAnimInfo. Squares become pixels as x*size and (y+1)*size because pieces are drawn
		 * with y at the bottom of their square. For example, with a square size of 100, from (4,7)
		 * to (4,5) animates x 400→400 and y 800→600.
		 */
		private void startAnimation() {
			int sqSize = selectedColumn;
			int startX = animation.fromX * sqSize;
			int startY = (animation.fromY + 1) * sqSize;
			int mToX = animation.toX * sqSize;
			int mToY = (animation.toY + 1) * sqSize;
			PropertyValuesHolder px = PropertyValuesHolder.ofInt("x1", startX, mToX);
			PropertyValuesHolder py = PropertyValuesHolder.ofInt("y1", startY, mToY);

			ValueAnimator anim = new ValueAnimator();
			// Only a castling setup sets piece2 above zero, so only then are the second pair of
			// value holders added.
			if (animation.piece2 > 0) { // castling
				int startX2 = animation.fromX2 * sqSize;
				int startY2 = (animation.fromY2 + 1) * sqSize;
				int mToX2 = animation.toX2 * sqSize;
				int mToY2 = (animation.toY2 + 1) * sqSize;
				PropertyValuesHolder px2 = PropertyValuesHolder.ofInt("x2", startX2, mToX2);
				PropertyValuesHolder py2 = PropertyValuesHolder.ofInt("y2", startY2, mToY2);
				anim.setValues(px, py, px2, py2);
			} else {
				anim.setValues(px, py);
			}
			anim.setInterpolator(new AccelerateDecelerateInterpolator());
			anim.setDuration(pieceAnimationDuration);
			anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					// These names resolve to this AnimInfo's own fields, not to the view's
					// toX/toY, so animating never disturbs the target highlight.
					toX = (Integer) animation.getAnimatedValue("x1");
					toY = (Integer) animation.getAnimatedValue("y1");
					// x2 and y2 are absent when only the first pair of holders was set, in which
					// case the second piece keeps its values.
					if (animation.getAnimatedValue("x2") != null) {
						toX2 = (Integer) animation.getAnimatedValue("x2");
						toY2 = (Integer) animation.getAnimatedValue("y2");
					}
					// Each animator step repaints the whole view, which draws the piece at the new
					// position through drawPieces.
					invalidate();
				}
			});

			anim.addListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(com.nineoldandroids.animation.Animator animator) {
					// null out position for animating piece
					pieceData[animation.fromY * 8 + animation.fromX] = 0;
					// The second piece's start square is cleared too, so the rook is not drawn
					// both in place and in flight; the pos1 check skips negative indices.
					if (animation.piece2 > 0) {
						int pos1 = animation.fromY2 * 8 + animation.fromX2;
						if (pos1 > -1) {
							pieceData[pos1] = 0;
						}
					}
				}

				@Override
				public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
					// Reports the direction stored by postMoveAnimation, then swaps in an idle
					// AnimInfo. Squares cleared at the start are not restored here, so the caller
					// is expected to supply the new board.
					if (moveListener != null) {
						moveListener.onMoveFinished(isForward);
					}
					resetAnimInfo();
				}
			});

			anim.start();
		}

		/**
		 * Skips the -1 placeholder so an idle instance draws nothing.
		 */
		private void drawAnimPiece(Canvas canvas, int x, int y, int piece) {
			if (piece != -1) {
				drawPiece(canvas, x, y, piece);
			}
		}

		/**
		 * Replaces the view's current animation rather than clearing this instance, so a finished
		 * animator no longer affects what is drawn.
		 */
		void resetAnimInfo() {
			animation = new AnimInfo();
		}

		/**
		 * Draws at the current animated pixel positions; the second piece is drawn only for
		 * castling.
		 */
		public final void drawAnimation(Canvas c1) {
			drawAnimPiece(c1, toX, toY, piece);
			if (piece2 > 0) {
				drawAnimPiece(c1, toX2, toY2, piece2);
			}
		}

		@Override
		public String toString() {
			// The labels say mToX and mToY but print toX and toY, which are pixel positions once
			// the animation has started.
			return "AnimInfo{" + "piece=" + piece + ", fromX=" + fromX
					+ ", mToX=" + toX + ", fromY=" + fromY + ", mToY=" + toY
					+ ", piece2=" + piece2 + ", fromX2=" + fromX2
					+ ", mToX2=" + toX2 + ", fromY2=" + fromY2 + ", mToY2="
					+ toY2 + '}';
		}

		/**
		 * Called at the start of every onDraw with the wall-clock time of that frame.
		 */
		public final void markFrameTime() {
			lastFrameTime = System.currentTimeMillis();
		}
	}

	/**
	 * Replaced by a new AnimInfo whenever an animation ends or is stopped, so code must read this
	 * field each time rather than keep the instance.
	 */
	protected AnimInfo animation = new AnimInfo();
	/**
	 * Loaded from a dimension resource in init and returned by getBorderWidth.
	 */
	public int borderWidth;
	// Dark and light square colors - colors are ARGB 32 bit ints
	protected int darkSquareColor;
	protected int lightSquareColor;
	/**
	 * Shared by drawCheckerboard and drawBoard; each sets its colour right before drawing.
	 */
	protected Paint fillPaint = new Paint();
	public Paint selectionPaint, labelPaint;
	private Paint arrowPaint;
	protected Paint whitePiecePaint, blackPiecePaint;
	protected Paint pieceOutlinePaint, pieceShadowPaint;

	/**
	 * Colour scheme index. Values from ALT_COLORS.length upward switch on indexedColors, and
	 * getColorIndex then subtracts that length to index this class's own tables.
	 */
	private int color;

	public int fontStyle;

	private Paint dotPaint, overlayPaint;
	private BitmapDrawable mCustomWallpaper;
	/**
	 * Chooses between AppConstants tables (false) and this class's tables (true) in every colour
	 * getter.
	 */
	private boolean indexedColors;
	/**
	 * Parallel to veryLightColors, squareHighlightColors and boardDrawableIds: all four have 12
	 * entries and are indexed by getColorIndex.
	 */
	public static final String[] borderColors = new String[] { "#653615", "#2c8775",
			"#884c13", "#312c25", "#53463e", "#a9a8a8", "#bd7857", "#81686c",
			"#363f3e", "#6b2529", "#312c25", "#34484b" };
	// white square fill colors
	public static final String[] veryLightColors = new String[] { "#f8cca9", "#e0fff4",
			"#fde5e5", "#cecac5", "#efd7ce", "#efefef", "#fbd9c8", "#abbaab",
			"#f9f2d3", "#efdfc5", "#dcdedc", "#e0e8cc" };
	// default square highlight colors
	public static final String[] squareHighlightColors = new String[] { "#00BCD4",
			"#FF5252", "#424242", "#ff5252", "#ff5252", "#700202", "#03a9f4",
			"#FF5252", "#9affff", "#03a9f4", "#FF5252", "#eeeeee" };

	protected Paint squarePaint, highlightPaint, bitmapPaint;

	/**
	 * A piece code equal to this is drawn in glyph mode with its second glyph in blue; -1 matches
	 * no code that reaches drawTextPiece.
	 */
	protected int activeIndex = -1;
	/**
	 * Read by shouldDrawPiece: 0 hides all pieces, 2 hides pieces that are not white, 3 hides
	 * white pieces, and any other value shows all of them.
	 */
	protected int pieceDrawMode = 1;
	/**
	 * Indexed by pieceIndex, so its order must follow that mapping.
	 */
	private Bitmap[] pieceBitmaps;
	/**
	 * Passed to squareToCoords and read when drawing labels and rotating animation boards, so
	 * screen coordinates always account for it.
	 */
	private boolean flipped;
	public boolean hasSquareHighlight;

	/**
	 * Reused for every arrow; drawArrow resets it before building a new one.
	 */
	private Path arrowPath = new Path();

	public boolean hasTargetHighlight;
	// move line is drawn from (fromX, fromY) to (destX, destY)
	public int destX;
	public int destY;
	public boolean drawArrow;
	private boolean drawCoordinates;
	/**
	 * 0 draws square outlines, 1 draws an arrow, 2 draws outlined blocks; drawHighlights reads it.
	 */
	public int squareHighlightType;
	/**
	 * defaultSquareHighlightColor is also the color used for the move arrow
	 */
	protected static String defaultSquareHighlightColor = "#700202";
	/**
	 * Stays true once setLegalMoves has been called; only the array contents change afterwards.
	 */
	public boolean hasLegalMoves;
	/**
	 * Shared by setLegalMoves and setOverlaySquares, so the last call decides the squares for both
	 * dots and overlays.
	 */
	private int[] legalMoves;
	/**
	 * Set by onMeasure and onSizeChanged; updateSquareSize derives the square size from these.
	 */
	private int viewWidth, viewHeight;
	/**
	 * False until the first onSizeChanged, which builds the board bitmap; later size changes only
	 * redraw into it.
	 */
	private boolean sizeInitialized;
	DimensionChangeListener dimensionListener;
	private boolean hasSquareOverlay;
	/**
	 * Direction reported to MoveListener when an animation ends; set from the last argument of
	 * postMoveAnimation.
	 */
	private boolean isForward;
	private MoveListener moveListener;
	int pieceStrokeWidth = 3;
	private boolean showFloatingPiece;
	private byte floatingPiece;
	private int floatingX, floatingY;
	/**
	 * One-shot flag: the next setSelectedSquare consumes it and starts the outline fully
	 * transparent so it fades in.
	 */
	private boolean cursorFade;
	// board background images, indexed by color index
	public static final int[] boardDrawableIds = new int[] { DrawableIds.board_background_1,
			DrawableIds.board_background_2, DrawableIds.board_background_3,
			DrawableIds.board_background_4, DrawableIds.board_background_5,
			DrawableIds.board_background_6, DrawableIds.board_background_7,
			DrawableIds.board_background_8, DrawableIds.board_background_9,
			DrawableIds.board_background_10, DrawableIds.board_background_11,
			DrawableIds.board_background_12 };
	private final int fallbackColor = 0xffffff00;
	boolean animating = false;
	/**
	 * When true, onDraw rotates the whole drawing 180 degrees about the view centre.
	 */
	public boolean rotated180 = false;
	public BaseBoardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	// no drawable cache, lookups always miss
	private BitmapDrawable getCachedDrawable(String key) {
		return null;
	}

	/**
	 * Handled on the Handler's thread. The new position is decoded into a 64-byte board, rotated
	 * when flipped so its indices match screen coordinates, and the move squares are mapped the
	 * same way. A forward move animates the piece found on the target square of the new board. A
	 * backward move animates the piece found on the target square of the currently shown board.
	 */
	private void animateMove(boolean isfwd, galtetix.move.Move move, String fen) {
		// Any missing input or a repeat of the last position ends the call without animating.
		if (move != null && fen != null && pieceData != null && !fen.equals(lastFen)) {
			// Recorded before animating, so the same position posted again while this animation
			// runs is ignored.
			lastFen = fen;
			byte[] newbytes = GameHelper.fenToBoardBytes(fen);
			debugLog("setaniminfo board " + Arrays.toString(newbytes));
			if (flipped) {
				newbytes = BoardUtil.rotateBoard(newbytes);
			}
			// squareToCoords returns {x, y} already adjusted for the flipped board.
			final int[] fromLoc = GameHelper.squareToCoords(move.getFromSqi(), flipped);
			final int[] toLoc = GameHelper.squareToCoords(move.getToSqi(), flipped);
			byte piece = pieceData[toLoc[1] * 8 + toLoc[0]];

			setAnimInfo(fromLoc[0], fromLoc[1], toLoc[0], toLoc[1],
					newbytes[toLoc[1] * 8 + toLoc[0]], isfwd, piece);
		}
	}

	/**
	 * Draw dots at legalmove locations
	 */
	private void drawLegalMoveDots(Canvas c1, int[] lmoves) {
		// A null list draws nothing.
		if (lmoves != null) {
			int len = lmoves.length;
			// Dot radius is 12% of a square; with a square size of 100 a dot at board (2,3) has
			// radius 12 and is centred at (250, 350).
			final int radius = (int) (selectedColumn * .12);
			final int offset = this.selectedColumn / 2;
			for (int i = 0; i < len; i++) {
				final int[] coords = GameHelper.squareToCoords(lmoves[i], flipped);

				c1.drawCircle(coords[0] * this.selectedColumn + offset,
						coords[1] * this.selectedColumn + offset, radius,
						dotPaint);
			}

		}
	}

	/**
	 * Order matters: createPaints builds the text paints before anything sets a size, and
	 * setPieceSize is skipped there until a square size is known.
	 */
	private void init(Context ctx) {
        mAppContext = ctx;
        messageHandler = new MessageHandler(Looper.getMainLooper(), this);
        borderWidth = (int) ctx.getResources().getDimension(
				DimenIds.board_border_width);
        // Both values come from integer resources and are used only by drawCheckerboard.
        scaleFactor = ctx.getResources().getInteger(
                IntegerIds.promotion_layout_width);
        gridStrokeWidth = ctx.getResources().getInteger(
                IntegerIds.board_layout_width);
		createPaints();
		fillPaint.setStyle(Paint.Style.FILL);
		strokePaint = new Paint();
		strokePaint.setStyle(Paint.Style.STROKE);
		// Decides once whether logIfEnabled forwards messages to ErrorLogger.
		loggingEnabled = ErrorLogger.isErrorLoggingEnabled(ctx);
	}

	// index into the piece bitmap array for a piece code, -1 if none
	public static int pieceIndex(int piece) {
		int index;
		switch (piece) {
		case 16:
			index = 0;
			break;
		case 15:
			index = 1;
			break;
		case 14:
			index = 2;
			break;
		case 13:
			index = 3;
			break;
		case 12:
			index = 4;
			break;
		case 11:
			index = 5;
			break;
		case 26:
			index = 6;
			break;
		case 25:
			index = 7;
			break;
		case 24:
			index = 8;
			break;
		case 23:
			index = 9;
			break;
		case 22:
			index = 10;
			break;
		case 21:
			index = 11;
			break;
		default:
			index = -1;
		}
		return index;
	}
	/**
	 * Unlike setColor, takes the square colours from the caller and compares the index against
	 * ALT_COLORS.length. The bitmap rebuild does nothing until the view has a positive size.
	 */
	public void setup(int colorIndex, int darkSquareColor, int lightSquareColor, int pieceType) {
		this.color = colorIndex;
		this.darkSquareColor = darkSquareColor;
		this.lightSquareColor = lightSquareColor;
		if (color >= AppConstants.ALT_COLORS.length) {
			indexedColors = true;
		} else {
			indexedColors = false;
		}
        this.pieceType = pieceType;
		buildBoardBitmap(viewWidth, viewHeight);
		updateHighlightColors();
	}


	// font glyphs for a piece code: the first is drawn with the white paint,
	// the second with the black paint
	public static String[] pieceSymbols(int colorPiece) {
		String firstLetter;
		String secondLetter;
		switch (colorPiece) {
		case 0:
			firstLetter = "";// indicate no piece
			secondLetter = "";
			break;
		case 11:
			firstLetter = "o";
			secondLetter = "p";
			break;
		case 12:
			firstLetter = "j";
			secondLetter = "n";
			break;
		case 13:
			firstLetter = "i";
			secondLetter = "b";
			break;
		case 14:
			firstLetter = "h";
			secondLetter = "r";
			break;
		case 15:
			firstLetter = "g";
			secondLetter = "q";
			break;
		case 16:
			firstLetter = "e";
			secondLetter = "k";
			break;
		case 21:
			firstLetter = "p";
			secondLetter = "o";
			break;
		case 22:
			firstLetter = "j";
			secondLetter = "m";
			break;
		case 23:
			firstLetter = "i";
			secondLetter = "v";
			break;
		case 24:
			firstLetter = "h";
			secondLetter = "t";
			break;
		case 25:
			firstLetter = "g";
			secondLetter = "w";
			break;
		case 26:
			firstLetter = "e";
			secondLetter = "l";
			break;
		default:
			firstLetter = null;
			secondLetter = null;
			break;
		}
		return new String[] { firstLetter, secondLetter };
	}

	public boolean isFlipped() {
		return flipped;
	}
	/**
	 * Only scheme 5 uses the diagonal pattern in drawBoard.
	 */
	public boolean isSpecialStyle(int colorScheme) {
		if (colorScheme == 5) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * isforward decides which way this move animates; isforward2 is kept for the onMoveFinished
	 * callback. Message code 1 is the one stopAnimation removes, so pending moves can be dropped
	 * before they start.
	 */
	public void postMoveAnimation(boolean isforward, galtetix.move.Move curmove, String iornextpos, boolean isforward2) {
		this.isForward = isforward2;
        Message msg = Message.obtain(messageHandler, 1);
        msg.obj = curmove;
        Bundle b = new Bundle();
        b.putBoolean("isfwd", isforward);
        b.putString("fen", iornextpos);
        msg.setData(b);
        messageHandler.sendMessage(msg);
	}

	/**
	 * Bitmap pieces are loaded whatever the font style, but drawPiece uses them only for styles
	 * BoardUtil.isRookOrKing accepts.
	 */
	public void setPieceSet(int fontStyle, int[] pieceResIds) {
		this.fontStyle = fontStyle;
		setImagePieceStyle(pieceResIds);
	}

	/**
	 * Forward moves run from the move's start to its target; backward moves swap the two, while
	 * the castling tests still read the forward move's columns. Example, forward: king from x 4 to
	 * 6 moves the second piece from x 7 to 5, and from 4 to 2 moves it from 0 to 3. Backward: the
	 * same moves send it from 5 to 7, and from 3 to 0.
	 */
	private void setAnimInfo(int fromX, int fromY, int toX, int toY,
			byte startPiece, boolean isforward, byte endPiece) {
		boolean isstartpiece = isforward;
		byte piece = isforward ? startPiece : endPiece;
		animation.startTime = System.currentTimeMillis();
		animation.piece = piece;
		// The second piece is reset first, so a non-castling move leaves piece2 at -1 and draws
		// only one piece.
		animation.piece2 = -1;
		animation.fromX2 = -1;
		animation.toX2 = -1;
		animation.fromY2 = -1;
		animation.toY2 = -1;
		if (isstartpiece) {
			animation.fromX = fromX;
			animation.toX = toX;
			animation.fromY = fromY;
			animation.toY = toY;
			if (piece % 10 == 6
					&& toX - fromX == 2) {
				// short castling: move the rook as well
				animation.fromX2 = toX + 1;
				animation.toX2 = toX - 1;
				animation.fromY2 = toY;
				animation.toY2 = toY;
				animation.piece2 = BoardUtil.isWhitePiece(piece) ? 14 : 24;
			} else if (piece % 10 == 6
					&& fromX - toX == 2) {
						// long castling: move the rook as well
						animation.fromX2 = toX - 2;
						animation.toX2 = toX + 1;
						animation.fromY2 = toY;
						animation.toY2 = toY;
						animation.piece2 = BoardUtil.isWhitePiece(piece) ? 14 : 24;
					} else {
						animation.fromX2 = toX;
						animation.toX2 = toX;
						animation.fromY2 = toY;
						animation.toY2 = toY;
					}
		} else // animating backward - swap from and to
		{

			animation.fromX = toX;
			animation.toX = fromX;
			animation.fromY = toY;
			animation.toY = fromY;

			if (piece % 10 == 6
					&& toX - fromX == 2) {
				animation.fromX2 = toX - 1;
				animation.toX2 = toX + 1;
				animation.fromY2 = toY;
				animation.toY2 = toY;
				animation.piece2 = BoardUtil.isWhitePiece(piece) ? 14 : 24;
			} else if (piece % 10 == 6
					&& fromX - toX == 2) {
						animation.fromX2 = toX + 1;
						animation.toX2 = toX - 2;
						animation.fromY2 = toY;
						animation.toY2 = toY;
						animation.piece2 = BoardUtil.isWhitePiece(piece) ? 14 : 24;
					}
		}
		// Starts the animator right away; pieceData squares are cleared when it reports its start.
		animation.startAnimation();
	}

	private void drawMoveLine(Canvas c1) {
		debugLog("drawArrow x " + fromX + " y " + fromY + " destX "
				+ destX + " destY " + destY);
		// A zero-length move draws no line.
		if (fromX == destX && fromY == destY)
			return;

		final int offset = this.selectedColumn / 2;

		arrowPaint.setStrokeWidth((float) (this.selectedColumn * .05));

		int x1 = (fromX + 1) * this.selectedColumn - offset;
		int y1 = (fromY + 1) * this.selectedColumn - offset;
		int x2 = (destX + 1) * this.selectedColumn - offset;
		int y2 = (destY + 1) * this.selectedColumn - offset;
		c1.drawLine(x1, y1, x2, y2, arrowPaint);
	}

	@Override
	public void clearSelection() {
		hasSquareHighlight = false;
		invalidate();
	}

	@Override
	public void setPieceData(byte[] pieceData) {
		this.pieceData = pieceData;
		invalidate();
	}

	/**
	 * Sets the selected square (fromX, fromY) and the target square
	 * (destX, destY); -1 clears either.
	 */
	public void setHighlights(int destX, int destY, int fromX, int fromY) {
		if (fromX != -1 && fromY != -1) {
			this.fromX = fromX;
			this.fromY = fromY;
			this.hasSquareHighlight = true;
		} else {
			this.hasSquareHighlight = false;
		}

		if (destX == -1 || destY == -1) {
			hasTargetHighlight = false;
		} else {
			this.toX = destX;
			this.toY = destY;
			hasTargetHighlight = true;
		}
		invalidate();
	}

	/**
	 * Also sets legalMoves, so overlays and dots share one list.
	 */
	public void setOverlaySquares(int[] squares) {
		hasSquareOverlay = true;
		legalMoves = squares;
		invalidate();
	}

	/**
	 * Each rectangle is inset one pixel on every side so square borders stay visible.
	 */
	public void drawOverlaySquares(Canvas c1, int[] lmoves) {
		if (lmoves != null) {
			int len = lmoves.length;
			final int offset = this.selectedColumn / 2;
			for (int i = 0; i < len; i++) {
				final int[] coords = GameHelper.squareToCoords(lmoves[i], flipped);
				final int x = coords[0];
				final int y = coords[1];

				c1.drawRect(x * this.selectedColumn + 1,
						y * this.selectedColumn + 1,
						(x + 1) * this.selectedColumn - 1,
						(y * this.selectedColumn) + this.selectedColumn - 1,
						overlayPaint);
			}

		}

	}

	/**
	 * Without a selected square no highlight style draws anything, arrows and blocks included.
	 */
	protected void drawHighlights(Canvas c) {
        if (!hasSquareHighlight) {
            return;
        }
		if (squareHighlightType == 0) {
			drawSquareHighlight(c);

			if (hasTargetHighlight) {
				highlightPaint
						.setStrokeWidth((float) (this.selectedColumn * .05));
				drawSquareOutline(c, highlightPaint, toX, toY);
			}

		} else {
			switch (squareHighlightType) {
			case 1: // continuous arrows
				// The arrow runs from the target square to the selected square; when the target is
				// -1, drawArrow falls back to the square outline.
				int fromX = this.toX;
				int fromY = this.toY;
				int mToX = this.fromX;
				int mToY = this.fromY;
				drawArrow(c, fromX, fromY, mToX, mToY);
				break;
			case 2: // blocks
				// Block style needs both squares; with only a selection it draws nothing.
				if (hasTargetHighlight) {
					drawSquareOutline(c, selectionPaint, this.fromX, this.fromY);
					drawSquareOutline(c, selectionPaint, toX, toY);
				}
				break;
			}
		}

	}

	/**
	 * Draws from the centre of (toX2, toY2) to a point short of the centre of (mToX, mToY), so the
	 * head does not sit on the piece there. Example with a square size of 100, from (4,6) to
	 * (4,4): x1=450, y1=650, x2=450, y2=450; y1 > y2, so y2 moves back by 25 to 475.
	 */
	private void drawArrow(Canvas canvas, int toX2, int toY2, int mToX,
			int mToY)
	// mToX and mToY are a new destination
	{
		if ((toX2 == -1 && toY2 == -1)
				|| (toX2 == mToX && toY2 == mToY)) {
			drawSquareHighlight(canvas);
		} else {
			arrowPath.reset();
			final int offset = this.selectedColumn / 2;
			arrowPaint.setStrokeWidth((float) (this.selectedColumn * .15));
			int x1 = (toX2 + 1) * this.selectedColumn - offset;
			int y1 = (toY2 + 1) * this.selectedColumn - offset;
			int x2 = (mToX + 1) * this.selectedColumn - offset;
			int y2 = (mToY + 1) * this.selectedColumn - offset;

			int multiplyy = (y1 > y2) ? 1 : -1;
			int multiplyx = (x1 > x2) ? 1 : -1;

			// A straight move pulls back only along the axis that changes; a diagonal or other
			// move pulls back on both axes by a quarter square each.
			if (x1 == x2 || y1 == y2) {
				if (x1 == x2) {
					y2 += multiplyy * (offset / 2);
				}
				if (y1 == y2) {
					x2 += multiplyx * (offset / 2);
				}
			} else {
				x2 += multiplyx * (offset / 2);
				y2 += multiplyy * (offset / 2);
			}
			arrowPath.moveTo(x1, y1);
			arrowPath.lineTo(x2, y2);

			// The head is built at the shortened end (x2, y2), pointing away from the start.
			drawArrowHead(arrowPath, x2, y2, x1, y1);
			canvas.drawPath(arrowPath, arrowPaint);
		}
	}

	/**
	 * Replaces whitePiecePaint, which then carries only antialiasing, white colour and text size.
	 * Each resource is decoded at full size and scaled to the square when drawn.
	 */
	private void setImagePieceStyle(int[] pieceImageResIds) {
		whitePiecePaint = new Paint();
		whitePiecePaint.setAntiAlias(true);
		whitePiecePaint.setColor(Color.parseColor("#FFFFFFFF"));
		if (this.selectedColumn > 0) {
			setPieceSize(this.selectedColumn);
		}
		pieceBitmaps = new Bitmap[pieceImageResIds.length];
		for (int i = 0; i < pieceImageResIds.length; i++) {
			int curRes = pieceImageResIds[i];
			Bitmap b1 = BitmapFactory.decodeResource(getResources(), curRes);
			pieceBitmaps[i] = b1;
		}
	}

	/**
	 * Fills the board with pattern colour 5, then draws parallel diagonal lines. Spacing is the
	 * square diagonal divided by scaleFactor; with a square size of 100 and scaleFactor 2, that is
	 * (int)(141.4/2) = 70. Each segment runs from (destinationY, sourceX) to (sourceY,
	 * destinationX). The first is (0,100)–(100,0); one end advances until it passes the board
	 * edge, then the other end advances, so the lines sweep across the whole board.
	 */
	private void drawCheckerboard(Canvas canvas1) {
        fillPaint.setColor(Color.parseColor(AppConstants.PATTERN_COLORS[5]));
        canvas1.drawRect(0.0f, 0.0f, this.selectedColumn * 8, this.selectedColumn * 8, fillPaint);

		int square = this.selectedColumn * 8;
		// line spacing follows the square diagonal
        int sqrt = this.selectedColumn * this.selectedColumn;
        int interval = (int)(Math.sqrt(sqrt + sqrt) / this.scaleFactor);
        fillPaint.setColor(darkSquareColor);
        fillPaint.setStrokeWidth(this.gridStrokeWidth);
        float sourceX = this.selectedColumn, destinationX = 0.0f, destinationY = 0.0f, sourceY = this.selectedColumn;

		while (destinationX < square || destinationY < square) {
			canvas1.drawLines(new float[] { destinationY, sourceX, sourceY,
					destinationX }, this.fillPaint);
            if ((int) sourceX > square) {
                destinationY += interval;
                destinationX += interval;
            } else {
                sourceY += interval;
                sourceX += interval;
            }

        }
	}

	/**
	 * y is the text baseline at the bottom of the square. The active piece draws both glyphs, with
	 * its second glyph in blue, and restores the paint colour afterwards. For other pieces, when
	 * BoardUtil.isWhitePiece is false only the second glyph is drawn, first as a stroked outline
	 * and then as a filled shadow. When it is true, the first glyph is drawn in white with the
	 * second in black over it.
	 */
	private void drawTextPiece(Canvas c, int x, int y, int curPiece) {
		String[] symbols = pieceSymbols(curPiece);
		String printWhite = symbols[0];
		String printBlack = symbols[1];
		if (curPiece == activeIndex) {
			if (printWhite != null) {
				c.drawText(printWhite, x, y, whitePiecePaint);
			}
			if (printBlack != null) {
				int rev = blackPiecePaint.getColor();
				blackPiecePaint.setColor(Color.BLUE);
				c.drawText(printBlack, x, y, blackPiecePaint);

				blackPiecePaint.setColor(rev);

			}
		} else {
			boolean isWhite = !BoardUtil.isWhitePiece(curPiece);
			Paint blackPaint = isWhite ? pieceShadowPaint : blackPiecePaint;
			// Centres by the second glyph's measured size; with a square size of 100, a glyph 80
			// wide and 90 tall moves x by +10 and y by -5.
			if (null != printBlack && printBlack.length() > 0) {
				float[] offsets = measureCenterOffset(blackPaint, printBlack,
						this.selectedColumn, this.selectedColumn);
				x += offsets[0];
				y -= offsets[1];
			}
			if (isWhite) {
				if (null != printBlack && printBlack.length() > 0) {
					c.drawText(printBlack, x, y, pieceOutlinePaint);
					c.drawText(printBlack, x, y, pieceShadowPaint);
				}
			} else {
				if (printWhite != null) {
					c.drawText(printWhite, x, y, whitePiecePaint);
				}
				if (printBlack != null) {
					c.drawText(printBlack, x, y, blackPiecePaint);
				}
			}
		}
	}

	/**
	 * The rectangle is the square whose bottom-left corner is (x, y); the whole bitmap is scaled
	 * into it, so the bitmap's own size does not matter.
	 */
	private void drawBitmapPiece(Canvas c, int x, int y, int curPiece) {
		int i = pieceIndex(curPiece);
		if (i != -1) {

			Rect src = new Rect(0, 0, this.selectedColumn, this.selectedColumn);
			// y is the bottom of the square
			src.offset(x, y - this.selectedColumn);
			c.drawBitmap(pieceBitmaps[i], null, src, whitePiecePaint);
		}
	}

	/**
	 * Sets up every paint except fillPaint and strokePaint. Colours for the square, highlight,
	 * arrow and dot paints are set later by updateHighlightColors.
	 */
	private void createPaints() {
		initTextPaints();
		squarePaint = new Paint();
		squarePaint.setStyle(Paint.Style.STROKE);
		squarePaint.setAntiAlias(true);
		highlightPaint = new Paint();
		highlightPaint.setStyle(Paint.Style.STROKE);
		highlightPaint.setAntiAlias(true);
		selectionPaint = new Paint();
		selectionPaint.setColor(Color.parseColor("#FFE400E4"));
		selectionPaint.setStyle(Paint.Style.STROKE);
		selectionPaint.setAntiAlias(true);
		
		arrowPaint = new Paint();
		arrowPaint.setStyle(Paint.Style.STROKE);
		arrowPaint.setAntiAlias(true);
		labelPaint = new Paint();
		labelPaint.setColor(Color.BLACK);
		labelPaint.setStyle(Paint.Style.FILL);
		labelPaint.setAntiAlias(true);

		dotPaint = new Paint();
		dotPaint.setStyle(Paint.Style.FILL);
		dotPaint.setAntiAlias(true);
		overlayPaint = new Paint();
		overlayPaint.setStyle(Paint.Style.FILL);
		overlayPaint.setAntiAlias(true);
			overlayPaint.setColor(Color.parseColor("#54F44336"));
	}

	/**
	 * fontStyle indexes PIECE_FONTS. All four glyph paints are recreated, which drops their text
	 * sizes, so they are sized again whenever a square size is known.
	 */
	private void initTextPaints() {
		Typeface typeface = Typefaces.loadTypeface(getContext(), AppConstants.PIECE_FONTS[fontStyle]);
		pieceOutlinePaint = new Paint();
		pieceOutlinePaint.setAntiAlias(true);
		pieceOutlinePaint.setTypeface(typeface);
		pieceOutlinePaint.setColor(Color.parseColor("#bab9b9"));
		pieceOutlinePaint.setStyle(Paint.Style.STROKE);
		whitePiecePaint = new Paint();
		whitePiecePaint.setAntiAlias(true);
		whitePiecePaint.setTypeface(typeface);
		whitePiecePaint.setColor(Color.parseColor("#FFFFFFFF"));
		blackPiecePaint = new Paint();
		blackPiecePaint.setAntiAlias(true);
		blackPiecePaint.setTypeface(typeface);
		blackPiecePaint.setColor(Color.parseColor("#FF000000"));
		pieceShadowPaint = new Paint();
		pieceShadowPaint.setAntiAlias(true);
		pieceShadowPaint.setTypeface(typeface);
		pieceShadowPaint.setColor(Color.parseColor("#FF000000"));
		if (this.selectedColumn > 0) {
			setPieceSize(this.selectedColumn);
		}
	}

	/**
	 * Returns x and y offsets that center the first character of the given
	 * string in a container of the given size.
	 * 
	 * @param paint
	 *            the Paint to measure metrics (such as internal leading)
	 * @param text
	 *            the string of text to be drawn
	 * @param width
	 *            the width of the container
	 * @param height
	 *            the height of the container
	 * 
	 * @return an array of x and y offsets
	 */
	private float[] measureCenterOffset(Paint paint, String text, int width,
			int height) {
		// Only the first character's width is measured, and the height is descent minus ascent.
		// The offsets are half the spare space in each direction.
		float retval[] = new float[] { 0f, 0f };
		Rect bounds = new Rect(0, 0, width, height);
		RectF bounds1 = new RectF(bounds);
		bounds1.right = paint.measureText(text, 0, 1);
		bounds1.bottom = paint.descent() - paint.ascent();

		retval[0] = (bounds.width() - bounds1.right) / 2f;
		retval[1] = (bounds.height() - bounds1.bottom) / 2f;
		return retval;
	}

	/**
	 * Rebuilds with the last measured size; nothing happens before the view has been measured.
	 */
	public void refreshBoard() {
		buildBoardBitmap(viewWidth, viewHeight);
	}

	/**
	 * Both sizes must be positive. getCachedDrawable returns null, so every call allocates a new
	 * RGB_565 bitmap (no alpha) sized to the smaller screen dimension. updateSquareSize runs
	 * before drawBoard because drawing uses selectedColumn. pieceType is passed on as the board
	 * type for loadBoardBitmap.
	 */
	protected void buildBoardBitmap(int targetWidth, int targetHeight) {
		if (targetWidth > 0 && targetHeight > 0) {
			System.currentTimeMillis();
			final Canvas c;
			final String cacheKey = color + "-" + targetWidth;
			BitmapDrawable cachedBitmap = getCachedDrawable(cacheKey);
			if (cachedBitmap != null) {
				Bitmap b = cachedBitmap.getBitmap();
				if (b != null && !b.isRecycled()) {
					mBoardBitmap = b;
				}
			} else {
				final int windowSize = getWindowSize();
				mBoardBitmap = Bitmap.createBitmap(windowSize, windowSize,
						Bitmap.Config.RGB_565);
			}
			c = new Canvas(mBoardBitmap);
			updateSquareSize();
			loadBoardBitmap(targetWidth, targetHeight, pieceType);

			drawBoard(c, this.color);

			if (drawCoordinates) {
				drawCoordinateLabels(c);
			}

		}

	}

	/**
	 * Lets the next post of the same position animate again.
	 */
	public void resetLastFen() {
		lastFen = null;
	}

	/**
	 * Picks the background by getColorIndex, scales it to fit the target size and wraps it as the
	 * wallpaper drawBoard paints.
	 */
	protected void loadDefaultBoardBitmap(
			int targetWidth, int targetHeight) {
		if (targetWidth > 0 && targetHeight > 0) {
			int boardDrawableId = boardDrawableIds[getColorIndex()];
			final String cacheKey = boardDrawableId + "-" + targetWidth;
			BitmapDrawable cachedBackground = getCachedDrawable(cacheKey);
			if (cachedBackground != null) {
				mCustomWallpaper = cachedBackground;
			} else {
				Resources r = getResources();
				Bitmap decodedBitmap = com.sonyericsson.util.ScalingUtilities.decodeResource(r,
						boardDrawableId, targetWidth, targetHeight,
						com.sonyericsson.util.ScalingUtilities.ScalingLogic.FIT);
				Bitmap backgroundScaledBitmap = com.sonyericsson.util.ScalingUtilities
						.createScaledBitmap(decodedBitmap, targetWidth, targetHeight,
								com.sonyericsson.util.ScalingUtilities.ScalingLogic.FIT, true);
				mCustomWallpaper = new BitmapDrawable(getResources(),
						backgroundScaledBitmap);
				// The decoded bitmap is recycled only when scaling produced a separate one, so the
				// wallpaper's own bitmap is never recycled here.
				if (decodedBitmap != backgroundScaledBitmap && decodedBitmap != null && !decodedBitmap.isRecycled()) {
					decodedBitmap.recycle();
				}

			}
		}
	}

	/**
	 * If curboardType is 0, loads the default board image for the current
	 * color; otherwise a value above 1 is loaded as a drawable resource id.
	 */
	protected void loadBoardBitmap(int targetWidth,
			int targetHeight, int curboardType) {
		if (targetWidth > 0 && targetHeight > 0) {
			if (curboardType == 0) {
				loadDefaultBoardBitmap(targetWidth, targetHeight);
			} else {
				final String cacheKey = curboardType + "-" + targetWidth;
				BitmapDrawable cachedBackground = getCachedDrawable(cacheKey);
				if (cachedBackground != null) {
					mCustomWallpaper = cachedBackground;
				} else {
					// A board type of 1, or below 0, keeps whatever wallpaper was loaded before.
					if (curboardType > 1) {
						Resources r = getResources();
						Bitmap decodedBitmap = com.sonyericsson.util.ScalingUtilities.decodeResource(r,
								curboardType, targetWidth, targetHeight,
								com.sonyericsson.util.ScalingUtilities.ScalingLogic.FIT);
						Bitmap backgroundScaledBitmap = com.sonyericsson.util.ScalingUtilities
								.createScaledBitmap(decodedBitmap, targetWidth, targetHeight,
										com.sonyericsson.util.ScalingUtilities.ScalingLogic.FIT, true);
						mCustomWallpaper = new BitmapDrawable(getResources(),
								backgroundScaledBitmap);
						if (decodedBitmap != backgroundScaledBitmap && decodedBitmap != null && !decodedBitmap.isRecycled()) {
							decodedBitmap.recycle();
						}
					}

				}
			}
		}
	}

	public void clearBoardCache() {
	}

	public String getBorderColor() {
		if (indexedColors) {
			return borderColors[getColorIndex()];
		} else {
			return AppConstants.BORDER_COLORS[color];
		}
	}

	@Override
	public int getBorderWidth() {
		return borderWidth;
	}

	public int getColor() {
		return color;
	}

	/**
	 * With indexed colours, scheme ALT_COLORS.length + 2 maps to table index 2; otherwise the
	 * scheme number is the index itself.
	 */
	protected int getColorIndex() {

		if (indexedColors) {
			return color
					- (AppConstants.ALT_COLORS.length);
		} else {
			return color;
		}
	}

	public boolean getDrawCoordinates() {
		return drawCoordinates;
	}

	protected String getSquareHighlightColor() {
		if (indexedColors) {
			return squareHighlightColors[getColorIndex()];
		} else {
			return defaultSquareHighlightColor;
		}
	}

	public int getSquareHighlightType() {
		return squareHighlightType;
	}

	public String getVeryLightColor() {
		if (indexedColors) {
			return veryLightColors[getColorIndex()];
		} else {
			return AppConstants.VERY_LIGHT_COLORS[color];
		}
	}

	/**
	 * Integer division sets the square size; a 1080×1500 view gives min(135, 187) = 135. Piece
	 * paints are resized to match.
	 */
	protected void updateSquareSize() {
		final int targetSquareWidth = Math.min(viewWidth / 8, viewHeight / 8);
		this.selectedColumn = targetSquareWidth;
		setPieceSize(this.selectedColumn);
		final String measureStatement = "msquaresize " + selectedColumn
				+ " width " + viewWidth + " height " + viewHeight;
		debugLog(measureStatement);
	}

	@Override
	@TargetApi(14)
	public boolean dispatchHoverEvent(MotionEvent event) {
		// Always attempt to dispatch hover events to accessibility first.
		if (accessibilityHelper != null && accessibilityHelper.dispatchHoverEvent(event)) {
			return true;
		}
		return super.dispatchHoverEvent(event);
	}

	@Override
	public void setSelectedSquare(int x, int y) {
		// Selecting a square clears the target, so arrow mode falls back to the outline. After a
		// fade request, alpha starts at 0 and rises by 20 per redraw, reaching 255 after 13
		// redraws (the last step of 260 is capped).
		hasTargetHighlight = false;
		if (!(x == -1 || y == -1)) {
			this.toX = -1;
			this.toY = -1;
			this.fromX = x;
			this.fromY = y;
			hasSquareHighlight = true;

			if (cursorFade) {
				highlightAlpha = 0;
				cursorFade = false;
			} else {
				highlightAlpha = 255;
			}
			squarePaint.setAlpha(highlightAlpha);

		} else {
			hasSquareHighlight = false;
		}
		invalidate();
	}

	@Override
	public void setColor(int color) {
		if (mBoardBitmap != null && this.color != color) {
			clearBoardCache();
		}

		// zero color is 'default'
		if (color >= AppConstants.DARK_SQUARE_COLORS.length + boardDrawableIds.length)
		{
			color = 0;
		}
		this.color = color;
		if (color < AppConstants.DARK_SQUARE_COLORS.length) {
			this.darkSquareColor = AppConstants.DARK_SQUARE_COLORS[color];
			this.lightSquareColor = AppConstants.LIGHT_SQUARE_COLORS[color];
			this.indexedColors = false;
		} else // uses default indexing
		{
			this.indexedColors = true;
		}

		buildBoardBitmap(viewWidth, viewHeight);
		updateHighlightColors();
	}

	/**
	 * Only affects the next setSelectedSquare.
	 */
	public void setCursorFade(boolean fadeOut) {
		cursorFade = fadeOut;
	}

	protected void debugLog(String msg) {
	}

	public void setDimensionChangeListener(DimensionChangeListener listener) {
		dimensionListener = listener;
	}

	@Override
	public void setDrawArrow(boolean drawArrow) {
		this.drawArrow = drawArrow;
	}

	/**
	 * Takes effect when the board bitmap is next built; this call does not redraw.
	 */
	public void setDrawCoordinates(boolean drawCoordinates) {
		if (drawCoordinates != this.drawCoordinates) {
			clearBoardCache();
		}
		this.drawCoordinates = drawCoordinates;
	}

	/**
	 * No redraw here; the mode applies from the next onDraw.
	 */
	public void setDrawPiecesType(int curtype) {
		this.pieceDrawMode = curtype;
	}

	/**
	 * No redraw here; the next draw and the next animation use the new orientation.
	 */
	@Override
	public void setFlipped(boolean newFlipped) {
		flipped = newFlipped;
	}

	/**
	 * When AppHelpers.isCsepieEnabled returns true, style 5 is forced. The same isRookOrKing test
	 * used here decides in drawPiece and setPieceSize whether bitmaps or glyphs are drawn.
	 */
	public void setFont(int newStyle) {
		if (AppHelpers.isCsepieEnabled(mAppContext)) {
			newStyle = 5;
		}
		this.fontStyle = newStyle;
		if (BoardUtil.isRookOrKing(newStyle)) {
			setImagePieceStyle(AppConstants.PIECE_IMAGE_IDS);
		} else {
			initTextPaints();
		}
	}

	public void setLegalMoves(int[] legalMoves) {
		hasLegalMoves = true;
		this.legalMoves = legalMoves;
		invalidate();
	}

	public void setMoveListener(MoveListener listener) {
		moveListener = listener;
	}

	/**
	 * Negative values become 100, values from 1 to 250 are kept, and 0 or anything above 250
	 * becomes 250; so -5 gives 100, 180 stays 180, and 400 gives 250.
	 */
	public void setPieceAnimationDuration(int moveAnimationDuration) {
		if (moveAnimationDuration < 0) {
			this.pieceAnimationDuration = 100;
		} else if (moveAnimationDuration > 0 && moveAnimationDuration <= 250) {
			this.pieceAnimationDuration = moveAnimationDuration;
		} else {
			this.pieceAnimationDuration = 250;
		}
	}

	/**
	 * Bitmap styles only size whitePiecePaint. Glyph styles set labels to a quarter of the square,
	 * shrink glyphs by 6 when fontStyle is at least 1, and make the outline 4.5% thick. Outline
	 * and shadow text shrink by that thickness. Example: size 100 with style 2 gives labels 25,
	 * glyphs 94, stroke 4, and outline and shadow 90.
	 */
	public void setPieceSize(float size) {
		if (BoardUtil.isRookOrKing(fontStyle)) 
		{
			whitePiecePaint.setTextSize(size);
		} else 
		{
		labelPaint.setTextSize((float) (size / 4));
			size = (this.fontStyle >= 1) ? size - 6 : size;

			whitePiecePaint.setTextSize(size);
			blackPiecePaint.setTextSize(size);
			int widthOfScale = (int) (size * .045);
			pieceStrokeWidth = widthOfScale;
			pieceOutlinePaint.setStrokeWidth(widthOfScale);
			size -= widthOfScale;
			pieceShadowPaint.setTextSize(size);
			pieceOutlinePaint.setTextSize(size);
		}
	}

	public void setSquareHighlightType(int type) {
		squareHighlightType = type;
		invalidate();
	}

	/**
	 * The paint given here replaces selectionPaint, which block-style highlights use.
	 */
	public void setHighlightsAndPaint(int destX, int destY, int fromX,
			int fromY, int curHighlightType, Paint p) {
		this.squareHighlightType = curHighlightType;
		this.selectionPaint = p;
		setHighlights(destX, destY, fromX, fromY);
	}

	public interface MoveListener {
		void onMoveFinished(boolean forward);
	}

	/**
	 * The preference is stored as a string with a default of "0"; a non-numeric value makes
	 * Integer.parseInt throw NumberFormatException.
	 */
	protected int getSquareHighlightPref(Context c) {
		int retval = Integer.parseInt(PreferenceManager
				.getDefaultSharedPreferences(c).getString("key_sq_highlight",
						String.valueOf(0)));
		return retval;
	}

	/**
	 * Inset one pixel on each side, as in drawOverlaySquares.
	 */
	protected void drawSquareOutline(Canvas canvas, Paint p, int x, int y) {
		canvas.drawRect(x * this.selectedColumn + 1, y * this.selectedColumn
				+ 1, (x + 1) * this.selectedColumn - 1, (y * this.selectedColumn)
				+ this.selectedColumn - 1, p);

	}

	/**
	 * While fading, each draw raises alpha and schedules a redraw 50 ms later, limited to the
	 * square plus a 10-pixel margin, until alpha reaches 255.
	 */
	protected void drawSquareHighlight(Canvas canvas) {
		squarePaint.setStrokeWidth((float) (this.selectedColumn * .05));
		canvas.drawRect(this.fromX * this.selectedColumn + 1,
				this.fromY * this.selectedColumn + 1, (this.fromX + 1)
						* this.selectedColumn - 1, (this.fromY * this.selectedColumn)
						+ this.selectedColumn - 1, squarePaint);
		// fade the cursor in
		if (highlightAlpha < 255) {
			highlightAlpha = highlightAlpha + 20;
			highlightAlpha = Math.min(highlightAlpha, 255);
			squarePaint.setAlpha(highlightAlpha);
			postInvalidateDelayed(50, (this.fromX * this.selectedColumn + 1)
							- 10, (this.fromY * this.selectedColumn + 1) - 10,
					((this.fromX + 1) * this.selectedColumn - 1) + 10,
					((this.fromY * this.selectedColumn) + this.selectedColumn - 1) + 10);
		}
	}

	/**
	 * The draw mode filters the piece first; the font style then chooses bitmap or glyph drawing.
	 */
	protected void drawPiece(Canvas c, int x, int y, int curPiece) {
		if (shouldDrawPiece(curPiece, pieceDrawMode)) {
			if (BoardUtil.isRookOrKing(fontStyle)) {
				drawBitmapPiece(c, x, y, curPiece);
			} else {
				drawTextPiece(c, x, y, curPiece);
			}
		}
	}

	public interface DimensionChangeListener {
		void onDimensionChanged(int size, int width);
	}

	/**
	 * Code 0 always passes, and draws nothing since it has no glyph and no bitmap index.
	 */
	private boolean shouldDrawPiece(int curPiece, int mPieceOverlayState) {
		if (curPiece == 0)
			return true;

		if (mPieceOverlayState == 0)
			return false;

		boolean isWhite = BoardUtil.isWhitePiece(curPiece);

		if (mPieceOverlayState == 2 && !isWhite)
			return false;

		if (mPieceOverlayState == 3 && isWhite)
			return false;

		return true;
	}

	void drawFloatingPiece(Canvas canvas, int x, int y, int fPiece) {
		drawPiece(canvas, x, y, fPiece);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (rotated180)
		{
			canvas.save();
			canvas.rotate(180,
					getWidth()/2,
					getHeight()/2);
		}
		super.onDraw(canvas);
		this.animation.markFrameTime();

		if (mBoardBitmap != null) {
			// bitmapPaint stays null until updateHighlightColors runs; Canvas.drawBitmap accepts a
			// null paint.
			canvas.drawBitmap(mBoardBitmap, 0, 0, bitmapPaint);
		}

		drawHighlights(canvas);
		drawPieces(canvas, pieceData);
		if (hasLegalMoves) {
			drawLegalMoveDots(canvas, legalMoves);
		}
		if (hasSquareOverlay) {
			drawOverlaySquares(canvas, legalMoves);
		}

		if (drawArrow) {
			drawMoveLine(canvas);
		}
		if (showFloatingPiece) {
			drawFloatingPiece(canvas, floatingX, floatingY, floatingPiece);
		}
		if (rotated180)
		{
			canvas.restore();
		}
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		int mySize;
		super.onMeasure(widthSpec, heightSpec);

			mySize = Math.min(getMeasuredWidth() / 8,
					getMeasuredHeight() / 8);
			System.out.println("baseboardview onmeasure, size " + mySize);

		if (getMeasuredHeight() == 0)
		{
			mySize = getMeasuredWidth() / 8;
		} else if (getMeasuredWidth() == 0)
		{
			mySize = getMeasuredHeight() / 8;
		}
		System.out.println(TAG + "baseboardview onmeasure, size " + mySize);

			final int assignSize = mySize * 8;
			setMeasuredDimension(assignSize, assignSize);

		// Read after setMeasuredDimension, so both hold the square board size.
		viewWidth = getMeasuredWidth();
		viewHeight = getMeasuredHeight();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w;
		viewHeight = h;

		if (!sizeInitialized) {
			final int buildWidth = w;
			final int buildHeight = h;
			buildBoardBitmap(buildWidth, buildHeight);
			sizeInitialized = true;
			if (dimensionListener != null) {
				dimensionListener.onDimensionChanged(selectedColumn * 8, w);
			}
		} else {

			final Canvas c = new Canvas(mBoardBitmap);
			updateSquareSize();
			if (dimensionListener != null) {
				dimensionListener.onDimensionChanged(selectedColumn * 8, w);
			}
			drawBoard(c, this.color);
			if (drawCoordinates) {
				drawCoordinateLabels(c);
			}
		}

	}

    /**
     * Row 0 is the top. Each piece is drawn with y at the bottom of its square, so with a square
     * size of 100, index 9 (x 1, y 1) is drawn at (100, 200). The animated piece is drawn last, so
     * it passes over the others.
     */
    public void drawPieces(Canvas c1, byte[] mPieceData) {
		int x, y;

		for (y = 0; y < 8; y++) {
			for (x = 0; x < 8; x++) {
                final int startX = this.selectedColumn * x;
				// pieces are drawn from the bottom of their square
				if (mPieceData != null) {
					drawPiece(c1, startX, (y + 1) * this.selectedColumn,
							mPieceData[y * 8 + x]);
				} else {
					debugLog("board is null");
				}
			}
		}
		animation.drawAnimation(c1);
	}

	@Override
	public boolean performClick() {
		logIfEnabled("perform click");
		return super.performClick();
	}

	/**
	 * A loaded wallpaper takes precedence. Without one, the squares are painted: scheme 5 as the
	 * diagonal pattern, other schemes in the dark and light square colors.
	 */
	public void drawBoard(Canvas canvas, int curtype) {
		boolean special = isSpecialStyle(curtype);
		final boolean hasWallpaper = mCustomWallpaper != null;
		if (mCustomWallpaper != null) {
			mCustomWallpaper.setBounds(0, 0, viewWidth, viewHeight);
			mCustomWallpaper.draw(canvas);
		} else if (special) {
			drawCheckerboard(canvas);
		}
		if (!hasWallpaper) {
			for (int y = 0; y < 8; y++) {
				for (int x = 0; x < 8; x++) {
					final int left = this.selectedColumn * x;
					final int top = this.selectedColumn * y;
					final int right = this.selectedColumn * (x + 1);
					final int bottom = this.selectedColumn * y
							+ this.selectedColumn;

					// alternate pattern
					if (special) {
						if ((y & 1) == (x & 1)) {
							fillPaint.setColor(Color.parseColor(AppConstants.PATTERN_COLORS[5]));
							canvas.drawRect(left, top, right, bottom, fillPaint);
						}
					} else {
						fillPaint.setColor((y & 1) == (x & 1) ? lightSquareColor : darkSquareColor);
						canvas.drawRect(left, top, right, bottom, fillPaint);
					}

				}
			}

		}
	}

	/**
	 * w is the view height, so file letters sit on the bottom edge and rank numbers on the left
	 * edge. Each letter is placed near the right of its column, and each number a quarter square
	 * below the top of its row. Flipped boards run the letters h to a and the numbers 1 to 8
	 * downwards.
	 */
	public void drawCoordinateLabels(Canvas canvas) {
		int w = getHeight();
		Rect bounds = new Rect();
		labelPaint.getTextBounds("h", 0, 0, bounds);
		float textWidth2 = labelPaint.getTextSize() / 2;
		
		if (flipped) {
			int letter = 104;
			int curSquare = 1;
			while (letter >= 97) {
				canvas.drawText(String.valueOf((char) letter), this.selectedColumn
						* curSquare
						- textWidth2 - 2, w - 1, labelPaint);
				letter -= 1;
				curSquare += 1;
			}
			int curSquare2 = 0;

			int number = 1;

			while (number <= 8) {
				canvas.drawText(String.valueOf(number),
						0,
						(float) (curSquare2 * this.selectedColumn + (this.selectedColumn * .25)),
						labelPaint);
				number += 1;
				curSquare2 += 1;
			}
		} else {
			// bottom border = x labels
			int letter = 97;
			int curSquare = 1;
			while (letter <= 104) {
				canvas.drawText(String.valueOf((char) letter), this.selectedColumn
						* curSquare
						- textWidth2 - 2, w - 1, labelPaint);
				letter += 1;
				curSquare += 1;
			}

			// left border = y labels
			int curSquare2 = 0;

			int number = 8;

			while (number >= 1) {
				canvas.drawText(String.valueOf(number),
						0,
						(float) (curSquare2 * this.selectedColumn + (this.selectedColumn * .25)),
						labelPaint);
				number -= 1;
				curSquare2 += 1;
			}
		}

	}

	/**
	 * One colour is shared by the outline, target, arrow and dots. The arrow gets alpha 160 and
	 * round caps. This needs createPaints to have run, and it is where bitmapPaint is created.
	 */
	public void updateHighlightColors() {
		final String squareHighlightColor = this.getSquareHighlightColor();
		squarePaint.setColor(Color.parseColor(squareHighlightColor));
		highlightPaint.setColor(Color.parseColor(squareHighlightColor));
		arrowPaint.setColor(Color.parseColor(squareHighlightColor));

        final int alpha = 160;
		arrowPaint.setAlpha(alpha);
		arrowPaint.setStrokeCap(Paint.Cap.ROUND);
		dotPaint.setColor(Color.parseColor(squareHighlightColor));
		bitmapPaint = new Paint(Paint.DITHER_FLAG);
	}

	/**
	 * (x1, y1) is the arrow tip. The angle adds π to the direction from (x2, y2) to the tip, so
	 * the barbs point back toward the start. Each barb is a third of a square long, drawn at angle
	 * d on either side. moveTo returns to the tip between the two barbs.
	 */
	public void drawArrowHead(Path path, int x1, int y1, int x2,
			int y2) {
		final int offset = this.selectedColumn / 3;
		double arrowSize = offset;
		double d = 0.4487989505128276;
		double angle = Math.atan2(y1 - y2, x1 - x2) + Math.PI;
		path.lineTo(
				(float) (x1 + arrowSize* Math.cos(angle + d)),
				(float) (y1 + arrowSize* Math.sin(angle + d)));
		path.moveTo(x1, y1);
		path.lineTo(
				(float) (x1 + arrowSize* Math.cos(angle - d)),
				(float) (y1 + arrowSize* Math.sin(angle - d)));
	}

	/**
	 * Forwards to ErrorLogger with a fixed prefix only when logging was enabled in init.
	 */
	private void logIfEnabled(String message) {
		if (loggingEnabled) {
			ErrorLogger.getInstance().logMessage("BBV " + message);
		}
	}

	/**
	 * Returns the smaller screen dimension, or 300 when the context is not an Activity.
	 */
	private int getWindowSize() {
		int screenWidth = 300;
		int screenHeight = screenWidth;
		DisplayMetrics dm = new DisplayMetrics();
		try
		{
			Activity a = (Activity) getContext();
			a.getWindowManager().getDefaultDisplay().getMetrics(dm);
			screenWidth = dm.widthPixels;
			screenHeight = dm.heightPixels;

		} catch (java.lang.ClassCastException e)
		{
			// getContext() is not an activity, keep the default size
		}
		return Math.min(screenWidth, screenHeight);
	}

	/**
	 * Drops queued move animations and the one being drawn, so the next refresh shows the position
	 * as it stands.
	 */
	public void stopAnimation() {
		// Code 1 matches the messages sent by postMoveAnimation. An animator that is already
		// running is not held here, so it still runs to its end and calls onMoveFinished.
		messageHandler.removeMessages(1);
		animation.resetAnimInfo();
		invalidate();
	}
}
