/*
 * CometD-backed admin manager that only passes its facade up as the Client. The handlers in
 * AdminHandlers fetch it by the AdminManager type to reach its listeners.
 */
package com.dorvolio.live.client.admin.cometd;

import com.dorvolio.live.client.admin.AbstractAdminManager;
import com.dorvolio.live.client.cometd.CometDClientFacade;

public class CometDAdminManager extends AbstractAdminManager {

	public CometDAdminManager(CometDClientFacade facade) {
		super(facade);
	}
}
