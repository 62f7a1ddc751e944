/*
 * Base fragment that turns taps on a board view into piece selection and moves, and runs a
 * promotion picker that is swapped in over the board. Plain touches are recorded on ACTION_UP by
 * touch listeners and turned into a column and row by the click listeners that fire afterwards.
 * Accessibility clicks arrive through onAccClick with a square index instead. Both paths meet in
 * onSquareClicked: handleTouch updates the selection held in selectedX/selectedY and in a bit of
 * controller.stateFlags, then returns a code that applyTouchAction acts on. When the board view
 * reports onMoveFinished, refreshBoard redraws from the game's current position.
 */
package com.dorvinex.common.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.dorvinex.common.AppHelpers;
import com.dorvinex.common.StringIds;
import com.dorvinex.common.accessibility.BoardAccessHelper;
import com.dorvinex.common.accessibility.PromotionAccessHelper;
import com.dorvinex.common.controller.BoardController;
import com.dorvinex.common.controller.GameHelper;
import com.dorvinex.common.util.AccessibilityAnnouncer;
import com.dorvinex.common.util.BoardUtil;
import com.dorvinex.common.util.ErrorLogger;
import com.dorvinex.common.views.BaseBoardView;
import com.dorvinex.common.views.PromotionPieceView;

import java.util.Arrays;
import java.util.List;

/**
 * Subclasses supply the game, the board and promotion views, and the hooks run after a move
 * animation, after a promotion choice and on each raw board touch.
 */
public abstract class AbstractBoardFragment extends Fragment implements BaseBoardView.MoveListener, BoardAccessHelper.Listener {
    public static final String LOG_TAG = "i";
    /**
     * Shared by handleTouch and applyTouchAction: stateFlags holds the selection bit, dirty
     * decides whether legal targets are drawn, and boardFlipped decides whether piece data is
     * rotated.
     */
    public BoardController controller;
    /**
     * Last ACTION_UP point on the promotion view, written by its touch listener and read by its
     * click listener.
     */
    protected float promoTouchX;
    protected float promoTouchY;
    /**
     * Set by animateMove when a legal move is made.
     */
    protected boolean movePending;
    /**
     * True while the promotion view is shown; showPromotionView flips it after starting each
     * cross-fade.
     */
    protected boolean promotionVisible;
    protected PromotionPieceView promotionView;
    protected BaseBoardView boardView;
    /**
     * Read once in onCreate; it gates last-move announcements and the long-click game description.
     */
    private boolean accessibilityEnabled;
    /**
     * When true, the plain touch and click handlers run even with touch exploration on, and
     * onAccClick ignores accessibility clicks.
     */
    private boolean doubleTapBroken;
    private boolean debugLogging;
    /**
     * Column and row of the selected piece in view coordinates; meaningful only while the
     * selection bit in controller.stateFlags is set.
     */
    private int selectedX;
    private int selectedY;
    /**
     * Last virtual view id reported through onTouch; read only by the long-click log message.
     */
    private int virtualViewId;
    /**
     * Board ACTION_UP point recorded by the touch listener and converted to a square by the click
     * listener that fires afterwards.
     */
    private float touchX;
    private float touchY;

