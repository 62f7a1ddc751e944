/*
 * Base admin feature that binds to a client through AbstractClientFeature typed to AdminListener,
 * adding no behavior of its own.
 */
package com.dorvolio.live.client.admin;

import com.dorvolio.live.client.AbstractClientFeature;
import com.dorvolio.live.client.Client;

public abstract class AbstractAdminManager extends AbstractClientFeature<AdminListener> implements AdminManager {

	public AbstractAdminManager(Client client) {
		super(client);
	}
}
