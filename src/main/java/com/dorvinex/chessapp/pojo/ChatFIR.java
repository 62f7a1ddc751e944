/*
 * Bean-style holder for a conversation's last message, with package-private fields and a
 * no-argument constructor.
 */
package com.dorvinex.chessapp.pojo;

/**
 * Last chat message of a conversation: text, status and server timestamp.
 */
public class ChatFIR {

    String message;
    int status;
    /**
     * Typed as Object, so it can hold a number or any other timestamp form the writer supplies.
     */
    Object timestamp;

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }

    public Object getTimestamp() {
        return timestamp;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTimestamp(Object timestamp) {
        this.timestamp = timestamp;
    }
}
