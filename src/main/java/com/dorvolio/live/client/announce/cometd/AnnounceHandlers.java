/*
 * Routes announcement messages to AnnounceListener callbacks. A single Announce message is parsed
 * and passed to onAnnounce. For an AnnounceList message, EntityArrayHandler parses the announces
 * array with AnnounceParser.announceParser and the resulting list goes to onAnnounceList. Both
 * handlers skip delivery when no AnnounceManager is registered on the facade.
 */
package com.dorvolio.live.client.announce.cometd;

import com.dorvolio.live.client.announce.AnnounceListener;
import com.dorvolio.live.client.announce.AnnounceManager;
import com.dorvolio.live.client.announce.Announcement;
import com.dorvolio.live.client.cometd.CometDClientFacade;
import com.dorvolio.live.client.cometd.handlers.BaseTypedHandler;
import com.dorvolio.live.client.cometd.handlers.EntityArrayHandler;
import com.dorvolio.live.client.cometd.handlers.RoutingHandler;
import com.dorvolio.live.common.CommandType;

import java.util.List;
import java.util.Map;

public class AnnounceHandlers extends RoutingHandler {
	public AnnounceHandlers() {
		super(new AnnounceHandler(),
				new AnnounceListHandler());
	}

	public static class AnnounceHandler extends BaseTypedHandler {

		public AnnounceHandler() {
			super(CommandType.Announce);
		}

		@Override
		public void handle(String channelName, Map messageData, CometDClientFacade clientFacade) {
			AnnounceManager manager = clientFacade.getFeature(AnnounceManager.class);

			if (manager != null) {
				for (AnnounceListener listener : manager.getFeatures()) {
					// Parsing sits inside the loop, so the map is parsed once per listener and
					// each listener gets its own Announcement instance.
					listener.onAnnounce(AnnounceParser.parse(messageData, clientFacade));
				}
			}
		}
	}

	public static class AnnounceListHandler extends EntityArrayHandler<Announcement> {

		public AnnounceListHandler() {
			// The array is read from the announces key, and each element is converted by the
			// shared announceParser.
			super(CommandType.AnnounceList, "announces", AnnounceParser.announceParser);
		}


		@Override
		protected void onEntities(String channelName, List<Announcement> entities, CometDClientFacade clientFacade) {
			AnnounceManager manager = clientFacade.getFeature(AnnounceManager.class);

			if (manager != null) {
				for (AnnounceListener listener : manager.getFeatures()) {
					// Every listener receives the same list instance.
					listener.onAnnounceList(entities);
				}
			}
		}
	}
}
