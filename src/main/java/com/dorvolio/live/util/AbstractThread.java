/*
 * Runs a subclass's doThreadIteration in a loop on a daemon thread until terminate is called or an
 * iteration throws. start creates the thread only if none is alive, so a thread that has died can
 * be started again. The volatile stop flag is read only between iterations, so an iteration that
 * is in progress finishes first.
 */
package com.dorvolio.live.util;

import com.dorvolio.live.tools.log.Logger2;

public abstract class AbstractThread implements Runnable {
    private static final Logger2 LOG = Logger2.forClass(AbstractThread.class);

    private final String name;
    /**
     * Volatile so that a terminate call made on another thread is seen by the loop in run.
     */
    private volatile boolean terminate;
    private volatile Thread thread;

    protected AbstractThread(String name) {
        this.name = name;
    }

    protected abstract void doThreadIteration();

    protected Thread getThreadInternal() {
        return thread;
    }

    public boolean isAlive() {
        return (thread != null) && thread.isAlive();
    }

    /**
     * Any exception ends the loop for good and is logged. The thread then dies, and isAlive
     * returns false.
     */
    public void run() {
        try {
            while (!terminate) {
                doThreadIteration();
            }
        } catch (Exception e) {
            LOG.errorWithCause("Thread terminated abnormally", e);
        }
    }

    public void start() {
        if (!isAlive()) {
            // Marked as a daemon so a monitor thread never keeps the JVM from exiting.
            thread = (name != null) ? new Thread(this, name) : new Thread(this);
            thread.setDaemon(true);
            thread.start();
        } else {
            LOG.error("Thread already started, cannot restart: " + thread.toString());
        }
    }

    public void terminate() {
        terminate = true;
    }
}
