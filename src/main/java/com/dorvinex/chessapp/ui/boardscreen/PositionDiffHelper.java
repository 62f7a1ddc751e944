/*
 * Turns the last move or moves of a Game into physical piece paths for the board. getPositionPair
 * snapshots the current position and deletes moves from the game to reach an earlier one.
 * findChangedSquares pairs the changed squares into moves, reorderCaptures orders them, and
 * buildMoveLists plans each one as a point list with PathGenerator. The Game passed in is modified
 * by the deletions. getMoves runs the chain once, and off the user's turn runs it again on the
 * already-shortened game.
 */
package com.dorvinex.chessapp.ui.boardscreen;

import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.dorvinex.chessapp.ble.dfu.BoardUtils;
import com.dorvinex.chessapp.helper.AutoResetHelper;
import com.dorvinex.chessapp.helper.BaseBoardController;
import com.dorvinex.chessapp.ui.MainActivity;
import com.dorvinex.common.controller.GameHelper;
import com.selmetec.ble.commands.CommandBase;
import com.selmetec.java.PathPlanner;
import com.selmetec.java.autoreset.ParkedPieces;
import com.selmetec.java.autoreset.PathGenerator;

import java.util.ArrayList;
import java.util.List;

import galtetix.game.Game;
import galtetix.move.Move;
import galtetix.position.Position;

public class PositionDiffHelper {

    private static PositionDiffHelper instance;

    /**
     * A fromSquare of -1 means no source square was matched, so the piece is planned from parking.
     */
    class MoveEntry {
        public int fromSquare;
        public int toSquare;
        public int piece;
    }

    /**
     * Index i of the result holds position.getStone(i) for squares 0..63.
     */
    private int[] toBoardArray(Position position) {
        int[] board = new int[64];
        for (int i = 0; i < 64; i++) {
            board[i] = position.getStone(i);
        }
        return board;
    }

    /**
     * result[0] is a new Position built before any deletion, and result[1] is the game's position
     * after it. goBack and goForward are used only to read the move before the last one.
     */
    private Position[] getPositionPair(Game currentGame, boolean isShort) {
        Position[] result = new Position[2];

        Position currentPosition = new Position(currentGame.getCurrentPosition());
        Move lastMove = currentGame.getCurrentPosition().getLastMove();

        currentGame.goBack();
        Move lastMove2 = currentGame.getLastMove();
        currentGame.goForward();
        currentGame.deleteCurrentMove();
        // Only the full (non-short) pair takes one more deleteCurrentMove() step, and only when both moves are
        // non-null with equal getToSqi() values.
        if (!isShort) {
            boolean isTakeBack = lastMove != null && lastMove2 != null && lastMove.getToSqi() == lastMove2.getToSqi();
            if (isTakeBack) {
                currentGame.deleteCurrentMove();
            }
        }

        Position previousPosition = currentGame.getCurrentPosition();

        result[0] = currentPosition;
        result[1] = previousPosition;
        return result;
    }

    public static PositionDiffHelper getInstance() {
        if (instance == null) {
            instance = new PositionDiffHelper();
        }

        return instance;
    }

    /**
     * Despite the names, fromPosition is the current board and toPosition the earlier one.
     * Example: a stone n on square 21 now and square 6 empty, where earlier 6 held n and 21 was
     * empty. Both squares change, and the entries are (6, 0) and (21, n). Square 6's earlier stone
     * n matches entry 21, giving the move 21→6. Square 21 was earlier empty, so it is skipped.
     */
    private List<MoveEntry> findChangedSquares(Position currentPosition, Position previousPosition) {

        int[] fromPosition = toBoardArray(currentPosition);
        int[] toPosition = toBoardArray(previousPosition);

        List<MoveEntry> allMoves = new ArrayList<>();
        List<Integer> scannedIndexes = new ArrayList<>();
        List<List<Integer>> missingPieces = new ArrayList<>();
        // collect available pieces
        for (int square = 0; square < 64; square++) {
            int fromPiece = fromPosition[square];
            int toPiece = toPosition[square];
            if (fromPiece == toPiece) {
                continue;
            } else {
                scannedIndexes.add(square);
                List<Integer> arrayList = new ArrayList<>();
                arrayList.add(square);
                arrayList.add(fromPiece);
                missingPieces.add(arrayList);
            }

        }

        for (int squareIndex : scannedIndexes) {

            int gamePiece = toPosition[squareIndex];
            int dstIndex = squareIndex;
            if (gamePiece == 0) {
                continue;
            }

            //identify the source square
            int srcIndex = -1;
            for (int i = 0; i < missingPieces.size(); i++) {
                List<Integer> squarePiece = missingPieces.get(i);
                if (squarePiece.get(1) == gamePiece) {
                    srcIndex = squarePiece.get(0);
                    // Removing the matched entry keeps it from being the source of a second move.
                    missingPieces.remove(i);
                    break;
                }

            }

            MoveEntry moveEntry = new MoveEntry();
            moveEntry.fromSquare = srcIndex;
            moveEntry.toSquare = dstIndex;
            moveEntry.piece = gamePiece;
            allMoves.add(moveEntry);
        }

        return allMoves;
    }

