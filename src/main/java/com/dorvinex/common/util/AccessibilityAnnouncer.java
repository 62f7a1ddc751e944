/*
 * Builds spoken descriptions of moves, squares, pieces, board contents, evaluations and game
 * results, and sends text to the platform accessibility service as announcement events. Words come
 * from string resources through StringIds, and squares, pieces and moves come from the galtetix
 * Position, Move and Chess types. describeMove composes its text through appendFullMove, while
 * describeBoard passes each piece type through appendPieces, which calls appendSimpleMove.
 * announceText sends only when the accessibility manager exists and is enabled, and
 * isTalkBackActive also requires touch exploration.
 */
package com.dorvinex.common.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import com.dorvinex.common.Pos;
import com.dorvinex.common.AppConstants;
import com.dorvinex.common.StringIds;

import galtetix.Chess;
import galtetix.game.Game;
import galtetix.move.IllegalMoveException;
import galtetix.move.Move;
import galtetix.position.Position;

public class AccessibilityAnnouncer {

    /**
     * When this is false, logAnnouncement drops every text; when it is true, each announced last
     * move is also sent to ErrorLogger with an "AU: " prefix.
     */
    private static boolean logEnabled = false;
    static StringBuilder buffer = new StringBuilder();

    /**
     * Announces a message using the specified string ID.
     *
     * @param stringId The message to use.
     */
    public static void announce(Context context, int stringId) {
        // The string is resolved before any accessibility check, so an unknown resource ID throws
        // even when no screen reader is running.
        announceText(context, context.getString(stringId));
    }

