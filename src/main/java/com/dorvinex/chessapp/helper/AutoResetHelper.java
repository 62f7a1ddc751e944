/*
 * Keeps the planned piece-moving paths for an auto-reset move and the square of a captured piece,
 * and sends those paths to the board through CommandBase. The state lives in one lazily built
 * shared instance. dispatchMove is the entry point: with autoreset 0 it plans and sends the whole
 * path at once, and with 1 it stores the steps in pathSteps. For a capture in that mode it sends
 * only a square command, and trackMove later sends the stored path once the board status starts
 * with that square. nextPath hands out the stored steps one at a time, and setBoardDims must run
 * first for variant 2 to take effect.
 */
package com.dorvinex.chessapp.helper;

import com.dorvinex.chessapp.ui.MainActivity;
import com.selmetec.ble.commands.CommandBase;
import com.selmetec.java.ParkingPathPlanner;
import com.selmetec.java.autoreset.ParkedPieces;
import com.selmetec.java.autoreset.PathFinder;
import com.selmetec.java.autoreset.PathGenerator;

import java.util.List;

/*
Singleton holding auto reset path state and sending move paths to the board
 */
public class AutoResetHelper{
    /**
     * Planned steps for the current auto-reset move; each inner list is one step's points. Null
     * means nothing is pending.
     */
    public List<List<PathGenerator.Point2>> pathSteps;
    /**
     * Destination square of the last auto-reset capture, such as "e4". trackMove waits for a board
     * status that starts with it.
     */
    private String lastSquare;
    private int columns;
    private int variant;
    private static AutoResetHelper instance;

    /**
     * Built on first use; after reset() the next call builds a fresh instance with no pending path
     * or square.
     */
    public static AutoResetHelper getInstance(){
        if(instance==null)
        instance=new AutoResetHelper();
        return instance;
    }

    public void reset(){
        // Only the static reference is dropped, so a caller that still holds the old instance
        // keeps its state.
        instance=null;
        ParkedPieces.getInstance().reset();
    }

    public String getLastSquare() {
        return lastSquare;
    }

    /**
     * fromSq and toSq are four-character move strings. The path goes out only when toSq's
     * destination equals fromSq's origin.
     */
    public void sendAutoResetMove(String fromSq,String toSq,int autoResetType){
        if(autoResetType == 1 && pathSteps!=null){
            // The first step is dropped only while more than one remains, so a single-step path is
            // sent whole.
            if(pathSteps.size()>1)
            pathSteps.remove(0);
            String nextFrom = toSq.substring(2,4);
            String nextTo = fromSq.substring(0,2);
            // From trackMove with lastSquare "e4" and lastMove "d3e4": nextFrom is "e4" and nextTo
            // is "e4", so the path is sent.
            if(nextTo.equals(nextFrom)) {
                PathFinder pathFinder = new PathFinder();
                String path = pathFinder.formatPaths(pathSteps);
                // toSq is passed as both the move string and the board message.
                CommandBase.createCommand(MainActivity.currentDeepLink).sendMovePath(null, path, toSq, toSq, autoResetType, ParkingPathPlanner.MODE_SINGLE);
            }

        }
    }

    public void clearPendingPath() {
        pathSteps=null;
    }

    /**
     * After a capture with auto-reset, the stored path goes out once the board reports the taken
     * piece lifted from lastSquare (status "e4u" for square e4).
     */
    public void trackMove(String status, String lastMove, int autoResetType) {
        // For lastSquare "e4", a status of "e4u" matches. lastSquare is cleared afterwards, so
        // each capture triggers at most one send.
        if (lastSquare != null && lastMove != null && status != null && status.startsWith(lastSquare)) {
            sendAutoResetMove(lastSquare + lastSquare, lastMove, autoResetType);
            lastSquare = null;
        }
    }

    public void clear() {
        lastSquare = null;
    }

