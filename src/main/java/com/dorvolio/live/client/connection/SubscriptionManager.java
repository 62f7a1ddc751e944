package com.dorvolio.live.client.connection;

import com.dorvolio.live.client.ClientFeature;

/**
 * A feature to handle messages and events subscription.
 */
public interface SubscriptionManager extends ClientFeature<SubscriptionListener> {

}
