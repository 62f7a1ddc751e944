/*
 * Routes competition messages arriving over CometD to typed handlers, each of which pulls its
 * payload out of the message map under a fixed key and passes the parsed result to abstract
 * callbacks. Single updates are merged into an already known competition object before the
 * callbacks run. Lists are parsed only when there is somewhere to deliver them. The non-static
 * handlers call the enclosing router's accepts check, so a client that is not accepted can cause
 * an update to be dropped or a list to be emptied.
 */
package com.dorvolio.live.client.competition.cometd;

import com.dorvolio.live.client.cometd.CometDClientFacade;
import com.dorvolio.live.client.cometd.handlers.BaseTypedHandler;
import com.dorvolio.live.client.cometd.handlers.EntityParser;
import com.dorvolio.live.client.cometd.handlers.RouterBase;
import com.dorvolio.live.client.cometd.handlers.TypedHandler;
import com.dorvolio.live.client.competition.CompetitionBase;
import com.dorvolio.live.client.competition.CompetitionListener;
import com.dorvolio.live.client.game.ClientGame;
import com.dorvolio.live.client.game.cometd.GameMessages;
import com.dorvolio.live.common.CommandType;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Base for the CometD handlers of competition messages. The nested handlers
 * parse competition lists, single competitions, competition games and named
 * competition events.
 */
public abstract class CompetitionHandler extends RouterBase {
	public CompetitionHandler(TypedHandler... handlers) {
		super(handlers);
	}

	/**
	 * Whether competition data is to be processed for the given client.
	 */
	protected abstract boolean accepts(CometDClientFacade client);

	/**
	 * Declared non-static so that it can reach the enclosing router's accepts check; an instance
	 * can only be created through a CompetitionHandler.
	 */
	public abstract class CompetitionUpdateHandler<C extends CompetitionBase<C, CUS>, CUS> extends
			BaseTypedHandler implements EntityParser<C> {
		protected CompetitionUpdateHandler(CommandType type, String subType) {
			super(type, subType);
		}

		@Override
		@SuppressWarnings("unchecked")
		public void handle(String channel, Map map, CometDClientFacade client) {
			// If the client is not accepted, the message is ignored entirely: nothing is parsed
			// and neither callback runs.
			if (CompetitionHandler.this.accepts(client)) {
				C competition = (C) parse(map.get(getSubType()), client);
				// Merge the update into an already known competition, if any
				C existingComp = (C) findCompetition(client, competition.getId());
				if (existingComp != null) {
					existingComp.copyFrom(competition);
					// From here on the callbacks receive the known instance, now carrying the
					// merged values, and not the freshly parsed copy.
					competition = existingComp;
				}

				// The saved callback always runs before the loaded callback, and both get the same
				// object.
				onCompetitionSaved(client, competition);
				onCompetitionLoaded(client, competition);
			}
		}

		protected abstract C findCompetition(CometDClientFacade client, Long competitionId);

		protected abstract void onCompetitionSaved(CometDClientFacade client, C competition);

		protected abstract void onCompetitionLoaded(CometDClientFacade client, C competition);
	}

	/**
	 * Static, so unlike the update handlers it never consults accepts; whether anything happens
	 * depends only on the listeners that loadCompetitions returns.
	 */
	public static abstract class CompetitionCollectionHandler<C extends CompetitionBase> extends BaseTypedHandler {
		private final String resultKey;

		public CompetitionCollectionHandler(CommandType type, String resultKey) {
			super(type);
			this.resultKey = resultKey;
		}

		protected abstract C parseCompetition(Object element, CometDClientFacade client);

		protected abstract Collection<? extends CompetitionListener<C, ?>> loadCompetitions(CometDClientFacade client);

