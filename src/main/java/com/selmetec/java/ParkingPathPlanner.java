/*
 * Turns a chess move into lists of file/rank points. getMovePaths is the entry point. It first
 * adjusts both positions and sends castling to PathPlanner. Otherwise it chooses by pathMode among
 * the en passant route, a parking-square search over the first four or all sixteen squares, and a
 * route to a slot given by ParkedPieces. When a route comes back null, it falls back to
 * PathPlanner and then adjustParkingEdge. Every generated result passes through copyPathsWith, so
 * the generator's removeRedundantPoints runs on each path. Positions are edited in place with
 * setStone throughout, so callers often get altered boards back.
 */
package com.selmetec.java;

import galtetix.move.Move;
import galtetix.position.Position;

import com.selmetec.java.autoreset.MoveGenerator;
import com.selmetec.java.autoreset.MovePathFinder;
import com.selmetec.java.autoreset.ParkedPieces;
import com.selmetec.java.autoreset.PathFinder;
import com.selmetec.java.autoreset.PathGenerator;
import com.selmetec.java.autoreset.SimplePathFinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builds point paths for a move. When move.isCapture() is true, the generate methods put a reversed path
 * to a parking square first and the move's own path after it, and can return null when no parking
 * path exists. Many helpers change the k passed in.
 */
public class ParkingPathPlanner {

    private boolean autoResetEnabled = false;

    /**
     * Values for the pathMode argument of getMovePaths. Any value other than MODE_MULTI and
     * MODE_DEFAULT, MODE_SINGLE included, takes the last branch there.
     */
    public static int MODE_SINGLE = 1;
    public static int MODE_DEFAULT = 0;
    public static int MODE_MULTI = 2;

