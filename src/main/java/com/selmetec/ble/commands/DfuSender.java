/*
 * Implements the board command set by wrapping each outgoing text between an "x" and a "z" and
 * passing it to the BLE connection manager's packetized send, so every output path ends in
 * sendPing. Game results, moves, hints, errors and system commands are reduced to short keyword
 * strings, and most arguments are not read. sendCommandWithResult is the one multi-message path:
 * it clears the manager's queue, then sends five strings in a fixed order, each cut by
 * splitIntoChunks and framed chunk by chunk. The remaining operations send nothing, and isBusy
 * reports false.
 */
package com.selmetec.ble.commands;

import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import java.util.ArrayList;

public class DfuSender extends CommandBase implements BoardCommands{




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
            // Only liveGame produces output, as "xLIVEz"; every other event, and a null event,
            // sends nothing.
            switch (event) {
                case liveGame:
                    sendPing("LIVE");
                    break;
            }
        }
    }
    @Override
    public ArrayList<String> sendMove(String oldfen, String expectedMove, String squareoffmove, String returnMsg, int debugMode, int isBestMove) {
        // Only the squareoffmove argument goes out, framed; the other arguments are not read, and
        // the result is always null.
        sendPing(squareoffmove);

        return null;
    }
    @Override
    public ArrayList<String> sendCommandWithResult(String oldFen, String expectedMove) {
        ArrayList<String> data = new ArrayList<>();
        // The markers AUTORESET, SIZEDONE and CODONE bracket the FEN and the move in this order.
        // The list is returned unframed and unchunked, even when no manager exists.
        data.add("AUTORESET");
        data.add(oldFen);
        data.add("SIZEDONE");
        data.add(expectedMove);
        data.add("CODONE");
        if (BleConnectionManager.getInstance() != null) {
            // The queue is cleared before any chunk is sent, so nothing clearQueue removes can go
            // out ahead of this sequence.
            BleConnectionManager.getInstance().clearQueue();
            for (String message : data) {
                for (String chunk : splitIntoChunks(message)) {
                    sendPing(chunk);
                }
            }
        }
        return data;
    }
    @Override
    public void sendPing(String command) {
        // Example: command "DFU" becomes "xDFUz"; a null command becomes "xnullz" by Java string
        // concatenation.
        String event = "x"+command+"z";
        if (BleConnectionManager.getInstance() != null) {
            BleConnectionManager.getInstance().sendPacketized(event);
        }
    }
    @Override
    public void sendErrorMessage(String message) {
        // The message text is discarded, so every error is reported as the same INVALID keyword.
        sendPing("INVALID");
    }

    @Override
    public void sendSystemCommand(SystemCommand onOffStatusBLE) {
        switch (onOffStatusBLE) {
            case dfu:
                // Scanning is restarted on the manager before the DFU keyword is sent.
                BleConnectionManager.getInstance().restartScanning();
                sendPing("DFU");
                break;
            // reboot and endgame both send RSTVAR, and battery and battery_voltage both send
            // BATTERY; enum values without a case send nothing.
            case reboot:
                sendPing("RSTVAR");
                break;
            case battery:
                sendPing("BATTERY");
                break;
            case boardtype:
                sendPing("BOARDTYPE");
                break;
            case lock:
                sendPing("LOCK");
                break;
            case connected:
                sendPing("CONNECTED");
                break;
            case endgame:
                sendPing("RSTVAR");
                break;
            case invalid:
                sendPing("INVALID");
                break;
            case ok:
                sendPing("OK");
                break;
            case restart:
                sendPing("RESTART");
                break;
            case battery_voltage:
                sendPing("BATTERY");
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
    public boolean isBusy() {
        return false;
    }

    @Override
    public void applySetting(String value, BoardSetting setting) {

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
        // The hint text is framed and sent as it is, e.g. "e2e4" becomes "xe2e4z".
        sendPing(hint);
    }
}
