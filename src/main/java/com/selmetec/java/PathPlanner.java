/*
 * Builds the point lists the arm follows to replay a move and encodes them as strings. movePath
 * uses the move's flags to pick a capture route (capturePath), a castling route (castlePath), a
 * knight route (knightPath) or a direct two-point route (straightPath). Each result is a list of
 * sub-paths, and each sub-path is a list of points with fractional file and rank. formatPath and
 * formatSegmentSizes turn that list into a point string and the matching sub-path sizes. The
 * flipped field, set with setFlipped on the shared instance, changes both how capture routes end
 * and which rank bounds formatPath clamps to.
 */
package com.selmetec.java;

import com.selmetec.java.autoreset.ParkedPieces;
import com.selmetec.java.autoreset.PathGenerator.BoardSquare;
import com.selmetec.java.autoreset.PathGenerator.Point2;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PathPlanner {
    /**
     * Rank limits used by formatPath: the plain pair when flipped is false, the flipped pair when
     * it is true.
     */
    float lowerBoundPlain = -0.75f;
    float upperBoundPlain = 7.75f;
    float lowerBoundFlipped = -2f;
    float upperBoundFlipped = 9f;
    /**
     * Created on the first getInstance call, so every caller of getInstance shares one flipped
     * setting.
     */
    static PathPlanner instance;
    /**
     * Read by capturePath and formatPath at call time, so it must be set before a path is built
     * and again before it is formatted.
     */
    public boolean flipped;

    private boolean contains(int[] arr, int targetValue) {
        for (int i = 0; i < arr.length; i++) {
            if (arr[i] == targetValue)
                return true;
        }
        return false;
    }

    public static float clamp(float val, float min, float max) {
        return Math.max(min, Math.min(max, val));
    }

    public static PathPlanner getInstance() {
        if (instance == null) {
            instance = new PathPlanner();
        }
        return instance;
    }

    /**
     * Joins segment onto path only when segment starts on the point where path ends. The shared
     * first point is removed from segment itself, so the caller's list is shortened. When the ends
     * differ, neither list changes. An empty path or segment makes get throw
     * IndexOutOfBoundsException.
     */
    private void appendSegment(List<Point2> path, List<Point2> segment) {
        if (sameSquare(path.get(path.size() - 1), segment.get(0))) {
            segment.remove(0);
            for (Point2 p2 : segment) {
                path.add(p2);
            }
        }
    }

    /**
     * Compares both coordinates with exact float equality.
     */
    boolean sameSquare(Point2 p2i, Point2 p2j) {
        return p2i.rank == p2j.rank && p2i.file == p2j.file;
    }

    /**
     * A two-point route from the move's source square to its target, with no intermediate points.
     */
    public List<Point2> straightPath(galtetix.move.Move move) {
        int srcSqi = move.getFromSqi();
        int targetSqi = move.getToSqi();
        int fromFile = galtetix.Chess.sqiToRow(srcSqi);
        int fromRank = galtetix.Chess.sqiToCol(srcSqi);
        int toFile = galtetix.Chess.sqiToRow(targetSqi);
        int toRank = galtetix.Chess.sqiToCol(targetSqi);
        Point2 fromSq = new BoardSquare(fromFile, fromRank);
        Point2 toSq = new BoardSquare(toFile, toRank);
        List<Point2> path = new ArrayList<>();
        path.add(fromSq);
        path.add(toSq);
        return path;
    }

    /**
     * Builds the route that carries the captured piece off the board. From its square it moves
     * half a square diagonally, then along its file to rank -1.5 (when getToPlay() is 0) or 8.5,
     * and when flipped on along that rank to the slot's file and into the slot. Example with
     * getToPlay() 0, a capture on file 2, rank 4 and the slot at file 5: (2,4), (2.5,4.5),
     * (2.5,-1.5), and when flipped also (5,-1.5) and the slot.
     */
    public List<List<Point2>> capturePath(char moveCode, galtetix.position.Position turnPosition, galtetix.position.Position engine) {
        int capturedSqi = galtetix.move.Move.toSqi(moveCode);
        int capturedRank = galtetix.Chess.sqiToCol(capturedSqi);
        int capturedFile = galtetix.Chess.sqiToRow(capturedSqi);
        int playerMadeMove = turnPosition.getToPlay();
        boolean isPlayerWhite = playerMadeMove == 0;
        boolean isEnPassant = galtetix.move.Move.isEnPassant(moveCode);
        // For en passant the captured file is one beside the target: plus one when getToPlay() is
        // 0, minus one otherwise. Its type is then fixed to -5 or 5 instead of being read from
        // engine.
        if (isEnPassant) {
            if (isPlayerWhite) {
                capturedFile++;
            } else {
                capturedFile--;
            }
        }
        int pieceType = isEnPassant ? isPlayerWhite ? -5 : 5 : engine.getStone(capturedSqi);
        ParkedPieces parked = new ParkedPieces();
        // The slot must be non-null, because its file is read directly below.
        Point2 parkingSlotPoint = parked.nextParkedSquare(pieceType, engine);
        boolean knightCaptured = pieceType == 4 || pieceType == -4;
        int[] sides = new int[]{0, 1, 6, 7};
        // Pieces of type 4 or -4 on files 0, 1, 6 or 7 take a longer route through file 3.5
        // instead of leaving along their own file.
        boolean willKnightHighlight = knightCaptured && contains(sides, capturedFile);
        boolean willPawnToLeft = isPlayerWhite ? !(capturedFile > parkingSlotPoint.file) : capturedFile < parkingSlotPoint.file;

        // For those routed pieces the side depends only on the file: files 0 and 1 shift +0.5,
        // files 6 and 7 shift -0.5. For other pieces, when getToPlay() is 0 the shift is +0.5 if
        // capturedFile <= slot file; otherwise it is +0.5 only if capturedFile < slot file.
        boolean toLeft = willKnightHighlight ? contains(new int[]{0, 1}, capturedFile) : willPawnToLeft;
        BoardSquare capturedSqr = new BoardSquare((float) capturedFile, (float) capturedRank);
        float xOffset = 0.5f;
        float srcXLeft = toLeft ? capturedSqr.file + xOffset : capturedSqr.file - xOffset;
        float dstYTop = isPlayerWhite ? capturedSqr.rank + 0.5f : capturedSqr.rank - 0.5f;
        Point2 srcPoint = new BoardSquare(srcXLeft, dstYTop);
        List<Point2> srcpath = new ArrayList<>();
        srcpath.add(capturedSqr);
        srcpath.add(srcPoint);
        Point2 lastp2 = srcpath.get(srcpath.size() - 1);
        Point2 dstEdge = new BoardSquare(3.5f, lastp2.rank);
        List<Point2> queenside = new ArrayList<>();
        queenside.add(lastp2);
        queenside.add(dstEdge);
        float intermediateDstX = !willKnightHighlight ? lastp2.file : dstEdge.file;
        // The off-board file stays that of srcPoint, except for routed pieces, which use 3.5.
        float intermediateDstY = isPlayerWhite ? -1.5f : 8.5f;
        ParkedPieces.ParkedSquare dstLocation = new ParkedPieces.ParkedSquare(intermediateDstX, intermediateDstY);
        Point2 moveCapturedSrcPt = willKnightHighlight ? queenside.get(queenside.size() - 1) : lastp2;
        List<Point2> command = new ArrayList<>();
        command.add(moveCapturedSrcPt);
        command.add(dstLocation);
        List<Point2> parkedCmd = new ArrayList<>();
        // parkedCmd starts with the very object that ends command, so the appendSegment call in
        // the flipped branch finds the join and drops the duplicate.
        parkedCmd.add(command.get(command.size() - 1));
        parkedCmd.add(new ParkedPieces.ParkedSquare(parkingSlotPoint.file, parkedCmd.get(0).rank));
        parkedCmd.add(parkingSlotPoint);
        List<List<Point2>> whole = new ArrayList<>();
        // For ordinary captures command starts at srcPoint and is merged here, leaving srcpath =
        // [captured, srcPoint, dstLocation]. For routed pieces command starts at file 3.5, which
        // srcPoint (0.5, 1.5, 5.5 or 6.5) never equals, so nothing is merged and command stays
        // whole.
        appendSegment(srcpath, command);

        // Routed pieces: srcpath gains the 3.5 point. Unflipped, the result is two sub-paths,
        // srcpath and the unmerged command. Flipped, it is one sub-path with parkedCmd's three
        // points appended by addAll, without the duplicate check.
        if (willKnightHighlight) {
            appendSegment(srcpath, queenside);
            whole.add(srcpath);
            if (flipped) {
                whole.clear();
                srcpath.addAll(parkedCmd);
                whole.add(srcpath);
            }else
            {
                whole.add(command);
            }
            return whole;
        }
        if (flipped) {
            appendSegment(srcpath, parkedCmd);
            whole.add(srcpath);
        }else
        {
            whole.add(srcpath);
        }
        return whole;
    }

    /**
     * Returns the king's two-point route and a four-point rook route. The rook moves from its
     * corner half a square diagonally inward, along the file to rank 2.5 (or 5.5), then back to
     * the edge file at rank 3 (or 5). kingside selects file 0 over 7, and isPlayerWhite selects
     * rank 0 over 7. Example with both true: (0,0), (0.5,0.5), (0.5,2.5), (0,3).
     */
    public List<List<Point2>> castlePath(char lastMove, boolean kingside, boolean isPlayerWhite) {
        int fromSqi = galtetix.move.Move.fromSqi(lastMove);
        int toSqi = galtetix.move.Move.toSqi(lastMove);
        int fromFile = galtetix.Chess.sqiToRow(fromSqi);
        int fromRank = galtetix.Chess.sqiToCol(fromSqi);
        int toFile = galtetix.Chess.sqiToRow(toSqi);
        int toRank = galtetix.Chess.sqiToCol(toSqi);
        Point2 kingSqSrc = new BoardSquare(fromFile, fromRank);
        Point2 kingSqDst = new BoardSquare(toFile, toRank);

        BoardSquare rookSqSrc = kingside ? new BoardSquare(0f, isPlayerWhite ? 0f : 7f) : new BoardSquare(7f, isPlayerWhite ? 0f : 7f);
        BoardSquare rookSqDst = kingside ? new BoardSquare(1.f / 2, isPlayerWhite ? 0 + 1.f / 2 : 7 - 1.f / 2) : new BoardSquare(6 + 1.f / 2, isPlayerWhite ? 0 + 1.f / 2 : 7 - 1.f / 2);
        BoardSquare nearRookSqDst = kingside ? new BoardSquare(1.f / 2, isPlayerWhite ? 2.5f : 5.5f) : new BoardSquare(6 + 1.f / 2, isPlayerWhite ? 2.5f : 5.5f);
        BoardSquare farRookSqDst = kingside ? new BoardSquare(0f, isPlayerWhite ? 3f : 5f) : new BoardSquare(7f, isPlayerWhite ? 3f : 5f);

        List<Point2> kingpathPts = new ArrayList<>();
        kingpathPts.add(kingSqSrc);
        kingpathPts.add(kingSqDst);
        List<Point2> rookpathPts = new ArrayList<>();
        rookpathPts.add(rookSqSrc);
        rookpathPts.add(rookSqDst);
        rookpathPts.add(nearRookSqDst);
        rookpathPts.add(farRookSqDst);
        List<List<Point2>> finalPaths = new ArrayList<>();
        finalPaths.add(kingpathPts);
        finalPaths.add(rookpathPts);
        return finalPaths;
    }

    /**
     * Moves half a square diagonally toward the target, then one unit along the longer leg, then
     * into the target. Example from file 1, rank 0 to file 2, rank 2: (1,0), (1.5,0.5), (1.5,1.5),
     * (2,2). From file 1, rank 0 to file 3, rank 1 the route is (1,0), (1.5,0.5), (2.5,0.5),
     * (3,1).
     */
    public List<List<Point2>> knightPath(char lastMove) {
        int fromSqi = galtetix.move.Move.fromSqi(lastMove);
        int toSqi = galtetix.move.Move.toSqi(lastMove);
        int fromFile = galtetix.Chess.sqiToRow(fromSqi);
        int fromRank = galtetix.Chess.sqiToCol(fromSqi);
        int toFile = galtetix.Chess.sqiToRow(toSqi);
        int toRank = galtetix.Chess.sqiToCol(toSqi);
        Point2 fromSq = new BoardSquare(fromFile, fromRank);
        Point2 toSq = new BoardSquare(toFile, toRank);
        float midX = toFile > fromFile ? (float) (fromSq.file + 0.5) : (float) (fromSq.file - 0.5);
        float midY = toRank > fromRank ? (float) (fromSq.rank + 0.5) : (float) (fromSq.rank - 0.5);
        Point2 midPointSq = new BoardSquare(midX, midY);
        Point2 mustInterceptSq;
        if (Math.abs(toSq.rank - fromSq.rank) > 1)
            mustInterceptSq = toSq.rank - fromSq.rank < 0 ? new BoardSquare(midPointSq.file, (float) (midPointSq.rank - 1.0)) : new BoardSquare(midPointSq.file, (float) (midPointSq.rank + 1.0));
        else
            mustInterceptSq = toSq.file - fromSq.file < 0 ? new BoardSquare(midPointSq.file - 1, midPointSq.rank) : new BoardSquare(midPointSq.file + 1, midPointSq.rank);

        List<Point2> knightpathPts = new ArrayList<>();
        knightpathPts.add(fromSq);
        knightpathPts.add(midPointSq);
        knightpathPts.add(mustInterceptSq);
        knightpathPts.add(toSq);

        List<List<Point2>> finalPaths = new ArrayList<>();
        finalPaths.add(knightpathPts);
        return finalPaths;
    }

    /**
     * getMovingPiece() == 1 selects the knight route. isShortCastle() or isLongCastle() selects
     * castlePath, which receives isWhiteMove() as kingside and isLongCastle() as isPlayerWhite.
     * For captures the capture route comes first in the list, but it is left out when
     * isLastMoveCaptured is true.
     */
    public List<List<Point2>> movePath(galtetix.position.Position turnPosition, galtetix.position.Position engine, galtetix.move.Move lastMove, boolean isLastMoveCaptured) {
        int moveCoord = lastMove.getMovingPiece();
        boolean isKnightMove = (moveCoord == 1);
        boolean isCastling = lastMove.isShortCastle();
        boolean isPlayerWhite = lastMove.isLongCastle();
        boolean isCaptured = lastMove.isCapture();
        System.out.println("isknight = " + isKnightMove + " capturing = " + isCaptured + " last move = " + lastMove);
        List<List<Point2>> path = new ArrayList<>();
        if (isCaptured) {
            if (!isLastMoveCaptured)
                path.addAll(capturePath(lastMove.getCode(), turnPosition, engine));
            System.out.println("path capture = " + path + " is knight = " + isKnightMove);

            if (isCastling || isPlayerWhite) {
                path.addAll(castlePath(lastMove.getCode(), lastMove.isWhiteMove(), isPlayerWhite));
            } else {
                if (isKnightMove) {
                    List<List<Point2>> knihtPath = knightPath(lastMove.getCode());
                    System.out.println(" knight path = " + knihtPath);
                    path.addAll(knihtPath);
                } else
                    path.add(straightPath(lastMove));
            }
        } else {
            if (isCastling || isPlayerWhite) {
                path.addAll(castlePath(lastMove.getCode(), lastMove.isWhiteMove(), isPlayerWhite));
            } else {
                if (isKnightMove)
                    path.addAll(knightPath(lastMove.getCode()));
                else
                    path.add(straightPath(lastMove));
            }
        }
        System.out.println("move path = " + path);
        return path;
    }


    /**
     * Writes every point of each sub-path that has two or more points as "rank,file|", with the
     * rank clamped to the current bounds and both numbers in the "#.##" pattern, then removes the
     * final '|'. Example in plain mode: file 2.5, rank -1.5 becomes "-0.75,2.5", and 3.0 prints as
     * "3". If no sub-path qualifies, the builder is empty and deleteCharAt(-1) throws
     * StringIndexOutOfBoundsException.
     */
    public String formatPath(List<List<Point2>> finalPath) {
        NumberFormat formatter = NumberFormat.getNumberInstance(Locale.US); // Locale.US keeps '.' as the decimal separator

        DecimalFormat decimalFormat;
        if (formatter instanceof DecimalFormat) {
            decimalFormat = (DecimalFormat) formatter;
            decimalFormat.applyPattern("#.##");
        } else {
            decimalFormat = new DecimalFormat("#.##"); // fallback in case DecimalFormat isn't returned
        }
        StringBuilder sb = new StringBuilder();
        for (int k = 0; k < finalPath.size(); k++) {
            List<Point2> subPath = finalPath.get(k);
            if (subPath.size() > 1) {
                for (int j = 0; j < subPath.size(); j++) {
                    {
                        // The cast means every point passed in must be a BoardSquare, or a
                        // ClassCastException is thrown.
                        Point2 pt2 = (BoardSquare) subPath.get(j);
                        float lowerBound = flipped ? lowerBoundFlipped : lowerBoundPlain;
                        float upperBound = flipped ? upperBoundFlipped : upperBoundPlain;
                        sb.append(decimalFormat.format(clamp(pt2.rank, lowerBound, upperBound)));
                        sb.append(',');
                        sb.append(decimalFormat.format(pt2.file));
                        sb.append('|');
                    }
                }
            }
        }
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    /**
     * Lists the point count of each sub-path, using the same size > 1 filter as formatPath, so the
     * counts split formatPath's string in order. For example, sub-paths of 3, 1 and 4 points give
     * "3|4". A list in which every sub-path is filtered out throws, just as in formatPath.
     */
    public String formatSegmentSizes(List<List<Point2>> finalPath) {
        StringBuilder segmentSizesStr = new StringBuilder();
        for (int k = 0; k < finalPath.size(); k++) {
            List<Point2> subPath = finalPath.get(k);
            if (subPath.size() > 1) {
                segmentSizesStr.append(subPath.size());
                segmentSizesStr.append('|');
            }
        }
        segmentSizesStr.deleteCharAt(segmentSizesStr.length() - 1);
        return segmentSizesStr.toString();
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }
}
