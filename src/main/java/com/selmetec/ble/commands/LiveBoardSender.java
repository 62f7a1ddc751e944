/*
 * Sends board commands as "code#payload*" strings straight to the BLE connection manager's
 * packetized send, with sendPing as the shared path that first checks the manager for null. Moves
 * go out as a pair: the previous FEN under code 7, then the expected move under code 8.
 * sendCommandWithResult sends the same pair after clearing the manager's queue. Errors, hints,
 * connection and end-of-game commands reuse the fixed "9#50 3*" string without reading any message
 * text. isBusy reports false, and unmapped operations send nothing.
 */
package com.selmetec.ble.commands;

import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import java.util.ArrayList;

public class LiveBoardSender extends CommandBase implements BoardCommands {


    @Override
    public boolean isBusy() {
        return false;
    }

    @Override
    public void applySetting(String value, BoardSetting setting) {

    }


    @Override
    public String readBoardId() {
        String boardId = null;
        try {
            // Any exception along this chain, including a null manager, service or handler, is
            // swallowed and leaves the result null.
            boardId = BleConnectionManager.getInstance().getUartService().gattHandler.getDeviceAddress();
        } catch (Exception ignored) {
        }
        return boardId;
    }





    @Override
    public void showGameResult(StatusSender.GameEvent event, String result) {
        if (event != null) {
            switch (event) {
                // Only liveGame sends output, as "14#*"; other events and a null event send
                // nothing.
                case liveGame:
                    sendPing("14#*");
                    break;
            }
        }
    }
    @Override
    public ArrayList<String> sendMove(String oldfen, String expectedMove, String squareoffmove, String returnMsg, int debugMode, int isBestMove) {
        ArrayList<String> data = new ArrayList<>();
        // Example: oldfen "F" and expectedMove "M" produce "7#F*" and then "8#M*", in that order.
        // The other four arguments are not read.
        String message = "7#"+oldfen+"*";
        String fen = "8#"+expectedMove+"*";
        data.add(message);
        data.add(fen);
        if (BleConnectionManager.getInstance() != null) {
            for(int i =0;i<data.size();i++){
                // The pair is sent directly rather than through sendPing, and no queue is cleared
                // first. The list is returned even if no manager exists.
                BleConnectionManager.getInstance().sendPacketized(data.get(i));
            }
        }
        return data;
    }

    @Override
    public ArrayList<String> sendCommandWithResult(String oldFen, String expectedMove) {
        ArrayList<String> data = new ArrayList<>();
        String message = "7#"+oldFen+"*";
        String fen = "8#"+expectedMove+"*";
        data.add(message);
        data.add(fen);
        if (BleConnectionManager.getInstance() != null) {
            // Unlike sendMove, this path clears the manager's queue before the pair goes out
            // through sendPing.
            BleConnectionManager.getInstance().clearQueue();
            for (String cmd:data){
                sendPing(cmd);
            }
        }
        return data;
    }
    @Override
    public void sendPing(String command) {
        if (BleConnectionManager.getInstance() != null) {
            BleConnectionManager.getInstance().sendPacketized(command);
        }
    }
    @Override
    public void sendErrorMessage(String message) {
        // The message is ignored, and every error sends the same "9#50 3*" string.
        sendPing("9#50 3*");
    }

    @Override
    public void sendSystemCommand(SystemCommand onOffStatusBLE) {
        switch (onOffStatusBLE) {
            case dfu:
                // Scanning is restarted before the "2#*" command is sent.
                BleConnectionManager.getInstance().restartScanning();
                sendPing("2#*");
                break;
            case reboot:
                sendPing("3#*");
                break;
            case battery:
                sendPing("4#*");
                break;
            case boardtype:
                // boardtype is the only case sent in the x…z form rather than as code#payload.
                sendPing("xBOARDTYPEz");
                break;
            case lock:
                sendPing("5#*");
                break;
            case connected:
                sendPing("9#50 3*");
                break;
            case endgame:
                // endgame sends two strings in this order: "9#50 3*", then "15#*".
                sendPing("9#50 3*");
                sendPing("15#*");
                break;
            case invalid:
                sendPing("9#50 3*");
                break;
            case enable_buzzer:
                sendPing("11#1*");
                break;
            case disable_buzzer:
                sendPing("11#0*");
                break;
            case restart:
                sendPing("13#*");
                break;
            case battery_voltage:
                sendPing("22#*");
                break;
            case soundon:
                sendPing("31#BT*");
                break;
            case soundoff:
                sendPing("31#BF*");
                break;
        }
    }

    @Override
    public void setBoardType(int mode) {

    }

    @Override
    public void sendFileHeader(String fen, String moves) {

    }

    @Override
    public void setBoardStatus(LedCommand ledCommandBLE) {

    }

    @Override
    public void sendTurnHint(String turn, boolean showTurnLed) {

    }

    @Override
    public void resetBoard() {

    }



    @Override
    public void sendWifiCredentialsToBoard(String ssid, String password) {

    }



    @Override
    public void displayMessage(String move) {

    }

    @Override
    public void sendRawCommand(String data) {

    }

    @Override
    public void sendWifiCommand(WifiCommand wifiCommand) {

    }

    @Override
    public void sendFileCommand(FileCommand fileCommandBLE) {

    }

    @Override
    public void setDebugMode(boolean debugMode) {

    }

    @Override
    public void sendNotice(String data) {

    }

    @Override
    public void sendHint(String hint) {
        // The hint text is not read; the same two strings are sent in this order on every call.
        sendPing("9#50 3*");
        sendPing("14#*");
    }
}
