package com.dorvolio.live.client.user;

import com.dorvolio.live.client.ClientFeature;

/**
 * Client feature for the user lists (computers, recent opponents, online users) sent in batches.
 */
public interface UserManager extends ClientFeature<UserBatchListener> {
}
