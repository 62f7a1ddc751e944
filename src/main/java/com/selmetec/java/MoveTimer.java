/*
 * Estimates how many milliseconds the arm needs for a move by counting board squares along its
 * route and scaling that count. moveTime calls squaresTravelled, which adds up squareDistance
 * legs. For a capture it also adds the trip to the captured piece's parking slot (distanceToSlot)
 * and the trip back from that slot (parkingDistance). Each parking lookup builds a fresh
 * ParkedPieces and asks it for the next slot, so no state is kept between calls, and all
 * diagnostics pass through logPath.
 */
package com.selmetec.java;

import com.selmetec.java.autoreset.ParkedPieces;
import com.selmetec.java.autoreset.PathGenerator.Point2;

public class MoveTimer {

    /**
     * Returns |4 - sqiToRow(sqi)|, so row 0 gives 4, row 4 gives 0 and row 7 gives 3.
     */
    static int distanceToCenter(int sqi)
    {
        int file = galtetix.Chess.sqiToRow(sqi);
        return Math.abs(8 / 2 - file);
    }

    /**
     * Straight-line distance from the piece's square to the next parking slot for pieceType,
     * truncated to int, or 0 when no slot is returned. Example: from file 2, rank 3 to a slot at
     * file 5, rank -1 gives xd = 4 and yd = -3, and sqrt(25) = 5.
     */
    static int parkingDistance(galtetix.position.Position turnPosition,  int piece_sqi, int pieceType)
    {
        Point2 parkingSlot = new ParkedPieces().nextParkedSquare(pieceType, turnPosition);
        int distance = 0;
        if(parkingSlot != null) {
            logPath("parking slot " + parkingSlot);
            int fromFile = galtetix.Chess.sqiToRow(piece_sqi);
            int fromRank = galtetix.Chess.sqiToCol(piece_sqi);
            float toFile = parkingSlot.file;
            float toRank = parkingSlot.rank;
            float xd = fromRank - toRank;
            float yd = fromFile - toFile;
            distance = (int) Math.sqrt(xd * xd + yd * yd);
            logPath("x1 " + toFile + " y1 " + toRank + " x2 " + fromFile + " y2 " + fromRank + " distance " + distance);
        }
        return distance;
    }

    /**
     * Adds three rough legs toward the parking slot: the rows to the center, the ranks to the
     * edge, and the slot's distance from the center file, plus one more when the slot rank is -2
     * or 9.
     */
    static int distanceToSlot(galtetix.position.Position turnPosition, int sqi, galtetix.position.Position engine) {
        int distance = 0;
        distance += distanceToCenter(sqi);
        ParkedPieces.debugLog("distance to center " + distance);

        int dist2edge = galtetix.Chess.sqiToCol(sqi);
        int sq_i = engine.getStone(sqi);
        // dist2edge is the rank itself unless the stoneToColor() test is non-zero, then 7 - rank.
        if (!(galtetix.Chess.stoneToColor(sq_i) == 0))
            dist2edge = 7 - dist2edge;
        logPath("distance to edge " + dist2edge);
        distance += dist2edge;
        int pieceType = sq_i;
        Point2 parkingSlot = new ParkedPieces().nextParkedSquare(pieceType, engine);
        logPath("parking slot " + parkingSlot);

        if (parkingSlot != null) {
            float D = Math.abs(8 / 2 - parkingSlot.file);
            logPath("center to parking slot " + D);
            // The compound assignment narrows the float sum back to int, so with distance 3 and D
            // = 2.5 the result is (int) 5.5 = 5.
            distance += D;
            if (parkingSlot.rank == -2 || parkingSlot.rank == 9)
                distance++;
        }
        return distance;
    }

