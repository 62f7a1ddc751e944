/*
 * CometD-backed announcement manager that only hands its facade to the base class as the Client,
 * through which the announce handlers reach its listeners.
 */
package com.dorvolio.live.client.announce.cometd;

import com.dorvolio.live.client.announce.AbstractAnnounceManager;
import com.dorvolio.live.client.cometd.CometDClientFacade;

public class CometDAnnounceManager extends AbstractAnnounceManager {

	public CometDAnnounceManager(CometDClientFacade facade) {
		super(facade);
	}
}
