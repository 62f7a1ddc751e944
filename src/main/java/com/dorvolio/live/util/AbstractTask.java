/*
 * Base for Task implementations that carry a name, a start delay and a repeat period. It also
 * keeps the TimerTask that ConcurrentTaskExecutor attaches when it schedules the task on a Timer,
 * so cancel can stop the scheduled runs. Subclasses only need to supply execute.
 */
package com.dorvolio.live.util;

import com.dorvolio.live.client.ClientConstants;

import java.util.Formatter;
import java.util.TimerTask;

public abstract class AbstractTask implements Task {

    private String name;
    private long delay;
    private long period;
    /**
     * Null until an executor running in Timer mode stores the wrapper it scheduled. Until then,
     * cancel does nothing.
     */
    private TimerTask timerTask;

    protected AbstractTask() {
        this(null);
    }

    protected AbstractTask(String name) {
        this(name, 0L, 0L);
    }

    /**
     * Delay and period both default to 0, which ConcurrentTaskExecutor treats as a single run with
     * no delay.
     */
    protected AbstractTask(String name, long delay, long period) {
        this.name = name;
        this.delay = delay;
        this.period = period;
    }

    @Override
    public void cancel() {
        if (timerTask != null) {
            timerTask.cancel();
        }
    }

    @Override
    public long getDelay() {
        return delay;
    }

    @Override
    public String getName() {
        // An unnamed task reports its runtime class's simple name. That name shows up in log lines
        // and thread names.
        return (name != null) ? name : getClass().getSimpleName();
    }

    @Override
    public long getPeriod() {
        return period;
    }

    public TimerTask getTimerTask() {
        return timerTask;
    }

    @Override
    public void handleException(Exception e) {
        // Failures are logged as warnings rather than rethrown, so a periodic Timer schedule keeps
        // running after an exception.
        ClientConstants.logger.warnWithCause(new Formatter().format("%s: %s - %s", getName(),
                e.getClass().getSimpleName(), e.getMessage()), e);
    }

    @Override
    public void prepare() {}

    public void setTimerTask(TimerTask timerTask) {
        this.timerTask = timerTask;
    }
}
