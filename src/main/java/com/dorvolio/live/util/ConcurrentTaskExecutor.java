/*
 * Runs Task objects in one of three ways, chosen at construction. Timer mode puts every task on
 * one shared daemon Timer, so their runs are serialised on that Timer's thread. Thread mode gives
 * each execute call a fresh thread. Synchronous mode runs the task on the caller. In each mode
 * prepare runs first on the caller's thread, and exceptions go to the task's handleException. The
 * constructor calls start, and terminate cancels the Timer. In Timer mode, an execute after
 * terminate fails on the null timer, and that failure is handed to handleException.
 */
package com.dorvolio.live.util;

import com.dorvolio.live.client.ClientConstants;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Provides execution of tasks one-after-the-other (serialized, sequentially)
 * or tries to execute all tasks concurrently
 */
public class ConcurrentTaskExecutor implements TaskExecutor, ClientConstants {

    public static enum ExecuteMethod {Timer, Thread, Synchronous};

    /**
     * Gives unnamed executors a distinct suffix. It is incremented once per unnamed construction.
     */
    private static int serialNumber = 0;

    public static final ExecuteMethod DEFAULT_EXECUTE_METHOD = ExecuteMethod.Timer;

    private final ExecuteMethod executeMethod;
    private final String name;

    /**
     * Non-null only in Timer mode, between start and terminate.
     */
    private Timer timer;

    public ConcurrentTaskExecutor(String name) {
        this(name, DEFAULT_EXECUTE_METHOD);
    }

    public void execute(final Task task) {
        try {
            task.prepare();
            // The wrapper catches failures on the Timer or worker thread, where the outer catch
            // cannot reach them.
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    try {
                        task.execute();
                    } catch (Exception e) {
                        task.handleException(e);
                    }
                }
            };
            if (executeMethod == ExecuteMethod.Synchronous) {
                // Runs on the caller's thread without the wrapper, so a failure here reaches the
                // outer catch instead.
                task.execute();
            } else {
                if (executeMethod == ExecuteMethod.Timer) {
                    // Storing the wrapper lets AbstractTask.cancel stop future runs of a repeating
                    // schedule.
                    if (task instanceof AbstractTask) {
                        ((AbstractTask) task).setTimerTask(timerTask);
                    }
                    long delay = task.getDelay();
                    long period = task.getPeriod();
                    // Repeats only when both values are positive. Delay 0 with period 1000 runs
                    // once at once, delay 500 with period 1000 runs at 500 and then every 1000 ms,
                    // and a negative delay is clamped to 0.
                    if (delay > 0 && period > 0) {
                        timer.schedule(timerTask, delay, period);
                    } else {
                        timer.schedule(timerTask, (delay < 0) ? 0 : delay);
                    }
                } else if (executeMethod == ExecuteMethod.Thread) {
                    // A new thread per call, named for example "exec-MyTask". Nothing limits how
                    // many can run at once.
                    new Thread(timerTask, name + "-" + task.getName()).start();
                }
            }
        } catch (Exception e) {
            task.handleException(e);
        }
    }

    public ExecuteMethod getExecuteMethod() {
        return executeMethod;
    }

    public String getName() {
        return name;
    }

    public boolean isStarted() {
        // Thread and Synchronous modes need no Timer, so they always count as started.
        return executeMethod != ExecuteMethod.Timer || timer != null;
    }

    public void start() {
        // Cancelling the old Timer first means a restart drops every task scheduled on it.
        if (timer != null) {
            timer.cancel();
        }
        timer = (executeMethod == ExecuteMethod.Timer) ? new Timer(name, true) : null;
    }

    public void terminate() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public ConcurrentTaskExecutor(String name, ExecuteMethod executeMethod) {
        // A null name becomes the fully qualified class name plus a serial number, for example
        // "com.dorvolio.live.util.ConcurrentTaskExecutor0". A null method falls back to Timer.
        this.name = (name != null) ? name : ConcurrentTaskExecutor.class.getName() + serialNumber++;
        this.executeMethod = (executeMethod != null) ? executeMethod : DEFAULT_EXECUTE_METHOD;
        start();
    }


}
