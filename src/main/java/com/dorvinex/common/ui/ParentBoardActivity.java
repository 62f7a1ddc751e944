/*
 * Base class for board screens that turns taps into board squares, hands them to a controller, and
 * updates the board view and spoken announcements from the status codes it gets back. Taps arrive
 * by two paths: view clicks, located from the coordinates the touch listener stored on ACTION_UP,
 * or accessibility virtual-view clicks through onAccClick. Subclasses supply the controller, the
 * board view, and the hooks that gate touches and react to finished moves. A promotion is
 * deferred: move result 3 posts message 10 to a weakly referencing handler, which shows dialog 1,
 * and the chosen piece completes the pending move.
 */
package com.dorvinex.common.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

import com.dorvinex.common.StringIds;
import com.dorvinex.common.accessibility.BoardAccessHelper;
import com.dorvinex.common.accessibility.DoubleTapWorkaround;
import com.dorvinex.common.controller.BoardController;
import com.dorvinex.common.controller.GameHelper;
import com.dorvinex.common.util.AccessibilityAnnouncer;
import com.dorvinex.common.util.BoardUtil;
import com.dorvinex.common.views.BoardDecorationView;
import com.dorvinex.common.views.NewBaseBoardView;

import java.lang.ref.WeakReference;

public abstract class ParentBoardActivity extends AppCompatActivity
        implements BoardAccessHelper.Listener {
    /**
     * Created in onCreate by createController; holds the selection, the flip state and the game
     * that every handler below reads.
     */
    public BoardController controller;
    public static final String TAG = "ParentBoardActivity";
    /**
     * Set in onCreate to the most recently created activity, and cleared when that activity is
     * destroyed.
     */
    private static ParentBoardActivity instance;
    /**
     * Position of the last ACTION_UP in view pixels, stored by the touch listener and read by the
     * click listener.
     */
    private float touchX, touchY;
    /**
     * True only in accessibility mode when DoubleTapWorkaround reports it is needed; then view
     * clicks are handled despite TalkBack and onAccClick ignores taps, so each tap goes through
     * one path.
     */
    private boolean talkBackActive;
    protected boolean accessibilityMode;
    private ParentBoardActivity.WeakActivityHandler messageHandler;
    protected abstract BoardController createController();

    protected void showMessage(Context context, String message) {
        AccessibilityAnnouncer.announceText(context, message);
    }

    /**
     * Installed only in accessibility mode; the helper reports virtual-view clicks back through
     * the Listener methods at the end of this class.
     */
    protected void attachAccessibilityHelper(BoardDecorationView boardView) {
        if (accessibilityMode) {
            boardView.accessibilityHelper = new BoardAccessHelper(this, boardView, this);
            ViewCompat.setAccessibilityDelegate(boardView, boardView.accessibilityHelper);
        }
    }

    /**
     * Called from each onResume, so every call replaces the listeners set on the board view last
     * time.
     */
    protected void initBoardListeners() {
        Log.d(TAG, "initUI");
        setupBoardClickListener();
        setupTouchListener();
        setupLongClickListener();
    }

    protected abstract boolean canHandleTouch();

    protected abstract void onMoveCompleted();

    private void handleSquareTouch(BoardDecorationView boardView, int x,
                                   int y) {
        // Squares outside 0..7 are dropped, such as -1 from a tap in the margin left of the
        // centred board.
        if (x < 8 && y < 8 && x >= 0 && y >= 0) {
            byte[] board = boardView.pieceData;
            // The selection is read before onSquareTapped, which may change it; processTouchResult
            // needs the earlier square to make the move and to name the deselected piece.
            int selCol = controller.selectedCol;
            int selRow = controller.selectedRow;
            // pieceData is 64 bytes in row-major order: x=3, y=2 is index 19.
            byte squareOccupant = board[y * 8 + x];

            // Stays 0 when the subclass refuses touches, and processTouchResult takes no action
            // for 0.
            short status = 0;
            if (canHandleTouch()) {
                status = controller.onSquareTapped(squareOccupant, x, y, boardView);
            }
            Log.d(TAG, "handleTouch = " + status + " x " + x
                    + " y " + y);
            processTouchResult(x, y, board, selCol, selRow, status, boardView);
        } else {
            Log.d(TAG, "not handling touch");
        }
    }

    @SuppressLint("NewApi")
    private void processTouchResult(int x, int y, byte[] board, int selCol, int selRow, short status, BoardDecorationView boardView) {
        if (status == 1) {
            boardView.setDrawArrow(false);
            boardView.setSelectedSquare(x, y);
            if (accessibilityMode) {
                byte squareOccupant = board[y * 8 + x];
                String selsquareMessage = getString(StringIds.squareSelected, AccessibilityAnnouncer.pieceName(this, squareOccupant));
                boardView.announceForAccessibility(selsquareMessage);
            }
        } else if (status == 2) {
            // Result 3 means a promotion choice is pending, 1 a completed move, and 2 an illegal
            // move.
            int result = controller.makeHumanMove(x, y, board, selCol, selRow,
                    controller.game);
            if (result == 3) {
                Log.d(TAG, "processTouch: send empty msg for promo");
                // The message is queued on the main looper, so the promotion dialog is shown after
                // this click callback returns.
                messageHandler.sendEmptyMessage(10);
            } else if (result == 1) {
                refreshBoard2();
                onMoveCompleted();
            } else if (result == 2) {
                boardView.clearSelection();
                refreshBoard2();

                if (accessibilityMode) {
                    boardView.announceForAccessibility(getString(StringIds.illegalMove));
                    // Names the piece on the earlier selected square, since (x,y) was only the
                    // attempted destination.
                    String value = getString(StringIds.squareDeselected, AccessibilityAnnouncer.pieceName(this, board[selRow * 8 + selCol]));
                    boardView.announceForAccessibility(value);
                }
            }
        } else if (status == 4) {
            boardView.clearSelection();
            if (accessibilityMode) {
                byte squareOccupant = board[y * 8 + x];
                String value = getString(StringIds.squareDeselected, AccessibilityAnnouncer.pieceName(this, squareOccupant));
                boardView.announceForAccessibility(value);
            }
        }
    }

    private void setupBoardClickListener() {
        final BoardDecorationView boardView = getBoardView();
        Log.d(TAG, "setBoardViewOnClick: boardview " + boardView);
        boardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Handled when TalkBack is off or the workaround flag is set; otherwise the same
                // tap arrives through onAccClick.
                if (!AccessibilityAnnouncer.isTalkBackActive(getApplicationContext()) ||
                        talkBackActive) {
                    // selectedColumn is used here as the side of one square in pixels.
                    int squareSize = boardView.selectedColumn;
                    int translate = 0;
                    int boardSize = squareSize * 8;
                    if (boardView instanceof NewBaseBoardView) {
                        // The board is centred horizontally, and the same offset is applied to
                        // both axes. With width 900 and square 100, boardSize is 800 and translate
                        // is 50; a touch at (275, 130) gives x = floor(225/100) = 2 and y =
                        // floor(80/100) = 0.
                        translate = (boardView.getWidth() - boardSize) / 2;
                    }
                    int x = (int) Math.floor((touchX - translate)
                            / squareSize);
                    int y = (int) Math.floor((touchY - translate)
                            / squareSize);

                    Log.d(TAG, "squareSize " + squareSize + " translate "
                            + translate + " x " + x + " y " + y
                            + " eventx " + touchX + " eventy " + touchY);
                    handleSquareTouch(boardView, x, y);
                }
            }
        });
    }

    private void setupLongClickListener() {
        getBoardView().setOnLongClickListener(
                new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (accessibilityMode) {
                            String desc = AccessibilityAnnouncer
                                    .describeGame(getApplicationContext(),
                                            controller.game);
                            getBoardView().announceForAccessibility(desc);
                        }
                        // Returning false leaves the long press unconsumed.
                        return false;
                    }
                });
    }

    private void setupTouchListener() {
        getBoardView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.d(TAG, "on touch");
                int action = event.getAction();
                // Only the release position is kept, and returning false lets the view go on to
                // its click listener, which reads these fields.
                if (action == MotionEvent.ACTION_UP) {
                    touchX = event.getX();
                    touchY = event.getY();
                    Log.d(TAG, "updated eventxy " + touchX
                            + " y " + touchY);
                }
                return false;
            }
        });
    }

    protected abstract BoardDecorationView getBoardView();

    /**
     * The board is rotated when flipped, so the array order matches what the view draws.
     */
    private void updateBoardFromFen(String fen) {
        byte[] boardData = GameHelper
                .fenToBoardBytes(fen);
        if (controller.boardFlipped) {
            boardData = BoardUtil
                    .rotateBoard(boardData);
        }
        getBoardView().setPieceData(
                boardData);
    }

    public void refreshBoard2() {
        // Stays (-1, -1) when there is no game or the last move is absent or a null move, so no
        // square is highlighted.
        int[] m = {-1, -1};
        if (controller.game != null) {
            getBoardView().setFlipped(controller.boardFlipped);

            galtetix.position.Position lastPos = controller.game.getCurrentPosition();
            galtetix.move.Move ref = lastPos.getLastMove();
            // The highlight goes on the destination square of the last move, converted with the
            // current flip state.
            if (ref != null && !ref.isNullMove())
                m = GameHelper.squareToCoords(
                        ref.getToSqi(), controller.boardFlipped);
            updateBoardFromFen(lastPos.toFen());

            if (accessibilityMode) {
                AccessibilityAnnouncer.announceLastMove(this, controller.game);
            }
        }
        getBoardView().setSelectedSquare(m[0], m[1]);
    }

    private AlertDialog createPromotionDialog() {

        // setup the alert builder
        AlertDialog.Builder builder = new AlertDialog.Builder(
                this);
        // Index 0 to 3 (queen, rook, bishop, knight) is passed as-is to applyPendingMove.
        final CharSequence[] items = {
                getString(StringIds.queen),
                getString(StringIds.rook),
                getString(StringIds.bishop),
                getString(StringIds.knight)};

        builder.setTitle(getString(StringIds.promotePawn));
        builder.setSingleChoiceItems(items, -1,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int index) {
                        int result = controller.applyPendingMove(index);
                        Log.d(TAG, "Promotion Dialog, status "
                                + result);
                        if (result == 1) {
                            refreshBoard2();
                            onMoveCompleted();
                        }
                        dialogInterface.cancel();
                        // Removing managed dialog 1 makes the next promotion build a fresh dialog
                        // instead of reusing this one.
                        removeDialog(1);
                    }
                });

        // create the alert dialog
        return builder.create();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only id 1, the promotion dialog, is built here; other ids give null.
        if (id == 1) {
            return createPromotionDialog();
        } else {
            return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        accessibilityMode = AccessibilityAnnouncer
                .isAccessibleMode(this);
        // Must exist before any tap can return result 3, which posts to it.
        messageHandler = new WeakActivityHandler(this);
        controller = createController();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ");
        initBoardListeners();

        if (accessibilityMode && DoubleTapWorkaround.needsWorkaround(getApplicationContext())) {
            talkBackActive = true;
        }
    }

    @Override
    protected void onDestroy() {
        // Cleared only if no newer activity has already replaced the static reference.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }


    /**
     * Holds the activity weakly, so queued messages do not keep a destroyed activity reachable.
     */
    public static class WeakActivityHandler extends Handler {
        private final WeakReference<ParentBoardActivity> activityRef;

        public WeakActivityHandler(ParentBoardActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Activity activity = activityRef.get();

            Log.d(TAG, "handleMessage: what: " + msg.what);
            // Message 10 is the promotion request sent from processTouchResult.
            if (msg.what == 10) {
                activity.showDialog(1);
            }
        }
    }

    @Override
    public void onTouch(int virtualViewId, boolean longPress) {

    }

    @Override
    public void onAccClick(int virtualViewId, boolean longPress) {
        if (!talkBackActive) {
            // Virtual view ids are row*8 + column: id 19 gives x 3, y 2.
            int x = virtualViewId % 8;
            int y = virtualViewId / 8;
            handleSquareTouch(getBoardView(), x, y);
        }
    }

    @Override
    public void onAccLongClick(int virtualViewId, boolean longPress) {
    }
}
