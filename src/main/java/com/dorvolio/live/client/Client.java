/*
 * The contract a client gives its features: user and login lookups, feature lookup and
 * registration keyed by feature class with optional server flags, the connection manager, and
 * clearing of all listeners.
 */
package com.dorvolio.live.client;

import com.dorvolio.live.client.connection.ConnectionManager;
import com.dorvolio.live.client.user.AuthenticatedUser;
import com.dorvolio.live.common.ServerFeature;

public interface Client  {

	void clear();

	AuthenticatedUser getUser();
	
	<CCM extends ClientFeature<CCL>, CCL extends ClientListener>
	CCM getFeature(Class<CCM> featureType);

	String getLoginInfo();
	
	String getUsername();

	<CCM extends ClientFeature<CCL>, CCL extends ClientListener>
	CCM registerFeature(Class<CCM> featureType
			, CCL initialFeature
			, ServerFeature... clientFeatures);

	ConnectionManager getConnectionManager();

}
