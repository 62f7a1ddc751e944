package com.dorvolio.live.client.event.cometd;

import com.dorvolio.live.client.cometd.CometDClientFacade;
import com.dorvolio.live.client.event.AbstractEventManager;

/**
 * <code>Cometd</code>-related implementation of <code>EventManager</code>.
 *
 * @see com.dorvolio.live.client.event.EventManager
 */
public class CometDPublicEventListManager extends AbstractEventManager {
    /**
     * Creates manager instance.
     *
     * @param client live chess client instance
     */
    public CometDPublicEventListManager(CometDClientFacade client) {
        // All behaviour comes from AbstractEventManager; this class only binds it to a CometD
        // client facade.
        super(client);
    }
}
