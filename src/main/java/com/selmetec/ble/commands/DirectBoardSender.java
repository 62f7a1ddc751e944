/*
 * Sends board commands as "code#payload*" strings through several different calls. Notices,
 * system, Wi-Fi and file commands go to the GATT handler's sendToDevice via sendNotice; moves go
 * to onMoveAck, hints to onSpeedAck and errors to onFenAck; turn hints and Wi-Fi credentials go to
 * the manager's writeBoardCommand. getInstance creates a single shared instance lazily. The mode
 * set by setBoardType is kept in a field, and when it is 11, sendMove sends nothing. isBusy
 * reports true.
 */
package com.selmetec.ble.commands;

import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.dorvinex.chessapp.ble.dfu.BoardUtils;
import java.util.ArrayList;

public class DirectBoardSender extends CommandBase implements BoardCommands {
    /*** Factory method *****/
    private static DirectBoardSender instance;

    /**
     * Creates the shared instance on the first call and returns that same instance afterwards,
     * typed as BoardCommands.
     */
    public static BoardCommands getInstance() {
        if (instance == null) {
            instance = new DirectBoardSender();
        }
        return instance;
    }

    /**
     * Moves take this path: the text goes to the GATT handler's onMoveAck unchanged, with no code
     * or terminator added, and only when the manager exists.
     */
    private void sendToBoard(String command) {
        if (BleConnectionManager.getInstance() != null) {
            BleConnectionManager.getInstance().getUartService().gattHandler.onMoveAck(command);
        }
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
                // Each known result maps to a "27#" notice. Any other event, such as liveGame,
                // falls to "15#*", and a null event sends nothing.
                case black_win:
                    sendNotice("27#bl*");
                    break;
                case draw:
                    sendNotice("27#dw*");
                    break;
                case white_win:
                    sendNotice("27#wt*");
                    break;
                case check:
                    sendNotice("27#ck*");
                    break;
                default:
                    sendNotice("15#*");
                    break;
            }
        }
    }
    /**
     * Board mode stored by setBoardType. It starts at 0, and 11 is the only value sendMove tests
     * for.
     */
    private int mode;
    @Override
    public ArrayList<String> sendMove(String oldfen, String expectedMove, String msg, String returnMsg, int isBLE, int debugMode) {
        // nothing is sent to the board in mode 11
        if (mode != 11) {
            // The fifth argument, named isBLE here, picks the path. At 2, or when the last scan
            // result is a pro board, returnMsg is shown as a turn hint (e.g. "e4" writes "25#e4*")
            // and null is returned. Otherwise expectedMove is sent raw via sendToBoard and
            // returned in a one-element list. msg and debugMode are not read.
            if (2 == isBLE || BoardUtils.isProBoard(BleConnectionManager.getInstance().lastScanResult)) {
                displayMessage(returnMsg);
            } else {
                ArrayList<String> data = new ArrayList<>();
                data.add(expectedMove);
                if (BleConnectionManager.getInstance() != null) {
                    for (int i = 0; i < data.size(); i++) {
                        sendToBoard(data.get(i));
                    }
                }
                return data;
            }
        }
        return null;
    }






    @Override
    public ArrayList<String> sendCommandWithResult(String oldFen, String expectedMove) {
        // oldFen is not read. The queue is cleared, then only expectedMove is sent raw through
        // onMoveAck; the one-element list is returned even if no manager exists.
        ArrayList<String> data = new ArrayList<>();
        data.add(expectedMove);
        if (BleConnectionManager.getInstance() != null) {
            BleConnectionManager.getInstance().clearQueue();
            for (String message : data) {
                sendToBoard(message);
            }
        }
        return data;
    }

    @Override
    public void setDebugMode(boolean debugMode) {

    }

    @Override
    public void sendPing(String data) {

    }

    @Override
    public void setBoardType(int mode) {
        // Only the stored mode changes; nothing is sent to the board.
        this.mode = mode;
    }

    @Override
    public void sendFileHeader(String fen, String moves) {

    }
    @Override
    public void setBoardStatus(LedCommand ledCommandBLE) {
        // playledoff, stopstatus and startgame each send one notice; break and return act alike
        // here, and every other LED command sends nothing.
        switch (ledCommandBLE) {
            case playledoff:
                sendNotice("27#po*");
                break;
            case stopstatus:
                sendNotice("14#3*");
                return;
            case startgame:
                sendNotice("14#1*");
                return;
            default:
                return;
        }
    }

    @Override
    public void sendHint(String hint) {
        if (BleConnectionManager.getInstance() != null) {
            // Hints bypass the notice path and go unchanged to the handler's onSpeedAck.
            BleConnectionManager.getInstance().getUartService().gattHandler.onSpeedAck(hint);
        }
    }

    @Override
    public void sendTurnHint(String turn, boolean showTurnLed) {
        if (BleConnectionManager.getInstance() != null) {
            // showTurnLed is not read. The turn is wrapped as "25#" plus turn plus "*", e.g. "w"
            // gives "25#w*".
            String command = "25#" + turn + "*";
            BleConnectionManager.getInstance().writeBoardCommand(command);
        }
    }

    @Override
    public void resetBoard() {

    }

    @Override
    public void displayMessage(String move) {
        // Messages reuse the turn-hint path, so "Nf3" is written as "25#Nf3*".
        sendTurnHint(move, true);
    }

    @Override
    public void sendNotice(String notice) {
          // The notice is dropped when the UART service is null. Otherwise it is sent exactly as
          // given, so callers must supply the full code and terminator.
          if (BleConnectionManager.getInstance().getUartService()!=null)
        BleConnectionManager.getInstance().getUartService().gattHandler.sendToDevice(notice);
    }

    @Override
    public void sendErrorMessage(String message) {
        if (BleConnectionManager.getInstance() != null) {
            // Example: message "E1" becomes "0#E1*" and is delivered through the handler's
            // onFenAck rather than sendToDevice.
            String command = "0#"+message+"*";
            BleConnectionManager.getInstance().getUartService().gattHandler.onFenAck(command);
        }
    }

    @Override
    public void sendSystemCommand(SystemCommand onOffStatusBLE) {
        // Only six system commands have codes here; swap and neo share code 100 with different
        // payloads, and other values send nothing.
        switch (onOffStatusBLE) {
            case battery:
                sendNotice("4#*");
                break;
            case lock:
                sendNotice("5#*");
                break;
            case swap:
                sendNotice("100#SWAP*");
                break;
            case neo:
                sendNotice("100#Neo*");
                break;
            case soundon:
                sendNotice("31#BT*");
                break;
            case soundoff:
                sendNotice("31#BF*");
                break;
        }
    }

    @Override
    public void sendWifiCredentialsToBoard(String ssid, String password) {
        // Example: ssid "home" and password "pw" give "24#home,pw*", which is written directly
        // through the manager rather than as a notice.
        String command = "24#"+ssid+","+password+"*";
        BleConnectionManager.getInstance().writeBoardCommand(command);
    }

    @Override
    public void sendRawCommand(String command) {
        // Raw commands are passed unchanged to sendNotice.
        sendNotice(command);
    }

    @Override
    public boolean isBusy() {
        return true;
    }

    @Override
    public void applySetting(String val, BoardSetting currentBoardSetting) {

    }

    @Override
    public void sendWifiCommand(WifiCommand onOffStatusBLE) {
        // Each Wi-Fi action maps to one fixed notice, and codes 33 and 34 each carry two different
        // payloads; other values send nothing.
        switch (onOffStatusBLE) {
            case removewifi:
                sendNotice("28#RM*");
                break;
            case scan_for_wifi_on_board:
                sendNotice("33#SC*");
                break;
            case request_for_wificredential:
                sendNotice("33#REQ*");
                break;
            case get_wifi_connection_result:
                sendNotice("34#REQ*");
                break;
            case test_wifi_connection:
                sendNotice("34#TEST*");
                break;
        }
    }

    @Override
    public void sendFileCommand(FileCommand onOffStatusBLE) {
        // File commands map to fixed notices with codes 36, 35 and 32; other values send nothing.
        switch (onOffStatusBLE) {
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

}
