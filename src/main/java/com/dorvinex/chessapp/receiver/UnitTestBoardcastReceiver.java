/*
 * Handles broadcasts with the action "TestAction". It trims the string data extra and re-sends it
 * under a second action, with the same extra key, through the in-process LocalBroadcastManager.
 * Broadcasts with any other action are ignored.
 */
package com.dorvinex.chessapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorvinex.chessapp.helper.BatteryMonitor;

public class UnitTestBoardcastReceiver extends BroadcastReceiver {
    private BatteryMonitor boardHelper = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // A switch on a String throws NullPointerException when the intent carries no action.
        switch (action) {
            case "TestAction":
                final String data = intent.getStringExtra("com.nordicsemi.nrfUART.EXTRA_DATA");
                // When the extra is missing, nothing is sent. trim removes leading and trailing
                // whitespace, so " e2e4\n" becomes "e2e4".
                if (data != null) {
                    String stripped = data.trim();
                    Intent uartIntent = new Intent("com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE");
                    uartIntent.putExtra("com.nordicsemi.nrfUART.EXTRA_DATA", stripped);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(uartIntent);
                }
                break;
        }
    }
}
