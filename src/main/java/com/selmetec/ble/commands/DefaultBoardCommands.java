/*
 * Shared default board implementation that turns commands into strings for BleConnectionManager.
 * Prefixed messages such as "M:", "S:" and "H:" are wrapped with a priority and queued through
 * enqueueMessage. Numbered "n#...*" commands go through enqueueCommand. A few calls go straight to
 * the UART service's gattHandler. Board type, the last LED state and the faster-status flag are
 * kept on the one instance, so repeated requests can be skipped or suppressed.
 */
package com.selmetec.ble.commands;

import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.dorvinex.chessapp.ble.dfu.BoardUtils;
import com.selmetec.ble.handler.BoardGattHandler2;

import java.util.ArrayList;

public class DefaultBoardCommands extends CommandBase implements BoardCommands {

    /**
     * Created on the first getInstance() call and reused from then on, so its fields keep their
     * values across calls.
     */
    private static DefaultBoardCommands instance;

    /**
     * Stops "30#500*" from being sent again while faster status is on. readboardconfig,
     * slowerstatus and stoppreading clear it.
     */
    private boolean fasterStatusEnabled =false;
    /**
     * The last state passed to setBoardStatus, used to skip repeated LED requests.
     */
    private  LedCommand lastLedStatus;
    /**
     * Defaults to 0. Value 11 stops sendMove and displayMessage from sending anything.
     */
    private  int  boardType;

    public static BoardCommands getInstance()
    {
        if (  instance == null ) {
            instance = new DefaultBoardCommands();
        }
        return instance;
    }

    /**
     * Sends no command string. It asks the gattHandler to run its onConnected routine again.
     */
    private void readBoardConfig() {
        BleConnectionManager.getInstance().getUartService().gattHandler.onConnected();
    }

    private void setBoardSpeed(String speed) {
       BleConnectionManager.getInstance().getUartService().gattHandler.sendSpeedConfigBase(speed);
    }

    private void setBuzzer(String status) {
        BleConnectionManager.getInstance().getUartService().gattHandler.sendBuzzerBase(status);
    }

    /**
     * Priorities used in this class: 1 for messages, hints, errors and results; 2 for moves and
     * sendCommandWithResult; 3 for green and red LEDs; 4 for multi-capture moves; 10 for file
     * headers.
     */
    private void sendCommand(String command, int priority)
    {
        BoardGattHandler2.PendingMessage msg = new BoardGattHandler2.PendingMessage(command, priority);
        BleConnectionManager.getInstance().enqueueMessage(msg);
    }

    /**
     * Overrides the interface default. The string is queued as given, with no prefix or priority.
     */
    public void sendRaw(String message)
    {
        BleConnectionManager.getInstance().enqueueCommand(message);
    }

    /**
     * Overrides the interface default, so the sendWifiCredentialsToBoard call below ends here and
     * does not loop.
     */
    public void sendWifiCredentials(String ssid, String Credentials) {
        BleConnectionManager.getInstance().getUartService().gattHandler.sendWifiDetails(ssid,Credentials);

    }

    public void sendError(String val) {
        // Example: "x" is queued as "E:x" with priority 1.
        sendCommand("E:"+ val, 1);
    }

    /**
     * Reached only through setBoardStatus, after its repeat check. Green and red go out as
     * prioritized messages, while start and stop go out as raw numbered commands.
     */
    public void setLedState(LedCommand val) {

        switch (val)
        {
            case greenled:
                sendCommand("R:ISG",3);
                break;
            case redled:
                sendCommand("R:ISR",3);
                break;
            case stopstatus:
                BleConnectionManager.getInstance().enqueueCommand("14#3*");
                break;
            case startgame:
                BleConnectionManager.getInstance().enqueueCommand("14#1*");
                break;
            case startgameasblack:
                BleConnectionManager.getInstance().enqueueCommand("14#1B*");
                break;
            case facetofacegame:
                BleConnectionManager.getInstance().enqueueCommand("14#1F*");
                break;
            case playledoff:
                sendCommand("S:po",1);
                break;
            default:
                break;

        }
    }

    public void sendMessage(String message) {
        sendCommand("M:"+message,1);
    }

