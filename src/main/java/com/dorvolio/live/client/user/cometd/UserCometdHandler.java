/*
 * Routes CometD messages about users to the client's UserListener objects. The router is built
 * with two handlers: one for UserList messages carrying a "users" array and an optional "total",
 * and one for UserStatus messages carrying either a full user or just a uid. Both handlers first
 * fetch the UserListenable feature and stop quietly if the client has none. Parsed users go
 * through mergeUser, so an entry for the client's own account updates the User2 the client already
 * holds. Each listener call gets the subscription that the connection manager returns for the
 * incoming channel.
 */
package com.dorvolio.live.client.user.cometd;

import com.dorvolio.live.client.ClientFeature;
import com.dorvolio.live.client.cometd.CometDClientFacade;
import com.dorvolio.live.client.cometd.handlers.RouterBase;
import com.dorvolio.live.client.cometd.handlers.BaseTypedHandler;
import com.dorvolio.live.client.connection.cometd.CometDConnectionManager;
import com.dorvolio.live.client.connection.cometd.ChannelDefinition;
import com.dorvolio.live.client.user.User2;
import com.dorvolio.live.client.user.UserListenable;
import com.dorvolio.live.client.user.UserListener;
import com.dorvolio.live.common.CommandType;
import com.dorvolio.live.tools.Assert;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UserCometdHandler extends RouterBase {

    public UserCometdHandler() {
        super(new UserListHandler(), new UserStatusHandler());
    }

    /**
     * Copies the parsed data into the client's own user when the usernames match,
     * otherwise returns the parsed user itself.
     */
    protected static User2 mergeUser(Object parsedObject, CometDClientFacade client) {
        // client.getUser() must be non-null here, or the username comparison below throws
        // NullPointerException.
        User2 user = client.getUser();
        User2 parsedUser = CometdUserParser.parseUser(parsedObject);

        if (user.getUsername().equals(parsedUser.getUsername())) {
            // When the names match, the existing object is returned after copyFrom, so listeners
            // and the client share one instance rather than getting a fresh copy.
            user.copyFrom(parsedUser);
        } else {
            user = parsedUser;
        }
        return user;
    }

    protected static class UserListHandler extends ArrayEntityParser<User2> {

        public UserListHandler() {
            super(CommandType.UserList, "users");
        }

        @Override
        public void handle(String channel, Map body, CometDClientFacade client) {
            List<User2> users = parseEntities(channel, body, client);
            if (null == users) {
                return;
            }

            ClientFeature holder = (UserListenable) client.getFeature(UserListenable.class);
            if (null == holder) {
                return;
            }

            // A present "total" must be a Long, or the cast throws ClassCastException; for
            // example, 250L becomes 250, and a missing key stays null.
            Long totalLong = (Long) body.get("total");
            Integer total = (null == totalLong ? null : totalLong.intValue());
            CometDConnectionManager manager = (CometDConnectionManager) client.getConnectionManager();
            ChannelDefinition subscription = manager.getSubscription(channel);
            Collection<UserListener> listeners = holder.getFeatures();
            for (UserListener listener : listeners) {
                // The same users list and total go to every listener, in the order the feature
                // collection yields them.
                listener.onUsersReceived(subscription, users, total);
            }
        }

        @Override
        public User2 parse(Object parsedObject, CometDClientFacade client) {
            return mergeUser(parsedObject, client);
        }
    }

    protected static class UserStatusHandler extends BaseTypedHandler {

        public UserStatusHandler() {
            super(CommandType.UserStatus);
        }

        @Override
        public void handle(String channel, Map body, CometDClientFacade client) {
            CometDConnectionManager manager = (CometDConnectionManager) client.getConnectionManager();
            ClientFeature clientFeature = client.getFeature(UserListenable.class);
            if (null == clientFeature) {
                return;
            }

            Object object = body.get("status");
            Assert.assertNotNull(object);
            Assert.assertTrue(object instanceof Boolean);
            Boolean status = (Boolean) object;
            User2 user;
            // true means the body carries a full user map under "user"; false means only a String
            // uid is given, and listeners get onUsernameReceived instead.
            if (status) {
                object = body.get("user");
                Assert.assertNotNull(object);
                Assert.assertTrue(object instanceof Map);
                Map userMap = new LinkedHashMap();
                // Merging here means a status update about the client's own username changes the
                // client's current user in place.
                user = mergeUser(object, client);
                Collection<UserListener> listeners = clientFeature.getFeatures();
                for (UserListener listener : listeners) {
                    listener.onUserUpdated(manager.getSubscription(channel), user);
                }
            } else {
                object = body.get("uid");
                Assert.assertNotNull(object);
                Assert.assertTrue(object instanceof String);
                String uid = object.toString();
                Collection<UserListener> listeners = clientFeature.getFeatures();
                for (UserListener listener : listeners) {
                    listener.onUsernameReceived(manager.getSubscription(channel), uid);
                }
            }
        }
    }
}
