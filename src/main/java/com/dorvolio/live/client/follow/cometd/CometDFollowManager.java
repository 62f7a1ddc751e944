/*
 * Follow feature bound to the CometD client facade; it only narrows the constructor's client type
 * and inherits everything else unchanged.
 */
package com.dorvolio.live.client.follow.cometd;

import com.dorvolio.live.client.cometd.CometDClientFacade;
import com.dorvolio.live.client.follow.BaseFollowManager;

/**
 * <code>FollowManager</code> implementation for CometD protocol.
 *
 */

public class CometDFollowManager extends BaseFollowManager {

	public CometDFollowManager(CometDClientFacade chessClient) {
		super(chessClient);
	}
}