    public static int moveTime(int currentArmPosition, int sqiFrom, int sqiTo, boolean isLastMovecaptured, galtetix.position.Position turnPosition, galtetix.position.Position engine)
    {
        int squaresTravelled = squaresTravelled(currentArmPosition, sqiFrom, sqiTo, isLastMovecaptured, turnPosition, engine);

        boolean isCastlingKingside = (turnPosition.getLastMove() != null && (turnPosition.getLastMove().isShortCastle() || turnPosition.getLastMove().isLongCastle()));
        // Either kind of castle, or a capture, raises the fixed overhead from 2000 to 4000. For
        // example, 5 squares with no capture or castle gives 5 * 450 + 2000 = 4250.
        int time = squaresTravelled * 450 + (!isCastlingKingside && !isLastMovecaptured ? 2000 : 4000);

        logPath("currentArmPosition " + currentArmPosition + ", squares travelled " + squaresTravelled + " time = " + time + " from " + sqiFrom + " to " + sqiTo);
        return time;
    }

    /**
     * Uses the file difference when it is non-zero and otherwise the rank difference, then adds 1.
     * Example: file 1, rank 2 to file 3, rank 7 gives file difference 2, so the result is 3; the
     * same square twice gives 1.
     */
    static int squareDistance(int sqiFrom, int sqiTo)
    {
        int fromFile = galtetix.Chess.sqiToRow(sqiFrom);
        int fromRank = galtetix.Chess.sqiToCol(sqiFrom);
        int toFile = galtetix.Chess.sqiToRow(sqiTo);
        int toRank = galtetix.Chess.sqiToCol(sqiTo);

        int distance = Math.abs(toRank - fromRank);
        int diff = Math.abs(toFile - fromFile);
        if(diff != 0)
            distance = diff;

        logPath("from = "+sqiFrom+" to = "+sqiTo+" distance = "+distance);
        distance += 1;
        return distance;
    }

    public static int squaresTravelled(int currentArmPosition, int sqiFrom, int sqiTo, boolean isLastMovecaptured, galtetix.position.Position turnPosition, galtetix.position.Position engine) {
        int squaresTravelled = 0;
        logPath("total squares travelled : " + sqiFrom + " to " + sqiTo);
        // For a capture the legs are: arm to the target square, target to the parking slot, slot
        // back to the source square, and source to target. The piece type for the slot lookup is
        // read from sqiTo in engine.
        if (isLastMovecaptured) {
            int fromArmToTo = squareDistance(currentArmPosition, sqiTo);
            logPath("fromArmToTo " + fromArmToTo);
            squaresTravelled += fromArmToTo;

            int fromToToParkingSlot = distanceToSlot(turnPosition, sqiTo, engine);
            logPath("fromToToParkingSlot " + fromToToParkingSlot);
            squaresTravelled += fromToToParkingSlot;

            int fromParkingToFromSqi = parkingDistance(turnPosition, sqiFrom, engine.getStone(sqiTo));
            logPath("fromParkingToFromSqi " + fromParkingToFromSqi);
            squaresTravelled += fromParkingToFromSqi;

            int fromFromSqToToSqi = squareDistance(sqiFrom, sqiTo);
            logPath("fromFromSqToToSqi " + fromFromSqToToSqi);
            squaresTravelled += fromFromSqToToSqi;
        }
        else
        {

            squaresTravelled += squareDistance(currentArmPosition, sqiFrom);
            squaresTravelled += squareDistance(sqiFrom, sqiTo);
            // isLongCastle() is tested first, so it takes precedence over isShortCastle() when both hold.
            if(turnPosition.getLastMove() != null && turnPosition.getLastMove().isLongCastle())
            {
                squaresTravelled += 3;
            }
            else if(turnPosition.getLastMove() != null && turnPosition.getLastMove().isShortCastle())
            {
                squaresTravelled += 2;
            }
        }
        return squaresTravelled;
    }


    /**
     * Every message is prefixed "PathTime: " so these lines can be told apart in ParkedPieces'
     * debug log.
     */
    private static void logPath(String msg) {
        ParkedPieces.debugLog("PathTime: " + msg);
    }
}
