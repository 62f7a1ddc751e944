/*
 * Base for timer tasks that act on one decoded CometD message data map for one client. A subclass
 * supplies execute, and run wraps it so any exception is logged and passed to the client's error
 * listeners instead of escaping. Two tasks are equal when their task id and client match, whatever
 * their message data.
 */
package com.dorvolio.live.client.cometd;

import com.dorvolio.live.client.ClientConstants;

import java.util.Map;
import java.util.TimerTask;

/**
 * CometD specific client task.
 */
public abstract class CometDTask extends TimerTask implements ClientConstants {
    private final String taskId;
    private final CometDClientFacade client;
    private Map<String, Object> cometdMessageData;

    /**
     * All three arguments are required; a null throws NullPointerException naming the missing one.
     */
    protected CometDTask(String taskId, CometDClientFacade client, Map<String, Object> cometdMessageData) {
        if (taskId == null) {
            throw new NullPointerException("TaskId is null");
        }
        if (client == null) {
            throw new NullPointerException("Client is null");
        }
        if (cometdMessageData == null) {
            throw new NullPointerException("CometD message is null");
        }
        this.taskId = taskId;
        this.client = client;
        this.cometdMessageData = cometdMessageData;
    }

    public CometDClientFacade getClient() {
        return client;
    }

    public Map<String, Object> getCometdMessageData() {
        return cometdMessageData;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CometDTask that = (CometDTask) o;

        return taskId.equals(that.taskId) && client.equals(that.client);
    }

    @Override
    public int hashCode() {
        return taskId.hashCode() * 31 + client.hashCode();
    }

    @Override
    public void run() {
        // Keeps exceptions from leaving run; on a java.util.Timer an escaping exception would end
        // the timer thread and cancel its later tasks.
        try {
            execute();
        } catch (Exception e) {
            String errorMessage = getClass().getSimpleName() + " error";
            logger.errorWithCause(errorMessage, e);
            client.notifyErrorListeners(errorMessage, e);
        }
    }

    @Override
    public String toString() {
        return taskId + ", cometdMessageData=" + cometdMessageData;
    }

    protected abstract void execute();
}
