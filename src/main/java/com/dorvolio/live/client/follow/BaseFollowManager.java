/*
 * Abstract base for the follow feature that ties a client to FollowListener registrations; it adds
 * no behaviour, so subclasses supply the protocol side.
 */
package com.dorvolio.live.client.follow;

import com.dorvolio.live.client.AbstractClientFeature;
import com.dorvolio.live.client.Client;

/**
 * <code>FollowManager</code> interface abstract implementation.<br/>
 * Should be inherited.
 *
 */

public abstract class BaseFollowManager extends AbstractClientFeature<FollowListener> implements FollowManager {

	public BaseFollowManager(Client chessClient) {
		super(chessClient);
	}
}
