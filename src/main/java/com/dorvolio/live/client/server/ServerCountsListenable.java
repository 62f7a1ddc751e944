/*
 * A client feature that takes ServerCountsListener instances as its listeners.
 */
package com.dorvolio.live.client.server;

import com.dorvolio.live.client.ClientFeature;

public interface ServerCountsListenable extends ClientFeature<ServerCountsListener> {
}
