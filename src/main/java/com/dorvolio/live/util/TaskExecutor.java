package com.dorvolio.live.util;

/**
 * Executes instances of {@code Task}
 */
public interface TaskExecutor {
    /**
     * Whether the task runs at once, later or repeatedly is up to the implementation.
     */
    void execute(Task task);
}
