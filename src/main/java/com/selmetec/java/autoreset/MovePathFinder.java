/*
 * Works out how pieces move between two board positions given as strings. For each moved piece it
 * produces a list of points for that piece to travel along. findMovePaths visits every occupied
 * square of the current position in index order, and computeSquarePath picks a source and
 * destination for each. The source is either another board square found by comparing both
 * positions or one of sixteen parking spots. resolvePath or pathFromParking then route the piece
 * with a breadth-first search over free squares; when the search finds nothing, buildWaypoints
 * builds a fallback route through half-step points between squares. The next position and the
 * parked array are updated as each path is chosen, so squares handled later see earlier moves.
 */
package com.selmetec.java.autoreset;

import galtetix.position.Position;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class MovePathFinder extends MoveGenerator
{

    private static final String TAG = PathGenerator.class.getSimpleName();

    ParkedPieces helper = new ParkedPieces();
    private static  MovePathFinder   instance;
    /**
     * Per-axis step offsets: neighbours pairs them, skipping the zero-zero pair, to reach the
     * eight surrounding squares, and resolvePath and pathFromParking hand them to bfsPath.
     */
    public final static float[] OFFSETS = new float[] { 0, -1, 1 };

    public static MovePathFinder getInstance()
    {
         // Each call builds a fresh instance and overwrites the stored one, so callers never share
         // an instance.
         instance = new MovePathFinder();
        return instance;
    }


    @Override
    public List<List<PathGenerator.Point2>> findMovePaths(String current, String next, int parkedIndex)
    {
        short[] parked = null;

        // board, built from next, is the working position: resolvePath and pathFromParking write
        // moved stones into it while the loop below runs.
        Position board = new Position(next, false);

        // parked is read by the parking-square checks in neighbours and cleared slot by slot in
        // pathFromParking.
        parked = helper.buildParkedArray(board);

        Position prev = new Position(current, false);

        List<List<PathGenerator.Point2>> listbest = new ArrayList<List<PathGenerator.Point2>>();

        // Squares are visited from 0 to 63, so a move written into board for an earlier square is
        // already visible when a later square is checked.
        for (int i = 0; i <=63; i++) {

            if (prev.getStone(i) != 0) {
                // from and to are both i, so each call handles exactly one square.
                collectPaths(prev, board, listbest, i, i, parked, parkedIndex);
            }

        }

        return listbest;
    }

    void collectPaths(Position current, Position next, List<List<PathGenerator.Point2>> paths, int from, int to, short[] parked, int parkedIndex)
    {
        for (; from <= to; from++) {
            List<PathGenerator.Point2> coordPath = computeSquarePath(current, next, from, parked, parkedIndex);
            // Null or empty paths are dropped, so squares that need no move add nothing.
            if (coordPath != null && coordPath.size() > 0) {
                debugLog("\n\nfinal merged paths " + coordPath);
                paths.add(coordPath);
            }
        }
    }

    private List<PathGenerator.Point2> computeSquarePath(Position current, Position next, int sqi, short[] parked, int parkedIndex)
    {
        int piece = next.getStone(sqi);
        if (piece == 0) {
            // the square is emptied in the next position: bring its piece from the board or from parking
            int movedPiece = current.getStone(sqi);
            // next is passed as last and current as board, so the candidates are squares where
            // next holds the same stone and current does not; one of them is routed to sqi.
            int[] candidate = chooseCandidate(movedPiece, next, current, sqi, parked);
            if (candidate != null) {
                return resolvePath(next, movedPiece, candidate[0], sqi);
            }
            // No such square exists, so the stone is brought from the parking spot at parkedIndex
            // instead.
            return pathFromParking(next, movedPiece, parkedIndex, sqi, parked);
        }
        // The square holds the same stone in both positions, so nothing moves.
        if (isOccupiedBy(sqi, current, piece)) {
            return null;
        }
        return pathForMovedPiece(current, next, piece);
    }

    private List<PathGenerator.Point2> pathForMovedPiece(Position current, Position next, int piece)
    {
        // Only the first candidate is used; candidate[1] comes from findDestination and is -1 when
        // no square holds the stone in current without holding it in next.
        ArrayList<int[]> candidates = collectCandidates(piece, next, current);
        if (candidates.size() > 0) {
            int[] candidate = candidates.get(0);
            int src = candidate[0];
            if (src == 0 && candidate[1] == 0) {
                return null;
            }
            return resolvePath(next, piece, src, candidate[1]);
        }
        return null;
    }

    @Override
    public List<PathGenerator.Point2> removeRedundantPoints(List<PathGenerator.Point2> path) {

        // 99 marks a step that is not a diagonal in that direction.
        int diagonal = 99;
        int antiDiagonal = 99;

        // One run counter per step kind: 0 diagonal, 1 anti-diagonal, 2 equal rank, 3 equal file;
        // zeroOthers keeps only the current kind's run.
        int stepCount[] = new int[4];

        // A path of two points or fewer has no middle point to drop.
        if (path.size() < 3) {
            return path;
        }
        // Each pair (i, i+1) is classified. Two consecutive pairs of one kind make countStep drop
        // the shared middle point and rerun the pass on the shorter list. Example:
        // (0,0),(1,1),(2,2) gives diagonal twice, so (1,1) is removed and the recursive call
        // returns at once on two points.
        for (int i = 0; i < path.size();) {
            PathGenerator.Point2 first = path.get(i);

            int i1 = i + 1;
            if (i1 < path.size()) {

                PathGenerator.Point2 second = path.get(i1);

                diagonal = diagonalStep(first, second);
                antiDiagonal = antiDiagonalStep(first, second);

                // Equal consecutive points give a zero step and count as diagonal; a half step of
                // 0.5 casts to 0, which still differs from 99.
                if (diagonal != 99) {
                    countStep(path, stepCount, i, first, 0);
                } else if (diagonal == 99 && antiDiagonal != 99) {
                    countStep(path, stepCount, i, first, 1);
                } else if (sameColumn(first, second)) {
                    countStep(path, stepCount, i, first, 2);
                } else if (sameRow(first, second)) {
                    countStep(path, stepCount, i, first, 3);
                }

            }

            i = i1;

        }

        // The same list is returned, edited in place.
        return path;
    }

    /**
     * Counts a step of the given kind; a second step of the same kind in a row
     * removes the point at index and simplifies the path again.
     */
    private void countStep(List<PathGenerator.Point2> path, int[] stepCount, int index, PathGenerator.Point2 point, int kind) {
        stepCount[kind]++;
        zeroOthers(stepCount, kind);
        if (stepCount[kind] == 2) {
            // index is the first point of the second matching pair, which is the point shared by
            // both pairs.
            path.remove(index);
            removeRedundantPoints(path);
        }
    }

    int antiDiagonalStep(PathGenerator.Point2 first, PathGenerator.Point2 second) {

        // Anti-diagonal when the file grows by as much as the rank shrinks; the result is that
        // amount truncated to int, or 99 otherwise.
        float xStep = second.file - first.file;
        float yStep = first.rank - second.rank;
        float step = 99;
        if (xStep == yStep) {
            step = yStep;
        }

        return (int) step;

    }

    int diagonalStep(PathGenerator.Point2 first, PathGenerator.Point2 second) {

        // Diagonal when file and rank change by the same amount; the result is that amount
        // truncated to int, or 99 otherwise.
        float xStep = second.file - first.file;
        float yStep = second.rank -first.rank;
        float step = 99;
        if (xStep == yStep) {
            step = yStep;
        }

        return (int) step;

    }

    void zeroOthers(int[] arr, int index) {
        for (int i = 0; i < arr.length; i++) {
            if (index != i) {
                arr[i] = 0;
            }
        }
    }

    boolean sameRow(PathGenerator.Point2 first , PathGenerator.Point2 second) {
        return second.file == first.file;

    }

    boolean sameColumn(PathGenerator.Point2 first, PathGenerator.Point2 second)  {
        return second.rank == first.rank;
    }


    public int[] chooseCandidate(int piece, Position last, Position board,
                                 int destinationSqi, short[] parked)
    {
        // With several candidates pickClosest decides, with one it is used directly, and with none
        // the result is null.
        ArrayList<int[]> listbest = collectCandidates(piece, last, board);
        int[] best;
        if (listbest.size() > 0)
        {
            if (listbest.size() > 1) {
                best = pickClosest(destinationSqi, listbest, piece);
            } else {
                best = listbest.get(0);
            }
            return best;
        }
        return null;
    }


    private ArrayList<int[]> collectCandidates(int piece, Position last, Position board)
    {
        ArrayList<int[]> listbest = new ArrayList<>();
        for (int i = 0; i < 64; i++)
        {
            int c = last.getStone(i);
            if (c == piece)
            {
                if (!isOccupiedBy(i, board, c))
                {
                    int destinationSqi = findDestination(piece, last, board);
                    int[] goodpair = new int[] {i,destinationSqi};
                    listbest.add(goodpair);
                }
            }
        }
        return listbest;
    }

    /**
     * We find the closest piece amongst best candidates
     */
    private int[] pickClosest(final int destinationSqi,
                                     final ArrayList<int[]> listbest, int piece) {
        int[] best = null;
        // Only pawns and bishops have a piece-specific rule; other pieces, and pawns or bishops
        // with no matching candidate, fall to the distance rule below.
        if (galtetix.Chess.stoneToPiece(piece) == galtetix.Chess.PAWN) {
            for (int j = 0; j < listbest.size(); j++) {
                int[] p1 = listbest.get(j);
                // keep the last candidate on the destination's row

                int r1 = galtetix.Chess.sqiToCol(p1[0]);
                int r2 = galtetix.Chess.sqiToCol(destinationSqi);
                if (r1 == r2) {
                    best = p1;
                }
            }
        } else if (galtetix.Chess.stoneToPiece(piece) == galtetix.Chess.BISHOP) {
            for (int j = 0; j < listbest.size(); j++) {
                int[] p1 = listbest.get(j);
                // keep the last candidate sharing the destination's squareColor()
                int t1 = galtetix.Chess.squareColor(p1[0]);
                int t2 = galtetix.Chess.squareColor(destinationSqi);
                if (t1 == t2) {
                    best = p1;
                }
            }
        }

        if (best == null) {
            // fall back to the nearest candidate by Manhattan distance
            int diff = 0;
            for (int j = 0; j < listbest.size(); j++) {
                int[] p1 = listbest.get(j);

                int d = p1[0];
                int r1 = galtetix.Chess.sqiToCol(destinationSqi);
                int f1 = galtetix.Chess.sqiToRow(destinationSqi);
                int r2 = galtetix.Chess.sqiToCol(d);
                int f2 = galtetix.Chess.sqiToRow(d);
                // Example: for a destination at column 3 row 4, a candidate at column 1 row 4
                // scores 2 and one at column 3 row 5 scores 1, so the second wins; the strict <
                // keeps the earlier of equal scores.
                int currdiff = Math.abs(r2 - r1) + Math.abs(f2 - f1);
                if ((diff == 0) || (currdiff < diff)) {
                    diff = currdiff;
                    best = p1;
                }
            }
        }
        return best;
    }


    public   List<PathGenerator.Point2> resolvePath(Position board, int piece, int src, int destination) {


        List<PathGenerator.Point2> coordPath = null;

        int destinationSqi = destination;

        // parked is null here, so only free board squares are searched; a route exists only when
        // the destination square is free, since the goal is reached only as a free neighbour.
        coordPath = bfsPath(board, new PathGenerator.BoardSquare(galtetix.Chess.sqiToRow(src), galtetix.Chess.sqiToCol(src)),
                new PathGenerator.BoardSquare(galtetix.Chess.sqiToRow(destinationSqi), galtetix.Chess.sqiToCol(destinationSqi))
                , OFFSETS, null);

        // On success the move is written into board, so later searches see src as free and the
        // destination as taken.
        if (coordPath != null && coordPath.size() > 0)
        {


            board.setStone(src, 0);
            board.setStone(destinationSqi, piece);

        }else if(destination>-1 && board.getStone(destinationSqi)==0){

            // No route was found, but the destination is a real, empty square, so the move is
            // still recorded and a half-step waypoint route replaces the search result. In every
            // other case the empty list from bfsPath is returned.
            board.setStone(src, 0);
            board.setStone(destinationSqi, piece);

            coordPath =  buildWaypoints(src, destinationSqi,false);

        }
        return coordPath;
    }



    /**
     * Builds a fallback route along the lines between squares. It runs from the start to a point
     * half a step off it towards the destination, then an optional corner point, then a point half
     * a step short of the destination, and ends at the destination. With parked set, the start
     * comes from ParkedPieces and every point is made as a ParkedSquare.
     */
    public List<PathGenerator.Point2> buildWaypoints(int from, int to, boolean parked) {

        int r1,f1;

        if(parked)
        {
            r1 = ParkedPieces.parkedRow(from);
            f1 = ParkedPieces.parkedCol(from);
        }else {
             r1 = galtetix.Chess.sqiToCol(from);
             f1 = galtetix.Chess.sqiToRow(from);
        }
        int f2 = galtetix.Chess.sqiToRow(to);
        int r2 = galtetix.Chess.sqiToCol(to);

        float r3 = 0;
        float f3 = 0;
        List<PathGenerator.Point2> list = new ArrayList<>();

        PathGenerator.Point2 coord;

        // Points are created with the row value first and the column value second.
        coord = createCoord(parked,f1, r1);
        list.add(coord);
        //add waypoints excluding last.
        if(f1 < f2)
        {
            f3 = Math.min(f1, f2) +.5f;

        }else if(f1 > f2)
        {
            f3 = Math.max(f1, f2) -.5f;

        }else {
            //must be on same file
            f3 = f1;

            // On a single row the route steps half a row up, or down from row 7, so the offset
            // never goes past row 7.
            if(f1 !=7)
            {
                f3 = f3+.5f;
            }else {
                f3 = f3 - .5f;
            }
        }

        // An equal column also takes the minus branch, so the route starts half a column lower.
        if(r1 < r2)
        {
            r3 = r1 + .5f;

        }else {
            r3 = r1 - .5f;
        }

        debugLog("next row "+f3+" col "+r3);

        coord = createCoord(parked,f3, r3);
        debugLog("next coord "+coord);

        list.add(coord);

        //now add a square depending on path direction
        if(Math.abs(r1-r2) > 1 && Math.abs(f1-f2) > 1)
        {
            if(r1 < r2)
            {

                r3 = Math.max(r1, r2) -.5f;

            }else {

                r3 = Math.min(r1, r2) +.5f;
            }
            coord = createCoord(parked,f3, r3);


            list.add(coord);
        }

        // The last intermediate point lies half a row short of the destination row, or for a
        // same-row move, half a column short of the destination column.
        if(f1 < f2)
        {
            f3 = Math.max(f3, f2) -.5f;

        }else if(f1 == f2) {

            if (r1 < r2) {

                r3 = Math.max(r3, r2) - .5f;

            } else {

                r3 = Math.min(r3, r2) + .5f;
            }


        }else {
            f3 = Math.min(f3, f2) + .5f;
        }

        // if the next waypoint equals the previous one, move it further towards the destination

        PathGenerator.Point2 lastCoord = new PathGenerator.BoardSquare(coord.file, coord.rank);

        coord = createCoord(parked,f3, r3);

        if(lastCoord.rank == r3 && lastCoord.file == f3)
        {

            if(f1 < f2)
            {
                f3 = Math.max(f3, f2) -.5f;
            }
            if(r1 < r2)
            {
                r3 = Math.max(r3, r2) -.5f;

            }else {

                r3 = Math.min(r3, r2) +.5f;
            }
        }
        coord = createCoord(parked,f3, r3);
        list.add(coord);

        // Example: row 1 column 2 to row 5 column 6 gives (1,2), (1.5,2.5), (1.5,5.5), (4.5,5.5),
        // (5,6); row 3 column 1 to row 3 column 5 gives (3,1), (3.5,1.5), (3.5,4.5), (3,5).
        list.add(createCoord(parked, f2, r2));


        return list;

    }

    /**
     * major goes first and minor second in either point type.
     */
    private PathGenerator.Point2 createCoord(boolean parked, float major, float minor ) {

        PathGenerator.Point2 coord;

        if(parked)
        {
             coord = new ParkedPieces.ParkedSquare(major, minor);
        }else{
            coord = new PathGenerator.BoardSquare(major, minor);
        }

        return coord;
    }

    @Override
    public List<List<PathGenerator.Point2>> findMovePathsWith(String prev, String current, PathGenerator.Point2 perpendicular) {
        // Returns null for any input.
        return null;
    }


    // debug output is disabled
    private static void debugLog(String msg)
    {
    }


    /**
     * @param piece matching
     * @param prev position the piece is moving from
     * @param board position the piece is moving to
     * @return first square holding the piece on board but not on prev, or -1
     */
    int findDestination(int piece, Position prev, Position board) {
        for (int i = 0; i < 64; i++) {

            if (board.getStone(i) == piece && prev.getStone(i) != piece)
            {
                return i;
            }

        }

        return -1;
    }

    PathGenerator.BoardSquare getParkingSpot(final int parkedIndex)
    {
        PathGenerator.BoardSquare parkedpt = null;

        // Indices 0 to 15 each map to a distinct square whose second coordinate is 0 or 7; any
        // other index leaves the result null.
        switch(parkedIndex)
        {
            case 0:
                parkedpt = new PathGenerator.BoardSquare(3.f,7.f);
                break;
            case 1:
                parkedpt = new PathGenerator.BoardSquare(4.f,7.f);
                break;
            case 2:
                parkedpt =  new PathGenerator.BoardSquare(3.f,0.f);
                break;
            case 3:
                parkedpt =new PathGenerator.BoardSquare(4.f,0.f);

                break;
            case 4:
                parkedpt =  new PathGenerator.BoardSquare(0.f,0.f);

                break;
            case 5:
                parkedpt =  new PathGenerator.BoardSquare(1.f,0.f);

                break;
            case 6:
                parkedpt =  new PathGenerator.BoardSquare(2.f,0.f);

                break;
            case 7:
                parkedpt =  new PathGenerator.BoardSquare(5.f,0.f);

                break;
            case 8:
                parkedpt =  new PathGenerator.BoardSquare(6.f,0.f);

                break;
            case 9:
                parkedpt =  new PathGenerator.BoardSquare(7.f,0.f);

                break;
            case 10:
                parkedpt =  new PathGenerator.BoardSquare(0.f,7.f);

                break;

            case 11:
                parkedpt =  new PathGenerator.BoardSquare(1.f,7.f);

                break;
            case 12:
                parkedpt =  new PathGenerator.BoardSquare(2.f,7.f);

                break;
            case 13:
                parkedpt =  new PathGenerator.BoardSquare(5.f,7.f);

                break;
            case 14:
                parkedpt =  new PathGenerator.BoardSquare(6.f,7.f);

                break;
            case 15:
                parkedpt =  new PathGenerator.BoardSquare(7.f,7.f);

                break;
        }


        return parkedpt;

    }



    // Breadth-first search from start to goal; returns an empty list when no path exists
    List<PathGenerator.Point2> bfsPath(Position board, PathGenerator.Point2 start, PathGenerator.Point2 goal, final float[] OFFSETS, short[] parked) {

        List<PathGenerator.Point2> path = new ArrayList<PathGenerator.Point2>();
        // prev maps each reached point to the point it was reached from; the start maps to null,
        // which also ends the walk back.
        HashMap<PathGenerator.Point2, PathGenerator.Point2> prev = new HashMap<PathGenerator.Point2, PathGenerator.Point2>();
        Queue<PathGenerator.Point2> queue = new LinkedList<PathGenerator.Point2>();
        prev.put(start, null);
        queue.add(start);

        while (queue.peek() != null) {

            PathGenerator.Point2 x = queue.poll();
            // The search stops when the goal is dequeued. Points are marked when first queued, so
            // each is queued at most once and the route found has the fewest steps.
            if (x.equals(goal)) {
                break;
            }

            List<PathGenerator.Point2> neighbours= neighbours(x, board, OFFSETS,parked);

            for( PathGenerator.Point2 next:neighbours)
            {
                if (!prev.containsKey(next)) {
                    prev.put(next, x);
                    queue.add(next);
                }
            }
        }

        // Walks back from the goal to the start, then adds the start and reverses the list.
        // Example: prev {A:null, B:A, C:B} with goal C adds C, then B, then A, and reversing gives
        // A, B, C. An unreached goal, or a goal equal to the start, has no non-null predecessor
        // and yields an empty list.
        PathGenerator.Point2 prevNode = prev.get(goal);
        while (prevNode != null) {
            path.add(goal);
            goal = prev.get(goal);
            prevNode = prev.get(goal);
        }

        if (path.size() > 0) {
            path.add(start);
        }
        Collections.reverse(path);
        return path;
    }

    /**
     *
     * @param boardSquare point whose neighbours are collected
     * @param board object model
     * @param OFFSETS step offsets on each axis
     * @param parked null or parked array
     * @return neighbours sorted by move sequence
     */
    public ArrayList<PathGenerator.Point2> neighbours(PathGenerator.Point2 boardSquare, Position board, final float[] OFFSETS, short[] parked) {
        ArrayList<PathGenerator.Point2> neighbours = new ArrayList<>();

        for (float i : OFFSETS) {

            for (float j : OFFSETS) {
                float x = boardSquare.file + i;
                float y = boardSquare.rank + j;


                if (x != boardSquare.file || y != boardSquare.rank)
                     {
                    // A second coordinate of -1 or 8 lies off the board; with a parked array such
                    // a point becomes a parking square, kept only when ParkedPieces reports it
                    // exists and is not blocked.
                    if(((y == -1) || (y == 8)) && x < 8 && parked!=null)
                    {
                        //add on parked array
                        if(ParkedPieces.isOnBoard(x, y) && !ParkedPieces.isBlocked(parked, x, y))
                            neighbours.add(new ParkedPieces.ParkedSquare(x, y));

                    }else if (PathGenerator.BoardSquare.isOnBoard(x, y) && isFreeCoord(board, x, y)) {

                        neighbours.add(new PathGenerator.BoardSquare(x, y));
                    }


                }
            }
        }
        //sort by move sequence
        Collections.sort(neighbours, new PathGenerator.RankComparator(boardSquare));
        return neighbours;
    }


    private boolean isFreeSquare(Position board, int x, int y) {
        // colRowToSqi takes y first; an index outside 0 to 63 counts as free.
        int sqi = galtetix.Chess.colRowToSqi(y, x);
        return sqi < 0 || sqi >= 64 || !board.isOccupied(sqi);
    }

    private boolean isFreeCoord(Position board, float x, float y) {
        // Fractional coordinates are rejected, so half-step points never become search nodes.
        if(x%1 !=0 || y%1 !=0) return false;

        return isFreeSquare(board, (int) x, (int) y);
    }

    boolean isOccupiedBy(int i, Position board, int c) {
        // With c equal to 0 this is true for an empty square.
        return (board.getStone(i) == c);
    }

    public List<PathGenerator.Point2> pathFromParking(Position board, int piece, int parkedIndex, int destination, short[] parked)
    {
        System.out.println("parked index = " + parkedIndex);
        PathGenerator.Point2 start = getParkingSpot(parkedIndex);
        PathGenerator.Point2 goal = new PathGenerator.BoardSquare(galtetix.Chess.sqiToRow(destination), galtetix.Chess.sqiToCol(destination));
        List<PathGenerator.Point2> coordPath;
        // When the parking spot is the destination itself, the path is that single point and
        // neither board nor parked is changed.
        if (start.rank == goal.rank && start.file == goal.file) {
            coordPath = new ArrayList<>();
            coordPath.add(goal);
        } else {
            coordPath = bfsPath(board, start, goal, OFFSETS, parked);
            // board and parked are updated before the search result is checked, so they change
            // even when the search finds no route and the waypoint path is returned.
            board.setStone(destination, piece);
            parked[parkedIndex] = 0;
            if (coordPath == null || coordPath.size() <= 0) {
                // The waypoint route starts from parkedIndex read through ParkedPieces.parkedRow
                // and parkedCol, not from the getParkingSpot square.
                return buildWaypoints(parkedIndex, destination, true);
            }
            board.setStone(destination, piece);
        }
        return coordPath;
    }


}
