/*
 * Turns a checkers move into movement paths and sends them as a command over BLE. sendMove builds
 * a two-point path for the move itself. When the result involves a capture, a parking path from
 * buildParkingPath goes in front of it. The paths are formatted with PathFinder and sent through
 * CommandBase. getInstance supplies one shared instance, and blackSide must be set beforehand
 * because it picks the colour code used for parking.
 */
package com.mimetec;

import galtetix.position.Position;

import com.dorvinex.chessapp.ui.MainActivity;
import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.selmetec.ble.commands.CommandBase;
import com.selmetec.java.ParkingPathPlanner;
import com.selmetec.java.autoreset.PathFinder;
import com.selmetec.java.autoreset.PathGenerator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CheckersMoveSender {

    public boolean enabled = true;
    static CheckersMoveSender instance;


    /**
     * Clears the from square on the caller's Position in place, so after a capture the position
     * passed to sendMove no longer holds that piece. The capture array and the piece count are
     * taken from the cleared position, and the generated path is reversed before it is returned.
     */
    public List<PathGenerator.Point2> buildParkingPath(Position position, int color, int from){
        System.out.println("movePieceToParking: pos = " +position +" from  = " + from );
        CaptureMapper capMapper = new CaptureMapper();
        position.setStone(from, 0);
        short [] cItems = capMapper.buildCaptureArray(position);

        int pR = 11-position.countPieces(5,0);

        List<PathGenerator.Point2> coor =new PathGenerator().generatePath(position, from, color, pR, cItems);
        Collections.reverse(coor);
        System.out.println(" corrdinates = "+coor);
        return coor;
    }


    /**
     * Created on the first call and reused after that.
     */
    public static CheckersMoveSender getInstance() {
        if (instance == null) {
            instance = new CheckersMoveSender();
        }
        return instance;
    }

    float xOffset = -0.45f;
    float xScale = 7.45f;
    float yOffset = -2f;
    float yScale = 9.0f;

    public boolean blackSide;

    public void sendMove(BoardRules.MoveEvent moveEvent, Position position) {
        List<List<PathGenerator.Point2>> paths = new ArrayList<>();
        // These four results carry a captured piece, so its removal path is added to paths first,
        // ahead of the move itself.
        if (moveEvent.result == BoardRules.MoveResult.ADDITIONAL_MOVE ||
                moveEvent.result == BoardRules.MoveResult.COMPLETED_CAPTURE
                || moveEvent.result == BoardRules.MoveResult.PROMOTION_ADDITIONAL_MOVE
                || moveEvent.result == BoardRules.MoveResult.PROMOTION_COMPLETED_CAPTURE
        ) {
            PathGenerator.Point2 coordinate = BoardConverter.toSelmeTecMove(moveEvent.capturedPosition);
            System.out.println("coordinate = " + coordinate.file + " " + coordinate.rank);
            // color is 0 when blackSide is set and 1 otherwise. The index below reduces to file*8
            // + rank; for example, file 2 and rank 3 give 3*8 - 5 = 19.
            int color = blackSide ? 0 : 1;
            // Square index of the captured piece, built from its file and rank
            List<PathGenerator.Point2> offPath = buildParkingPath(position, color , (int)((coordinate.file + 1) *8 -(8 -coordinate.rank)));
            paths.add(offPath);
        }
        System.out.println(" actual move = " + moveEvent.move.toString());
        PathGenerator.Point2 from = BoardConverter.toSelmeTecMove(moveEvent.move.getStart());
        PathGenerator.Point2 to = BoardConverter.toSelmeTecMove(moveEvent.move.getEnd());

        System.out.println(" From = " + from.file + " " + from.rank);
        System.out.println(" To = " + to.file + " " + to.rank);
        // The move path holds only two points, the start and the end, with no squares in between.
        ArrayList<PathGenerator.Point2> trayPlace = new ArrayList<>();

        trayPlace.add(from);
        trayPlace.add(to);

        paths.add(trayPlace);

        for (int l = 0; l < trayPlace.size(); l++) {
            System.out.println("coor = " + trayPlace.get(l).toString());
        }

        String m1 = new PathFinder().formatPaths(paths);

        //Send to BLE

        BleConnectionManager connectionManager = BleConnectionManager.getInstance();
        // The manager is only checked for null. The command is built from
        // MainActivity.currentDeepLink and carries the formatted path string.
        if (connectionManager!=null) {
            CommandBase
                    .createCommand(MainActivity.currentDeepLink)
                    .send(null, m1, null, null, 0, ParkingPathPlanner.MODE_DEFAULT);
        }
    }

    public void setEnabled(boolean chesspieceMovementEnabled) {
        this.enabled = chesspieceMovementEnabled;
    }

    public void setBlackSide(boolean blackSide) {
        this.blackSide = blackSide;
    }
}