    @Override
    public String readBoardId() {
        try {
            // Any exception, for example a missing UART service, makes the result null instead of
            // being thrown.
            return BleConnectionManager.getInstance().getUartService().gattHandler.getDeviceAddress();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void showGameResult(StatusSender.GameEvent event, String details) {

        // A null event sends nothing.
        if(event != null )
        {
            switch (event)
            {
                case white_win:
                    sendCommand("S:wt", 1);
                    break;
                case black_win:
                    sendCommand("S:bl",1);
                    break;
                case draw:
                    sendCommand("S:dw",1);
                    break;
                case check:
                    // Blocks the calling thread for 400 ms before the check message. An interrupt
                    // during the wait becomes a RuntimeException.
                    try {
                        Thread.sleep(400);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                    // Example: details "e1" gives "S:cke1".
                    sendCommand("S:ck" + details, 1);
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public void setDebugMode(boolean enabled)
    {
    }

    @Override
    public void sendPing(String s) {
    }

    @Override
    public  ArrayList<String> sendMove(String from, String to, String extraData, String message, int moveType, int multiCapture)
    {
       // Board type 11 is checked first and sends nothing.
       if(boardType == 11)
       {
            //if game is 11 no. Game should not send any move command to board from Mobile.
       }
       else if(2 == moveType || BoardUtils.isProBoard(BleConnectionManager.getInstance().lastScanResult))
       {
           sendMessage(message);

       }else {
           if(multiCapture == 0)
           sendCommand(to, 2);
           else
               sendCommand(to, 4);

       }
       // Always null, whatever was sent.
       return null;
    }

    @Override
    public void displayMessage(String message) {
        if(boardType == 11)
        {
            //no message is sent to the board for board type 11.
        }else
        sendMessage(message);
    }

    @Override
    public void sendNotice(String message) {
    }
    @Override
    public void sendErrorMessage(String message) {
        sendError(message);
    }

    @Override
    public void sendTurnHint(String hintData, boolean isHint) {
        // The same data goes out as "H:" when isHint is true and "T:" otherwise, both with
        // priority 1.
        if(isHint)
        {
            sendCommand("H:"+ hintData,1);
        }else {
            sendCommand("T:"+ hintData,1);
        }

    }

    @Override
    public void sendHint(String message) {

    }
    @Override
    public  ArrayList<String> sendCommandWithResult(String responseFilter, String command) {
        // responseFilter is ignored and no response is collected.
        sendCommand(command, 2);
       return null;
    }

    @Override
    public void sendFileCommand(FileCommand fileCommand) {

        switch (fileCommand)
        {
            case fileuplodcompleted:
                sendRaw("35#*");
                break;
            case openfile_buffer:
                sendRaw("36#OPEN*");
                break;
            case delete_existing_file:
                sendRaw("32#DBLEF*");
                break;
            default:
                break;

        }

    }

    @Override
    public void sendWifiCommand( WifiCommand wifiCommand) {
        // read_wifi falls to default and sends nothing.
        switch (wifiCommand) {

            case removewifi:
                sendRaw("28#RM*");
                break;
            case scan_for_wifi_on_board:
                sendRaw("33#SC*");
                break;
            case request_for_wificredential:
                sendRaw("33#REQ*");
                break;
            case get_wifi_connection_result:
                sendRaw("34#REQ*");
                break;
            case test_wifi_connection:
                sendRaw("34#TEST*");
                break;
            default:
                break;

        }
    }
    @Override
    public void sendSystemCommand(SystemCommand systemCommand) {
        switch (systemCommand) {
            case fasterstatus:
                // Example: two fasterstatus calls in a row send "30#500*" once. After
                // slowerstatus, the next fasterstatus sends it again.
                if(!fasterStatusEnabled) {
                    fasterStatusEnabled = true;
                    sendRaw("30#500*");
                }
                break;
            case readboardconfig:
                fasterStatusEnabled = false;
               readBoardConfig();
                break;
            case slowerstatus:
                fasterStatusEnabled = false;
                sendRaw("30#2000*");
                break;
            case stoppreading:
                fasterStatusEnabled = false;
                sendRaw("14#3*");
                break;
            case lock:
                sendRaw("5#*");
                break;
            case swap:
                sendRaw("100#SWAP*");
                break;
            case neo:
                sendRaw("100#Neo*");
                break;
            default:
                break;
        }
    }
    @Override
    public void setBoardType(int boardType) {
        this.boardType = boardType;
    }

    @Override
    public void sendFileHeader(String name, String size) {
        // Example: name "a.bin" and size "1024" give "F:a.bin|1024" with priority 10.
        sendCommand(String.format("F:%s|%s", name, size),10);
    }

    @Override
    public void setBoardStatus(LedCommand val) {

        // The first call always goes through because lastLedStatus starts null. The state is
        // recorded even for values that setLedState ignores, so repeating such a value sends
        // nothing.
        if( lastLedStatus == null || val != lastLedStatus)
        {
            this.lastLedStatus =val;
            setLedState(val);
        }
    }

    @Override
    public void resetBoard() {
        BleConnectionManager.getInstance().getUartService().gattHandler.reset();
    }

    @Override
    public void sendRawCommand(String message) {
        sendRaw(message);
    }

    @Override
    public boolean isBusy() {
        // Always false; this class reports no busy state.
        return false;
    }

    @Override
    public void applySetting(String value, BoardSetting s) {
        // Each setting maps to its own gattHandler call. The value string is passed on unchanged.
        switch ( s )
        {
            case buzzer:
                setBuzzer(value);
                break;
            case boardspeed:
                setBoardSpeed(value);
                break;
            default:
                break;

        }
    }

    @Override
    public void sendWifiCredentialsToBoard(String ssid, String Credentials) {
        sendWifiCredentials(ssid, Credentials);
    }

}
