/*
 * Turns board commands into prioritized queued messages and numbered commands on the BLE
 * connection manager. Status, LED, event and text output is wrapped as a PendingMessage with a
 * prefix ("S:", "R:", "E:" or "M:") and a priority number. System, Wi-Fi, file and raw commands go
 * to enqueueCommand as "code#payload*" strings. Settings, Wi-Fi details, reset and reconnection go
 * straight to the UART service's GATT handler. Two fields keep state between calls: ledState
 * suppresses repeated LED commands, and statusPolling stops fasterstatus from resending. A mode of
 * 11 set by setBoardType blocks sendMove and displayMessage.
 */
package com.selmetec.ble.commands;

import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.dorvinex.chessapp.ble.dfu.BoardUtils;
import com.selmetec.ble.handler.BoardGattHandler2;
import com.selmetec.ble.message.ErrorLog2;
import java.util.ArrayList;

public class QueuedBoardSender extends CommandBase implements BoardCommands {

    /*** Factory method *****/
    private static QueuedBoardSender instance;

    /**
     * Creates the shared instance on the first call and returns that same instance afterwards,
     * typed as BoardCommands.
     */
    public static BoardCommands getInstance() {
        if (instance == null) {
            instance = new QueuedBoardSender();
        }
        return instance;
    }

    /*** Uart interaction *****/
    private void resetBoard2() {
        // Used only for readboardconfig. It calls the handler's onConnected, whereas resetBoard
        // calls reset.
        BleConnectionManager.getInstance().getUartService().gattHandler.onConnected();

    }

    private void setBoardSpeed(String val) {
        BleConnectionManager.getInstance().getUartService().gattHandler.sendSpeedConfigBase(val);
    }

    private void setBuzzer(String enable) {
        BleConnectionManager.getInstance().getUartService().gattHandler.sendBuzzerBase(enable);
    }

    private void enqueueMessage(String val, int priority) {
        // Priorities used here: 1 for status, event and text messages, 2 for moves, 3 for LED
        // colours and 4 for moves in debug mode. The number is passed along unchanged.
        BleConnectionManager.getInstance().enqueueMessage(new BoardGattHandler2.PendingMessage(val, priority));
    }

    public void sendCommand(String command) {
        // Commands use the manager's separate command queue rather than the PendingMessage path
        // with a priority.
        BleConnectionManager.getInstance().enqueueCommand(command);
    }

    private void setGameInfo(String white, String black) {
        BleConnectionManager.getInstance().getUartService().gattHandler.sendWifiDetails(white, black);
    }

    public void sendEvent(String event) {
        // Example: event "X" is queued as "E:X" at priority 1.
        enqueueMessage("E:" + event, 1);
    }

    /**
     * Called directly, this skips the repeat check in setBoardStatus and does not update ledState.
     * greenled, redled and yellowled queue "R:" messages at priority 3, and playledoff queues an
     * "S:" message at 1. stopstatus and startgame send numbered commands; other values send
     * nothing.
     */
    public void applyLedState(LedCommand ledCommandBLE) {
        String command;
        switch (ledCommandBLE) {
            case greenled:
                command = "R:ISG";
                enqueueMessage(command, 3);
                break;
            case redled:
                command = "R:ISR";
                enqueueMessage(command, 3);
                break;
            case yellowled:
                command = "R:ISRG";
                enqueueMessage(command, 3);
                break;
            case playledoff:
                command = "S:po";
                enqueueMessage(command, 1);
                break;
            case stopstatus:
                command = "14#3*";
                BleConnectionManager.getInstance().enqueueCommand(command);
                break;
            case startgame:
                command = "14#1*";
                BleConnectionManager.getInstance().enqueueCommand(command);
                break;
        }
    }

