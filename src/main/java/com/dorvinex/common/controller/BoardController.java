/*
 * Holds the board's interaction state in one shared instance: the selected square, the squares of
 * the pending move, board orientation and two square colours. It turns taps and drags into moves
 * on a galtetix game. A tap goes through onSquareTapped, which tracks a selection across taps with
 * flag value 16 in stateFlags and with selectedCol and selectedRow. A finished move goes through
 * makeHumanMove, which stores the converted squares in moveFrom and moveTo. When that reports a
 * promotion, applyPendingMove later adds those stored squares to the game field, so the two calls
 * must come in that order.
 */
package com.dorvinex.common.controller;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.Log;

import com.dorvinex.common.AppHelpers;
import com.dorvinex.common.ColorIds;
import com.dorvinex.common.util.BoardUtil;
import com.dorvinex.common.util.EcoFinder;
import com.dorvinex.common.views.BoardDecorationView;

// Controller/model class
public class BoardController {

    /**
     * Created on the first getInstance2 call and reused by every later call, whatever context or
     * tryload those calls pass.
     */
    public static BoardController instance;
    public galtetix.game.Game game;


    /**
     * Flag bits; value 16 set means a square is selected, so the next tap counts as a second tap.
     */
    public byte stateFlags;

    /**
     * Board indices of the last human move after conversion for orientation; applyMove reads them,
     * so makeHumanMove must set them first.
     */
    public int moveFrom;
    public int moveTo;

    /**
     * Column and row of the selected square, meaningful only while flag 16 is set in stateFlags.
     */
    public int selectedCol;
    public int selectedRow;

    public boolean boardFlipped;
    public boolean dirty;
    public SpannableStringBuilder textBuffer = new SpannableStringBuilder();
    public SpannableStringBuilder notationBuffer = new SpannableStringBuilder();
    public EcoFinder loader;
    public int selectedIndex = -1;
    private static final String TAG = "h";
    protected int lightSquareColor;
    protected int darkSquareColor;

    protected BoardController(final Context context, boolean tryload) {
        Log.d(TAG, "new constructor BoardController()");

        // Both colours are resolved from resources once, at construction.
        lightSquareColor = context.getResources().getColor(ColorIds.lightSquare);
        darkSquareColor = context.getResources().getColor(ColorIds.darkSquare);

        // With tryload false no loader thread starts, and this class leaves loader null.
        if (tryload) {
            loadInBackground(context);
        }
    }

    /**
     * Only the first call constructs the instance; the context and tryload of later calls are
     * ignored.
     */
    public static BoardController getInstance2(Context context, boolean tryload) {
        Log.d(TAG, "BoardController existing instance " + instance);
        if (instance == null) {
            instance = new BoardController(context, tryload);
        }
        Log.d(TAG, "BoardController getInstance(context)  " + instance);

        return instance;
    }

    /**
     * Creates the loader on a background thread.
     */
    private void loadInBackground(final Context ctx) {
        // EcoFinder.getInstance runs off the calling thread, so loader stays null until this
        // thread finishes and readers must allow for null.
        new Thread() {
            @Override
            public void run() {
                if (ctx != null) {
                    loader = EcoFinder.getInstance(ctx);
                }
            }
        }.start();
    }

    public int getSideToMove() {
        return game.getCurrentPosition().getToPlay();
    }

    /**
     * Handles one tap and returns a code: 0 for an empty square on a first tap, 1 when a piece is
     * now selected, 2 when a second tap dropped the selection, 3 for a piece the side to move does
     * not own on a first tap, 4 when the selected square is tapped again.
     */
    public short onSquareTapped(byte actorByte, int col, int row, BoardDecorationView activity1) {

        // Bit 16 of the state flags marks a selected square
        boolean playingMode = AppHelpers.hasFlag((byte) 16, stateFlags);

        int result;
        if (playingMode) {
            // Second tap
            if (col == selectedCol && row == selectedRow) {
                // Same square tapped again: clear the selection
                stateFlags = AppHelpers.clearBits((byte) 16, stateFlags);
                result = 4;
            } else {
                // pieceData holds eight entries per row, so col 3, row 2 gives index 19; this
                // reads the piece on the previously selected square.
                byte otherActorByte = activity1.pieceData[selectedRow * 8 + selectedCol];
                // Tapping another piece of the same colour moves the selection there and leaves
                // flag 16 set.
                if (BoardUtil.isSameColor(actorByte, otherActorByte)) {
                    // select new actorByte
                    selectedCol = col;
                    selectedRow = row;
                    result = 1;

                } else {
                    // Any other second tap ends the selection.
                    stateFlags = AppHelpers.clearBits((byte) 16, stateFlags);
                    result = 2;
                }
            }
        } else {
            // first tap
            if (actorByte == 0) {
                result = 0;
            } else if (!BoardUtil.isOwnPiece(actorByte, getSideToMove())) {
                result = 3;
            } else {
                selectedCol = col;
                selectedRow = row;

                stateFlags = AppHelpers.bitwiseOr((byte) 16, stateFlags);
                result = 1;
            }
        }
        return (short) result;
    }

