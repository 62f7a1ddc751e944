package com.selmetec.java.autoreset;

import galtetix.position.Position;
import com.selmetec.java.autoreset.PathGenerator.BoardSquare;
import com.selmetec.java.autoreset.PathGenerator.Point2;
import com.selmetec.java.autoreset.PathGenerator.RankComparator;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;

/**
 * Plans movement paths between two positions. Whole coordinates are square centres, and values
 * ending in .5 lie on the lines between squares.
 */
public class PathFinder extends MoveGenerator {
    private static final String TAG = PathGenerator.class.getSimpleName();
    public static final float[] DIRECTIONS = new float[]{0f, -1f, 1f};
    ParkedPieces parkedPieces = new ParkedPieces();

    /**
     * Finds the path for a piece that sits on a square where the end
     * position expects a different piece.
     */
    private List<Point2> pathForPiece(Position pos, Position end, int piece) {
        List<Point2> merged;

        // The end position is searched for squares holding the piece. Only the first candidate is
        // used, and a 0,0 pair counts as no move.
        ArrayList<int[]> candidates = findCandidates(piece, end, pos);
        if (candidates.size() > 0) {
            int[] data = candidates.get(0);
            int src = data[0];
            int dst = data[1];
            if (src != 0 || dst != 0) {
                merged = findPath(end, piece, src, dst);
            } else {
                return null;
            }
        } else {
            return null;
        }

        return merged;
    }

    private Point2 createSquare(boolean isParked, float f1, float f2) {
        Point2 square;
        if (isParked) {
            square = new ParkedPieces.ParkedSquare(f1, f2);
        } else {
            square = new BoardSquare(f1, f2);
        }
        return square;
    }

    /**
     * increment count to keep track of slope occurrences
     * and clear the other slopes
     */
    private void countAndPrune(List<Point2> ret, int[] counts, int index, Point2 newSquare, int i) {
        counts[i]++;
        clearOthers(counts, i);

        if (counts[i] == 2) {
            ret.remove(index);
        } else {
            return;
        }
        removeRedundantPoints(ret);
    }

    private List<Point2> collectPaths(Position pos, Position end, int src, short[] parByte, Point2 newSquare) {
        List<Point2> paths;
        // square is empty in the end position
        int dst = end.getStone(src);
        if (dst == 0) {
            int piece = pos.getStone(src);
            System.out.println("doMove: = " + pos.toString());
            System.out.println("pos = " + end.toString());
            // When no board candidate exists, the code falls back to a parked slot holding the
            // same piece code. With neither, there is no path.
            int[] data = resolveSourceSquare(piece, end, pos, src, parByte);
            if (data != null) {
                paths = findPath(end, piece, data[0], src);
            } else {
                int parkedIndex = parkedPieces.indexOfPiece(piece, parByte);
                if (parkedIndex == -1) {
                    return null;
                }
                paths = findPathFromParked(end, piece, parkedIndex, src, parByte, newSquare);
            }
        } else if (!isPieceAt(src, pos, dst)) {
            return pathForPiece(pos, end, dst);
        } else {
            // The value at src is the same in both positions, so nothing moves.
            return null;
        }

        return paths;
    }

    /**
     * Choose one of several candidates for the given piece
     */
    private int[] chooseCandidate(int src, ArrayList<int[]> candidates, int piece) {
        int[] candidate = null;

        // Pawns prefer a candidate on src's column, bishops one on its square colour. When several
        // match, the last one in the list wins.
        if (galtetix.Chess.stoneToPiece(piece) == galtetix.Chess.PAWN) {
            for (int i = 0; i < candidates.size(); i++) {
                final int[] data = candidates.get(i);
                // if the piece moved along the same rank
                if (galtetix.Chess.sqiToCol(data[0]) == galtetix.Chess.sqiToCol(src)) {
                    candidate = data;
                }
            }
        } else if (galtetix.Chess.stoneToPiece(piece) == galtetix.Chess.BISHOP) {
            for (int i = 0; i < candidates.size(); i++) {
                final int[] data = candidates.get(i);
                if (galtetix.Chess.squareColor(data[0]) == galtetix.Chess.squareColor(src)) {
                    candidate = data;
                }
            }
        }

        // Otherwise the candidate with the smallest Manhattan distance is taken, and the earlier
        // one wins a tie. Example: a difference of 2 in column and 1 in row gives d = 3.
        if (candidate == null) {
            int minDist = 0;
            for (int i = 0; i < candidates.size(); i++) {
                final int[] data = candidates.get(i);
                int pos1 = data[0];
                int d = 0 + Math.abs(galtetix.Chess.sqiToCol(pos1) - galtetix.Chess.sqiToCol(src)) + Math.abs(galtetix.Chess.sqiToRow(pos1) - galtetix.Chess.sqiToRow(src));
                if (minDist == 0 || d < minDist) {
                    minDist = d;
                    candidate = data;
                }
            }
        }
        return candidate;
    }

