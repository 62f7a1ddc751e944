/*
 * Seek manager for the CometD client that only hands the client facade to AbstractSeekManager.
 */
package com.dorvolio.live.client.game.cometd;

import com.dorvolio.live.client.cometd.CometDClientFacade;
import com.dorvolio.live.client.game.AbstractSeekManager;

public class CometDDebugGameManager extends AbstractSeekManager {

    public CometDDebugGameManager(CometDClientFacade client) {
        super(client);
    }

}
