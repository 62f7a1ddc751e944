/*
 * Holds an AtomicLong that starts at a lower bound, stored next to an upper bound. The
 * constructors chain from no arguments (0 to Long.MAX_VALUE), through a lower bound alone, to the
 * full pair.
 */
package com.dorvolio.live.tools;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Class represents atomic counter which has bound min-max values.
 *
 */
public class BoundedCounter {

    private final AtomicLong counter = new AtomicLong();
    private final long minValue;
    private final long maxValue;

    public BoundedCounter() {
        this(0L);
    }

    public BoundedCounter(long minValue) {
        this(minValue, Long.MAX_VALUE);
    }

    /**
     * The counter starts at minValue. Nothing checks that minValue is at most maxValue.
     */
    public BoundedCounter(long minValue, long maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        counter.set(minValue);
    }

}
