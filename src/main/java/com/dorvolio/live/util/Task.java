package com.dorvolio.live.util;

/**
 * Represents task to be executed by executor
 */
public interface Task {
    /**
     * Called after prepare(). Depending on the executor it may run on a timer thread, a new thread
     * or the caller's thread.
     */
    void execute();
    /**
     * Cancel task execution
     */
    void cancel();
    /**
     * Get delay before task execution
     * @return delay before task is performed, 0 means no delay
     */
    long getDelay();
    /**
     * get name of this task
     *
     * @return name of task, for example: used in thread creation as suffix of its name
     */
    String getName();
    /**
     * Run before task execution
     */
    void prepare();

    /**
     * Get delay between task periodical execution. Is ignored if delay <= 0
     * @return delay between executions of this task in ms, 0 means only one execution
     */
    long getPeriod();
    /**
     * Process exception occurred during task execution
     * @param e exception
     */
    void handleException(Exception e);
}
