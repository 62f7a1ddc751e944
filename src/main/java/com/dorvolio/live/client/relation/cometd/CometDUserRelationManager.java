/*
 * Makes adding a relation listener subscribe this client to friend status updates, and makes
 * clearing the manager unsubscribe again. Both requests are maps that carry the user service id
 * under "sid" and a command type under "tid". They go out through the connection manager, which is
 * cast to its CometD type, so a connection manager of another type fails with ClassCastException.
 */
package com.dorvolio.live.client.relation.cometd;

import com.dorvolio.live.client.cometd.CometDClientFacade;
import com.dorvolio.live.client.connection.cometd.CometDConnectionManager;
import com.dorvolio.live.client.relation.AbstractRelationManager;
import com.dorvolio.live.client.relation.RelationListener;
import com.dorvolio.live.common.CommandType;
import com.dorvolio.live.common.service.Service2;

import java.util.HashMap;
import java.util.Map;

public class CometDUserRelationManager extends AbstractRelationManager {

	public CometDUserRelationManager(CometDClientFacade client) {
		super(client);
	}

	private void unsubscribeFriendStatuses() {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("sid", Service2.User.getServiceId());
		data.put("tid", CommandType.UnsubscribeFromFriendStatuses);
		((CometDConnectionManager) getClient().getConnectionManager()).sendUserServiceMessage(data);

	}

	@Override
	public void clear() {
		super.clear();
		// This runs after the superclass clear has finished, so the unsubscribe request goes out
		// only once the inherited clearing is done.
		unsubscribeFriendStatuses();
	}


	@Override
	public void addFeature(RelationListener listener) {
		super.addFeature(listener);

		Map<String, Object> data = new HashMap<String, Object>();
		data.put("sid", Service2.User.getServiceId());
		data.put("tid", CommandType.SubscribeToFriendStatuses);

		((CometDConnectionManager) getClient().getConnectionManager()).sendUserServiceMessage(data);
	}

}