    // squares holding the piece in the first position but not in the second
    private ArrayList<int[]> findCandidates(int piece, Position pos, Position end) {
        ArrayList<int[]> candidates = new ArrayList<>();

        for (int i = 0; i < 64; i++) {
            final int dst = pos.getStone(i);
            // Each entry is {square, target}. The target comes from findNewSquare, so it is the
            // same for every entry and is -1 when nothing is found.
            if (dst == piece && !isPieceAt(i, end, dst)) {
                int[] data = new int[2];
                data[0] = i;
                data[1] = findNewSquare(piece, pos, end);
                candidates.add(data);
            }
        }
        return candidates;
    }

    private boolean isEmptySquare(Position end, int sq_x, int sq_y) {
        int i = galtetix.Chess.colRowToSqi(sq_y, sq_x);
        // Indexes outside 0..63 count as empty.
        if (i >= 0 && i < 64) {
            return !end.isOccupied(i);
        }
        return true;
    }

    private boolean isFreeAt(Position pos, float x, float y) {
        // Only whole coordinates map to squares, so points between squares are never reported
        // free.
        if (x % 1 == 0 && y % 1 == 0) {
            return isEmptySquare(pos, (int) x, (int) y);
        }
        return false;
    }

    private static void log(String message) {
    }

    /**
     * Finds paths for pieces that need to move
     */
    public List<Point2> findPath(Position pos, int piece, int src, int dst) {
        Point2 start = new BoardSquare(galtetix.Chess.sqiToRow(src), galtetix.Chess.sqiToCol(src));
        BoardSquare end = new BoardSquare(galtetix.Chess.sqiToRow(dst), galtetix.Chess.sqiToCol(dst));
        List<PathGenerator.Point2> bpos = shortestPath(pos,
                start,
                end, DIRECTIONS, null);
        System.out.println("Shortest path for " + start + " end " + end + " : " + bpos);
        // A found route is returned as is. Otherwise, when dst is in range and holds 0,
        // routeAround builds a path along the square edges. If neither applies, the result is
        // empty.
        if (bpos != null && bpos.size() > 0) {
            pos.setStone(src, 0);
            pos.setStone(dst, piece);
        } else if (dst > -1 && pos.getStone(dst) == 0) {
            pos.setStone(src, 0);
            pos.setStone(dst, piece);
            bpos = routeAround(src, dst, false);
        }

        return bpos;
    }

    /**
     * Find paths for  current and target positions
     */
    @Override
    public List<List<Point2>> findMovePaths(String currentFen, String targetFen, int item) {
        Position endPos = new Position(targetFen, false);

        // Built once from the target position and shared by every square. findPathFromParked
        // clears the slots it uses, so later squares cannot take them again.
        short[] parked = parkedPieces.buildParkedArray(endPos);

        Position startPos = new Position(currentFen, false);

        ArrayList<List<Point2>> paths = new ArrayList<>();
        // Squares are handled in ascending order, and later squares see the parked slots already
        // consumed.
        for (int i = 0; i <= 63; i++) {
            if (startPos.getStone(i) != 0) {
                collectRange(startPos, endPos, paths, i, i, parked, null);
            }
        }
        return paths;
    }

