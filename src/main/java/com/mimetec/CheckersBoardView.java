/*
 * Draws an 8x8 checkers board and turns taps into move requests. onMeasure fixes a square size and
 * cellSize, and onDraw calls drawBoard, which calls drawSquare for each cell to paint the
 * background, a red dot for legal targets, the piece bitmap and the selection frame, then frames
 * the last move and draws the border. Taps go from onTouchEvent to handleTouch: the first tap
 * selects a square that has legal moves under rules, and the second sends the from/to pair to the
 * BoardListener. attachGame must be called before any tap is handled, and setBoardState supplies
 * the pieces to draw.
 */
package com.mimetec;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.selmetec.chess.R;
import com.selmetec.setting.ThemePrefs;

import java.util.List;

public class CheckersBoardView extends View {
    /**
     * Each of these arrays holds four drawable ids in the order loadPieceBitmaps reads them: white
     * piece, white king, black piece, black king.
     */
    public static final int[] CMD_PIECE_IDS = {R.drawable.cmdwhite_p, R.drawable.cmdwhite_k, R.drawable.cmdblack_p, R.drawable.cmdblack_k};
    public static final int[] CD_PIECE_IDS = {R.drawable.cdwhite_p, R.drawable.cdwhite_k, R.drawable.cdblack_p, R.drawable.cdblack_k};
    public static final int[] CA_PIECE_IDS = {R.drawable.cawhite_p, R.drawable.cawhite_k, R.drawable.cablack_p, R.drawable.cablack_k};
    public static final int[] CC_PIECE_IDS = {R.drawable.ccwhite_p, R.drawable.ccwhite_k, R.drawable.ccblack_p, R.drawable.ccblack_k};
    public static final int[] CM_PIECE_IDS = {R.drawable.cmwhite_p, R.drawable.cmwhite_k, R.drawable.cmblack_p, R.drawable.cmblack_k};
    private static final String TAG = CheckersBoardView.class.getSimpleName();
    protected Paint squarePaint = new Paint();
    protected Paint framePaint = new Paint();
    BoardListener listener;
    Move.Coordinate selectedSquare;
    Move.Coordinate destinationSquare;
    private int lightColor = 0xffffffff;
    private int darkColor = 0xff000000;
    private Bitmap boardBitmap;
    private int boardWidth;
    private int boardHeight;
    /**
     * Tap state: 0 means no square is selected yet, and 1 means legal moves are shown and the next
     * tap picks the destination.
     */
    private int touchPhase;
    private Move lastMove;
    private boolean isUserWhite;
    private Player2 player;
    /**
     * The array is indexed board[x][y], and drawBoard passes rank as x and file as y.
     */
    private BoardRules.CheckersPiece[][] board;
    private List<Move> legalMoves;
    /**
     * Set by setLegalMoves to the square chosen on the first tap. The selection frame and the king
     * check in drawSquare depend on it.
     */
    private Move.Coordinate targetSquare;
    private BoardRules rules;
    private Paint paint;
    private Paint highlightPaint;
    /**
     * Index 0 holds the plain piece bitmap and index 1 the king bitmap; loadPieceBitmaps fills
     * both arrays.
     */
    private Bitmap[] whitePieces = new Bitmap[2];
    private Bitmap[] blackPieces = new Bitmap[2];

