/*
 * Announcement feature contract that adds no methods to ClientFeature typed to AnnounceListener.
 */
package com.dorvolio.live.client.announce;

import com.dorvolio.live.client.ClientFeature;

public interface AnnounceManager extends ClientFeature<AnnounceListener> {}