    /**
     * Find paths for move to parked
     */
    @Override
    public List<List<Point2>> findMovePathsWith(String currentFen, String targetFen, Point2 parkedToStart) {
        Position endPos = new Position(targetFen, false);

        short[] parked = parkedPieces.buildParkedArray(endPos);

        Position startPos = new Position(currentFen, false);

        ArrayList<List<Point2>> paths = new ArrayList<>();
        for (int i = 0; i <= 63; i++) {
            if (startPos.getStone(i) != 0) {
                collectRange(startPos, endPos, paths, i, i, parked, parkedToStart);
            }
        }
        return paths;
    }

    /**
     * Remove any paths that are in a straight line
     */
    @Override
    public List<Point2> removeRedundantPoints(List<Point2> ret) {
        // track the number of consecutive points on each slope:
        // 0 - diag
        // 1 - anti diag
        // 2 - same col
        // 3 - same row
        int[] counts = new int[4];

        // Lists shorter than three points come back unchanged.
        if (ret.size() >= 3) {
            int index = 0;
            while (index < ret.size()) {
                Point2 oldSquare = ret.get(index);
                index++;
                if (index < ret.size()) {
                    Point2 newSquare = ret.get(index);
                    // see if the last point has the same slope as the one before
                    int slope = diagonalSlope(oldSquare, newSquare);
                    int slope2 = antiDiagonalSlope(oldSquare, newSquare);
                    // The first match decides the counter, checked as diagonal, anti-diagonal,
                    // column, then row. A zero-length step matches diagonal with slope 0. A step
                    // matching none leaves the counts as they are.
                    if (slope != 99) {
                        countAndPrune(ret, counts, index - 1, oldSquare, 0);
                    } else if (slope2 != 99) {
                        countAndPrune(ret, counts, index - 1, oldSquare, 1);
                    } else if (isSameColumn(oldSquare, newSquare)) {
                        countAndPrune(ret, counts, index - 1, oldSquare, 2);
                    } else if (isSameRow(oldSquare, newSquare)) {
                        countAndPrune(ret, counts, index - 1, oldSquare, 3);
                    }
                }
            }
        }
        return ret;
    }

    public void adjustEndpoint(List<PathGenerator.Point2> paths) {
        System.out.println("paths = " + paths);
        // make the last step go off slightly
        if (paths.size() > 2) {
            final float row1 = paths.get(paths.size() - 2).file;
            final float col1 = paths.get(paths.size() - 2).rank;
            final float row2 = paths.get(paths.size() - 1).file;
            final float col2 = paths.get(paths.size() - 1).rank;
            // The final point is moved 0.08 further along the last step. Example: a last step from
            // (3,3) to (4,4) ends at (4.08,4.08).
            final float alpha = 0.08f;

            // direction of the last step
            float x1 = 0;
            float y1 = 0;
            if (row2 > row1 && col2 > col1) {
                x1 = 1;
                y1 = 1;
            } else if (row2 < row1 && col2 > col1) {
                x1 = -1;
                y1 = 1;
            } else if (row2 > row1 && col2 < col1) {
                x1 = 1;
                y1 = -1;
            } else if (row2 < row1 && col2 < col1) {
                x1 = -1;
                y1 = -1;
            } else if (row2 == row1 && col2 > col1) {
                x1 = 0;
                y1 = 1;
            } else if (row2 == row1 && col2 < col1) {
                x1 = 0;
                y1 = -1;
            } else if (row2 < row1 && col2 == col1) {
                x1 = -1;
                y1 = 0;
            } else if (row2 > row1 && col2 == col1) {
                x1 = 1;
                y1 = 0;
            }

            float xstar = row2 + alpha * x1;
            float ystar = col2 + alpha * y1;

            float rem = paths.get(paths.size() - 1).file % 1;
            float rem2 = paths.get(paths.size() - 1).rank % 1;
            // An endpoint off a square centre is left alone unless it is parked.
            if ((rem != 0 || rem2 != 0)
                    && !(paths.get(paths.size() - 1) instanceof ParkedPieces.ParkedSquare)
                    ) {
                return;
            }

            // only change the last point if it's on a square centre or parked
            Point2 newpos = new BoardSquare(xstar, ystar);
            paths.set(paths.size() - 1, newpos);
        }
    }