    /**
     * Makes the move dragged or tapped by the user.
     *
     * @param col             x coordinate of destination square
     * @param row             y coordinate of destination square
     * @param selectedIndexes pieces indexes array
     * @param from            origin square index
     * @param to              destination square index
     * @param game_           the game to add the move to
     * @return 1 when the move was made, 2 when it is illegal, 3 when a promotion piece must be chosen
     */
    public int makeHumanMove(int col, int row, byte[] selectedIndexes, int from, int to, galtetix.game.Game game_) {

        int result;
        Log.d(TAG, "make human move, newline " + GameHelper.asNewLine);
        // The view coordinates are converted with boardFlipped taken into account; index 0 is the
        // origin and index 1 the destination, and both are kept in fields for a later
        // applyPendingMove.
        int[] squareIndices = GameHelper.toBitboardIndices(boardFlipped, col, row, from, to);
        moveFrom = squareIndices[0];
        moveTo = squareIndices[1];

        try {

            // When this check holds, 3 is returned before anything is added to the game, so the
            // caller must choose a piece and pass it to applyPendingMove.
            boolean isPromotion = BoardUtil.isRookOnEdgeFile(from, to, row,
                    selectedIndexes, boardFlipped);
            Log.d(TAG, "isPromotion " + isPromotion);
            if (isPromotion) {
                result = 3;
            } else {
                galtetix.move.Move lastMove = game_.getLastMove();
                boolean atEnd = GameHelper.isStableNode(game_);
                Log.d(TAG, "last move " + lastMove + " at end " + atEnd + " asnewline " + GameHelper.asNewLine);
                // With GameHelper.asNewLine set and the game at a stable node, the last move is
                // taken back and added again before the new move, with its promotion piece passed
                // minus 4.
                if (lastMove != null && GameHelper.asNewLine && atEnd) {
                    // If either addMoveToGame call below throws, this step back has already been
                    // made and is not undone here.
                    game_.goBack();
                    // Add the last move again as a new move
                    int bitFrom = lastMove.getFromSqi();
                    int bitTo = lastMove.getToSqi();
                    int promoType = lastMove.getPromotionPiece();

                    Log.d(TAG, "add extra last move " + lastMove + " from " + bitFrom + " to " + bitTo + " promop " + promoType);
                    GameHelper.addMoveToGame(bitFrom, bitTo, promoType - 4, game_);
                }
                // -1 is passed as the promotion argument for a plain move.
                GameHelper.addMoveToGame(moveFrom, moveTo, -1, game_);
                result = 1;
            }
        } catch (galtetix.move.IllegalMoveException e) {
            e.printStackTrace();
            result = 2;
        }
        return result;
    }

    /**
     * @see galtetix.game.Game#goBack()
     */
    public boolean goBack(galtetix.game.Game game_) {
        // A null game returns false without any call.
        return game_ != null ? game_.goBack() : false;
    }

    /**
     * @see galtetix.game.Game#goForward()
     */
    public boolean goForward(galtetix.game.Game game_) {
        return game_ != null ? game_.goForward() : false;
    }

    /**
     * @see galtetix.game.Game#goToEndOfLine()
     */
    public void goToStart(galtetix.game.Game game_) {
        if (game_ != null)
            game_.goToEndOfLine();
    }

    /**
     * @see galtetix.game.Game#goToStart()
     */
    public void goToEnd(galtetix.game.Game game_) {
        if (game_ != null)
            game_.goToStart();
    }

    /**
     * Completes a move left pending by makeHumanMove on the game field, using the stored moveFrom
     * and moveTo with the chosen promotion value.
     */
    public int applyPendingMove(int promoType) {
        return applyMove(promoType, game);
    }

    /**
     * @return 1 when the move was made, 2 when it is illegal
     */
    public int applyMove(int promoType, galtetix.game.Game game) {
        int result;
        try {
            // An illegal move comes back as 2 instead of as an exception.
            GameHelper.addMoveToGame(moveFrom, moveTo, promoType, game);
            result = 1;
        } catch (galtetix.move.IllegalMoveException e) {
            e.printStackTrace();
            result = 2;
        }
        return result;
    }

    /**
     * Only logs a warning for a null game; it neither throws nor changes any state.
     */
    public void checkGame(galtetix.game.Game game_) {
        if (game_ == null) {
            Log.w(TAG, "Game is null");
        }
    }
}