    /**
     * Announces the given text.
     */
    public static void announceText(Context context, String text) {
        AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(
                Context.ACCESSIBILITY_SERVICE);
        // With no manager, or a disabled one, nothing is sent, so callers can call this without
        // checking first.
        if (accessibilityManager != null && accessibilityManager.isEnabled()) {
            // TYPE_ANNOUNCEMENT asks the screen reader to speak the text without moving
            // accessibility focus.
            AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT);

            event.getText().add(text);
            event.setEnabled(accessibilityManager.isEnabled());
            // The class name and package name identify the source of the event to the
            // accessibility service.
            event.setClassName(context.getClass().getName());
            event.setPackageName(context.getPackageName());

            accessibilityManager.sendAccessibilityEvent(event);
        }
    }

    /**
     * Appends "piece [capture] SQUARE. " with a trailing space so that consecutive entries run
     * together; a type that pieceName does not name, such as 5, adds only the square.
     */
    private static void appendSimpleMove(Context context, int pieceType, StringBuilder sb, int toSq, boolean showCaptures) {
        String pieceName = pieceName(context, pieceType);
        if (!TextUtils.isEmpty(pieceName)) {
            sb.append(pieceName);
            sb.append(' ');
        }

        if (showCaptures) {
            sb.append(context.getString(StringIds.captureWord));
            sb.append(' ');
        }

        sb.append(upperSquareName(toSq));
        sb.append('.');
        sb.append(' ');
    }

    /**
     * Works like appendSimpleMove, but puts the column letter of annotation after the piece word
     * and adds the check word before the final period, giving for example "name col capture SQUARE
     * check. ".
     */
    private static void appendFullMove(Context context, int pieceType, StringBuilder sb, int toSq, boolean showCaptures, boolean showCheck, int annotation) {
        String pieceName = pieceName(context, pieceType);
        if (!TextUtils.isEmpty(pieceName)) {
            sb.append(pieceName);
            sb.append(' ');
        }

        // An annotation of -1 means no disambiguating column is needed.
        if (annotation != -1) {
            sb.append(Chess.colToChar(annotation));
            sb.append(' ');
        }

        if (showCaptures) {
            sb.append(context.getString(StringIds.captureWord));
            sb.append(' ');
        }

        sb.append(upperSquareName(toSq));

        if (showCheck) {
            sb.append(' ');
            sb.append(context.getString(StringIds.checkWord));
        }

        sb.append('.');
        sb.append(' ');
    }


    private static void logAnnouncement(String text) {
        if (logEnabled) {
            ErrorLogger.getInstance().logMessage("AU: " + text);
        }
    }

    /**
     * Maps the seven evaluation symbols to phrases, and any other string returns null; a null ev
     * throws NullPointerException, because a switch on a String calls hashCode.
     */
    public static String evaluationText(String ev, Context context) {
        String c = null;
        switch (ev) {
            case "+-":
                c = context.getString(StringIds.evalWhiteWinning);
                break;
            case "+/-":
                c = context.getString(StringIds.evalWhiteBetter);
                break;
            case "+/=":
                c = context.getString(StringIds.evalWhiteSlight);
                break;
            case "=":
                c = context.getString(StringIds.evalEqual);
                break;
            case "-+":
                c = context.getString(StringIds.evalBlackWinning);
                break;
            case "-/+":
                c = context.getString(StringIds.evalBlackBetter);
                break;
            case "=/+":
                c = context.getString(StringIds.evalBlackSlight);
                break;
        }
        return c;
    }

    /**
     * The encoded move is played on a new Position built from the given one, and the description
     * is taken from that position's last move; an illegal SAN string returns null instead of
     * throwing.
     */
    public static String describeSan(Context context, String sanMove, Position position) {
        String text = null;
        try {
            char move = MoveTextConverter.encodeMove(sanMove, position);
            Position newPos = new Position(position);
            newPos.doMove(move);
            text = describeMove(context, newPos.getLastMove());
        } catch (IllegalMoveException e) {
            //ignore
        }
        return text;
    }

    /**
     * Only types 6, 4, 3, 2 and 1 have names, taken from ordinal6, ordinal5, ordinal4, ordinal3
     * and ordinal2 in that order; any other value, including 5, 0 and negative types, returns
     * null, and the appenders then add no piece word.
     */
    public static String pieceName(Context context, int pieceType) {
        String pieceName = null;

        switch (pieceType) {
            case 6:
                pieceName = context.getString(StringIds.ordinal6);
                break;
            case 4:
                pieceName = context.getString(StringIds.ordinal5);
                break;
            case 3:
                pieceName = context.getString(StringIds.ordinal4);
                break;
            case 2:
                pieceName = context.getString(StringIds.ordinal3);
                break;
            case 1:
                pieceName = context.getString(StringIds.ordinal2);
                break;
        }
        return pieceName;
    }

    /**
     * The table index is rank * 8 + file, so file 2 and rank 3 read entry 26 of the normal or
     * flipped table; an empty square also gets ". " plus moveNumberText(squareIndex), while an
     * occupied square returns the bare label.
     */
    public static String formatSquareLabel(Context context, int squareIndex, int file, int rank, boolean flipped, boolean isPieceSq) {
        String label;

        if (flipped) {
            label = Pos.SQUARES_FLIPPED[rank * 8 + file];
        } else {
            label = Pos.SQUARES[rank * 8 + file];
        }

        if (!isPieceSq) {
            return label + ". " + moveNumberText(context, squareIndex);
        }
        return label;
    }

    /**
     * Spoken name of a board byte (white 10 + piece, black 20 + piece): side and piece letter.
     * An empty square gives an empty text.
     */
    public static String getPieceName(Context context, byte piece) {
        // Example: 23 is not below 20, so it gets the black label followed by pieceNames[3].
        if (piece == 0) {
            return "";
        }
        String side = context.getString(piece < 20 ? StringIds.whiteLabel : StringIds.blackLabel);
        return side + " " + AppConstants.pieceNames[piece % 10];
    }

    /**
     * The square label of column x, row y, followed by the piece on it when there is one.
     * Without coordinates an occupied square is described by its piece alone.
     */
    public static String getSquareDescription(Context context, byte piece, int x, int y, boolean flipped, boolean coordinatesEnabled) {
        // The index passed on is y * 8 + x, and piece != 0 tells formatSquareLabel to leave out
        // the moveNumberText suffix for occupied squares.
        String label = formatSquareLabel(context, y * 8 + x, x, y, flipped, piece != 0);
        if (piece == 0) {
            return label;
        }
        return coordinatesEnabled ? label + ". " + getPieceName(context, piece) : getPieceName(context, piece);
    }

    public static String describePosition(Context context, Position position) {
        // Both sides are included, with black listed first.
        return describeBoard(context, position, true, true);
    }

    /**
     * Each side lists types 6, 4, 3, 2, 1 in that order. Type 5 follows under an ordinal1 heading
     * only when countPieces(5, side) > 0. Black uses the negated types.
     */
    public static String describeBoard(Context context, Position position, boolean showBlackPieces, boolean showWhitePieces) {
        StringBuilder sb = new StringBuilder();
        if (showBlackPieces) {
            sb.append(context.getString(StringIds.blackLabel));
            sb.append('.');
            sb.append(' ');

            appendPieces(context, position, -6, sb);
            appendPieces(context, position, -4, sb);
            appendPieces(context, position, -3, sb);
            appendPieces(context, position, -2, sb);
            appendPieces(context, position, -1, sb);

            // countPieces takes side 0 here for black and 1 further down for white, which matches
            // the negated and positive types passed to appendPieces.
            if (position.countPieces(5, 0) > 0) {
                sb.append(context.getString(StringIds.ordinal1));
                sb.append('.');
                sb.append(' ');

                appendPieces(context, position, -5, sb);
            }
        }

        if (showWhitePieces) {
            sb.append(context.getString(StringIds.whiteLabel));
            sb.append('.');
            sb.append(' ');

            appendPieces(context, position, 6, sb);
            appendPieces(context, position, 4, sb);
            appendPieces(context, position, 3, sb);
            appendPieces(context, position, 2, sb);
            appendPieces(context, position, 1, sb);

            if (position.countPieces(5, 1) > 0) {
                sb.append(context.getString(StringIds.ordinal1));
                sb.append('.');
                sb.append(' ');

                appendPieces(context, position, 5, sb);
            }
        }
        return sb.toString();
    }

    public static String describeGame(Context context, Game mCurrentGame) {
        String result = null;
        // With no last move the result is only the position description; otherwise startLabel and
        // the move description come first, joined to the position by ". ".
        if (mCurrentGame.getLastMove() != null) {
            result = context.getString(StringIds.startLabel) + " " + describeMove(context, mCurrentGame.getLastMove());
        }
        //position description
        String posDescription = describePosition(context, mCurrentGame.getCurrentPosition());
        if (result != null) {
            result = result + ". " + posDescription;
        } else {
            result = posDescription;
        }

        return result;
    }

    public static CharSequence describeResult(Context context, CharSequence result) {
        if (context == null) {
            return null;
        }

        // An empty result or "*" becomes unknownResult, and the decisive and draw notations become
        // phrases; any other text is returned unchanged.
        if (TextUtils.isEmpty(result) || result.equals("*")) {
            result = context.getString(StringIds.unknownResult);
        } else if (result.equals("1-0")) {
            result = context.getString(StringIds.whiteWins);
        } else if (result.equals("0-1")) {
            result = context.getString(StringIds.blackWins);
        } else if (result.equals("1/2-1/2") ||
                result.equals("\u00BD-\u00BD") || result.equals("1/2")) {
            result = context.getString(StringIds.drawResult);
        }
        return result;
    }

    private static String upperSquareName(int toSq) {
        return squareName(toSq).toUpperCase();
    }

    /**
     * Lists the 64 square indices one column at a time, because i is the outer index and sq = j *
     * 8 + i; the order is 0, 8, 16, …, 56, then 1, 9, and so on.
     */
    public static int[] squareOrder() {
        int[] moves = new int[64];
        int k = 0;
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                int sq = j * 8 + i;
                moves[k] = sq;
                k++;
            }
        }
        return moves;
    }

    /**
     * This is true only when the manager exists, is enabled and has touch exploration on;
     * isAccessibleMode forwards to this method.
     */
    public static boolean isTalkBackActive(Context context) {
        AccessibilityManager accessibilityManager =
                (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        boolean isActive = false;
        if (accessibilityManager != null && accessibilityManager.isEnabled()) {
            if (isTouchExplorationOn(context)) {
                isActive = true;
            }
        }
        return isActive;
    }

    public static boolean isAccessibleMode(Context context) {
        return isTalkBackActive(context);
    }

    public static boolean isTouchExplorationOn(Context context) {
        final AccessibilityManager am = (AccessibilityManager)context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (am != null)
            return am.isTouchExplorationEnabled();
        else
            return false;
    }

    /**
     * Short and long castling each return a fixed string resource instead of a built description;
     * a null move returns null.
     */
    public static String describeMove(Context context, Move move) {
        String description = null;
        if (move != null) {
            if (move.isShortCastle()) {
                return context.getString(StringIds.resignText);
            } else if (move.isLongCastle()) {
                return context.getString(StringIds.nullMoveText);
            }
            int pieceType = move.getMovingPiece();
            StringBuilder sb = new StringBuilder();
            // getDisambiguationCol is passed as the annotation, so -1 from it means no column
            // letter.
            appendFullMove(context, pieceType, sb, move.getToSqi(), move.isCapture(), move.isCheck(), move.getDisambiguationCol());
            // The promotion piece name comes after the ". " that appendFullMove writes, and trim
            // then removes the trailing space when there is no promotion.
            if (move.isPromotion()) {
                sb.append(pieceName(context, move.getPromotionPiece()));
            }
            description = sb.toString().trim();
        }
        return description;
    }

    /**
     * A nonzero index gets a side word chosen by BoardUtil.isWhitePiece (a true result gives the
     * black label). The ordinal phrase is then chosen by moveIndex % 10, so 13 gives ordinal3,
     * while remainders 0, 7, 8 and 9 and all negative indices fall to ordinalOther.
     */
    public static String moveNumberText(Context context, int moveIndex) {
        StringBuilder sb = new StringBuilder();
        if (moveIndex != 0) {
            if (BoardUtil.isWhitePiece(moveIndex)) {
                sb.append(context.getString(StringIds.blackLabel));
            } else {
                sb.append(context.getString(StringIds.whiteLabel));
            }
            sb.append(' ');
        }
        String moveText = "";
        switch (moveIndex % 10) {
            case 1:
                moveText = context.getString(StringIds.ordinal1);
                break;
            case 2:
                moveText = context.getString(StringIds.ordinal2);
                break;
            case 3:
                moveText = context.getString(StringIds.ordinal3);
                break;
            case 4:
                moveText = context.getString(StringIds.ordinal4);
                break;
            case 5:
                moveText = context.getString(StringIds.ordinal5);
                break;
            case 6:
                moveText = context.getString(StringIds.ordinal6);
                break;
            default:
                moveText = context.getString(StringIds.ordinalOther);
        }
        sb.append(moveText).append('.');
        return sb.toString();
    }

    /**
     * The column character, a space and the row character; upperSquareName uppercases this text
     * for spoken move descriptions.
     */
    public static final String squareName(final int sq) {
        StringBuffer sb = new StringBuffer();
        sb.append(Chess.colToChar(Chess.sqiToCol(sq)));
        sb.append(' ');
        sb.append(Chess.rowToChar(Chess.sqiToRow(sq)));
        return sb.toString();
    }

    /**
     * When there is no last move nothing happens, and any exception while describing or announcing
     * it is swallowed, so the caller never sees a failure.
     */
    public static void announceLastMove(Context context, Game mCurrentGame) {
        try {
            final Move lastMove = mCurrentGame.getLastMove();
            if (lastMove != null) {
                String text = describeMove(context, lastMove);
                announceText(context, text);
                logAnnouncement(text);
            }
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * Types 5 and -5 are found by scanning squares in squareOrder and comparing getStone. Every
     * other type walks the bitboard from getStoneBits, and bitmap &= bitmap - 1 clears the lowest
     * set bit on each pass, so the loop runs once per set bit: twice for 0b1010.
     */
    static void appendPieces(Context context, Position position, int pieceType, StringBuilder sb) {
        if (pieceType == -5 || pieceType == 5) {
            int[] squareOrder = squareOrder();
            for (int i = 0; i < squareOrder.length; i++) {
                int pieceAt = squareOrder[i];
                if (position.getStone(pieceAt) == pieceType) {
                    appendSimpleMove(context, position.getPiece(pieceAt), sb, pieceAt, false);
                }
            }
        } else {
            long bitmap = position.getStoneBits(pieceType);
            while (bitmap != 0L) {
                int pieceSquare = Position.lowestSquare(bitmap);
                int pieceAt = position.getPiece(pieceSquare);
                appendSimpleMove(context, pieceAt, sb, pieceSquare, false);
                bitmap &= bitmap - 1;
            }
        }
    }
}
