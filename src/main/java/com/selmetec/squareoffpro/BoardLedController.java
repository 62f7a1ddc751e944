/*
 * Drives the board's LEDs and on-board messages through one shared instance, and each send builds
 * a fresh command object for MainActivity.currentDeepLink and calls one method on it. Three flags
 * gate the sends: setPosition re-arms moves and status, sendStatus sends once and then blocks
 * itself until re-armed, and sendCheck sends once per move. setLed drops repeats of the last LED
 * command, and applyLed sends a slower status rate and LED-off before sending green. sendMoves
 * asks for a faster status rate, then splits the board string into two-character chunks on a pro
 * board with the setting off, or otherwise passes the string straight to setPosition.
 */
package com.selmetec.squareoffpro;

import galtetix.move.Move;

import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.dorvinex.chessapp.ble.dfu.BoardUtils;
import com.dorvinex.chessapp.ui.MainActivity;
import com.selmetec.ble.commands.BoardCommands;
import com.selmetec.ble.commands.CommandBase;
import com.selmetec.ble.commands.CommandBase.LedCommand;
import com.selmetec.ble.commands.CommandBase.SystemCommand;
import com.selmetec.ble.commands.StatusSender.GameEvent;
import com.selmetec.util.MoveTracker;

import java.util.ArrayList;
import java.util.List;

public class BoardLedController {
    /**
     * Cleared by sendStatus so a second status is dropped; set again by setPosition and sendCheck.
     */
    private boolean statusReady=true;
    private boolean checkReady=true;
    /**
     * Cleared by sendCheck so only one check goes out; set again by setPosition and sendStatus.
     */
    private boolean moveReady=true;
    private int mode;
    /**
     * Set by each new position so turnOffLedOnce sends one LED-off per position.
     */
    private boolean ledOffPending = true;
    /**
     * Last board string given to setPosition, where an equal string is ignored; sendMoves nulls it
     * on pro boards so the first position after that is always sent.
     */
    private String lastPosition;
    /**
     * Last LED command applied, so a command is sent again only after a different one.
     */
    private LedCommand lastLed;
    private static BoardLedController instance;


    /**
     * Created lazily on first call; every caller then shares the same flags and last-sent state.
     */
    public static BoardLedController getInstance() {
        if (instance == null) {
            instance = new BoardLedController();
        }
        return instance;
    }


    private void applyLed(LedCommand status){
        // Green first drops queued invalid commands on a pro board with the setting off, then
        // slows the status rate and turns the play LEDs off before green goes out.
        if(status == LedCommand.greenled) {
            if(BoardUtils.isProBoard(BleConnectionManager.getInstance().lastScanResult)&&!BoardUtils.isSettingEnabled()) {
                BleConnectionManager.getInstance().removeInvalidCommands();
            }
            CommandBase.createCommand(MainActivity.currentDeepLink).sendSystemCommand(SystemCommand.slowerstatus);
            CommandBase.createCommand(MainActivity.currentDeepLink).setBoardStatus(LedCommand.playledoff);
        }
        CommandBase.createCommand(MainActivity.currentDeepLink).setBoardStatus(status);

    }

    public void resetFlags() {
        statusReady = true;
        checkReady = true;
        moveReady = true;
    }

    public void turnOffLedOnce(){
        if(ledOffPending){
            ledOffPending=false;
            CommandBase.createCommand(MainActivity.currentDeepLink).setBoardStatus(LedCommand.playledoff);
        }
    }


    public void sendCheck(final String board){

        // Checks are not shown on a pro board unless the setting is enabled.
        if(BoardUtils.isProBoard(BleConnectionManager.getInstance().lastScanResult)&&!BoardUtils.isSettingEnabled())
            return;
        if(!moveReady) {
            return;
        }

        checkReady=true;
        statusReady=true;

        // A second check is ignored until setPosition or sendStatus sets moveReady again.
        moveReady=false;

        CommandBase.createCommand(MainActivity.currentDeepLink).showGameResult(GameEvent.check,board);

    }



    public void setPosition(final String board, final String py, Move g, String ani){

        // Repeated identical positions are skipped, and nothing below, including the red LED, is
        // resent.
        if(lastPosition != null && lastPosition.equals(board)){
            return;
        }
        lastPosition=board;

            moveReady=true;
            statusReady=true;
        ledOffPending=true;
        // Goes through setLed, so red is sent only if the previous LED command was a different
        // one.
        setLed(LedCommand.redled);

           BoardCommands cmd= CommandBase.createCommand(MainActivity.currentDeepLink);
        cmd.sendErrorMessage(board);
        // The file header is sent only when g is non-null.
        if(g!=null)
        cmd.sendFileHeader(py, FenCommandEncoder.getInstance().encode(g,ani));
    }

    public void sendMoves(final String board, List<Integer> diffPositions, final String py, final String src, Move g, String ani){

        // The faster rate is requested before any position is sent; applyLed slows it again when
        // green is applied.
        CommandBase.createCommand(MainActivity.currentDeepLink).sendSystemCommand(SystemCommand.fasterstatus);
        if(BoardUtils.isProBoard(BleConnectionManager.getInstance().lastScanResult)&&!BoardUtils.isSettingEnabled()) {
            MoveTracker.getInstance().removeInvalidMoves(diffPositions);
            String lastMove=MoveTracker.getInstance().getLastMove();
            lastPosition=null;

            // Split the board string into chunks of two characters
            List<String> resList = new ArrayList<String>();
            int index = 0;
            // Example: "e2e4x" gives the chunks "e2", "e4" and "x".
            while (index < board.length()) {
                resList.add(board.substring(index, Math.min(index + 2, board.length())));
                index += 2;
            }
            for (int i=0;i<resList.size();i++) {
                String move=resList.get(i);
                // A full chunk is doubled, so "e2" becomes "e2e2"; a one-character tail stays as
                // it is.
                if(move.length()==2){
                    move=move+move;
                }
                // Computed from the whole board string, so the result is the same for every chunk;
                // when true, each pass sends lastMove, and setPosition drops every pass after the
                // first as a duplicate.
                boolean isLastPartOfMove=FenCommandEncoder.getInstance().containsMove(board,lastMove);
                CommandBase.createCommand(MainActivity.currentDeepLink).setBoardStatus(LedCommand.playledoff);
                if (isLastPartOfMove) {
                    setPosition(lastMove, py, g, ani);
                } else {
                    setPosition(move, py, g, ani);
                }

            }
        }else{
            setPosition(board, py, g, ani);
        }
    }

    public void setLed(LedCommand command){
        if(lastLed == command){
            return;
        }
        lastLed=command;
        applyLed(command);
    }

    public void sendStatus(final String status){

        // Dropped while a status is already pending or when mode equals 11.
        if(!statusReady || mode==11)
            return;
        statusReady=false;
        checkReady=true;
        moveReady=true;

        CommandBase.createCommand(MainActivity.currentDeepLink).displayMessage(status);

    }

    public void setMode(int mode){
        this.mode=mode;
    }


}
