/*
 * Keeps an application clock in milliseconds that a maximum-priority daemon thread advances about
 * every TICK_PERIOD ms. On each tick, the measured gap in system time is added if it lies between
 * 0 and ACCEPTANCE_THRESHOLD. Otherwise a single TICK_PERIOD is added, so jumps in the system
 * clock are smoothed out. The thread is created when the class loads but runs only after start.
 * Once the thread is interrupted, getAppTimeMillis continues from the frozen value by adding the
 * system time that has elapsed since the interruption.
 */
package com.dorvolio.live.util;

import com.dorvolio.live.client.ClientConstants;

public class TickTimer implements ClientConstants {

    /**
     * Both values are in milliseconds.
     */
    public static final long TICK_PERIOD = 15L;
    public static final long ACCEPTANCE_THRESHOLD = 120L;
    /**
     * Both are volatile because the ticking thread writes them and any thread reads them through
     * getAppTimeMillis.
     */
    private static volatile long appTimeMillis = 0L;
    private static volatile long interruptedAt = 0L;
    /**
     * Only the ticking thread touches this field, since doCorrectAppTime is called only from its
     * run method.
     */
    private static long lastSystemTimeMillis = 0L;
    public static final Thread timer = createTimer();

    private static Thread createTimer() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while(true) {
                        // An interrupt during this sleep throws, leaves the loop, and ends ticking
                        // for good.
                        Thread.sleep(TICK_PERIOD);
                        doCorrectAppTime();
                    }
                } catch(Exception e) {
                    // A last correction is made before the freeze, so the time since the previous
                    // tick is not lost.
                    doCorrectAppTime();
                    interruptedAt = getSystemTimeMillis();
                    logger.warn(Thread.currentThread().getName() + " interrupted, further time ticking is impossible");
                }
            }
        }, TickTimer.class.getName());
        t.setDaemon(true);
        t.setPriority(Thread.MAX_PRIORITY);
        return t;
    }

    private static void doCorrectAppTime() {
        // After an interruption is recorded, the counter stays frozen, and getAppTimeMillis
        // derives time from the system clock instead.
        if(interruptedAt == 0) {
            if(lastSystemTimeMillis == 0L) { // correct the first tick
                lastSystemTimeMillis = getSystemTimeMillis();
            }
            long now = getSystemTimeMillis();
            // The first tick sets the baseline, so its delta is 0. App time therefore counts from
            // the first tick rather than from the epoch.
            long delta = now - lastSystemTimeMillis; // get the period of time in millis lasted from last tick to this one
            // A delta of 16 adds 16. A delta of 500, for example after a forward clock jump or a
            // starved thread, adds only 15, and so does a backward jump such as -3000.
            if(delta >= 0L && delta <= ACCEPTANCE_THRESHOLD) {
                appTimeMillis += delta;
            } else { // system time jumped or the tick came too late: count a single tick period
                appTimeMillis += TICK_PERIOD;
            }
            lastSystemTimeMillis = now;
        }
    }

    public static long getAppTimeMillis() {
        // Example: if the counter froze at 90000 and the system clock has moved 2000 ms since
        // interruptedAt, the result is 92000.
        return (interruptedAt != 0) ? appTimeMillis + (getSystemTimeMillis() - interruptedAt) : appTimeMillis;
    }

    public static long getSystemTimeMillis() {
        return System.currentTimeMillis();
    }

    public static void start() {
        // double-checked start of the timer thread
        if(timer.getState() == Thread.State.NEW) {
            synchronized (TickTimer.class) {
                // The state is checked again under the lock, so two concurrent callers cannot both
                // call Thread.start, which would throw on the second call.
                if(timer.getState() == Thread.State.NEW) {
                    timer.start();
                }
            }
        }
    }

    /**
     * This is an instance method, but it interrupts the single static ticking thread that all
     * callers share.
     */
    public void terminate() {
        timer.interrupt();
    }

}
