/*
 * CometD error manager: it takes a CometDClientFacade and adds nothing to its parent.
 */
package com.dorvolio.live.client.error.cometd;

import com.dorvolio.live.client.cometd.CometDClientFacade;
import com.dorvolio.live.client.error.AbstractErrorManager;

public class CometDErrorManager extends AbstractErrorManager {
	public CometDErrorManager(CometDClientFacade c) {
		super(c);
	}
}
