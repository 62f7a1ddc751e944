/*
 * Holds a player's status code, online flag and timestamp. It offers getters, setters and a
 * toString for logs, and none of them checks its value.
 */
package com.dorvinex.chessapp.pojo;

public class PlayerStatus {
    int status;
    /**
     * Kept as Object, so any timestamp representation can be stored. toString prints it through
     * the value's own toString.
     */
    Object timestamp;
    int online;

    public int getOnline() {
        return online;
    }

    public int getStatus() {
        return status;
    }

    public Object getTimestamp() {
        return timestamp;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTimestamp(Object timestamp) {
        this.timestamp = timestamp;
    }


    @Override
    public String toString() {
        return "PlayerStatus{" +
                "status=" + status +
                ", timestamp=" + timestamp +
                ", online=" + online +
                '}';
    }
}
