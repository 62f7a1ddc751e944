/*
 * Background job that loads a position from a FEN string in the work intent and sends it to the
 * board line by line. onHandleWork builds the Position and has FenHelper split it into chunks and
 * start lines. FenHelper feeds each line back through accept, which forwards it as a board command
 * only while the BLE GATT connection is up. When both sends finish, the job posts a local
 * "resumegamedone" broadcast; any exception posts "resumegamefailed" instead.
 */
package com.dorvinex.chessapp.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import galtetix.position.Position;

import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.dorvinex.chessapp.helper.FenHelper;
import com.dorvinex.chessapp.ui.MainActivity;
import com.selmetec.ble.commands.BoardCommands;
import com.selmetec.ble.commands.CommandBase;

public class ResumeJobIntent extends JobIntentService implements FenHelper.LineConsumer {
    public static final String TAG = "ResumeJobIntent";

    /**
     * JobIntentService needs the same job id for every enqueue of one service class. This id is
     * 1001, while the stats job uses 1000.
     */
    public static void enqueueResume(Context context, Intent intent) {
        JobIntentService.enqueueWork(context, ResumeJobIntent.class, 1001, intent);
    }

    @Override
    public void accept(String line) {
        Log.d(TAG, "sendToBoard: resume  = " + line);
        // Only forward the line when the board is connected
        if (BleConnectionManager.getInstance() == null || !BleConnectionManager.getInstance().isGattConnected())
            return;
        // A new command object is built for each line from MainActivity's current deep link value.
        BoardCommands command = CommandBase.createCommand(MainActivity.currentDeepLink);
        command.sendCommand(line);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // Callers must put the FEN under the exact key "fenstirng".
        String fenString = intent.getStringExtra("fenstirng");
        String playerside = intent.getStringExtra("playerside");
        try {
            // An exception from parsing or from either send lands in the catch below. Lines
            // dropped by accept while the board is disconnected raise nothing, so "resumegamedone"
            // is still broadcast in that case.
            Position position = new Position(fenString);
            FenHelper helper = new FenHelper();
            helper.sendFen(helper.getFenChunks(position), this);
            // Runs only after sendFen has returned, and is passed the player side taken from the
            // intent.
            helper.sendParkFen(helper.getStartFenLines(position), this, playerside);
            Intent sendIntent = new Intent("resumegamedone");
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(sendIntent);
        } catch (Exception e) {
            Intent sendIntent = new Intent("resumegamefailed");
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(sendIntent);
        }
    }


}
