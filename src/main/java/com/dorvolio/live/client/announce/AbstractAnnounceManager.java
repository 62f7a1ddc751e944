/*
 * Base announcement feature over AbstractClientFeature typed to AnnounceListener, adding no state
 * or behavior beyond binding the client.
 */
package com.dorvolio.live.client.announce;

import com.dorvolio.live.client.AbstractClientFeature;
import com.dorvolio.live.client.Client;

public abstract class AbstractAnnounceManager extends AbstractClientFeature<AnnounceListener> implements AnnounceManager {

	public AbstractAnnounceManager(Client client) {
		super(client);
	}
}
