/*
 * A lag carrying only the period from Lag, with no game or user attached.
 */
package com.dorvolio.live.client.lags;

import com.dorvolio.live.util.Period;

public class DefaultLag extends Lag {

    public DefaultLag(Period period) {
        super(period);
    }
}
