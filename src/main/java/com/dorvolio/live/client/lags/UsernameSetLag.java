/*
 * A lag covering a set of usernames. The set must be non-null and is kept by reference, so later
 * changes by whoever passed it show through getUsernames.
 */
package com.dorvolio.live.client.lags;

import com.dorvolio.live.tools.Assert;
import com.dorvolio.live.util.Period;

import java.util.Set;

public class UsernameSetLag extends Lag {
    private final Set<String> usernames;

    public UsernameSetLag(Set<String> usernames, Period period) {
        super(period);
        Assert.assertNotNull(usernames);
        this.usernames = usernames;
    }

    public Set<String> getUsernames() {
        return usernames;
    }
}
