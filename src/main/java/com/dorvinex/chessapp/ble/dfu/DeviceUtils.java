package com.dorvinex.chessapp.ble.dfu;

import android.os.Build;

/**
 * Phone and board-reply helpers for the BLE code.
 */
public class DeviceUtils {

    public static final int RESPONSE_STATUS = 0;
    public static final int RESPONSE_BATTERY = 1;
    public static final int RESPONSE_DRAW = 2;
    public static final int RESPONSE_OTHER = -1;

    public static boolean isSamsung() {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * Board replies are "N-value*" or "N#value*". "2-..." and "6-..." are battery reports, a reply
     * naming a draw is a draw offer made on the board, a reply with neither form is a status
     * message to show; anything else is handled by its own prefix.
     */
    public static int classifyResponse(String response) {
        if (response == null) {
            return RESPONSE_OTHER;
        }
        response = response.trim();
        if ((response.startsWith("2-") || response.startsWith("6-")) && response.endsWith("*")) {
            return RESPONSE_BATTERY;
        }
        if (response.toUpperCase().contains("DRAW")) {
            return RESPONSE_DRAW;
        }
        if (!response.matches("^\\d+[-#].*")) {
            return RESPONSE_STATUS;
        }
        return RESPONSE_OTHER;
    }
}
