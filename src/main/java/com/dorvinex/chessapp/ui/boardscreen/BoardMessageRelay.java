/*
 * Turns local broadcasts from the board connection into calls on a BoardActionListener. register
 * records the game mode and subscribes the shared receiver to seven actions through
 * LocalBroadcastManager, and unregister removes that same receiver, so each register needs a
 * matching unregister on the same context. The receiver dispatches on the action name. Data
 * replies are trimmed, then matched by exact text, by prefix or by the code from
 * DeviceUtils.classifyResponse. The stored game mode mutes board-status relays in modes 6 and 7
 * and mutes non-"ok" move data in mode 7.
 */
package com.dorvinex.chessapp.ui.boardscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.dorvinex.chessapp.ble.dfu.BoardUtils;
import com.dorvinex.chessapp.ble.dfu.DeviceUtils;

public class BoardMessageRelay {

    /**
     * Receives every event the receiver dispatches.
     */
    private final BoardActionListener listener;
    /**
     * Used only to reach the LocalBroadcastManager instance in register and unregister.
     */
    private final Context context;
    private static final String TAG = "g";
    /**
     * Set only by register, so it stays 0 until then. It is read on every status and move
     * broadcast.
     */
    private int gameMode;

    public BoardMessageRelay(Context context, BoardActionListener listener) {
        this.context = context;
        this.listener = listener;

    }

    /**
     * The same instance is passed to both register and unregister, and that pairing is what lets
     * unregister remove it.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context2, Intent intent) {
            // A switch on a null String throws NullPointerException, so actions without a name are
            // dropped here.
            if (intent.getAction() == null) {
                return;
            }
            String action = intent.getAction();

            switch (action) {
                case "com.nordicsemi.nrfUART.ACTION_GATT_DISCONNECTED": {
                    listener.resetBoard();
                    break;
                }
                case "com.nordicsemi.nrfUART.DESCRIPTOR_WRITEN": {
                    listener.onStartGame();
                    break;
                }
                case "resumegamedone":
                    listener.onGameEnd();
                    break;
                case "com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE": {
                    // A missing extra ends handling of this reply, and no listener call is made.
                    String response = intent.getStringExtra("com.nordicsemi.nrfUART.EXTRA_DATA");
                    if (response == null) {
                        return;
                    }
                    // Trimming first lets the equality and prefix tests below match replies that
                    // carry trailing whitespace or line endings.
                    response = response.trim();
                    // This is an equality test. Only the trimmed replies "12-OK*" and "OK"
                    // trigger undo before the reply is classified.
                    if ("12-OK*".equals(response) || "OK".equals(response)) {
                        listener.undoMove();
                        return;
                    }
                    // Code 2 takes priority over every prefix test. A code of 0 only reaches
                    // showStatusMessage when no earlier prefix or exact match applied.
                    int response_code = DeviceUtils.classifyResponse(response);
                    if (2 == response_code) {
                        listener.offerDraw();
                        return;
                    } else if (response.startsWith("0#")) {
                        final String res = response;
                        // A reply such as "0#ABCxyz" yields "ABC". Replies shorter than five
                        // characters are skipped, because extractCode would otherwise throw.
                        if (res.length() >= 5) {
                            String code = extractCode(res);
                            listener.showOpponentName(code);
                        }
                    } else if ("15-OK*".equals(response)) {
                        listener.flipBoard();
                    } else if (response.startsWith("30#")) {
                        listener.showMoveText(response);
                    } else if (response.startsWith("4#")
                            || response.startsWith("22#")
                            || "ModeError!----".equals(response)) {
                        // these responses need no handling
                    } else if (0 == response_code) {

                        listener.showStatusMessage(response);
                    }
                }
                break;
                case "com.selmetec.boardstatus": {
                    // In modes 6 and 7 the status broadcast is ignored entirely.
                    if (gameMode != 7 &&
                            gameMode != 6) {
                        String boardData = intent.getStringExtra("com.nordicsemi.nrfUART.EXTRA_DATA");

                        if (boardData != null) {
                            boardData = boardData.trim();
                            Log.d(TAG, "onReceive status data: = " + boardData);

                            listener.sendChatMessage(boardData);

                        }
                    }
                    break;
                }
                case "on.move.action":
                    String moveData = intent.getStringExtra("com.nordicsemi.nrfUART.EXTRA_DATA");
                    if (moveData != null) {
                        // An "ok" reply in any letter case triggers undo whatever the game mode.
                        // The text is not trimmed before this test.
                        if ("ok".equals(moveData.toLowerCase())) {
                            listener.undoMove();
                        } else if (gameMode != 7) {
                            // The literal text "null" is dropped, which is separate from the
                            // null-extra check above.
                            if (moveData.equals("null")) {
                                return;
                            }

                            // With the setting on, the text is always shown as an opponent name.
                            // Otherwise a pro board, judged from the last scan result, gets it as
                            // a notice instead.
                            if (BoardUtils.isSettingEnabled()) {
                                listener.showOpponentName(moveData.trim());
                            } else {

                                if (BoardUtils.isProBoard(BleConnectionManager.getInstance().lastScanResult)) {
                                    listener.showNotice(moveData.trim());
                                } else {
                                    listener.showOpponentName(moveData.trim());
                                }
                            }
                        }
                    }
                    break;

                case "resumegamefailed":
                    listener.clearSelection();
                    break;

                default:
                    break;
            }
        }
    };


    /**
     * Returns the characters at indexes 2 to 4. The input must have at least five characters or
     * substring throws StringIndexOutOfBoundsException.
     */
    public String extractCode(String res) {
        return res.substring(2, 5);
    }


    public void register(int gameSessionGameMode) {
        // Stored before registering so that the first delivered broadcast already sees the new
        // mode.
        this.gameMode = gameSessionGameMode;
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE");

        filter.addAction("com.nordicsemi.nrfUART.ACTION_GATT_DISCONNECTED");
        filter.addAction("com.nordicsemi.nrfUART.DESCRIPTOR_WRITEN");

        filter.addAction("resumegamedone");
        filter.addAction("resumegamefailed");
        filter.addAction("com.selmetec.boardstatus");
        filter.addAction("on.move.action");
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }


    public void unregister() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

}
