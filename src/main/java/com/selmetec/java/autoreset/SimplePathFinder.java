package com.selmetec.java.autoreset;

import galtetix.position.Position;
import com.selmetec.java.autoreset.PathGenerator.BoardSquare;
import com.selmetec.java.autoreset.PathGenerator.Point2;
import com.selmetec.java.autoreset.PathGenerator.RankComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class SimplePathFinder extends MoveGenerator {

    private static final String TAG = PathGenerator.class.getSimpleName();

    ParkedPieces squareHelper = new ParkedPieces();

    public static final float[] DIRECTIONS = new float[]{
            0,
            -1,
            1,
    };


    public SimplePathFinder() {
    }

    private static void log(String message) {
    }

    private List<Point2> pathsFromCandidates(Position srcPosition, Position dstPosition, int sourcePiece) {
        List<Point2> paths = null;
        ArrayList<int[]> sourceSquares = findSourceSquares(sourcePiece, dstPosition, srcPosition);
        if (sourceSquares.size() > 0) {
            int sourceSquare = 0;
            int targetSquare = -1;
            for (int[] sourceSquarePair : sourceSquares) {
                //Always take first choice
                sourceSquare = sourceSquarePair[0];
                targetSquare = sourceSquarePair[1];
                break;
            }
            //Path exists.
            if (sourceSquare != 0 || targetSquare != 0) {
                paths = this.pathBetween(dstPosition, sourcePiece, sourceSquare, targetSquare);
            }
        }
        return paths;
    }

    /**
     * Finds the move paths leading from the given position to the target position.
     */
    @Override
    public List<List<Point2>> findMovePaths(String fromPosition, String toPosition, int sourcePiece) {
        Position dstPosition = new Position(toPosition, false);
        short[] emptyBoard = createEmptyMask(dstPosition);
        Position srcPosition = new Position(fromPosition, false);
        List<List<Point2>> paths = new ArrayList<List<Point2>>();
        // Each occupied square of the source position is handled on its own, in index order 0 to
        // 63. The order matters because each path updates the destination position and the parking
        // mask.
        for (int index = 0; index <= 63; index++) {
            int piece = srcPosition.getStone(index);
            if (piece != 0) {
                collectRange(srcPosition, dstPosition, paths, index, index, emptyBoard, null);
            }
        }
        return paths;
    }

    /**
     * Finds the move paths leading from the given position to the target position, starting parked paths at the
     * given location.
     */
    @Override
    public List<List<Point2>> findMovePathsWith(String fromPosition, String toPosition, Point2 startLocation) {
        Position dstPosition = new Position(toPosition, false);
        short[] emptyBoard = createEmptyMask(dstPosition);
        Position srcPosition = new Position(fromPosition, false);
        List<List<Point2>> paths = new ArrayList<List<Point2>>();
        for (int index = 0; index <= 63; index++) {
            int piece = srcPosition.getStone(index);
            if (piece != 0) {
                // startLocation becomes the search start for paths that leave the parking slot.
                // findMovePaths passes null instead.
                collectRange(srcPosition, dstPosition, paths, index, index, emptyBoard, startLocation);
            }
        }
        return paths;
    }

    private Point2 makeCoord(boolean showInstructions, float l, float ll) {
        return showInstructions ? new ParkedPieces.ParkedSquare(l, ll) : new BoardSquare(l, ll);
    }


    /**
     * Generates the path for the piece on the given square of the source position.
     * <li>If the square is empty in the target position, the piece is moved in from a candidate square or from the
     * parking slot.
     * <li>If the same piece already stands there, no path is needed.
     * <li>Otherwise the target piece is moved in from the closest candidate square.
     *
     * @param srcPosition
     * @param dstPosition
     * @param squareIndex
     * @param emptyBoard
     * @param startLocation
     * @return
     */
    private List<Point2> findPaths(Position srcPosition, Position dstPosition, int squareIndex, short[] emptyBoard, Point2 startLocation) {
        int targetPiece = dstPosition.getStone(squareIndex);
        List<Point2> paths = null;
        if (targetPiece == 0) {
            int piece = srcPosition.getStone(squareIndex);
            int[] sourceSquare = resolveSource(piece, dstPosition, srcPosition, squareIndex, emptyBoard);
            if (sourceSquare != null) {
                // pathBetween updates dstPosition, and the same object is reused for every square
                // of the scan.
                paths = pathBetween(dstPosition, piece, sourceSquare[0], squareIndex);
            } else {
                int parkingSlot = defaultTarget(piece, emptyBoard);
                paths = fallbackPath(dstPosition, piece, parkingSlot, squareIndex, emptyBoard, startLocation);
            }
        } else if (!isOccupiedBy(squareIndex, srcPosition, targetPiece)) {
            paths = pathsFromCandidates(srcPosition, dstPosition, targetPiece);
        }
        return paths;
    }

    private boolean isBlockedSquare(Position position, int row, int col) {
        int index = galtetix.Chess.colRowToSqi(col, row);
        // An index outside 0..63 counts as blocked.
        return index >= 0 && index < 64 ? !position.isOccupied(index) : true;
    }

    private boolean isBlockedAt(Position position, float x, float y) {
        // Half-square waypoints are never blocked. Only whole-number points are checked against
        // the position.
        if (!(x % 1 == 0.0f && y % 1 == 0.0f)) {
            return false;
        }
        return isBlockedSquare(position, (int) x, (int) y);
    }

    /**
     * Generates the path for the source piece between source square and destination square
     * and moves the piece in the position.
     *
     * @param position
     * @param sourcePiece
     * @param sourceSquareIndex
     * @param targetSquare
     * @return
     */
    public List<Point2> pathBetween(Position position, int sourcePiece, int sourceSquareIndex, int targetSquare) {
        List<Point2> coordinates = null;
        Point2 start = new BoardSquare(galtetix.Chess.sqiToRow(sourceSquareIndex), galtetix.Chess.sqiToCol(sourceSquareIndex));
        Point2 end = new BoardSquare(galtetix.Chess.sqiToRow(targetSquare), galtetix.Chess.sqiToCol(targetSquare));
        coordinates = shortestPath(position, start, end, DIRECTIONS, null);
        System.out.println("Shortest path for " + start + " end " + end + " : " + coordinates);

        // pathBetween changes the given position: the source square is set to 0 and the target to
        // the piece, so later squares in the same scan see the move as done. With no path and
        // either a target of -1 or an occupied target, the position is unchanged and the empty
        // list from shortestPath is returned.
        if (coordinates != null && coordinates.size() > 0) {
            //Mark source free
            position.setStone(sourceSquareIndex, 0);
            //Move piece to target
            position.setStone(targetSquare, sourcePiece);
        } else if ((targetSquare > -1) && position.getStone(targetSquare) == 0) {
            //Manually synthesize a path

            //Mark source free
            position.setStone(sourceSquareIndex, 0);
            //Move piece to target
            position.setStone(targetSquare, sourcePiece);

            boolean parked = false;
            coordinates = buildLinePath(sourceSquareIndex, targetSquare, parked);
        }
        return coordinates;
    }

    /**
     * Candidates are searched in the first position argument. findPaths passes its destination
     * position here.
     */
    public int[] resolveSource(int sourcePiece, Position srcPosition, Position dstPosition, int targetSquareIndex, short[] emptyBoard) {
        ArrayList<int[]> sourceSquares = findSourceSquares(sourcePiece, srcPosition, dstPosition);
        if (sourceSquares.size() > 0) {
            if (sourceSquares.size() > 1) {
                // Pick the closest candidate
                return pickClosest(targetSquareIndex, sourceSquares, sourcePiece);
            } else {
                return sourceSquares.get(0);
            }
        }
        return null;
    }


    private int[] pickClosest(int targetSquareIndex, ArrayList<int[]> sourceSquares, int sourcePiece) {

        int[] closeSourceSuare = null;

        if (galtetix.Chess.stoneToPiece(sourcePiece) == galtetix.Chess.PAWN) {
            //Prefer a source on the same row as the target
            for (int i = 0; i < sourceSquares.size(); i++) {
                int[] sourceSquareCandidate = sourceSquares.get(i);

                if (galtetix.Chess.sqiToCol(sourceSquareCandidate[0]) == galtetix.Chess.sqiToCol(targetSquareIndex)) {
                    //Row same from source to target
                    closeSourceSuare = sourceSquareCandidate;
                }
            }
        } else if (galtetix.Chess.stoneToPiece(sourcePiece) == galtetix.Chess.BISHOP) {
            //Prefer a source on the same column as the target
            for (int i = 0; i < sourceSquares.size(); i++) {
                int[] sourceSquareCandidate = sourceSquares.get(i);

                if (galtetix.Chess.squareColor(sourceSquareCandidate[0]) == galtetix.Chess.squareColor(targetSquareIndex)) {
                    //col same from source to target
                    closeSourceSuare = sourceSquareCandidate;
                }
            }
        }

        if (closeSourceSuare == null) {
            //Nearest source by row and column distance
            int obersedSmallest = 0;
            for (int i = 0; i < sourceSquares.size(); i++) {
                int[] sourceSquareCandidate = sourceSquares.get(i);

                int targetRectN = galtetix.Chess.sqiToCol(targetSquareIndex), targetRectO = galtetix.Chess.sqiToRow(targetSquareIndex);
                int sourceRectN = galtetix.Chess.sqiToCol(sourceSquareCandidate[0]), sourceRectO = galtetix.Chess.sqiToRow(sourceSquareCandidate[0]);

                int sumDiff = Math.abs(sourceRectN - targetRectN) + Math.abs(sourceRectO - targetRectO);
                if ((obersedSmallest == 0 || (sumDiff < obersedSmallest))) {
                    obersedSmallest = sumDiff;
                    closeSourceSuare = sourceSquareCandidate;
                }
            }

        }
        return closeSourceSuare;
    }

    /**
     * Always returns slot 11, the slot createEmptyMask pre-marks.
     */
    private int defaultTarget(int sourcePiece, short[] emptyBoard) {
        return 11;
    }

    private ArrayList<int[]> findSourceSquares(int targetPiece, Position srcPieces, Position position) {
        ArrayList<int[]> candidate = new ArrayList<int[]>();
        for (int sourceIndex = 0; sourceIndex < 64; sourceIndex++) {
            int sourcePiece = srcPieces.getStone(sourceIndex);
            if (sourcePiece != targetPiece) {
                continue;
            }
            //Can pick only if not already on this square in the other position
            if (!isOccupiedBy(sourceIndex, position, sourcePiece)) {
                // The target square does not depend on sourceIndex, so every candidate in one call
                // carries the same value. It is -1 when no square needs this piece.
                int targetSquare = findTargetSquare(targetPiece, srcPieces, position);
                candidate.add(new int[]{sourceIndex, targetSquare});
            }
        }
        return candidate;
    }

    /**
     * Points use the same (first, second) order as makeCoord. Example, not parked, from (1,1) to
     * (4,5): (1,1), (1.5,1.5), (1.5,4.5), (3.5,4.5), (4,5). The piece travels along half-square
     * lines and lands on whole squares only at the two ends.
     */
    public List<Point2> buildLinePath(int sourceSquareIndex, int targetSquare, boolean parking) {
        int startRow = 0, startCol = 0;
        if (parking) {
            startRow = ParkedPieces.parkedRow(sourceSquareIndex);
            startCol = ParkedPieces.parkedCol(sourceSquareIndex);
        } else {
            startRow = galtetix.Chess.sqiToCol(sourceSquareIndex);
            startCol = galtetix.Chess.sqiToRow(sourceSquareIndex);
        }
        int endCol = galtetix.Chess.sqiToRow(targetSquare);
        int endRow = galtetix.Chess.sqiToCol(targetSquare);

        List<Point2> coords = new ArrayList<>();
        coords.add(makeCoord(parking, startCol, startRow));

        float midEndRow = 0;
        //Move the path from origin half a square towards the target
        if (startCol < endCol) {
            midEndRow = Math.min(startCol, endCol) + 0.5f;
        } else if (startCol == endCol) {
            // On edge 7 the offset goes inward to 6.5 instead of outward to 7.5.
            if (startCol != 7) {
                midEndRow = startCol + 0.5f;
            } else {
                midEndRow = startCol - 0.5f;
            }

        } else {
            midEndRow = Math.max(startCol, endCol) - 0.5f;
        }
        // at origin move left or right half a square
        float midEndCol = 0;
        if (startRow < endRow) {
            midEndCol = startRow + 0.5f;
        } else {
            midEndCol = startRow - 0.5f;
        }
        log("next row " + midEndRow + " col " + midEndCol);
        Point2 lastCoord = makeCoord(parking, midEndRow, midEndCol);
        log("next coord " + lastCoord);
        coords.add(lastCoord);

        // if path extends across, make an extra path. This wont happen for knight pair.
        if (Math.abs(startRow - endRow) > 1 && Math.abs(startCol - endCol) > 1) {
            if (startRow < endRow) {
                midEndCol = Math.max(startRow, endRow) - 0.5f;
            } else {
                midEndCol = Math.min(startRow, endRow) + 0.5f;
            }
            coords.add(makeCoord(parking, midEndRow, midEndCol));
        }

        //Last before last to get exactly on top of target leads to next path point which will come over target
        if (startCol < endCol) {
            midEndRow = Math.max(midEndRow, endCol) - 0.5f;
        } else if (startCol == endCol) {

            if (startRow < endRow) {
                midEndCol = Math.max(midEndCol, endRow) - 0.5f;
            } else {
                midEndCol = Math.min(midEndCol, endRow) + 0.5f;
            }
        } else {
            midEndRow = Math.min(midEndRow, endCol) + 0.5f;
        }

        coords.add(makeCoord(parking, midEndRow, midEndCol));
        // Final path point on the target
        coords.add(makeCoord(parking, endCol, endRow));

        return coords;
    }

    /**
     * @param srcPosition
     * @param dstPosition
     * @param coordinates
     * @param start
     * @param end
     * @param emptyBoard  array tracking the parking locations.
     * @param currentPos  Devices current position.
     */
    void collectRange(Position srcPosition, Position dstPosition, List<List<Point2>> coordinates, int start, int end,
                      short[] emptyBoard, Point2 currentPos) {
        for (int sourcePiece = start; sourcePiece <= end; sourcePiece++) {
            List<Point2> paths = findPaths(srcPosition, dstPosition, sourcePiece, emptyBoard, currentPos);
            if (paths != null && paths.size() > 0) {
                log("\n\nfinal merged paths " + paths);
                coordinates.add(paths);
            }
        }
    }

    /**
     * Returns the first index, scanning from 0, that holds the piece in position but not in
     * srcPosition. Returns -1 when no index does.
     */
    int findTargetSquare(int sourcePiece, Position srcPosition, Position position) {
        int targetSquare = -1;
        for (int index = 0; index < 64; index++) {
            if (position.getStone(index) == sourcePiece && srcPosition.getStone(index) != sourcePiece) {
                //Find landing position for source piece
                targetSquare = index;
                break;
            }
        }
        return targetSquare;
    }

    List<Point2> shortestPath(Position position, Point2 start, Point2 end, float[] directions, short[] emptyBoard) {

        List<Point2> path = new ArrayList<Point2>();
        // maps back from a vertex to one of its parents
        HashMap<Point2, Point2> parents = new HashMap<Point2, Point2>();
        Queue<Point2> q = new LinkedList<Point2>(); // nodes to visit later
        parents.put(start, null);
        q.add(start);
        // A null start is allowed because HashMap and LinkedList accept null. peek then returns
        // the queued null and the search ends at once with an empty path, which makes fallbackPath
        // build a line path instead.
        while (q.peek() != null) {
            // get the next node in the queue
            Point2 current = q.poll();
            if (current.equals(end)) {
                // found a path!
                break;
            }
            // find all neighbours that haven't been visited
            for (Point2 neighbour : neighbours(current, position, directions, emptyBoard)) {
                // check if we have a backpointer for the neighbour
                if (!parents.containsKey(neighbour)) {
                    parents.put(neighbour, current);
                    q.add(neighbour);
                }
            }
        }

        // Walking parents back from end stops at the null stored for start, so the path comes out
        // empty if end was never reached or if end equals start.
        while (parents.get(end) != null) {
            path.add(end);
            end = parents.get(end);
        }
        if (path.size() > 0) {
            path.add(start);
        }
        Collections.reverse(path);
        return path;
    }

    /**
     * Returns set of all possible neighbours of a single point
     *
     * @param point
     * @param position
     * @param directions
     * @param rowBoundary
     * @return
     */
    public ArrayList<Point2> neighbours(Point2 point, Position position, float[] directions, short[] rowBoundary) {
        ArrayList<Point2> neighbours = new ArrayList<Point2>();
        // The directions {0, -1, 1} combined on both axes give the eight surrounding points one
        // step away, diagonals included.
        for (float i : directions) {
            for (float j : directions) {
                float newrow = point.file + i;
                float newcol = point.rank + j;
                //Skip the point itself
                if (newrow == point.file && newcol == point.rank) {
                    continue;
                }
                //Parked locations
                if (rowBoundary != null && (newcol == -1 || newcol == 8) && newrow < 8) {
                    if (ParkedPieces.isOnBoard(newrow, newcol) && !ParkedPieces.isBlocked(rowBoundary, newrow, newcol)) {
                        Point2 marknew = new ParkedPieces.ParkedSquare(newrow, newcol);
                        neighbours.add(marknew);
                    }
                    continue;
                }
                //Only for onboard location
                if (!BoardSquare.isOnBoard(newrow, newcol)) {
                    continue;
                }
                if (!isBlockedAt(position, newrow, newcol)) {
                    neighbours.add(new BoardSquare(newrow, newcol));
                }

            }
        }
        // Breadth-first search keeps the first parent it finds, so this ordering decides which of
        // several equally short paths is returned.
        Collections.sort(neighbours, new RankComparator(point));
        return neighbours;
    }

    /**
     * Builds the parking mask; slot 11 starts marked with 2.
     *
     * @param piecesPosition
     * @return
     */
    public short[] createEmptyMask(Position piecesPosition) {
        // One mask is made per call of findMovePaths or findMovePathsWith and shared by all
        // squares of that scan. fallbackPath sets slot 11 to 0 after its first use.
        short[] rowBoundary = new short[32];
        rowBoundary[0] = 0;
        rowBoundary[11] = 2;
        return rowBoundary;
    }

    boolean isOccupiedBy(int targetRect, Position position, int piece) {
        return position.getStone(targetRect) == piece;
    }

    /**
     * Example: from (2,2) to (3,1), dx is 1 and y1 is 1, so the step is anti-diagonal and 1 is
     * returned. 99 marks any other step.
     */
    int antiDiagonalStep(Point2 current, Point2 last) {
        float dx = (last.file - current.file);
        float y1 = (current.rank - last.rank);
        if (dx == y1) {
            return (int) y1;
        }
        return 99;
    }

    int diagonalStep(Point2 current, Point2 last) {
        float dy = (last.rank - current.rank);
        float dx = (last.file - current.file);
        if (dy == dx) {
            return (int) dx;
        }
        return 99;
    }

    boolean sameRank(Point2 last, Point2 current) {
        return current.rank == last.rank;
    }

    boolean sameFile(Point2 last, Point2 current) {
        return current.file == last.file;
    }


    /**
     * When the same kind of step occurs twice in a row, the counter reaches 2. The point joining
     * the two legs (index pos) is then dropped and the list is rescanned recursively. The caller's
     * list is edited in place while its loop is still running.
     */
    private void countMove(List<Point2> shortcutPaths, int[] countMap, int pos, Point2 last, int countFor) {
        countMap[countFor]++;
        resetOthers(countMap, countFor);
        if (countMap[countFor] == 2) {
            shortcutPaths.remove(pos);
            removeRedundantPoints(shortcutPaths);

        }
    }

    void resetOthers(int[] countMap, int countFor) {
        for (int l = 0; l < countMap.length; l++) {
            if (countFor != l) {
                countMap[l] = 0;
            }
        }
    }

    /**
     * Removes points where two consecutive legs of the path go in the same direction
     * (diagonal, anti-diagonal, same rank or same file).
     *
     * @param coords
     */
    @Override
    public List<Point2> removeRedundantPoints(List<Point2> coords) {
        // There is one counter per step kind: diagonal, anti-diagonal, same rank and same file. A
        // step of any other kind leaves all counters as they are.
        int[] countMap = new int[4];
        if (coords.size() >= 3) {
            for (int pos = 0; pos < coords.size(); pos++) {
                Point2 current = coords.get(pos);
                int possuc = pos + 1;
                if (possuc < coords.size()) {
                    Point2 next = coords.get(possuc);
                    int diagonal = diagonalStep(current, next);
                    int diagonalanti = antiDiagonalStep(current, next);
                    if (diagonal != 99) {
                        countMove(coords, countMap, pos, current, 0);
                    } else if (diagonalanti != 99) {
                        countMove(coords, countMap, pos, current, 1);
                    } else if (sameRank(current, next)) {
                        countMove(coords, countMap, pos, current, 2);
                    } else if (sameFile(current, next)) {
                        countMove(coords, countMap, pos, current, 3);
                    }
                }
            }
        }
        return coords;
    }

    public List<Point2> fallbackPath(Position position, int sourcePiece, int parkingSlot, int targetSquare,
                                     short[] emptyBoard, Point2 currentPos) {
        int parkingCol = ParkedPieces.parkedCol(parkingSlot);
        int parkingRow = ParkedPieces.parkedRow(parkingSlot);

        Point2 end = new BoardSquare(galtetix.Chess.sqiToRow(targetSquare), galtetix.Chess.sqiToCol(targetSquare));
        // The parking mask is passed here, so unlike pathBetween this search may step through the
        // parked columns.
        List<Point2> coordinates = shortestPath(position, currentPos, end, DIRECTIONS, emptyBoard);
        // The target and the freed parking slot are recorded before the search result is checked,
        // so they stand even when the path has to be synthesized.
        position.setStone(targetSquare, sourcePiece);
        //Mark parking slot free
        emptyBoard[parkingSlot] = 0;
        if (coordinates != null && coordinates.size() > 0) {
            //Move piece to target
            position.setStone(targetSquare, sourcePiece);

        } else {
            //Manually synthesize a path
            coordinates = buildLinePath(parkingSlot, targetSquare, true);
        }
        return coordinates;
    }
}
