/*
 * A RoutingHandler built from whatever TypedHandlers the caller passes, with no routing logic of
 * its own.
 */
package com.dorvolio.live.client.admin.cometd;

import com.dorvolio.live.client.cometd.handlers.RoutingHandler;
import com.dorvolio.live.client.cometd.handlers.TypedHandler;

public class AdminHandlerGroup extends RoutingHandler {

	public AdminHandlerGroup(TypedHandler... handlers) {
		super(handlers);
	}
}