    public void sendMessage(String message) {
        String command = "M:" + message;
        enqueueMessage(command, 1);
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
                case black_win:
                    enqueueMessage("S:bl", 1);
                    break;
                case draw:
                    enqueueMessage("S:dw", 1);
                    break;
                case white_win:
                    enqueueMessage("S:wt", 1);
                    break;
                case check:
                    // Only check appends result: result "W" gives "S:ckW", and a null result
                    // appends "null". liveGame and a null event send nothing.
                    enqueueMessage("S:ck"+result, 1);
                    break;
            }
        }
    }

    /**
     * Set true once fasterstatus has sent the fast poll command; cleared by slowerstatus,
     * stoppreading and readboardconfig.
     */
    private boolean statusPolling;

    /**
     * Last LED command given to setBoardStatus; null until the first call.
     */
    private LedCommand ledState;

    @Override
    public ArrayList<String> sendMove(String oldfen, String expectedMove, String msg, String returnMsg, int isBLE, int debugMode) {
        // nothing is sent to the board in mode 11
        if (mode != 11) {
            // When isBLE is 2, or the last scan result is a pro board, returnMsg is queued as an
            // "M:" text message at priority 1. Otherwise expectedMove is queued raw at priority 2,
            // or at 4 when debugMode is non-zero. The result is always null.
            if (2 == isBLE || BoardUtils.isProBoard(BleConnectionManager.getInstance().lastScanResult)) {
                sendMessage(returnMsg);
            } else {
                if (debugMode == 0) {
                    enqueueMessage(expectedMove, 2);
                } else {
                    enqueueMessage(expectedMove, 4);
                }
            }
        }
        return null;
    }

    @Override
    public ArrayList<String> sendCommandWithResult(String oldFen, String expectedMove) {
        // oldFen is not read and nothing is cleared first; expectedMove is queued raw at priority
        // 2, and null is returned.
        enqueueMessage(expectedMove, 2);
        return null;
    }


    @Override
    public void setDebugMode(boolean debugMode) {

    }

    @Override
    public void sendPing(String data) {

    }

    @Override
    public void setBoardType(int mode) {
        this.mode = mode;
    }

    @Override
    public void sendFileHeader(String fen, String moves) {
        // The FEN is only written to the log; moves is not read, and nothing reaches the board.
        ErrorLog2.getInstance().log("Sqf-status - > fen - " + fen);
    }

    @Override
    public void setBoardStatus(LedCommand ledCommandBLE) {
        // Repeats are suppressed: greenled twice queues one message, while greenled, redled,
        // greenled queues three. The stored state also updates for commands that applyLedState
        // ignores, so repeats of those are skipped as well.
        if (ledState == null || ledCommandBLE != ledState) {
            ledState = ledCommandBLE;
            applyLedState(ledCommandBLE);
        }
    }

    @Override
    public void sendHint(String hint) {

    }

    @Override
    public void sendTurnHint(String turn, boolean showTurnLed) {
        // showTurnLed is not read; the turn is queued as "M:" plus turn at priority 1.
        sendMessage(turn);
    }

    @Override
    public void resetBoard() {
        BleConnectionManager.getInstance().getUartService().gattHandler.reset();
    }

    @Override
    public void sendErrorMessage(String message) {
        // Errors become events, e.g. "bad" is queued as "E:bad".
        sendEvent(message);
    }

    @Override
    public void sendNotice(String data) {

    }

    @Override
    public void sendWifiCredentialsToBoard(String ssid, String password) {
        // ssid and password become setGameInfo's white and black arguments, which forward them to
        // the handler's sendWifiDetails.
        setGameInfo(ssid, password);
    }

    @Override
    public void sendRawCommand(String command) {
        BleConnectionManager.getInstance().enqueueCommand(command);
    }

    @Override
    public boolean isBusy() {
        return true;
    }

    @Override
    public void sendFileCommand(FileCommand onOffStatusBLE) {
        switch (onOffStatusBLE) {
            case openfile_buffer:
                sendCommand("36#OPEN*");
                break;
            case fileuplodcompleted:
                sendCommand("35#*");
                break;
            case delete_existing_file:
                sendCommand("32#DBLEF*");
                break;
        }
    }

    @Override
    public void displayMessage(String move) {
        // In mode 11 nothing is shown; otherwise the text is queued as an "M:" message.
        if (mode != 11) {
            sendMessage(move);
        }
    }

    @Override
    public void sendWifiCommand(WifiCommand wifiCommand) {
        switch (wifiCommand) {
            case removewifi:
                sendCommand("28#RM*");
                break;
            case scan_for_wifi_on_board:
                sendCommand("33#SC*");
                break;
            case request_for_wificredential:
                sendCommand("33#REQ*");
                break;
            case get_wifi_connection_result:
                sendCommand("34#REQ*");
                break;

            case test_wifi_connection:
                sendCommand("34#TEST*");
                break;
        }
    }

    @Override
    public void applySetting(String val, BoardSetting currentBoardSetting) {
        // val is forwarded unchanged to the buzzer or speed handler call; other settings do
        // nothing.
        switch (currentBoardSetting) {
            case buzzer:
                setBuzzer(val);
                break;
            case boardspeed:
                setBoardSpeed(val);
                break;
        }
    }


    /**
     * Starts at 0 and is changed only by setBoardType; 11 is the only value the class tests for.
     */
    private int mode;

    @Override
    public void sendSystemCommand(SystemCommand fasterstatus) {
        switch (fasterstatus) {
            case lock:
                sendCommand("5#*");
                break;
            case slowerstatus:
                statusPolling = false;
                sendCommand("30#2000*");
                break;
            case stoppreading:
                statusPolling = false;
                sendCommand("14#3*");
                break;
            case fasterstatus:
                // Example: fasterstatus twice sends "30#500*" once, while fasterstatus,
                // slowerstatus, fasterstatus sends "30#500*", "30#2000*", "30#500*".
                if (!statusPolling) {
                    statusPolling = true;
                    String command = "30#500*";
                    sendCommand(command);
                }
                break;
            case readboardconfig:
                statusPolling = false;
                resetBoard2();
                break;
            case neo:
                sendCommand("100#Neo*");
                break;
            case swap:
                sendCommand("100#SWAP*");
                break;
        }
    }


}