    /**
     * The next stored path step as board text, removed from the steps; null when none is left.
     */
    public String nextPath() {
        if (pathSteps == null || pathSteps.isEmpty()) {
            pathSteps = null;
            return null;
        }
        // Only the removed step is wrapped in a new list, so formatPaths formats just that one
        // step.
        List<List<PathGenerator.Point2>> step = new java.util.ArrayList<>();
        step.add(pathSteps.remove(0));
        if (pathSteps.isEmpty()) {
            pathSteps = null;
        }
        return new PathFinder().formatPaths(step);
    }

    public void dispatchMove(galtetix.position.Position pos, galtetix.position.Position prev, galtetix.move.Move move, String moveString, String boardMesage, boolean promotion, int autoreset, String forwardPath) {
        if (autoreset == 0) {
            ParkingPathPlanner planner = new ParkingPathPlanner();
            // A promotion uses MODE_DEFAULT and any other move uses MODE_SINGLE; variant 2
            // overrides both with MODE_MULTI.
            int boardModel = promotion ? ParkingPathPlanner.MODE_DEFAULT : ParkingPathPlanner.MODE_SINGLE;
            List<List<PathGenerator.Point2>> paths = planner.getMovePaths(pos, prev, move, variant == 2 ? ParkingPathPlanner.MODE_MULTI : boardModel);
            PathFinder pathFinder = new PathFinder();
            String text = pathFinder.formatPaths(paths);

            // forwardPath is prepended as raw text ahead of the formatted path.
            if (forwardPath != null)
                text = forwardPath + text;
            CommandBase.createCommand(MainActivity.currentDeepLink).sendMovePath(null, text, moveString, boardMesage, autoreset, 0);

        } else if (autoreset == 1) {
            move.isCapture();
            ParkingPathPlanner planner = new ParkingPathPlanner();
            // pathSteps is stored before the branch, so the capture cases keep it for trackMove or
            // nextPath.
            pathSteps = planner.getMovePaths(pos, prev, move, ParkingPathPlanner.MODE_SINGLE);
            if (galtetix.move.Move.isEnPassant(move.getCode())) {
                // The captured pawn stands on the destination file, one rank back toward the
                // mover's start. For "e5d6", 5 is not greater than 6, so the square is "d5". For
                // "d4e3", 4 is greater than 3, so it is "e4".
                int fromP1 = Integer.parseInt(moveString.substring(1, 2));
                String toP1 = moveString.substring(2, 4);
                String extendp1 = "";
                int toPosNum = Integer.parseInt(toP1.substring(1, 2));
                if (fromP1 > toPosNum) {
                    extendp1 = toP1.substring(0, 1) + (toPosNum + 1);
                } else {
                    extendp1 = toP1.substring(0, 1) + (toPosNum - 1);
                }
                CommandBase.createCommand(MainActivity.currentDeepLink).sendSquareCommand(extendp1, true);

            } else if (move.isCapture()) {
                // The destination square is chars 2–4 of the move, for example "e4" from "d3e4".
                lastSquare = moveString.substring(2, 4);
                CommandBase.createCommand(MainActivity.currentDeepLink).sendSquareCommand(lastSquare, true);
            } else {
                PathFinder pathFinder = new PathFinder();
                String text = pathFinder.formatPaths(pathSteps);
                if (forwardPath != null)
                    text = forwardPath + text;
                CommandBase.createCommand(MainActivity.currentDeepLink).sendMovePath(null, text, moveString, boardMesage, autoreset, ParkingPathPlanner.MODE_SINGLE);
                // A plain move is sent at once, so nothing is left pending.
                pathSteps = null;
                lastSquare = null;
            }
        } else {
            // Any autoreset value other than 0 or 1 sends boardMesage as a square command.
            CommandBase.createCommand(MainActivity.currentDeepLink).sendSquareCommand(boardMesage, true);
        }
    }

    /**
     * A variant of 2 makes dispatchMove plan in MODE_MULTI whatever the promotion flag.
     */
    public void setBoardDims(int col, int variant){
        columns=col;
        this.variant=variant;
    }
}
