/*
 * Sends board commands as "code#payload*" strings, each through sendPing to the BLE connection
 * manager's enqueueCommand; sendNotice and sendRawCommand are plain aliases of sendPing. Unlike
 * the other senders it does not extend CommandBase, so it names that class's nested enums in full.
 * It also declares the GameEvent enum that the senders' showGameResult takes. A few system
 * commands act on the manager instead of sending anything, and LED commands are skipped for two
 * board versions. sendCommandWithResult sends nothing and returns null, and isBusy reports true.
 */
package com.selmetec.ble.commands;

import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import java.util.ArrayList;

public class StatusSender implements BoardCommands {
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
    public void showGameResult(GameEvent event, String result) {
        if (event != null) {
            switch (event) {
                // Known results send "27#" codes. Any other event, such as liveGame, sends "15#*",
                // and a null event sends nothing.
                case black_win:
                    sendPing("27#bl*");
                    break;
                case draw:
                    sendPing("27#dw*");
                    break;
                case white_win:
                    sendPing("27#wt*");
                    break;
                case check:
                    sendPing("27#ck*");
                    break;
                default:
                    sendPing("15#*");
                    break;
            }
        }
    }

    @Override
    public ArrayList<String> sendCommandWithResult(String oldFen, String expectedMove) {
        return null;
    }
    @Override
    public void sendWifiCommand(CommandBase.WifiCommand wifiCommand) {
        // Only three Wi-Fi actions are mapped; request_for_wificredential goes through sendNotice,
        // which ends in the same sendPing call.
        switch (wifiCommand) {
            case removewifi:
                sendPing("28#RM*");
                break;
            case request_for_wificredential:
                sendNotice("33#REQ*");
                break;
            case read_wifi:
                sendPing("29#RD*");
                break;
        }
    }

    @Override
    public void sendFileCommand(CommandBase.FileCommand fileCommandBLE) {
        switch (fileCommandBLE) {
            case openfile_buffer:
                sendNotice("36#OPEN*");
                break;
            case fileuplodcompleted:
                sendNotice("35#*");
                break;
            case delete_existing_file:
                sendNotice("32#DBLEF*");
                break;
        }
    }
    @Override
    public ArrayList<String> sendMove(String oldfen, String expectedMove, String squareoffmove, String returnMsg, int debugMode, int isBestMove) {
        // returnMsg is used when it is non-null, otherwise squareoffmove: returnMsg null and
        // squareoffmove "e4" give "25#e4*". The other arguments are not read.
        sendPing("25#"+(returnMsg != null ? returnMsg : squareoffmove)+"*");
        return null;
    }

    @Override
    public void setBoardType(int mode) {

    }

    @Override
    public void sendFileHeader(String fen, String moves) {

    }
    @Override
    public void sendPing(String data) {
        if (BleConnectionManager.getInstance() != null) {
            // Output is dropped when no manager exists.
            BleConnectionManager.getInstance().enqueueCommand(data);
        }
    }

    @Override
    public void sendRawCommand(String command) {
        sendPing(command);
    }

    @Override
    public void sendWifiCredentialsToBoard(String ssid, String password) {
         // Example: ssid "home" and password "pw" send "24#home,pw*".
         sendPing("24#"+ssid+","+password+"*");
    }

    @Override
    public void setBoardStatus(CommandBase.LedCommand ledCommandBLE) {
        // The version is parsed from the manager's boardVersion on every call, so the check
        // follows whatever version is currently stored there.
        int version= CommandBase.parseVersionNumber(BleConnectionManager.getInstance().boardVersion);
        // boards reporting version 2241 or 224 get no LED commands
        if (version != 2241 && version != 224) {
            switch (ledCommandBLE) {

                // greenled, redled, playledoff and boardstatus each send one command; other LED
                // values send nothing.
                case greenled:
                    sendPing("26#ISG*");
                    return;
                case redled:
                    sendPing("26#ISR*");
                    return;
                case playledoff:
                    sendPing("27#po*");
                    return;
                case boardstatus:
                    sendPing("30#R*");
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public void setDebugMode(boolean debugMode) {

    }

    @Override
    public void sendNotice(String data) {
        sendPing(data);
    }

    @Override
    public boolean isBusy() {
        return true;
    }

    @Override
    public void applySetting(String val, CommandBase.BoardSetting currentBoardSetting) {

    }


    @Override
    public void resetBoard() {

    }

    @Override
    public void sendErrorMessage(String message) {
        // Example: "bad" is sent as "0#bad*".
        sendPing("0#"+message+"*");
    }

    @Override
    public void sendSystemCommand(CommandBase.SystemCommand onOffStatusBLE) {
        switch (onOffStatusBLE) {
            case soundon:
                sendNotice("31#BT*");
                break;
            case promotion:
                // promotion uses code 26, the same code setBoardStatus uses for green and red,
                // with the payload ISRG.
                sendPing("26#ISRG*");
                break;
            case soundoff:
                sendNotice("31#BF*");
                break;
            case lock:
                sendPing("5#*");
                break;
            case battery:
                sendPing("4#*");
                break;
            case dfu:
                sendPing("2#*");
                break;
            case reboot:
                sendPing("3#*");
                break;
            case slowerstatus:
                // slowerstatus and fasterstatus send nothing themselves; they stop or start the
                // manager's ping timer.
                BleConnectionManager.getInstance().stopPingTimer();
                break;
            case gohomescreen:
                sendPing("15#*");
                break;
            case fasterstatus:
                BleConnectionManager.getInstance().startPingTimer();
                break;
            case boardtype:
                // boardtype sends nothing here; it calls the manager's onResume instead.
                BleConnectionManager.getInstance().onResume();
                break;
            case enable_buzzer:
                sendPing("11#1*");
                break;
            case disable_buzzer:
                sendPing("11#0*");
                break;
        }

    }

    @Override
    public void sendHint(String hint) {

    }

    @Override
    public void sendTurnHint(String turn, boolean showTurnLed) {
        // showTurnLed is not read; turn "w" is sent as "25#w*", the same code that displayMessage
        // and sendMove use.
        sendPing("25#"+turn+"*");
    }

    @Override
    public void displayMessage(String move) {
        sendPing("25#"+move+"*");
    }

    /**
     * Events passed to showGameResult by every sender here; each sender maps only some of them to
     * output.
     */
    public enum GameEvent {
        white_win, black_win, draw, liveGame,check
    }



}
