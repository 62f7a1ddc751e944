/*
 * Defines the commands the app can send to a connected board. Implementations supply the abstract
 * methods, and the default methods are aliases that forward to them, so one implementation serves
 * every caller name. The aliases take their behavior from the implementation: for example,
 * DefaultBoardCommands returns null from every move-sending variant.
 */
package com.selmetec.ble.commands;

import java.util.ArrayList;

public interface BoardCommands {
    public String readBoardId();
    /**
     * The first argument picks the result to show. DefaultBoardCommands ignores null and any value
     * other than white_win, black_win, draw and check.
     */
    public void showGameResult(StatusSender.GameEvent check, String bKing);
    /**
     * The returned list may be null; DefaultBoardCommands always returns null.
     */
    public  ArrayList<String> sendMove(String from, String to, String extraData, String message, int moveType, int multiCapture);
    public void displayMessage(String message);
    public void sendNotice(String message);
    public void sendErrorMessage(String message);
    public void sendTurnHint(String hintData, boolean isHint);
    public void sendHint(String hint);
    /**
     * Implementations may ignore responseFilter. DefaultBoardCommands sends only the command and
     * returns null.
     */
    public  ArrayList<String> sendCommandWithResult(String responseFilter, String command);
    public void sendFileCommand(CommandBase.FileCommand command);
    public void sendWifiCommand( CommandBase.WifiCommand command);
    public void sendSystemCommand(CommandBase.SystemCommand command);
    public void setBoardType(int boardType);
    public void sendFileHeader(String name, String size);
    public void setBoardStatus(CommandBase.LedCommand val);
    public void resetBoard();
    public void sendRawCommand(String message);
    public void setDebugMode(boolean val);
    public void sendPing(String dataToSend);
    boolean isBusy();
    void applySetting(String value, CommandBase.BoardSetting s);
    void sendWifiCredentialsToBoard(String ssid, String Credentials);

    // The names the callers use for the commands above.

    default void sendCommand(CommandBase.SystemCommand command) { sendSystemCommand(command); }
    default void send(CommandBase.SystemCommand command) { sendSystemCommand(command); }
    default void sendCommand(String message) { sendRawCommand(message); }
    default void send(String message) { sendRawCommand(message); }
    /**
     * DefaultBoardCommands overrides sendRaw itself and its sendRawCommand calls sendRaw. An
     * implementation must override one of the two, or they call each other until the stack
     * overflows.
     */
    default void sendRaw(String message) { sendRawCommand(message); }
    default void writeCommand(String message) { sendRawCommand(message); }
    default ArrayList<String> send(String from, String to, String extraData, String message, int moveType, int multiCapture) {
        return sendMove(from, to, extraData, message, moveType, multiCapture);
    }
    /**
     * getMacId, getBoardMacId, getDeviceId and getValue all return readBoardId().
     */
    default String getMacId() { return readBoardId(); }
    default String getBoardMacId() { return readBoardId(); }
    default String getDeviceId() { return readBoardId(); }
    default void sendLedCommand(CommandBase.LedCommand val) { setBoardStatus(val); }
    default void setLed(CommandBase.LedCommand val) { setBoardStatus(val); }
    default void sendSetting(String value, CommandBase.BoardSetting s) { applySetting(value, s); }
    /**
     * Same pairing as sendRaw: DefaultBoardCommands overrides sendWifiCredentials and its
     * sendWifiCredentialsToBoard calls back into it. This only ends because of that override.
     */
    default void sendWifiCredentials(String ssid, String credentials) { sendWifiCredentialsToBoard(ssid, credentials); }
    default void request(CommandBase.SystemCommand command) { sendSystemCommand(command); }
    default void setMode(int boardType) { setBoardType(boardType); }
    default String getValue() { return readBoardId(); }
    default ArrayList<String> sendMovePath(String from, String to, String extraData, String message, int moveType, int multiCapture) {
        return sendMove(from, to, extraData, message, moveType, multiCapture);
    }
    /**
     * Both sendPath and showMove show the text as a message; nothing here treats it as a path or a
     * move.
     */
    default void sendPath(String path) { displayMessage(path); }
    default void showMove(String move) { displayMessage(move); }
    /**
     * showSquare, sendSquareCommand and highlightSquares all forward to sendTurnHint, so isHint
     * picks between the hint and turn forms.
     */
    default void showSquare(String square, boolean isHint) { sendTurnHint(square, isHint); }
    default void sendSquareCommand(String square, boolean isHint) { sendTurnHint(square, isHint); }
    default void highlightSquares(String squares, boolean isHint) { sendTurnHint(squares, isHint); }
    /**
     * Uses setBoardStatus, so it is skipped when stopstatus is already the last LED state the
     * implementation recorded.
     */
    default void finishSetup() { setBoardStatus(CommandBase.LedCommand.stopstatus); }
    /**
     * lengths becomes the response filter and paths the command. DefaultBoardCommands sends only
     * paths, with priority 2.
     */
    default ArrayList<String> sendAutoResetPaths(String lengths, String paths) { return sendCommandWithResult(lengths, paths); }
    /**
     * Goes through sendAutoResetPaths, so an override of that method also changes this spelling.
     */
    default ArrayList<String> sendAutoresetPaths(String lengths, String paths) { return sendAutoResetPaths(lengths, paths); }
}
