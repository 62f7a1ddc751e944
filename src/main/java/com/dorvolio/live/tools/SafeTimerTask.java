package com.dorvolio.live.tools;

import com.dorvolio.live.tools.log.Log2;
import com.dorvolio.live.tools.log.Logger2;

import java.util.TimerTask;

/**
 * Wrapper for a timer task that logs any failure of the task instead of letting it escape.
 *
 */
public abstract class SafeTimerTask extends TimerTask {

    private final Logger2 logger;

    public SafeTimerTask() {
        this(Log2.ROOT);
    }

    public SafeTimerTask(Logger2 logger) {
        this.logger = logger;
    }

    /**
     * An uncaught throwable would end the java.util.Timer thread and cancel its other tasks, so
     * every failure, Errors included, is only logged.
     */
    @Override
    public void run() {
        try {
            execute();
        } catch (Throwable e) {
            logger.errorWithCause("Timer task failed: " + getClass().getName(), e);
        }
    }

    /**
     * Subclasses put their work here, not in run.
     */
    public abstract void execute();
}