    /**
     * Reorders the same list in place and returns it. For example, [A(-1), B(12)] has one
     * unsourced move and becomes [B, A], while [A(-1), C(-1), B(12)] becomes [B, A, C].
     */
    private List<MoveEntry> reorderCaptures(List<MoveEntry> moves) {

        // with more than one unsourced piece a sourced move goes first,
        // otherwise the unsourced move goes last
        int unknownMoves = 0;
        for (MoveEntry move : moves) {

            if (move.fromSquare == -1) unknownMoves++;
        }
        if (unknownMoves > 1) {
            for (int i = 0; i < moves.size(); i++) {
                if (moves.get(i).fromSquare != -1) {
                    moves.add(0, moves.remove(i));
                    break;
                }
            }
        }
        else {
            for (
                    int i = 0;
                    i < moves.size();
                    i++) {
                if (moves.get(i).fromSquare == -1) {
                    moves.add(moves.remove(i));
                    break;
                }
            }
        }
        return moves;

    }

    /**
     * The parking state comes from the current position. Each move yields one point list, in the
     * same order as the moves, smoothed with mergeStraightRuns.
     */
    private List<List<PathGenerator.Point2>> buildMoveLists(Position position, List<MoveEntry> moves) {
        PathGenerator analyzer = new PathGenerator();
        ParkedPieces parking = new ParkedPieces();
        short[] parkedState = parking.buildParkedArray(position);
        List<List<PathGenerator.Point2>> allPointLists = new ArrayList<>();

        for (MoveEntry moveEntry : moves) {
            List<PathGenerator.Point2> moveList = new ArrayList<>();
            if (moveEntry.fromSquare == -1) {
                int parkingIndex = new ParkedPieces().indexOfPiece(moveEntry.piece, parkedState);
                if (parkingIndex == -1) {
                    // When the piece is not found in parking, a default slot is used: 7 for piece
                    // -4 and 23 for any other piece.
                    if (moveEntry.piece == -4) {
                        parkingIndex = 7;
                    } else {
                        parkingIndex = 23;
                    }
                }
                moveList = analyzer.generateFromParking(position, moveEntry.piece, parkingIndex, moveEntry.toSquare, parkedState);
            } else {
                List<PathGenerator.Point2> path = analyzer.shortestPath(position, moveEntry.piece, moveEntry.fromSquare, moveEntry.toSquare);
                moveList = path;
            }
            moveList = analyzer.mergeStraightRuns(moveList);
            allPointLists.add(moveList);
        }
        return allPointLists;

    }

    private List<List<PathGenerator.Point2>> collectMoveLists(Game game, boolean isShort) {

        Position[] result = getPositionPair(game, isShort);
        Position currentPosition = result[0];
        Position previousPosition = result[1];
        List<MoveEntry> allMoves = findChangedSquares(currentPosition, previousPosition);
        allMoves = reorderCaptures(allMoves);
        List<List<PathGenerator.Point2>> allPointLists = buildMoveLists(currentPosition, allMoves);
        return allPointLists;


    }

    /**
     * A hint is possible only when AutoResetHelper has no pathSteps and there is no upgradeAction.
     * Off turn it needs getMainLinePlyCount() > 1. On turn it needs getMainLinePlyCount() > 0 and isNotDrawByRepetition returning
     * false.
     */
    boolean canShowHint(boolean userTurn, Game game, String upgradeAction) {
        if (AutoResetHelper.getInstance().pathSteps == null && upgradeAction == null) {
            if (userTurn == false) {
                if (game.getMainLinePlyCount() > 1) {
                    return true;
                }
            }
            if (userTurn) {
                if (game.getMainLinePlyCount() > 0 && !GameHelper.isNotDrawByRepetition(game)) {
                    return true;
                }
            }

        }
        return false;
    }

    /**
     * For auto reset, returns true either on step 0 when the last scan result is a swap board, or
     * when the planner is flipped and the version parsed from the deep link is above 401.
     */
    boolean isSpecialCase(boolean forAutoReset, int stepNumber) {
        if (forAutoReset) {
            if (BoardUtils.isSwapBoard(BleConnectionManager.getInstance().lastScanResult) && stepNumber == 0) {
                return true;
            }

            if (PathPlanner.getInstance().flipped) {
                if (401 < CommandBase.parseVersionNumber(MainActivity.currentDeepLink)) {
                    return true;
                }
            }
        }
        return false;

    }

    public List<List<PathGenerator.Point2>> getMoves(boolean userTurn, Game game) {
        List<List<PathGenerator.Point2>> userMoves =  collectMoveLists(game, false);
        boolean showHint = BaseBoardController.isUserTurn(game, userTurn);
        if (!showHint) {
            // The second, short pair starts from the game the first call has already cut back.
            List<List<PathGenerator.Point2>> ghostMoves =  collectMoveLists(game, true);
            userMoves.addAll(ghostMoves);
        }
        return userMoves;

    }
}