		@Override
		@SuppressWarnings("unchecked")
		public void handle(String channel, Map map, CometDClientFacade client) {
			Collection<? extends CompetitionListener<C, ?>> listeners = loadCompetitions(client);
			// With no listeners, the payload is not even parsed.
			if (listeners == null || listeners.isEmpty()) {
				return;
			}
			Collection<C> competitions = new LinkedList<C>();
			// The entry under resultKey must be an Object[]; a missing entry makes the loop throw
			// NullPointerException. An empty array still notifies every listener, with an empty
			// collection.
			Object[] data = (Object[]) map.get(resultKey);
			for (Object element : data) {
				competitions.add(parseCompetition(element, client));
			}
			// Every listener receives the same collection instance, in the order the elements
			// appeared in the message.
			for (CompetitionListener<C, ?> listener : listeners) {
				listener.onCompetitionListUpdated(competitions);
			}
		}
	}

	public static abstract class GamesUpdateHandler extends BaseTypedHandler {
		public GamesUpdateHandler(CommandType type) {
			super(type);
		}

		protected abstract void onGamesUpdate(CometDClientFacade client, Long competitionId, Collection<ClientGame> games);

		@Override
		@SuppressWarnings("unchecked")
		public void handle(String channel, Map map, CometDClientFacade client) {
			Long competitionId = (Long) map.get("id");
			Object data = map.get("games");

			List<ClientGame> summaries = new LinkedList<ClientGame>();
			// A missing or non-array "games" entry is treated as no games, so onGamesUpdate still
			// runs, with an empty list.
			if ((data != null) && data.getClass().isArray()) {
				Object[] elements = (Object[]) data;
				for (Object element : elements) {
					summaries.add(GameMessages.parseGameSummary(element, client));
				}
			}

			onGamesUpdate(client, competitionId, summaries);
		}
	}

	public abstract class CompetitionListUpdateHandler<C extends CompetitionBase<C, CUS>, CUS> extends
			ArrayEntityParser<C> {
		protected CompetitionListUpdateHandler(CommandType type, String subType) {
			super(type, subType);
		}

		@Override
		public void handle(String channel, Map map, CometDClientFacade client) {
			List<C> competitions = parseEntities(channel, map, client);
			// A null result from parseEntities means the message is ignored.
			if (competitions != null) {
				// The list is emptied only when acceptList rejects it and the client also fails
				// accepts. For example, with acceptList false and accepts true, every item is
				// still passed to onCompetitionItem.
				if (!acceptList(client, competitions)) {
					clearUnlessAccepted(competitions, client);
				}

				for (C competition : competitions) {
					onCompetitionItem(client, competition);
				}
			}
		}

		protected abstract void onCompetitionItem(CometDClientFacade client, C competition);

		protected abstract boolean acceptList(CometDClientFacade client, Collection<C> competitions);

		/**
		 * Mutates the collection it is given, so that collection must be modifiable.
		 */
		protected void clearUnlessAccepted(Collection<C> competitions, CometDClientFacade client) {
			if (!CompetitionHandler.this.accepts(client)) {
				competitions.clear();
			}
		}
	}

	public static abstract class NamedEventHandler extends BaseTypedHandler {
		public NamedEventHandler(CommandType type, String subType) {
			super(type, subType);
		}

		@Override
		@SuppressWarnings("unchecked")
		public void handle(String channel, Map map, CometDClientFacade client) {
			// The entry under the subtype key must be a Map; a missing entry throws
			// NullPointerException at the first lookup. Any key missing inside it just yields null
			// for that argument.
			Map data = (Map) map.get(getSubType());

			Long id = (Long) data.get("id");
			String name = (String) data.get("name");
			Boolean ready = (Boolean) data.get("rsvp");
			String code = (String) data.get("codemessage");
			String msg = (String) data.get("txt");

			// The change callback always runs before the update callback, and both get the same
			// values plus the raw map.
			onNamedChange(client, id, name, ready, code, msg, data);
			onNamedUpdate(client, id, name, ready, code, msg, data);
		}

		protected abstract void onNamedChange(CometDClientFacade client, Long id, String name, Boolean ready, String code, String msg, Map data);

		protected abstract void onNamedUpdate(CometDClientFacade client, Long id, String name, Boolean ready, String code, String msg, Map data);
	}
}