    /**
     * Fades between the board and the promotion view over 300 ms. The direction comes from
     * promotionVisible as it was before showPromotionView flips it. The incoming view starts fully
     * transparent and is made visible first; the outgoing view becomes GONE only when its fade
     * ends.
     */
    @SuppressLint("NewApi")
    private void crossFadeViews(final BaseBoardView board, final PromotionPieceView promotion) {
        final View showView, hideView;
        if (!promotionVisible) {
            showView = promotion;
            hideView = board;
        } else {
            showView = board;
            hideView = promotion;
        }

        showView.setAlpha(0f);
        showView.setVisibility(View.VISIBLE);
        // Clears any listener left from an earlier fade-out of this view, which would otherwise
        // set it to GONE again when this fade-in ends.
        showView.animate().alpha(1f).setDuration(300).setListener(null);
        hideView.animate().alpha(0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                hideView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Returns the square indexes reachable from view square (col, row), as listed by the current
     * position's getMovesFrom.
     */
    private int[] getLegalTargets(int col, int row) {
        // Mirroring both coordinates maps a flipped view square back to the unflipped layout; for
        // example, (0, 0) becomes (7, 7).
        if (getBoardView().isFlipped()) { // flip legal moves
            row = 7 - row;
            col = 7 - col;
        }
        // With the formula 64 - (row*8 + 8 - col), unflipped (0, 0) gives 56 and (7, 7) gives 7,
        // so view row 0 holds squares 56 to 63.
        int sqi = 64 - (row * 8 + 8 - col);
        Log.d(LOG_TAG, "from sqi " + sqi + " x " + col + " y " + row);

        List<Character> moves = getGame().getCurrentPosition().getMovesFrom(sqi);
        int[] targets = new int[moves.size()];

        int i = 0;
        for (char move : moves) {
            targets[i++] = galtetix.move.Move.toSqi(move);
        }
        return targets;
    }

    /**
     * True when pieceVal / 10 matches the side: side 0 needs 10 to 19, side 1 needs 20 to 29. For
     * example, 12 is side 0, 25 is side 1 and 0 is neither; any other side value gives false.
     */
    public static boolean isPieceOfSide(byte pieceVal, int side) {
        return (side == 0 && pieceVal / 10 == 1)
                || (side == 1 && pieceVal / 10 == 2);
    }

    /**
     * Called for a legal move from applyTouchAction; records animation info through GameHelper and
     * sets movePending.
     */
    private void animateMove(BaseBoardView board) {
        GameHelper.setAnimationInfo(getGame(), true, board, true);
        movePending = true;
    }

    /**
     * Redraws the board for the current game position and highlights the last move.
     */
    public void refreshBoard() {
        Log.d(LOG_TAG, "refreshBoard, game " + getGame());
        // Highlights are cleared first, so when there is no last move, or it is a null move, no
        // highlight from an earlier position stays on screen.
        getBoardView().setHighlights(-1, -1, -1, -1);

        if (getGame() != null) {
            galtetix.game.Game game = getGame();
            controller.checkGame(game);
            galtetix.position.Position pos = game.getCurrentPosition();
            galtetix.move.Move lastMove = pos.getLastMove();
            Log.d(LOG_TAG, "refreshboard lastmove " + lastMove);
            // The last move is highlighted only when it exists and isNullMove() is false. Both squares are
            // converted with the view's current flip state.
            if (lastMove != null
                    && !lastMove.isNullMove()) {
                int[] from = GameHelper.squareToCoords(lastMove.getFromSqi(), getBoardView().isFlipped());// get Col Row from byte val
                int[] to = GameHelper.squareToCoords(lastMove.getToSqi(), getBoardView().isFlipped());

                Log.d(LOG_TAG, "highlight from: " + Arrays.toString(from) + " to " + Arrays.toString(to));
                getBoardView().setHighlights(from[0], from[1], to[0], to[1]);
            }
            // Piece data is replaced after the highlights are set; in accessibility mode
            // setBoardFen also announces the last move.
            setBoardFen(pos.toFen());
        } else {
            Log.d(LOG_TAG, "getGame is null");
        }
    }

    /**
     * Runs after refreshBoard in onMoveFinished, with the animate flag the board view passed.
     */
    protected abstract void afterMoveAnimation(boolean animate);

    /**
     * Called when a piece was chosen in the promotion view.
     *
     * @param lib position in promotion view
     */
    protected abstract void onPromotionRequired(int lib);

    /**
     * Only refreshBoard handles a null result; the touch, move and promotion paths expect a game
     * to be present.
     */
    protected abstract galtetix.game.Game getGame();

    /**
     * Toggles the promotion picker. Each call gives the picker the side to play, cross-fades in
     * the direction set by promotionVisible, then flips that flag. The views are stored only when
     * opening.
     */
    public void showPromotionView(BaseBoardView board, PromotionPieceView promotion) {
        promotion.setSide(getGame().getCurrentPosition().getToPlay());

        if (!promotionVisible) {
            this.boardView = board;
            this.promotionView = promotion;
            crossFadeViews(board, promotion);

        } else {
            crossFadeViews(board, promotion);
        }

        if (!promotionVisible) {// promotion view is being shown, announce row change
            AccessibilityAnnouncer.announce(getContext(), StringIds.promotion_rows_changed);
        }

        // Flipped last, so crossFadeViews and the announcement check above both see the state from
        // before this call.
        promotionVisible = !promotionVisible;
    }

    public boolean isAccessibilityMode() {
        return AccessibilityAnnouncer.isAccessibleMode(getContext());
    }

    @Override
    public void onMoveFinished(boolean animate) {
        Log.d(LOG_TAG, "move animation complete, last move " + getGame().getLastMove());
        // A null context means the fragment is no longer attached, so the redraw and the hook are
        // skipped.
        if (getContext() == null) {
            return;
        }
        refreshBoard();
        afterMoveAnimation(animate);
    }

    @Override
    public void onAccClick(int index, boolean isPromotionView) {
        logDebug("on acc click " + index + " ispromo " + isPromotionView
                + " mDoubleTapAccessibilityNotWorking " + doubleTapBroken);

        // When double tap is marked broken, the plain click listeners handle input instead, so
        // accessibility clicks are dropped here.
        if (!doubleTapBroken) {
            if (isPromotionView) {
                // The promotion index is passed as the column with row 0, so row*4+col in
                // onPromotionSquareClicked gives back the same index.
                onPromotionSquareClicked(index, 0, getPromotionView(), getBoardView());
            } else {
                // The index counts squares row by row, eight per row: 19 gives column 3, row 2.
                int col = index % 8;
                int row = index / 8;
                onSquareClicked(getBoardView(), col, row);
            }
        }
    }

    @Override
    public void onAccLongClick(int index, boolean isPromotionView) {
        Log.d(LOG_TAG, "on acc long click " + index);
    }

    /**
     * Handles a pick in the promotion view: marks the square, closes the picker through
     * showPromotionView, and applies the choice when the index falls inside the white symbol list.
     */
    private void onPromotionSquareClicked(int col, int row, PromotionPieceView promotion, BaseBoardView board) {
        logDebug("onPromoSquareClicked x " + col + " y " + row);

        // Out-of-range squares are ignored without closing the picker.
        if (col >= 8 || row >= 8 || col < 0 || row < 0) {
            return;
        }

        promotion.setSelectedSquare(col, row);
        promotion.redraw();
        showPromotionView(board, promotion);

        // There are four pieces per row: column 2, row 1 gives index 6.
        int pos = row * 4 + col;
        logDebug("position " + pos);
        if (pos < PromotionPieceView.whiteSymbols.length) {
            Log.d(LOG_TAG, "promotion position " + pos);
            int promotionStatus = controller.applyMove(pos, getGame());
            // A status of 1 from applyMove passes the chosen index on to the subclass.
            if (promotionStatus == 1) {
                onPromotionRequired(pos);
            }
        }
    }

    private void onSquareClicked(BaseBoardView board, int col, int row) {
        logDebug("onclick x " + col + " y " + row);

        // Taps in the margin around the board produce columns or rows that are negative or 8 and
        // above, and they stop here.
        if (col >= 8 || row >= 8 || col < 0 || row < 0) {
            return;
        }

        logDebug("clicked x " + col + " y " + row + " sqsize " + board.selectedColumn);

        byte[] boardPieces = board.pieceData;
        // Copied before handleTouch, which may move the selection to the clicked square; the
        // copies serve as the origin for a move or an illegal-move message.
        int selX = selectedX, selY = selectedY;
        // pieceData is row-major: column 3, row 2 reads index 19.
        short result = handleTouch(boardPieces[row * 8 + col], col, row);

        logDebug("handleTouch = " + result);
        applyTouchAction(col, row, boardPieces, selX, selY, result);
    }

    private void setPromotionClickListener(final PromotionPieceView promotion,
                                           final BaseBoardView board) {
        // Installed only when touch exploration is off or double tap is broken; otherwise the
        // promotion accessibility helper delivers picks through onAccClick.
        if (!AccessibilityAnnouncer.isTouchExplorationOn(getContext()) || doubleTapBroken) {
            promotion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the ACTION_UP point saved by the touch listener, which runs before the
                    // click is performed. For example, x 250 with squareSize 100 gives column 2.
                    int col = (int) Math.floor(promoTouchX / promotion.squareSize);
                    int row = (int) Math.floor(promoTouchY / promotion.squareSize);
                    Log.d(LOG_TAG, "promotion view clicked " + col + " y " + row);
                    onPromotionSquareClicked(col, row, promotion, board);
                }
            });
        }
    }

    private void setPromotionTouchListener(final PromotionPieceView promotion) {
        promotion.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    promoTouchX = event.getX();
                    promoTouchY = event.getY();
                    Log.d(LOG_TAG, "ontouch promo view " + promoTouchX + " " + promoTouchY);
                }
                // Returning false lets the view go on and perform the click.
                return false;
            }
        });
    }

    /**
     * Update the board to reflect the given position.
     *
     * @param fen fen to create the board for
     */
    private void setBoardFen(String fen) {
        Log.d(LOG_TAG, "set board fen " + fen + " flipped " + controller.boardFlipped);
        byte[] arr = GameHelper.fenToBoardBytes(fen);
        Log.d(LOG_TAG, "board array " + Arrays.toString(arr));
        // The whole byte array is rotated here, while highlight coordinates are flipped separately
        // in refreshBoard.
        if (controller.boardFlipped) {
            arr = BoardUtil.rotateBoard(arr);
            Log.d(LOG_TAG, "flip board");
        }
        getBoardView().setPieceData(arr);
        Log.d(LOG_TAG, "calling refresh board");
        if (accessibilityEnabled) {
            AccessibilityAnnouncer.announceLastMove(getContext(), getGame());
        }
    }

    /**
     * Always writes to logcat; when error logging was enabled in onCreate, it also passes the
     * message, prefixed "PBF ", to ErrorLogger.
     */
    private void logDebug(String msg) {
        if (debugLogging) {
            ErrorLogger.getInstance().logMessage("PBF " + msg);
        }
        Log.d(LOG_TAG, msg);
    }

    private void setBoardViewOnClick() {
        getBoardView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(LOG_TAG, "setOnClickListener onclick, mDoubleTapAccessibilityNotWorking "
                        + doubleTapBroken);
                // Under touch exploration the accessibility helper handles squares, so plain
                // clicks are ignored unless double tap is broken.
                if (!AccessibilityAnnouncer.isTouchExplorationOn(getContext()) || doubleTapBroken) {

                    final BaseBoardView board = getBoardView();
                    int width = board.getWidth();
                    int height = board.getHeight();
                    int boardH = board.selectedColumn * 8;// TODO fix this calculation?
                    // The board is taken as centred across the view's width, and the same offset
                    // is used for both axes.
                    int startXY = (width - boardH) / 2;

                    // For example, width 1000 and selectedColumn 120 give an offset of 20; touchX
                    // 265 gives (265 - 20) / 120 = 2.04, so column 2. A tap left of the board
                    // floors to -1 and is rejected by onSquareClicked.
                    int col = (int) Math.floor((touchX - startXY) / board.selectedColumn);
                    int row = (int) Math.floor((touchY - startXY) / board.selectedColumn);
                    onSquareClicked(board, col, row);
                }
            }
        });
        getBoardView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Log.d(LOG_TAG, "on long click");
                logDebug("on long click, isacc " + accessibilityEnabled + " mVirtualViewId " + virtualViewId);
                // The game description is spoken only when accessibility was on at onCreate.
                if (accessibilityEnabled) {
                    String msg = AccessibilityAnnouncer.describeGame(getContext(), getGame());
                    getBoardView().announceForAccessibility(msg);
                    logDebug("long click " + msg);
                }
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
    }

    private void setBoardViewOnTouch() {
        getBoardView().setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View board, MotionEvent event) {

                // The subclass sees every event first; if onBoardTouch returns true, no
                // coordinates are recorded here.
                boolean overridden = onBoardTouch(board, event);

                if (!overridden) {
                    if (AccessibilityAnnouncer.isTouchExplorationOn(getContext()) && !doubleTapBroken) {
                        logDebug("Not handling ontouch, let touch explorer do it");
                    } else {
                        // Only the release point is kept, since the click that follows is decided
                        // on release.
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            touchX = event.getX();
                            touchY = event.getY();
                            Log.d(LOG_TAG, "ontouch eventx " + touchX + " y " + touchY);
                        }
                    }
                }
                // Always false, so the view's own click and long-click handling still runs.
                return false;
            }
        });
    }

    /**
     * Returns true when the subclass has handled the event itself; the listener still reports the
     * event as unhandled to the view.
     */
    protected abstract boolean onBoardTouch(View board, MotionEvent event);

    protected abstract BaseBoardView getBoardView();

    protected abstract PromotionPieceView getPromotionView();

    /**
     * Updates the selection for a tap on (x, y) holding clickedPiece and returns a code for
     * applyTouchAction. The codes are 0 for an empty square with nothing selected, 1 for a piece
     * selected, 2 for moving the selected piece to (x, y), 3 for a piece of the side not to play
     * and 4 for a cleared selection. Bit 16 of controller.stateFlags records that a piece is
     * selected.
     */
    protected short handleTouch(byte clickedPiece, int x, int y) {

        boolean selected = AppHelpers.hasFlag((byte) 16, controller.stateFlags);
        Log.d(LOG_TAG, "is piece selected " + selected
                + " x " + x + " y " + y + " piece " + clickedPiece + " srcx " + selectedX + " srcY " + selectedY);

        logDebug("is piece selected " + selected
                + " x " + x + " y " + y + " piece " + clickedPiece + " srcx " + selectedX + " srcY " + selectedY);

        if (!selected) {
            if (clickedPiece == 0) {
                return 0;
            }

            int side = getGame().getCurrentPosition().getToPlay();
            boolean correctSide = isPieceOfSide(clickedPiece, side);
            logDebug("correct side to play " + correctSide);
            // only the moving side can select a piece
            if (!correctSide) {
                return 3;
            }

            // select piece, show legal moves
            selectedX = x;
            selectedY = y;
            controller.stateFlags = AppHelpers.bitwiseOr((byte) 16, controller.stateFlags);
            return 1;

        } else { // piece selected
            if (selectedX == x && selectedY == y) { // clicked same piece
                // unselect piece
                controller.stateFlags = AppHelpers.clearBits((byte) 16, controller.stateFlags);
                return 4;
            } else {// clicked on a different square
                // The stored coordinates index the board's row-major pieceData to find the
                // selected piece.
                byte selectedPiece = getBoardView().pieceData[selectedY * 8 + selectedX];
                // A tap on a piece of the same colour moves the selection and keeps the flag set;
                // any square isSameColor rejects is treated as the move target.
                if (BoardUtil.isSameColor(clickedPiece, selectedPiece)) {
                    // select the other piece, show its legal moves
                    selectedX = x;
                    selectedY = y;
                    return 1;
                } else {
                    // move the selected piece
                    controller.stateFlags = AppHelpers.clearBits((byte) 16, controller.stateFlags);
                    return 2;
                }

            }
        }
    }

    /**
     * Sets listeners for normal and accessibility mode.
     */
    protected void setupBoardListeners() {

        setBoardViewOnClick();
        setBoardViewOnTouch();

        final BaseBoardView board = getBoardView();
        final PromotionPieceView promotion = getPromotionView();
        // The promotion view is optional; without it only the board gets listeners.
        if (promotion != null) {
            setPromotionClickListener(promotion, board);
            setPromotionTouchListener(promotion);
        }

        boolean enabled = AccessibilityAnnouncer.isTouchExplorationOn(getContext());
        logDebug("enabled " + enabled);
        // Helpers are installed only while touch exploration is on; they report back to this
        // fragment through its BoardAccessHelper.Listener methods.
        if (enabled) {
            // accessibility
            board.accessibilityHelper = new BoardAccessHelper(getContext(), board, this);
            ViewCompat.setAccessibilityDelegate(board, board.accessibilityHelper);

            if (promotion != null) {
                promotion.accessHelper = new PromotionAccessHelper(getContext(), promotion, this);
                ViewCompat.setAccessibilityDelegate(promotion, promotion.accessHelper);
            }
        }

        // Registers this fragment for onMoveFinished callbacks.
        board.setMoveListener(this);
    }

    /**
     * Carries out a handleTouch code on the board view. It returns true only after an illegal
     * move, when the selection is cleared and the board is not refreshed; every other path returns
     * false.
     */
    public boolean applyTouchAction(int col, int row, byte[] boardPieces, int selX, int selY, short result) {
        BaseBoardView board = getBoardView();

        switch (result) {
            case 0:// no piece on initially selected square, do nothing
                break;
            case 1: // a piece was selected
                Log.d(LOG_TAG, "cursor setTouch xy " + col + row + " show legal " + controller.dirty);

                logDebug("cursor setTouch xy " + col + row + " show legal " + controller.dirty);
                board.setSelectedSquare(col, row);
                // Legal targets are drawn only when controller.dirty is set.
                if (controller.dirty) {
                    board.setLegalMoves(getLegalTargets(col, row));
                }

                if (isAccessibilityMode()) {
                    byte piece = boardPieces[row * 8 + col];
                    String msg = getString(StringIds.cursor_position,
                            AccessibilityAnnouncer.getPieceName(getContext(), piece));
                    board.announceForAccessibility(msg);
                    logDebug("1 announce: " + msg);
                }
                break;

            case 3:// wrong color piece clicked
                break;
            case 2:// attempt to move the selected piece

                // Drops any drawn legal targets before the move is tried.
                board.hasLegalMoves = false;
                int status = controller.makeHumanMove(col, row, boardPieces, selX, selY, getGame());
                Log.d(LOG_TAG, "make human move, status " + status);

                // start animation
                if (status == 3) {// show promotion view
                    showPromotionView(getBoardView(), getPromotionView());
                } else if (status == 1) {// legal move
                    animateMove(board);
                } else {// illegal move was made
                    Log.d(LOG_TAG, "illegal move was made");
                    // unselect destination, selected pieces
                    getBoardView().clearSelection();

                    if (isAccessibilityMode()) {
                        // Both announcements name the piece on the origin square that was saved
                        // before handleTouch ran.
                        board.announceForAccessibility(getString(StringIds.REJECTMOVE));
                        board.announceForAccessibility(getString(StringIds.destination_cancelled,
                                AccessibilityAnnouncer.getPieceName(getContext(), boardPieces[selY * 8 + selX])));
                    }

                    // don't refresh board
                    return true;
                }
                break;

            case 4: // piece was unselected
                if (controller.dirty) {
                    getBoardView().hasLegalMoves = false;
                }
                getBoardView().clearSelection();

                if (isAccessibilityMode()) {
                    // For this code the clicked square is the selected square, so this names the
                    // piece that was deselected.
                    byte piece = boardPieces[row * 8 + col];
                    String msg = getString(StringIds.destination_cancelled,
                            AccessibilityAnnouncer.getPieceName(getContext(), piece));
                    board.announceForAccessibility(msg);
                    logDebug("4 announce: " + msg);
                }
                break;
        }

        return false;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(LOG_TAG, "oncreate Parentboard frag");

        // Sampled once, so switching accessibility on later does not change announcements until
        // the fragment is created again.
        accessibilityEnabled = isAccessibilityMode();

        BoardController.instance = null;
        this.controller = BoardController.getInstance2(getContext(), false);
        Log.d(LOG_TAG, "mBoardController is " + controller);

        // Read once per creation; logDebug checks it on each call.
        debugLogging = ErrorLogger.isErrorLoggingEnabled(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Listeners need the board view, so nothing is set up while getBoardView() returns null.
        if (getBoardView() != null) {
            setupBoardListeners();
        }
    }

    @Override
    public void onTouch(int viewId, boolean toSet) {
        logDebug("on touch " + viewId);
        virtualViewId = viewId;
    }
}