    public CheckersBoardView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initBoard();
        // initPaints loads the bitmaps through setBoardProperties before attachGame has run, so
        // isUserWhite still has its default value false at that point.
        initPaints();
    }

    private CheckersGameController gamePlay;
    private int cellSize;

    private void drawBorder(Canvas canvas) {
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(10);
        framePaint.setColor(Color.BLACK);
        canvas.drawRect(0, 0, cellSize * 8, cellSize * 8, framePaint);
    }

    private void drawSquare(Canvas canvas, int left, int top, int x, int y) {
        if (blackPieces.length <= 0 || whitePieces.length <= 0) {
            return;
        }
        int originX = 0;
        // The piece rectangle is shifted 5 px down from the cell's top-left corner and keeps the
        // full cellSize in width and height.
        int originY = 5;
        final Rect destination = new Rect(originX, originY, originX + cellSize, originY + cellSize);
        destination.offset(left, top);
        int pointX = 0;
        int pointY = 0;
        if (lastMove != null) {
            Move.Coordinate end = lastMove.getEnd();
            pointX = end.column;
            pointY = end.row;
        }
        // The hint is drawn before the piece bitmap, so a dot on an occupied square lies under the
        // piece.
        drawMoveHint(canvas, x, y, left, top);
        // Only a BLACK or BLACK_KING piece on the selected square gets the selection frame; any
        // other piece there is drawn in the normal branch.
        if (isBlackPieceAt(x, y) && isTargetSquare(x, y)) {
            drawSelectedPiece(x, y, canvas, destination);
            drawHighlightRect(canvas, highlightPaint, left, top);
            // Clearing lastMove here means onDraw, which runs after drawBoard, draws no last-move
            // frames while a selection is shown, and the frames stay gone until setBoardState
            // supplies a new move.
            lastMove = null;
        } else {
            BoardRules.CheckersPiece piece = board[x][y];
            if (piece == BoardRules.CheckersPiece.WHITE) {
                canvas.drawBitmap(whitePieces[0], null, destination, paint);
            } else if (piece == BoardRules.CheckersPiece.BLACK) {
                canvas.drawBitmap(blackPieces[0], null, destination, paint);
            } else if (piece == BoardRules.CheckersPiece.WHITE_KING) {
                canvas.drawBitmap(whitePieces[1], null, destination, paint);
            } else if (piece == BoardRules.CheckersPiece.BLACK_KING) {
                canvas.drawBitmap(blackPieces[1], null, destination, paint);
            }
        }
    }

    private void logDrawUi() {
        Log.d(TAG, "drawUI");
    }

    private void drawMoveHint(Canvas canvas, int x, int y, int left, int top) {
        boolean isTarget = isLegalTarget(x, y);
        // Example: with cellSize 87, cx is 43, so the 20 px dot is centred 43 px right of and 43
        // px below the cell's corner.
        int cx = cellSize / 2;
        if (isTarget) {
            paint.setColor(Color.RED);
            canvas.drawCircle(left + cx, top + cx, 20, paint);
        }
    }

    private void drawSelectedPiece(int x, int y, Canvas canvas, Rect destination) {
        // The king bitmap is chosen for either colour of king, but only while targetSquare is set.
        if (isSelectedKing(x, y)) {
            canvas.drawBitmap(blackPieces[1], null, destination, paint);
        } else {
            canvas.drawBitmap(blackPieces[0], null, destination, paint);
        }
    }

    private void initPaints() {
        paint = new Paint();
        highlightPaint = new Paint();
        highlightPaint.setColor(Color.RED);
        highlightPaint.setStyle(Paint.Style.STROKE);
        highlightPaint.setAntiAlias(true);
        setBoardProperties(getContext());
        logDrawUi();
    }

    private boolean isSelectedKing(int x, int y) {
        return (targetSquare != null && (board[x][y] == BoardRules.CheckersPiece.BLACK_KING || board[x][y] == BoardRules.CheckersPiece.WHITE_KING));
    }

    private boolean isLegalTarget(int x, int y) {
        if (legalMoves != null) {
            for (Move m : legalMoves) {
                Move.Coordinate end = m.getEnd();
                // A square counts as a target if any legal move ends there, matching column
                // against x and row against y.
                if (end.column == x && end.row == y) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isTargetSquare(int x, int y) {
        return (targetSquare != null && targetSquare.column == x && targetSquare.row == y);
    }

    private boolean isBlackPieceAt(int x, int y) {
        BoardRules.CheckersPiece p = board[x][y];
        return p == BoardRules.CheckersPiece.BLACK_KING || p == BoardRules.CheckersPiece.BLACK;
    }

    /**
     * Put an empty piece on every square that has none
     */
    private void fillEmptySquares() {
        // initBoard fills only every other square, so this pass replaces the remaining nulls with
        // EMPTY and the piece checks in drawSquare find no null entries.
        for (int i = 0; i < board.length; i++) {
            for (int j = 0; j < board[i].length; j++) {
                if (board[i][j] == null) {
                    board[i][j] = BoardRules.CheckersPiece.EMPTY;
                }
            }
        }
    }

    private void handleTouch(float clickx, float clicky) {
        BoardRules.MoveResult result = null;
        // Example: with boardWidth 800 each cell is 100 px, so a tap at x = 250 gives 2.5, column
        // index 2 and fraction 0.5; a tap at x = 205 gives fraction 0.05 and is ignored by the
        // edge check below.
        float normalizedX = clickx / ((float) boardWidth / 8);
        float normalizeY = clicky / ((float) boardHeight / 8);
        int x = (int) Math.floor(normalizedX);
        int y = (int) Math.floor(normalizeY);
        float xx = normalizedX;
        float yy = normalizeY;
        xx = xx - x;
        yy = yy - y;
        // ignore touches close to the edge of a square
        if (xx >= .9 || yy >= .9 || yy <= .1 || xx <= .1) {
            return;
        }
        // Phase 0 moves to phase 1 only when rules returns a non-empty list of moves for the
        // player's colour, so a tap on a square with no moves leaves the view unchanged.
        if (touchPhase == 0) {
            selectedSquare = new Move.Coordinate(y, x);
            List<Move> l = rules.getLegalMoves(y, x, player.getColor());
            if (l != null && l.size() > 0) {
                touchPhase += 1;
                setLegalMoves(l, selectedSquare);
            }
        } else if (touchPhase == 1) {
            destinationSquare = new Move.Coordinate(y, x);
            // A second tap in the same row or column as the selection is ignored, and the phase
            // stays at 1, so the player can tap again.
            if (selectedSquare.column == destinationSquare.column
                    || selectedSquare.row == destinationSquare.row) {
                return;
            }
            // The selection state is cleared and the phase is reset before tryMove is called, so
            // the next tap starts a new selection whatever result comes back.
            targetSquare = null;
            legalMoves = null;
            touchPhase = 0;
            result = listener.tryMove(selectedSquare, destinationSquare);
            Log.d(TAG, "touch: move result = " + result);
        }

    }

    protected void updateCellSize() {
        // Integer division: a 696 px board gives a cellSize of 87.
        cellSize = (int) (Math.min(boardWidth / 8, boardHeight / 8));
    }

    void loadPieceBitmaps(int ids[]) {
        Bitmap whiteBitmap = BitmapFactory.decodeResource(getResources(), ids[0]);
        Bitmap whiteKingBitmap = BitmapFactory.decodeResource(getResources(), ids[1]);
        Bitmap blackBitmap = BitmapFactory.decodeResource(getResources(), ids[2]);
        Bitmap blackKingBitmap = BitmapFactory.decodeResource(getResources(), ids[3]);
        Log.d(TAG, "createBitmapArray: is user white = " + isUserWhite);
        // When the user is not white, the bitmaps are swapped, so pieces stored as BLACK are drawn
        // with the white images and the reverse. Calling setBoardProperties after attachGame
        // applies the user's colour.
        if (isUserWhite) {
            blackPieces[0] = blackBitmap;
            blackPieces[1] = blackKingBitmap;
            whitePieces[0] = whiteBitmap;
            whitePieces[1] = whiteKingBitmap;
        } else {
            blackPieces[0] = whiteBitmap;
            blackPieces[1] = whiteKingBitmap;
            whitePieces[0] = blackBitmap;
            whitePieces[1] = blackKingBitmap;
        }
        invalidate();
    }


    protected void drawBoard(Canvas canvas) {
        if (boardBitmap != null) {
            int borderPixels = 0;
            // The theme bitmap is scaled to fill the 8-cell square from the origin, and the pieces
            // are drawn on top of it.
            final Rect destination = new Rect(borderPixels, borderPixels, (int) (cellSize * 8), (int) (cellSize * 8));
            canvas.drawBitmap(boardBitmap, null, destination, framePaint);
            for (int rank = 0; rank < 8; rank++) {
                for (int file = 0; file < 8; file++) {
                    int left = file * cellSize;
                    int top = rank * cellSize;
                    drawSquare(canvas, left, top, rank, file);
                }
                System.out.println();
            }
        } else {
            for (int rank = 0; rank < 8; rank++) {
                for (int file = 0; file < 8; file++) {
                    int left = file * cellSize;
                    int top = rank * cellSize;
                    int right = left + cellSize;
                    int bottom = top + cellSize;
                    // A square is light when rank and file have the same parity: (0,0) is light
                    // and (0,1) is dark.
                    boolean isLightSquare = rank % 2 == file % 2;
                    int color;
                    if (isLightSquare) {
                        color = lightColor;
                    } else {
                        color = darkColor;
                    }
                    squarePaint.setColor(color);
                    canvas.drawRect(left, top, right, bottom, squarePaint);
                    drawSquare(canvas, left, top, rank, file);
                }
                System.out.println();
            }
        }
    }

    protected void drawHighlightRect(Canvas canvas, Paint highlightPaint, int left, int top) {
        // This sets the stroke width on the Paint it is given, and the frame is inset 5 px on each
        // side of the cell.
        highlightPaint.setStrokeWidth(5);
        int offset = 5;
        canvas.drawRect(left + offset, top + offset, left + cellSize - offset, top + cellSize - offset, highlightPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBoard(canvas);
        // Frames the start and end squares of lastMove, using boardWidth/8 and boardHeight/8 as
        // the cell size.
        if (lastMove != null) {
            int left = lastMove.getStart().column * ((int) boardWidth / 8);
            int top = lastMove.getStart().row * ((int) boardHeight / 8);
            drawHighlightRect(canvas, highlightPaint, top, left);
            left = lastMove.getEnd().column * ((int) boardWidth / 8);
            top = lastMove.getEnd().row * ((int) boardHeight / 8);
            drawHighlightRect(canvas, highlightPaint, top, left);
        }
        drawBorder(canvas);
        canvas.save();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Takes the smaller of width/8 and height/8, or the other side when one measures 0.
        // Example: 1000x700 gives min(125, 87) = 87.
        int dimension = Math.min(getMeasuredWidth() / 8, getMeasuredHeight() / 8);
        if (getMeasuredHeight() == 0) {
            dimension = getMeasuredWidth() / 8;
        } else if (getMeasuredWidth() == 0) {
            dimension = getMeasuredHeight() / 8;
        }
        // The view is made square and a multiple of 8 in size, so in the example it becomes
        // 696x696.
        int dimensione = dimension * 8;
        setMeasuredDimension(dimensione, dimensione);
        // These values are read after setMeasuredDimension, so they are the adjusted size, and
        // updateCellSize derives cellSize from them.
        boardWidth = getMeasuredWidth();
        boardHeight = getMeasuredHeight();
        updateCellSize();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gamePlay != null) {
            float x = event.getX();
            float y = event.getY();
            // Only ACTION_DOWN is acted on, and only after attachGame has set gamePlay and
            // listener, while it is the user's turn and the listener confirms the point lies on
            // the board.
            if (event.getAction() == MotionEvent.ACTION_DOWN &&
                    listener.isTouchOnBoard(x, y) && gamePlay.userTurn) {
                handleTouch(x, y);
            }
        }
        // Returning false leaves the event unconsumed, so under Android's touch dispatch this view
        // does not receive the rest of that gesture.
        return false;
    }

    public void setBoardState(BoardRules.CheckersPiece[][] board, Move lastMove) {
        // The caller's array is stored by reference, so later changes to it show up on the next
        // redraw.
        this.board = board;
        this.lastMove = lastMove;
        invalidate();
    }

    public void attachGame(BoardListener chessBoard, CheckersGameController gamePlay) {
        this.listener = chessBoard;
        // The rules, the player and the user's colour are copied from the controller when this
        // runs; the controller is stored last, and onTouchEvent checks that field.
        rules = gamePlay.getBoard();
        player = gamePlay.player;
        isUserWhite = gamePlay.gamePlay.isUserWhite;
        this.gamePlay = gamePlay;
    }

    /**
     * Initialise the pieces in the starting position
     */
    void initBoard() {
        board = new BoardRules.CheckersPiece[8][8];
        for (int i = 0; i < board.length; i++) {
            int offset;
            offset = 0;
            // Even rows start at column 1 and odd rows at column 0: row 0 gets columns 1, 3, 5 and
            // 7, and row 1 gets columns 0, 2, 4 and 6.
            if (i % 2 == 0) {
                offset = 1;
            }
            BoardRules.CheckersPiece piece = BoardRules.CheckersPiece.EMPTY;

            // Rows 0-2 get WHITE, rows 5-7 get BLACK, and rows 3 and 4 get EMPTY.
            if (i <= 2) {
                piece = BoardRules.CheckersPiece.WHITE;
            } else if (i >= 5) {
                piece = BoardRules.CheckersPiece.BLACK;
            }
            for (int j = offset; j < board[i].length; j += 2) {
                board[i][j] = piece;
            }
        }
        fillEmptySquares();
    }

    public void setLegalMoves(List<Move> legalMoves, Move.Coordinate targetSquare) {
        this.legalMoves = legalMoves;
        // targetSquare is the selected square from the first tap, not a destination.
        this.targetSquare = targetSquare;
        invalidate();
    }

    public void setBoardProperties(Context ctx) {
        int[] pieceIds = ThemePrefs.getCheckersColors(ctx);
        int themeBitmapId = ThemePrefs.getThemeDrawable(ctx);
        // BitmapFactory.decodeResource returns null when the resource can't be decoded, and in
        // that case drawBoard falls back to plain coloured squares.
        boardBitmap = BitmapFactory.decodeResource(ctx.getResources(), themeBitmapId);
        loadPieceBitmaps(pieceIds);
    }

    public interface BoardListener {
        /**
         * Receives the selected square and the destination square. handleTouch only logs the
         * result.
         */
        BoardRules.MoveResult tryMove(Move.Coordinate from, Move.Coordinate to);

        boolean isTouchOnBoard(float x, float y);
    }
}
