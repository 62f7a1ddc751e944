package com.dorvolio.live.client.follow;

import com.dorvolio.live.client.ClientFeature;

/**
 * <code>ClientFeature</code> providing following-related services.
 *
 */

public interface FollowManager extends ClientFeature<FollowListener> {
}
