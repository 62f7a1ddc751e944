/*
 * Routes incoming admin command messages to AdminListener callbacks. The constructor registers one
 * typed handler per command. Each handler looks up the AdminManager feature on the client facade
 * and does nothing if it is absent; otherwise it reads the message map and calls every listener
 * that the manager's getFeatures() returns. The five moderation actions share
 * AbstractAdminActionHandler, which derives its CommandType from the action name, while the
 * shutdown, maintenance and hot-config handlers each read their own fields.
 */
package com.dorvolio.live.client.admin.cometd;

import com.dorvolio.live.client.admin.AdminEvent;
import com.dorvolio.live.client.admin.AdminListener;
import com.dorvolio.live.client.admin.AdminManager;
import com.dorvolio.live.client.admin.AdminManager.AdminActionType;
import com.dorvolio.live.client.cometd.CometDClientFacade;
import com.dorvolio.live.client.cometd.handlers.BaseTypedHandler;
import com.dorvolio.live.client.cometd.handlers.RoutingHandler;
import com.dorvolio.live.client.user.User2;
import com.dorvolio.live.client.user.cometd.CometdUserParser;
import com.dorvolio.live.common.CommandType;

import java.util.Map;

public class AdminHandlers extends RoutingHandler {

	public AdminHandlers() {
		// Eight handlers are registered: the five action handlers plus shutdown, maintenance and
		// HotConfig, each bound to its own CommandType.
		super(new WarnHandler(),
				new MuteHandler(),
				new KickHandler(),
				new BanHandler(),
				new SuspectHandler(),
				new ShutdownHandler(),
				new MaintenanceHandler(),
				new ConfigHandler());
	}

	protected abstract static class AbstractAdminActionHandler extends BaseTypedHandler {

		protected AdminActionType actionType;

		protected AbstractAdminActionHandler(AdminActionType actionType) {
			// CommandType.valueOf needs a constant with exactly the same name, so
			// AdminActionType.Ban maps to CommandType.Ban. If a name has no match,
			// IllegalArgumentException is thrown when the handler is built, which happens inside
			// the AdminHandlers constructor.
			super(CommandType.valueOf(actionType.name()));
			this.actionType = actionType;
		}

		@Override
		public void handle(String channelName, Map messageData, CometDClientFacade clientFacade) {
			AdminManager manager = clientFacade.getFeature(AdminManager.class);

			if (manager != null) {
				// The message is parsed once, after the manager check, and the same AdminEvent
				// instance goes to every listener.
				AdminEvent adminEvent = AdminEventParser.parse(messageData);
				for (AdminListener listener : manager.getFeatures()) {
					listener.onAdminAction(actionType, adminEvent);
				}
			}
		}
	}

	/**
	 * Each action subclass only fixes its action type, while parsing and dispatch live in the base
	 * class.
	 */
	public static class WarnHandler extends AbstractAdminActionHandler {

		public WarnHandler() {
			super(AdminActionType.Warn);
		}
	}

	public static class MuteHandler extends AbstractAdminActionHandler {

		public MuteHandler() {
			super(AdminActionType.Mute);
		}
	}


	public static class KickHandler extends AbstractAdminActionHandler {

		public KickHandler() {
			super(AdminActionType.Kick);
		}
	}


	public static class BanHandler extends AbstractAdminActionHandler {

		public BanHandler() {
			super(AdminActionType.Ban);
		}
	}

	public static class SuspectHandler extends AbstractAdminActionHandler {

		public SuspectHandler() {
			super(AdminActionType.Suspect);
		}
	}

	protected static class ShutdownHandler extends BaseTypedHandler {

		public ShutdownHandler() {
			super(CommandType.Shutdown);
		}


		@Override
		public void handle(String channelName, Map messageData, CometDClientFacade clientFacade) {
			AdminManager manager = clientFacade.getFeature(AdminManager.class);

			if (manager != null) {
				// The sender is parsed without a null check. The codemessage value is cast to
				// String, so a value of another type throws ClassCastException, and a missing key
				// yields null.
				User2 sender = CometdUserParser.parseUser(messageData.get("from"));
				String codeMessage = (String) messageData.get("codemessage");

				for (AdminListener listener : manager.getFeatures()) {
					listener.onShutdown(sender, codeMessage);
				}
			}
		}
	}

	protected static class MaintenanceHandler extends BaseTypedHandler {

		public MaintenanceHandler() {
			super(CommandType.Maintenance);
		}


		@Override
		public void handle(String channelName, Map messageData, CometDClientFacade clientFacade) {
			AdminManager manager = clientFacade.getFeature(AdminManager.class);

			if (manager != null) {
				// The same fields are read as in the shutdown handler; only the listener callback
				// differs.
				User2 sender = CometdUserParser.parseUser(messageData.get("from"));
				String codeMessage = (String) messageData.get("codemessage");

				for (AdminListener listener : manager.getFeatures()) {
					listener.onMaintenance(sender, codeMessage);
				}
			}
		}
	}

	protected static class ConfigHandler extends BaseTypedHandler {

		public ConfigHandler() {
			super(CommandType.HotConfig);
		}


		@Override
		public void handle(String channelName, Map messageData, CometDClientFacade clientFacade) {
			AdminManager manager = clientFacade.getFeature(AdminManager.class);

			if (manager != null) {
				// Property and value are cast to String, and a missing key passes null to the
				// listener for that argument.
				User2 sender = CometdUserParser.parseUser(messageData.get("from"));
				String property = (String) messageData.get("property");
				String value = (String) messageData.get("value");

				for (AdminListener listener : manager.getFeatures()) {
					listener.onPropertyChange(sender, property, value);
				}
			}
		}
	}
}
