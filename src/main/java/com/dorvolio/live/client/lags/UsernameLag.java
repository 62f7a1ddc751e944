/*
 * A lag for one user, with a ping in milliseconds and a sample count taken as given. Only the
 * username and period are asserted non-null, so zero or negative numbers pass through.
 */
package com.dorvolio.live.client.lags;

import com.dorvolio.live.tools.Assert;
import com.dorvolio.live.util.Period;

public class UsernameLag extends Lag {
    private final String username;
    private final int pingMillis;
    private final int sampleCount;

    public UsernameLag(String username, int pingMillis, int sampleCount, Period period) {
        super(period);
        Assert.assertNotNull(username);
        this.username = username;
        this.pingMillis = pingMillis;
        this.sampleCount = sampleCount;
    }

    public int getPingMillis() {
        return pingMillis;
    }

    public String getUsername() {
        return username;
    }

    public int getSampleCount() {
        return sampleCount;
    }
}
