/*
 * Splits a string into pieces of at most 16 characters and passes each piece, in order, to
 * BleConnectionManager.sendPacketized.
 */
package com.selmetec.ble.message;

import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class BoardMessageSender {
    Queue<String> queue = new LinkedList<>();
    public BoardMessageSender(){

    }
    private void flushPending() {
    }

    /**
     * Cuts by character count, so a 40-character string gives pieces of 16, 16 and 8, and an empty
     * string gives no pieces, so send does nothing.
     */
    private List<String> splitIntoChunks(String s) {
        int maxChunkSize;
        List<String> chunks = new ArrayList<String>();
        maxChunkSize = 16;
        for (int i = 0; i < s.length(); i += maxChunkSize) {
            chunks.add(s.substring(i, Math.min(i + maxChunkSize, s.length())));
        }
        return chunks;
    }

    public void send(String s){

        List<String> chunks = splitIntoChunks(s);
        String chunk;
        for (int i = 0; i < chunks.size(); i += 1) {
            chunk = chunks.get(i);
            // The manager instance is checked for each piece; if getInstance returns null, that
            // piece is dropped.
            if( BleConnectionManager.getInstance() != null ){
                BleConnectionManager.getInstance().sendPacketized(chunk);
                if(BleConnectionManager.getInstance().isGattConnected())
                    flushPending();
            }
        }
    }
}