    /**
     * Do they share the same row?
     */
    boolean isSameRow(Point2 oldSquare, Point2 newSquare) {
        return newSquare.file == oldSquare.file;
    }

    /**
     * Do they share the same column?
     */
    boolean isSameColumn(Point2 oldSquare, Point2 newSquare) {
        return newSquare.rank == oldSquare.rank;
    }

    void clearOthers(int[] counts, int keep) {
        for (int i = 0; i < counts.length; i++) {
            if (keep != i) {
                counts[i] = 0;
            }
        }
    }

    /**
     * Used to find the source square in the case of multiple candidates
     *
     * @param piece    Piece to look for
     * @param endPos   Position that holds the piece on the candidate squares
     * @param startPos Position compared against
     * @param dst      Destination of piece
     * @param parBytes Lookup of parked pieces
     * @return Chosen candidate or null if there is none
     */
    public int[] resolveSourceSquare(int piece, Position endPos, Position startPos, int dst,
                                     final short[] parBytes) {
        // find piece square
        int[] bestCandidate = null;
        ArrayList<int[]> candidates = findCandidates(piece, endPos, startPos);

        if (candidates.size() > 0) {
            // A single candidate is taken without scoring.
            if (candidates.size() > 1) {
                bestCandidate = chooseCandidate(dst, candidates, piece);
            } else {
                bestCandidate = candidates.get(0);
            }
        }

        return bestCandidate;
    }

    /**
     * Build a path between the squares that runs along the lines between squares
     */
    public List<Point2> routeAround(int src, int dst, boolean isFromParked) {

        int srcRow;
        int srcCol;

        // A parked src is a slot index and is mapped through the parking row and column helpers.
        if (isFromParked) {
            srcRow = ParkedPieces.parkedRow(src);
            srcCol = ParkedPieces.parkedCol(src);
        } else {
            srcRow = galtetix.Chess.sqiToCol(src);
            srcCol = galtetix.Chess.sqiToRow(src);
        }

        int dstRow = galtetix.Chess.sqiToCol(dst);
        int dstCol = galtetix.Chess.sqiToRow(dst);

        List<PathGenerator.Point2> newSquare = new ArrayList<>();
        float col;
        float row;

        // add source square
        newSquare.add(createSquare(isFromParked, srcCol, srcRow));

        // 1st waypoint
        if (srcCol >= dstCol) {
            // Example: src col 2 row 1, dst col 5 row 6 gives (2,1), (2.5,1.5), (2.5,5.5),
            // (4.5,5.5), (5,6).
            if (srcCol == dstCol) {
                if (srcCol != 7) {
                    col = srcCol + 0.5f;
                } else {
                    // same column but no room past column 7
                    col = srcCol - 0.5f;
                }
            } else {
                col = Math.max(srcCol, dstCol) - 0.5f;
            }
        } else {
            col = Math.min(srcCol, dstCol) + 0.5f;
        }

        if (srcRow < dstRow) {
            row = srcRow + 0.5f;
        } else {
            row = srcRow - 0.5f;
        }
        log("next row " + col + " col " + row);
        Point2 nextSq = createSquare(isFromParked, col, row);
        log("next coord " + nextSq);
        newSquare.add(nextSq);

        // 2nd waypoint
        if (Math.abs(srcRow - dstRow) > 1 && Math.abs(srcCol - dstCol) > 1) {
            if (srcRow < dstRow) {
                row = Math.max(srcRow, dstRow) - 0.5f;
            } else {
                row = Math.min(srcRow, dstRow) + 0.5f;
            }
            nextSq = createSquare(isFromParked, col, row);
            newSquare.add(nextSq);
        }

        if (srcCol < dstCol) {
            col = Math.max(col, dstCol) - 0.5f;
        } else {
            if (srcCol == dstCol) {
                if (srcRow < dstRow) {
                    row = Math.max(row, dstRow) - 0.5f;
                } else {
                    row = Math.min(row, dstRow) + 0.5f;
                }
            } else {
                col = Math.min(col, dstCol) + 0.5f;
            }
        }


        // If this waypoint would repeat the previous one, it is pushed a further half step toward
        // dst.
        Point2 scoord = new BoardSquare(nextSq.file, nextSq.rank);
        if (scoord.rank == row && scoord.file == col) {
            if (srcCol < dstCol) {
                col = Math.max(col, dstCol) - 0.5f;
            }
            if (srcRow < dstRow) {
                row = Math.max(row, dstRow) - 0.5f;
            } else {
                row = Math.min(row, dstRow) + 0.5f;
            }
        }

        newSquare.add(createSquare(isFromParked, col, row));

        // end point
        newSquare.add(createSquare(isFromParked, dstCol, dstRow));
        return newSquare;
    }