    /**
     * Returns true when the first path contains a point whose rank lies
     * outside the range 0 to 7.
     */
    public boolean hasEdgeViolation(List<List<PathGenerator.Point2>> paths) {

        // An empty list has no first path and reports false.
        if (paths.size() <= 0) {
            return false;
        }

        for (PathGenerator.Point2 point : paths.get(0)) {

            if (point.rank > 7 || point.rank < 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * When there are exactly two paths, appends one more point to the first
     * path, shifted by delta in rank from its last point.
     */
    private List<List<PathGenerator.Point2>> addExtraStep(
            List<List<PathGenerator.Point2>> paths,
            boolean singleHone,
            float delta) {

        // Nothing is added when singleHone is true, when delta is zero or negative, or when the
        // list holds other than exactly two paths.
        if (!singleHone && delta > 0f && paths.size() == 2) {

            List<PathGenerator.Point2> path =
                    paths.get(0);

            PathGenerator.Point2 last =
                    path.get(path.size() - 1);

            // Example: a last rank of 7.0 with delta 0.6 gives 7.6. A last rank of -0.5 with delta
            // 1.0 gives 0.5, which is below 1 and is mirrored to -0.5. A last rank of 0 with delta
            // 0.6 gives -0.6.
            float row = last.rank + delta;
            float col = last.file;

            if (row < 1f) {
                row = row * -1;
            }

            // The point keeps the last point's file and goes into the same inner list the caller
            // passed in, so the input changes too.
            path.add(new PathGenerator.BoardSquare(col, row));
        }

        return paths;
    }

    /**
     * Candidate parking squares, tried in this order.
     */
    int[] parkingSquares = {31, 39, 24, 32, 0, 8, 16, 40, 48, 56, 7, 15, 23, 47, 55, 63};


    /**
     * Its length limits the shorter search to the first entries of parkingSquares.
     */
    int[] shortParkingSquares = {31, 39, 24, 32};

    /**
     * Builds two FENs from the capture: destinationFen with the target square emptied, and
     * sourceFen with the origin square emptied. It then tries the first four parking squares. It
     * returns null rather than an empty list when none works, and generatePathsForMove passes that
     * null on.
     */
    private List<List<PathGenerator.Point2>> searchShortParkingPaths(
            Position board,
            Position nextBoard,
            Move move,
            MoveGenerator pathFinder) {

        // Copied before fenWithSquareReset changes board, so sourceFen still holds the piece on
        // move.getToSqi() while destinationFen does not. board is left with that square emptied, also for
        // the caller.
        Position boardCopy = new Position(board);

        int source = move.getFromSqi();
        int destination = move.getToSqi();

        String destinationFen =
                fenWithSquareReset(board, destination);

        String sourceFen =
                fenWithSquareCleared(boardCopy, source);

        List<List<PathGenerator.Point2>> result =
                buildBestShortParkingPath(
                        sourceFen,
                        destinationFen,
                        nextBoard,
                        board,
                        pathFinder);

        if (result.size() > 0) {
            return result;
        }

        return null;
    }

    /**
     * Searches all parking squares; returns null when no path was found.
     */
    private List<List<PathGenerator.Point2>> searchAllParkingPaths(
            Position board,
            Position nextBoard,
            Move move,
            MoveGenerator pathFinder) {

        // As in searchShortParkingPaths, the copy still holds the captured piece for sourceFen,
        // while board is left with move.getToSqi() emptied for the caller.
        Position boardCopy = new Position(board);

        int source = move.getFromSqi();
        int destination = move.getToSqi();

        String destinationFen =
                fenWithSquareReset(board, destination);

        String sourceFen =
                fenWithSquareCleared(boardCopy, source);

        List<List<PathGenerator.Point2>> result =
                buildBestParkingPath(
                        sourceFen,
                        destinationFen,
                        nextBoard,
                        board,
                        pathFinder);

        if (result.size() > 0) {
            return result;
        }

        return null;
    }


    /**
     * Allocate path find strategy according to instance type.
     */
    private MoveGenerator createStrategy(
            MoveGenerator moveGenerator) {

        // MovePathFinder returns its shared getInstance object, and SimplePathFinder gets a new
        // one. Anything else becomes a new PathFinder, so even a PathFinder passed in is replaced.
        if (moveGenerator instanceof MovePathFinder) {
            return MovePathFinder.getInstance();
        } else if (moveGenerator instanceof SimplePathFinder) {
            return new SimplePathFinder();
        }

        return new PathFinder();
    }

    private List<List<PathGenerator.Point2>> buildBestParkingPath(
            String sourcePiecePath,
            String boardWithOutParkingPiecePath,
            Position sourceBoardState,
            Position destBoardState,
            MoveGenerator pathFinder) {

        // Stays empty when every parking square holds a stone in either position, or every
        // candidate fails hasEdgeViolation. The search methods then turn empty into null.
        List result = new ArrayList();

        // The index i, not the square value, is passed to findMovePaths, while getStone() is checked on
        // parkingSquares[i]. Reordering the array changes both together.
        for (int i = 0; i < parkingSquares.length; i++) {

            int parkingSquare = parkingSquares[i];

            // A square holding a nonzero stone in either position is skipped.
            if (sourceBoardState.getStone(parkingSquare) != 0
                    || destBoardState.getStone(parkingSquare) != 0) {
                continue;
            }

            // Called again for every candidate, so PathFinder searches each use a fresh object
            // while MovePathFinder reuses its single instance.
            pathFinder = createStrategy(pathFinder);

            List list = pathFinder.findMovePaths(
                    sourcePiecePath,
                    boardWithOutParkingPiecePath,
                    i);

            if (hasEdgeViolation(list)) {
                list = null;
            }

            // The first usable candidate becomes the baseline. Later ones replace it only when
            // their first path is strictly shorter, so ties keep the square that comes earlier in
            // the array.
            if (result.size() == 0 && list != null) {
                result = list;
            }

            // Keep the candidate whose first path is shortest
            if (list != null
                    && list.size() > 0
                    && ((List) result.get(0)).size() > ((List) list.get(0)).size()) {
                result = list;
            }

            System.out.println(" list = " + list);
        }

        System.out.println("lst 4 = " + result);
        return result;
    }

    private List<List<PathGenerator.Point2>> buildBestShortParkingPath(
            String sourcePiecePath,
            String boardWithOutParkingPiecePath,
            Position sourceBoardState,
            Position destBoardState,
            MoveGenerator pathFinder) {

        List result = new ArrayList();

        // Example: i runs from 0 to 3 and reads parkingSquares 31, 39, 24 and 32. The index i
        // itself is what findMovePaths receives.
        for (int i = 0; i < shortParkingSquares.length; i++) {

            int parkingSquare =
                    parkingSquares[i];

            System.out.println(
                    "parking square = " + parkingSquare);

            if (sourceBoardState.getStone(parkingSquare) != 0
                    || destBoardState.getStone(parkingSquare) != 0) {
                continue;
            }

            pathFinder = createStrategy(pathFinder);

            List<List<PathGenerator.Point2>> list = pathFinder.findMovePaths(
                    sourcePiecePath,
                    boardWithOutParkingPiecePath,
                    i
            );

            if (hasEdgeViolation(list)) {
                list = null;
            }

            if (result.size() == 0 && list != null) {

                result = list;
            }


            // Same strictly-shorter rule as buildBestParkingPath, with an extra result.size()
            // check before result.get(0).
            if (list != null
                    && result.size() > 0
                    && list.size() > 0
                    && ((List) result.get(0)).size()
                    > list.get(0).size()) {

                result = list;
            }
        }

        System.out.println("lst 4 = " + result);

        return result;
    }

    /**
     * Returns the parking slot for the piece computed from the move.
     */
    ParkedPieces.ParkedSquare findParkingSlot(
            Move move,
            Position current,
            Position next) {

        // Gives ±5 when Move.isEnPassant(move.getCode()) holds, otherwise the value of getStone() on that square of current.
        int pieceType =
                computeMoveValue(move, current, next);

        // Uses the shared ParkedPieces instance, whereas generateEnPassantPaths builds a new one.
        ParkedPieces parking =
                ParkedPieces.getInstance();

        ParkedPieces.ParkedSquare slot =
                parking.nextParkedSquare(pieceType, current);

        System.out.println(
                "parkingSlotForPiece = " + slot);

        return slot;
    }

    private int computeMoveValue(
            Move move,
            Position initialEngine,
            Position movedEngine) {

        // The value depends only on this target square; col and row do not take part in it.
        int iPos =
                Move.toSqi(move.getCode());

        int col = galtetix.Chess.sqiToCol(iPos);
        int row = galtetix.Chess.sqiToRow(iPos);

        boolean whiteTurn = movedEngine.getToPlay() == 0;

        int result;

        // The sign follows movedEngine.getToPlay(): -5 when it is 0, 5 otherwise.
        if (Move.isEnPassant(move.getCode())) {
            result = whiteTurn ? -5 : 5;
        } else {
            // For any other move, the value is the stone already on the target square in
            // initialEngine, which for a capture is the captured piece's stone.
            result = initialEngine.getStone(iPos);
        }

        return result;
    }

    /**
     * Only a PathFinder strategy takes the parking route. It moves the stone one rank from the
     * target square out of nextBoard toward a slot from a new ParkedPieces, reverses that path,
     * and appends the mover's paths. Any other strategy goes through buildUpdatedPath instead.
     */
    public List<List<PathGenerator.Point2>> generateEnPassantPaths(
            Position board,
            Position nextBoard,
            Move move,
            MoveGenerator pathFinder) {

        ParkedPieces parkedPieces =
                new ParkedPieces();

        // Holds the move's target square, not its origin.
        int from = move.getToSqi();
        int row = galtetix.Chess.sqiToRow(from);
        int col = galtetix.Chess.sqiToCol(from);

        boolean whiteTurn =
                board.getToPlay() == 0;

        int value = whiteTurn ? -5 : 5;

        // Example: target rank 5 gives 6 when board.getToPlay() is 0, and 4 otherwise.
        int destRow =
                whiteTurn ? row + 1 : row - 1;

        List<List<PathGenerator.Point2>> paths = new ArrayList<>();

        if (pathFinder instanceof PathFinder) {

            ParkedPieces.ParkedSquare parking =
                    parkedPieces.nextParkedSquare(
                            value,
                            nextBoard);

            int destination =
                    galtetix.Chess.colRowToSqi(col, destRow);

            // A copy, so nextBoard is not changed by setStone().
            Position modified =
                    new Position(nextBoard);

            modified.setStone(destination, 0);

            System.out.println(
                    "from fen = " + modified.toFen());
            System.out.println(
                    "to fen = " + board.toFen());

            paths = pathFinder.findMovePathsWith(
                    nextBoard.toFen(),
                    modified.toFen(),
                    parking);

            // paths.get(0) assumes findMovePathsWith returned at least one path. Only the first
            // path's point order is reversed.
            Collections.reverse(paths.get(0));

            checkPathClear(paths.get(0), nextBoard);

            // Appends every path from buildPaths, not just the first as the capture branches of
            // the generate methods do. buildPaths also edits board through setStone.
            paths.addAll(
                    buildPaths(
                            board,
                            move,
                            new PathFinder()));

            System.out.println(paths);
        } else {

            // Passes nextBoard first and board second, the reverse of this method's own parameter
            // order.
            paths = buildUpdatedPath(
                    nextBoard,
                    board,
                    move);
        }

        return paths;
    }

    /**
     * Rewrites board with applyParkingMove, plans the move on it through generatePathsForMove with
     * enPassant false, then puts one extra point in front of the first path.
     */
    List<List<PathGenerator.Point2>> buildUpdatedPath(
            Position board,
            Position nextBoard,
            Move move) {

        // movedPosition is the same object as board, edited in place, so generatePathsForMove
        // below sees the edited board.
        galtetix.position.ReadablePosition movedPosition =
                applyParkingMove(board, nextBoard, move);

        System.out.println(
                "updated fen = " + movedPosition.toFen());

        List<List<PathGenerator.Point2>> paths =
                generatePathsForMove(board, nextBoard, move, false);

        // A null from a failed parking search goes straight to the caller.
        if (paths == null) {
            return null;
        }

        List<PathGenerator.Point2> primaryPath =
                paths.get(0);

        PathGenerator.Point2 origin =
                primaryPath.get(0);

        boolean whiteTurn =
                nextBoard.getToPlay() == 0;

        // Example: origin file 3 gives a new first point at file 4 when getToPlay() is 0, or at file 2
        // otherwise, on the same rank.
        float col =
                whiteTurn
                        ? origin.file + 1
                        : origin.file - 1;

        primaryPath.add(
                0,
                new PathGenerator.BoardSquare(
                        col,
                        origin.rank));

        return paths;
    }

    public String fenWithSquareSet(
            Position board,
            int square,
            int destination,
            int sourcePiece,
            boolean isBlack) {

        // Clear the source square, then place the piece on the destination
        board.setStone(square, 0);
        // Example: sourcePiece 3 with isBlack gives -3. board itself is changed, and its toFen() is
        // returned.
        board.setStone(destination, sourcePiece * (isBlack ? -1 : 1));
        return board.toFen();
    }

    public Position applyParkingMove(Position initialEngine, Position movedEngine, Move move) {

        int iPos = move.getToSqi();

        int row = galtetix.Chess.sqiToRow(iPos);
        int col = galtetix.Chess.sqiToCol(iPos);

        boolean whiteTurn =
                movedEngine.getToPlay() == 0;

        // Example: with getToPlay() 0 the value is -5 and the square one step up in Chess.sqiToRow() is cleared;
        // otherwise the value is 5 and the square one step down is cleared. initialEngine is
        // changed and returned as the same object.
        int value = whiteTurn ? -5 : 5;

        int destRow = whiteTurn ? row + 1 : row - 1;

        int dest = galtetix.Chess.colRowToSqi(col, destRow);

        initialEngine.setStone(iPos, value);
        initialEngine.setStone(dest, 0);
        return initialEngine;
    }


    /**
     * Builds the same two FENs as the parking searches, but routes to the given anchor through
     * findMovePathsWith instead of trying parking squares. board keeps the target square emptied
     * afterwards.
     */
    public List<List<PathGenerator.Point2>> buildPathFromAnchor(
            Position board,
            Move move,
            MoveGenerator pathFinder,
            PathGenerator.Point2 anchor) {

        Position boardCopy = new Position(board);

        int source = move.getFromSqi();
        int destination = move.getToSqi();

        String destinationFen =
                fenWithSquareReset(board, destination);

        String sourceFen =
                fenWithSquareCleared(boardCopy, source);

        return pathFinder.findMovePathsWith(
                sourceFen,
                destinationFen,
                anchor);
    }

    /**
     * The capture branch tries only the four short parking squares and returns null when none
     * works. The enPassant flag only decides whether addExtraStep adds its 0.6 step.
     */
    List<List<PathGenerator.Point2>> generatePathsForMove(
            Position board,
            Position nextBoard,
            Move move, boolean enPassant) {

        // Copied so that buildPaths, which edits its board through setStone, leaves the caller's
        // nextBoard as it was.
        Position nextBoardCopy = new Position(nextBoard);

        MovePathFinder pathFinder =
                MovePathFinder.getInstance();

        List<List<PathGenerator.Point2>> paths;

        if (move.isCapture()) {

            paths = searchShortParkingPaths(
                    board,
                    nextBoard,
                    move,
                    pathFinder);

            if (paths == null) {
                return null;
            }

            // Reversed before the mover's path is appended, so only the parking route changes
            // order.
            Collections.reverse(paths.get(0));

            pathFinder =
                    MovePathFinder.getInstance();

            // Only the first path from buildPaths is kept for the mover.
            paths.add(
                    buildPaths(
                            nextBoardCopy,
                            move,
                            pathFinder).get(0));
        } else {

            paths = buildPaths(
                    nextBoardCopy,
                    move,
                    pathFinder);

            checkPathClear(paths.get(0), board);
        }

        // Example: for a two-path capture, a point 0.6 ranks past the first path's last point is
        // appended to that path.
        paths = addExtraStep(paths, enPassant, 0.6f);

        // copyPathsWith already ran inside buildPaths, so the mover's path goes through
        // removeRedundantPoints twice.
        paths = copyPathsWith(paths, pathFinder);

        return paths;
    }

    /**
     * Used for MODE_DEFAULT. A capture routes the captured piece to the single slot from
     * findParkingSlot instead of searching parking squares, and isSingle true skips addExtraStep.
     */
    public List<List<PathGenerator.Point2>> generatePathsDefault(
            Position board,
            Position nextBoard,
            Move move,
            boolean isSingle) {

        Position nextBoardCopy = new Position(nextBoard);

        PathFinder pathFinder = new PathFinder();

        List<List<PathGenerator.Point2>> paths;

        if (move.isCapture()) {

            // The slot is a ParkedSquare and serves directly as the anchor point.
            PathGenerator.Point2 parking = findParkingSlot(move, board, nextBoard);

            paths = buildPathFromAnchor(
                    board,
                    move,
                    pathFinder,
                    parking);

            if (paths != null && paths.size() > 0) {
                Collections.reverse(paths.get(0));
            }

            pathFinder = new PathFinder();

            paths.add(
                    buildPaths(
                            nextBoardCopy,
                            move,
                            pathFinder).get(0));
        } else {

            paths = buildPaths(
                    nextBoardCopy,
                    move,
                    pathFinder);
        }

        // Delta is 1.0 here, against 0.6 in the other two generate methods.
        paths = addExtraStep(paths, isSingle, 1.0f);

        paths = copyPathsWith(paths, pathFinder);

        return paths;
    }

    /**
     * Follows generatePathsForMove step for step, except that the capture branch searches all
     * sixteen parking squares through searchAllParkingPaths.
     */
    List<List<PathGenerator.Point2>> generatePathsAlt(
            Position board,
            Position nextBoard,
            Move move, boolean enPassant) {

        Position nextBoardCopy = new Position(nextBoard);

        MovePathFinder pathFinder =
                MovePathFinder.getInstance();

        List<List<PathGenerator.Point2>> paths;

        if (move.isCapture()) {

            paths = searchAllParkingPaths(
                    board,
                    nextBoard,
                    move,
                    pathFinder);

            if (paths == null) {
                return null;
            }

            Collections.reverse(paths.get(0));

            pathFinder =
                    MovePathFinder.getInstance();

            paths.add(
                    buildPaths(
                            nextBoardCopy,
                            move,
                            pathFinder).get(0));
        } else {

            paths = buildPaths(
                    nextBoardCopy,
                    move,
                    pathFinder);

            checkPathClear(paths.get(0), board);
        }

        paths = addExtraStep(paths, enPassant, 0.6f);

        paths = copyPathsWith(paths, pathFinder);

        return paths;
    }

    /**
     * Plans the mover's route between two FENs. sourcePiecePath is the board as given.
     * destinationFen is the same board with move.getToSqi() emptied and the moving piece's stone
     * on move.getFromSqi(), negative when isWhiteMove() returns true. findMovePaths gets 1 as its
     * third argument.
     */
    public List<List<PathGenerator.Point2>> buildPaths(Position board, Move move, MoveGenerator pathFinder) {

        // Taken from a copy before fenWithSquareSet changes board below. With move.isPromotion(), the swap
        // is applied to the already changed board.
        String sourcePiecePath = new Position(board).toFen();

        int from = move.getToSqi();
        int destination = move.getFromSqi();

        int pieceType = move.getMovingPiece();
        boolean blackTurn = move.isWhiteMove();

        // A new ParkingPathPlanner is used only for fenWithSquareSet, which reads no field of the
        // instance.
        String destinationFen = new ParkingPathPlanner().fenWithSquareSet(board, from, destination, pieceType, blackTurn);

        if (move.isPromotion()) {
            // For a promotion, sourcePiecePath becomes the edited board with the moving piece's
            // stone back on the target square and the origin emptied. The two FENs then differ
            // only in where that stone sits.
            sourcePiecePath = fenAfterSwap(board, from, destination, pieceType * (blackTurn ? -1 : 1));
        }

        List<List<PathGenerator.Point2>> paths = pathFinder.findMovePaths(
                sourcePiecePath,
                destinationFen,
                1);

        paths = copyPathsWith(paths, pathFinder);
        return paths;
    }

    /**
     * Performs no check and always reports false.
     */
    boolean checkPathClear(List<PathGenerator.Point2> path,
                           Position initialBoard) {
        return false;
    }

    private String fenAfterSwap(Position engine, int source,
                                int destination, int pieceType) {

        engine.setStone(source, pieceType);
        engine.setStone(destination, 0);
        return engine.toFen();
    }

    public String fenWithSquareCleared(Position board, int source) {

        board.setStone(source, 0);

        return board.toFen();
    }

    /**
     * Behaves like fenWithSquareCleared: both edit board in place and return its FEN.
     */
    public String fenWithSquareReset(Position board, int destination) {
        board.setStone(destination, 0);
        return board.toFen();
    }

    /**
     * Builds a new outer list with one entry per path, each passed through removeRedundantPoints.
     * The outer input list is not changed here.
     */
    private List<List<PathGenerator.Point2>> copyPathsWith(
            List<List<PathGenerator.Point2>> paths,
            MoveGenerator generator) {

        List<List<PathGenerator.Point2>> copy =
                new ArrayList<>();

        for (List<PathGenerator.Point2> path : paths) {

            copy.add(
                    generator.removeRedundantPoints(path));
        }

        return copy;
    }


    /**
     * Returns the rank, file paths for the given move. The strategy used depends on
     * pathMode; when no path is found, the result of PathPlanner is used.
     */
    public List<List<PathGenerator.Point2>> getMovePaths(
            Position initialEngine,
            Position movedEngine,
            Move move,
            int pathMode) {

        // Both positions go through applyCastlingRookFix, the moved one checked against itself,
        // and both may be edited in place.
        initialEngine =
                applyCastlingRookFix(initialEngine, movedEngine, move);

        movedEngine =
                applyCastlingRookFix(movedEngine, movedEngine, move);


        // Snapshot taken after that adjustment and before the generate methods edit initialEngine.
        // The PathPlanner fallbacks use it.
        Position localInitialEngine =
                new Position(initialEngine);

        // Castling always goes to PathPlanner with the moved position first and skips
        // adjustParkingEdge.
        if (move.isLongCastle() || move.isShortCastle()) {

            PathPlanner planner =
                    new PathPlanner();

            return planner.movePath(
                    movedEngine,
                    initialEngine,
                    move,
                    false
            );
        }

        if (MODE_MULTI == pathMode) {

            List<List<PathGenerator.Point2>> paths = new ArrayList<>();

            // Example: in MODE_MULTI, an en passant result that is null, empty or has an empty
            // first path falls through to generatePathsAlt.
            if (Move.isEnPassant(move.getCode())) {

                paths = generateEnPassantPaths(
                        movedEngine,
                        initialEngine,
                        move,
                        MovePathFinder.getInstance()
                );
            }

            if (paths == null
                    || paths.size() <= 0
                    || paths.get(0).size() <= 0) {

                paths = generatePathsAlt(
                        initialEngine,
                        movedEngine,
                        move,
                        false);
            }

            // Only the multi branch and the final branch have this fallback. The default branch
            // returns whatever generatePathsDefault gives.
            if (paths == null) {
                return adjustParkingEdge(new PathPlanner().movePath(movedEngine, localInitialEngine, move, false));
            }

            return paths;
        }


        if (MODE_DEFAULT == pathMode) {
            List<List<PathGenerator.Point2>> paths = new ArrayList<>();
            if (Move.isEnPassant(move.getCode())) {
                paths = generateEnPassantPaths(movedEngine, initialEngine, move, new PathFinder());
            }
            if (paths.size() <= 0 || paths.get(0).size() <= 0) {
                // isSingle is true, so addExtraStep adds nothing in this mode.
                paths = generatePathsDefault(initialEngine, movedEngine, move, true);
            }
            return paths;
        }


        // Reached for MODE_SINGLE and any other mode value. En passant gets a new MovePathFinder
        // here rather than the shared instance.
        List<List<PathGenerator.Point2>> paths = new ArrayList<>();
        if (Move.isEnPassant(move.getCode())) {
            paths = generateEnPassantPaths(movedEngine, initialEngine, move, new MovePathFinder());
        } else {
            paths = generatePathsForMove(initialEngine, movedEngine, move, false);
        }

        if (paths == null) {
            return adjustParkingEdge(new PathPlanner().movePath(movedEngine, localInitialEngine, move, false));
        }

        return paths;
    }

    /**
     * On a capture, replaces the piece on the move's square when a queen is
     * captured and countPieces(4, color) reports 2 for that color.
     */
    private Position applyCastlingRookFix(
            Position initialEngine,
            Position physicalEngine,
            Move move) {

        if (move.isCapture()) {

            // Read before the setStone calls below, so it reflects the stone originally on the
            // target square, or ±5 for en passant.
            int pieceValue =
                    computeMoveValue(move, initialEngine, physicalEngine);

            int whiteState =
                    initialEngine.countPieces(4, 0);

            int blackState =
                    initialEngine.countPieces(4, 1);

            // Example: countPieces(4, 0) returns 2 and pieceValue is -4, so the target square is
            // set to -5. The two conditions need opposite signs of pieceValue, so at most one
            // applies.
            if (whiteState == 2 && pieceValue == -4) {

                initialEngine.setStone(
                        move.getToSqi(),
                        -5);
            }

            if (blackState == 2 && pieceValue == 4) {

                initialEngine.setStone(
                        move.getToSqi(),
                        5);
            }
        }

        return initialEngine;
    }

    /***
     * Points with a rank outside 0 to 7 are parking points. When such points exist,
     * they are removed from the path and replaced by a point at rank 7.5 or -0.5,
     * depending on where the remaining path ends.
     */
    public List<List<PathGenerator.Point2>> adjustParkingEdge(List<List<PathGenerator.Point2>> paths) {
        List<PathGenerator.Point2> edges = new ArrayList<>();
        List<PathGenerator.Point2> noEdges = new ArrayList<>();


        // With more than two paths the second path is adjusted, otherwise the first.
        int index = paths.size() > 2 ? 1 : 0;
        // On-board points keep their order, and off-board points are dropped from wherever they
        // sit in the path.
        for (PathGenerator.Point2 point : paths.get(index)) {
            if (point.rank > 7 || point.rank < 0) {
                edges.add(point);
            } else {
                noEdges.add(point);
            }
        }
        if (edges.size() > 0) {
            PathGenerator.Point2 base = edges.get(0);
            System.out.println("col value for edge = " + base.rank);
            PathGenerator.Point2 toAdd = null;
            // Needs at least one on-board point. Example: off-board ranks 8.2 and 8.6 with a last
            // on-board rank of 5 add a point at rank 7.5 on the first off-board point's file, then
            // one at -0.5 on that file. A last rank of 3 or less adds only the -0.5 point.
            if (noEdges.get(noEdges.size() - 1).rank > 3) {
                toAdd = new PathGenerator.BoardSquare(base.file, 7.5f);
            } else {
                toAdd = new PathGenerator.BoardSquare(base.file, -0.5f);
            }
            noEdges.add(toAdd);
            if (toAdd.rank > 0) {
                noEdges.add(new PathGenerator.BoardSquare(toAdd.file, -0.5f));
            }
            // The rebuilt path replaces the old one inside the same outer list, and that list is
            // returned.
            paths.set(index, noEdges);
            System.out.println("parking = " + edges);
        }
        return paths;
    }

}
