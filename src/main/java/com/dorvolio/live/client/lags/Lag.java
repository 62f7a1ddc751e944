/*
 * Base for every lag record: holds one Period, asserted non-null at construction and fixed
 * afterwards because the field is final.
 */
package com.dorvolio.live.client.lags;

import com.dorvolio.live.tools.Assert;
import com.dorvolio.live.util.Period;

public abstract class Lag {
    private final Period period;

    protected Lag(Period period) {
        Assert.assertNotNull(period);
        this.period = period;
    }

    public Period getPeriod() {
        return period;
    }
}
