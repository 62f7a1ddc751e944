/*
 * Declares the contract for computing point paths that take pieces from a current FEN to a target
 * FEN, optionally starting from a parked square, and for trimming points from a path.
 */
package com.selmetec.java.autoreset;

import java.util.List;

public abstract class MoveGenerator {

    public abstract List<List<PathGenerator.Point2>> findMovePaths(String currentFen, String targetFen, int captured);

    public abstract List<List<PathGenerator.Point2>> findMovePathsWith(String currentFen, String targetFen, PathGenerator.Point2 parkedSquare);

    /**
     * Trim redundant points in a straight line
     * {(0, 0), (0, 1), (0, 2)} => {(0, 0), (0, 2)}
     */
    public abstract List<PathGenerator.Point2> removeRedundantPoints(List<PathGenerator.Point2> points);
}