    /**
     * Loop over the start and end positions
     */
    void collectRange(Position startPos, Position endPos, List<List<PathGenerator.Point2>> ret, int start, int end,
                      final short[] parByte, PathGenerator.Point2 parkedToStart) {
        // Both bounds are inclusive; callers pass a single square.
        for (; start <= end; start++) {
            // dont care about pieces on the same square
            List<PathGenerator.Point2> merged = collectPaths(startPos, endPos, start, parByte, parkedToStart);
            if (merged != null && merged.size() > 0) {
                log("\n\nfinal merged paths " + merged);
                ret.add(merged);
            }
        }
    }

    /**
     * find the square holding the piece in the end position but not in the current one
     *
     * @param posPiece Piece to find
     * @param pos      State of the current board
     * @param end      End position
     * @return Return the square or -1 if the square wasn't found
     */
    int findNewSquare(int posPiece, Position pos, Position end) {
        for (int i = 0; i < 64; i++) {
            if (end.getStone(i) == posPiece && pos.getStone(i) != posPiece) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Find using the shortest path
     */
    List<Point2> shortestPath(Position pos, PathGenerator.Point2 start, PathGenerator.Point2 end, float[] dirs, short[] parked) {
        // Breadth-first search. visitedMap maps each point to the point it was reached from, and
        // start maps to null. Neighbour order comes from RankComparator, which decides among
        // routes of equal length.
        List<Point2> path = new ArrayList<>();

        Map<Point2, Point2> visitedMap = new HashMap<>();
        Queue<Point2> queue = new LinkedList<>();

        visitedMap.put(start, null);
        queue.add(start);

        while (queue.peek() != null) {
            Point2 visitedSquare = queue.poll();
            if (visitedSquare.equals(end)) break;
            for (Point2 neighbour : neighbours(visitedSquare, pos, dirs, parked)) {
                if (!visitedMap.containsKey(neighbour)) {
                    visitedMap.put(neighbour, visitedSquare);
                    queue.add(neighbour);
                }
            }
        }

        //Path reconstruction
        while (visitedMap.get(end) != null) {
            path.add(end);
            end = visitedMap.get(end);
        }
        // Start is added last because its predecessor is null; the reverse then gives start-to-end
        // order.
        if (path.size() > 0) {
            path.add(start);
        }
        Collections.reverse(path);

        return path;
    }

    /**
     * Format the points of the paths as text
     */
    public String formatPaths(List<List<PathGenerator.Point2>> qpaths) {
        StringBuilder paths = new StringBuilder();
        DecimalFormat format;
        // Locale.US keeps '.' as the decimal separator. The '#.##' pattern prints at most two
        // decimals and drops trailing zeros, so 3.0 prints as 3.
        NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
        if (nf instanceof DecimalFormat) {
            format = (DecimalFormat) nf;
            format.applyPattern("#.##");
        } else {
            format = new DecimalFormat("#.##");
        }
        StringBuilder tmp = new StringBuilder();
        // Print path
        for (int pos = 0; pos < qpaths.size(); pos++) {
            List<PathGenerator.Point2> paths1 = qpaths.get(pos);
            // The path is adjusted in place before printing.
            adjustEndpoint(paths1);
            if (paths1.size() > 1) {
                for (int j1 = 0; j1 < paths1.size(); ) {
                    // Each point prints as rank,file. Points are joined by ':', each path ends
                    // with '|', and single-point paths are skipped. Example: 1,2:1.5,2.5|
                    BoardSquare square = (BoardSquare) paths1.get(j1);
                    tmp.append(format.format(square.rank));
                    tmp.append(',');
                    tmp.append(format.format(square.file));
                    boolean lastPath = (++j1 == paths1.size());
                    if (lastPath) {
                        tmp.append('|');
                        paths.append(tmp.toString());
                        tmp.delete(0, tmp.length());
                    } else {
                        tmp.append(":");
                    }
                }
            }
        }
        return paths.toString();
    }

    /**
     * Get all neighbouring positions of the square
     */
    public ArrayList<PathGenerator.Point2> neighbours(PathGenerator.Point2 pos, Position pos1, float[] dirs, short[] parked) {
        ArrayList<PathGenerator.Point2> positions = new ArrayList<>();

        for (float i : dirs) {
            for (float j : dirs) {
                float y = pos.file;
                float x = pos.rank;
                float x3 = x + j;
                float y2 = y + i;
                // dont count staying at the same position
                if (x3 != x || y2 != y) {
                    // A rank of -1 or 8 with file below 8 becomes a parking point. This happens
                    // only when a parked array is given and the slot is not blocked.
                    if ((x3 == -1 || x3 == 8) && y2 < 8 && parked != null) {
                        if (ParkedPieces.isOnBoard(y2, x3) && !ParkedPieces.isBlocked(parked, y2, x3)) {
                            positions.add(new ParkedPieces.ParkedSquare(y2, x3));
                        }
                    } else if (BoardSquare.isOnBoard(y2, x3)) {
                        if (isFreeAt(pos1, y2, x3)) {
                            positions.add(new BoardSquare(y2, x3));
                        }
                    }
                }
            }
        }
        // Sorting relative to pos fixes the order in which the search expands points.
        Collections.sort(positions, new RankComparator(pos));
        return positions;
    }

    /**
     * Does the board have the given piece on the square?
     *
     * @param start Square to check
     * @param pos   Position to look at
     * @param dst   Piece to confirm
     * @return true if the piece is on the start square.
     */
    boolean isPieceAt(int start, Position pos, int dst) {
        return pos.getStone(start) == dst;
    }

    /**
     * Returns the step size when the file change equals the negated rank change, and 99 otherwise.
     * Example: (2,5) to (3,4) gives 1.
     */
    int antiDiagonalSlope(Point2 a, Point2 b) {
        float p1 = b.file - a.file;
        float p2 = a.rank - b.rank;

        if (p1 == p2) {
            return (int) p2;
        }
        return 99;
    }

    /**
     * Find the square's slope
     */
    int diagonalSlope(Point2 a, Point2 b) {
        float p1 = b.file - a.file;
        float p2 = b.rank - a.rank;

        if (p1 == p2) {
            return (int) p2;
        }
        return 99;
    }

    /**
     * Search breadth-first from the given start to the destination square
     */
    public List<Point2> findPathFromParked(Position pos, int piece, int src, int dst, short[] parked, Point2 start) {
        int parkedCol = ParkedPieces.parkedCol(src);
        int parkedRow = ParkedPieces.parkedRow(src);
        Point2 end = new BoardSquare(galtetix.Chess.sqiToRow(dst), galtetix.Chess.sqiToCol(dst));

        // The search starts at the given start point, or at the parked slot when none is given,
        // and the parked array lets it pass through parking points.
        if (start == null) {
            start = new ParkedPieces.ParkedSquare(parkedCol, parkedRow);
        }
        List<Point2> bpos = shortestPath(pos, start, end, DIRECTIONS, parked);
        pos.setStone(dst, piece);
        // The slot is cleared in the shared array so no later lookup reuses it.
        parked[src] = 0;

        if (bpos != null && bpos.size() > 0) {
            pos.setStone(dst, piece);
        } else {
            bpos = routeAround(src, dst, true);
        }

        return bpos;
    }
}
