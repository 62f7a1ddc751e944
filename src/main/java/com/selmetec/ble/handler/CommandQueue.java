package com.selmetec.ble.handler;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * The messages waiting to be written to the board, in the order they go out. BleConnectionManager
 * owns it and UartService shares it.
 */
public class CommandQueue {

    private final LinkedList<BoardGattHandler2.PendingMessage> messages = new LinkedList<>();

    public synchronized void add(BoardGattHandler2.PendingMessage message) {
        messages.add(message);
    }

    public synchronized void addFirst(BoardGattHandler2.PendingMessage message) {
        messages.addFirst(message);
    }

    public synchronized BoardGattHandler2.PendingMessage poll() {
        return messages.poll();
    }

    public synchronized boolean isEmpty() {
        return messages.isEmpty();
    }

    public synchronized void clear() {
        messages.clear();
    }

    public synchronized void removeText(String text) {
        Iterator<BoardGattHandler2.PendingMessage> it = messages.iterator();
        while (it.hasNext()) {
            if (text.equals(it.next().text)) {
                it.remove();
            }
        }
    }
}
