/*
 * Routes the three event command types (EventList, Event, EventRemove) to the event listeners.
 * Each handler looks up the client's EventManager feature and drops the message if none is
 * registered. Otherwise it parses the payload through CometDEventParser and resolves the channel's
 * ChannelDefinition from the CometDConnectionManager. It then calls each listener the manager
 * holds with that definition and the parsed data.
 */
package com.dorvolio.live.client.event.cometd;

import com.dorvolio.live.client.cometd.CometDClientFacade;
import com.dorvolio.live.client.cometd.handlers.BaseTypedHandler;
import com.dorvolio.live.client.cometd.handlers.RouterBase;
import com.dorvolio.live.client.connection.cometd.CometDConnectionManager;
import com.dorvolio.live.client.connection.cometd.ChannelDefinition;
import com.dorvolio.live.client.event.EventInfo;
import com.dorvolio.live.client.event.EventListener;
import com.dorvolio.live.client.event.EventManager;
import com.dorvolio.live.common.CommandType;
import com.dorvolio.live.tools.Assert;

import java.util.List;
import java.util.Map;

/**
 * <code>Cometd</code>-related implementation of {@link RouterBase} which
 * provides routing of the incoming events to appropriate listeners. <br />
 * List of managed handlers:
 * <ul>
 * <li>{@link EventListHandler};</li>
 * <li>{@link EventHandler};</li>
 * <li>{@link EventRemoveHandler}.</li>
 * </ul>
 */
public class CometDEventHandlers extends RouterBase {
    public CometDEventHandlers() {
        // Each handler is built with its own CommandType, and the router base receives all three.
        super(new EventListHandler(),
                new EventHandler(),
                new EventRemoveHandler());
    }

    ///////////////////////////////////////////////////////////////////////////
    ////////////////////////// Handlers implementation ////////////////////////
    ///////////////////////////////////////////////////////////////////////////

    protected static class EventListHandler extends ArrayEntityParser<EventInfo> {
        public EventListHandler() {
            // Binds this handler to the EventList command and gives the base class the "events"
            // string along with it.
            super(CommandType.EventList, "events");
        }

        @Override
        public void handle(String channel, Map data, CometDClientFacade client) {
            EventManager eventManager = (EventManager) client.getFeature(EventManager.class);

            // With no EventManager feature on the client, the message is ignored without parsing.
            if (eventManager != null) {
                // parse event data
                List<EventInfo> events = parseEntities(channel, data, client);
                // The cast requires "total" to arrive as a Long; any other numeric type throws
                // ClassCastException. intValue narrows it, so 3L becomes 3, but values beyond int
                // range wrap. A missing total reaches listeners as null.
                Long total = (Long) data.get("total");
                Integer totalCount = (total != null) ? total.intValue() : null;

                // notify subscribers on this channel
                CometDConnectionManager connectionManager = (CometDConnectionManager) client.getConnectionManager();
                // The subscription is looked up once, and every listener receives the same
                // ChannelDefinition.
                ChannelDefinition channelDef = connectionManager.getSubscription(channel);
                // Listeners are the features registered on the EventManager, called in the order
                // getFeatures returns them.
                for (EventListener listener : eventManager.getFeatures()) {
                    listener.onEventsReceived(channelDef, events, totalCount);
                }
            }
        }

        /**
         * Per-entity hook for the list handler; it uses the same parser as the single-event
         * handlers, so list entries and pushed events produce identical EventInfo objects.
         */
        @Override
        public EventInfo parse(Object data, CometDClientFacade client) {
            return CometDEventParser.parseEvent(data, client);
        }
    }

    protected static class EventHandler extends BaseTypedHandler {
        public EventHandler() {
            super(CommandType.Event);
        }

        @Override
        public void handle(String channel, Map data, CometDClientFacade client) {
            EventManager eventManager = (EventManager) client.getFeature(EventManager.class);

            if (eventManager != null) {
                // A single event arrives nested under "event" and is cast to Map before the
                // assertion runs.
                Map eventData = (Map) data.get("event");
                Assert.assertNotNull(eventData);

                // parse event data
                EventInfo event = CometDEventParser.parseEvent(eventData, client);

                // notify subscribers on this channel
                CometDConnectionManager connectionManager = (CometDConnectionManager) client.getConnectionManager();
                for (EventListener listener : eventManager.getFeatures()) {
                    // Unlike the other two handlers, this one repeats the subscription lookup for
                    // every listener inside the loop.
                    listener.onEventCreated(connectionManager.getSubscription(channel), event);
                }
            }
        }
    }

    protected static class EventRemoveHandler extends BaseTypedHandler {
        public EventRemoveHandler() {
            super(CommandType.EventRemove);
        }

        @Override
        public void handle(String channel, Map data, CometDClientFacade client) {
            EventManager eventManager = (EventManager) client.getFeature(EventManager.class);

            if (eventManager != null) {
                Object eventData = data.get("event");
                Assert.assertNotNull(eventData);
                // parseEvent casts its argument to Map, so the payload is asserted to be one
                // first.
                Assert.assertTrue(eventData instanceof Map);

                // parse event data
                EventInfo event = CometDEventParser.parseEvent(eventData, client);

                // notify subscribers on this channel
                CometDConnectionManager connectionManager = (CometDConnectionManager) client.getConnectionManager();
                ChannelDefinition channelDef = connectionManager.getSubscription(channel);
                for (EventListener listener : eventManager.getFeatures()) {
                    // Removal notices reach listeners through onEventUpdated, carrying the event
                    // parsed from the payload.
                    listener.onEventUpdated(channelDef, event);
                }
            }
        }
    }
}
