package localservers;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the game server Cloud Endpoints service (com.quatelio.selmetec.SelmetecApi):
 * board themes and position packs are bought with the player's wallet coins (an answer without
 * a body is a purchase made; code 400, too few coins) and added to the player's user config,
 * friend requests, challenges and video
 * calls become notifications of the player they are sent to, made at that time and naming the
 * sender and what he did (a video call also answers its session), notificationlist reads them;
 * createInviteLink answers a link naming the inviting player.
 * setFeaturesCount keeps the count of uses of a feature the app reports for a player, and
 * boardRegistration3 registers the board's mac id to the player (both read by the user config,
 * {@link BackendServer}).
 * Challenges and friends are also written to the app's Realtime Database ({@link AppDatabase}); a
 * friend request is answered with no content, or refused with 600 (sent before) or 602 (the other
 * player blocked the sender).
 */
final class SelmetecServer {

    static final String PATH = "/_ah/api/selmetec/v1/";
    static final Map<String, JsonArray> notifications = new ConcurrentHashMap<>();
    /** Coins each position pack costs; every board theme costs 5000. */
    static final Map<String, Long> positionPrices = Map.of("com.selmetec.position.opening", 2000L,
            "com.selmetec.position.middle", 500L, "com.selmetec.position.ending", 10L);

    /** The title and description (of the sender's name) of the notification each call leaves its addressee. */
    private static final Map<String, String[]> NOTICES = Map.of(
            "addFriend", new String[]{"Friend request", "%s sent you a friend request"},
            "sendChallenge", new String[]{"Challenge", "%s challenged you"},
            "makeVideoCall", new String[]{"Video call", "%s invited you to a video call"});

    private SelmetecServer() {
    }

    /** Keeps a notification of the player as RevisedNotificationOrAd reads it, made now (notification_time, a quoted long). */
    static void addNotification(String playerId, String notiId, String title, String description) {
        JsonObject notification = new JsonObject();
        notification.addProperty("noti_id", notiId);
        notification.addProperty("notification_time", String.valueOf(System.currentTimeMillis()));
        notification.addProperty("title", title);
        notification.addProperty("description", description);
        notifications.computeIfAbsent(playerId, k -> new JsonArray()).add(notification);
    }

    static void register(HttpServer server) {
        server.createContext(PATH, SelmetecServer::handle);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String[] path = LocalServers.segments(exchange, PATH);
        String method = path[0];
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 200);
        Integer refused = AppDatabase.friends(method, path);
        switch (method) {
            case "notificationlist":
                reply.add("notificationList", notifications.getOrDefault(path[1], new JsonArray()));
                break;
            case "purchaseBoardTheme":
            case "purchasePosition":
                boolean theme = method.equals("purchaseBoardTheme");
                if (!WalletServer.spendCoins(path[1], theme ? 5000L : positionPrices.getOrDefault(path[2], Long.MAX_VALUE))) {
                    reply.addProperty("code", 400);
                    reply.addProperty("message", "not enough coins");
                    break;
                }
                (theme ? BackendServer.themes : BackendServer.positions).computeIfAbsent(path[1], k -> new JsonArray()).add(path[2]);
                reply = null;
                break;
            case "addFriend":
            case "sendChallenge":
            case "makeVideoCall":
                if (refused != null) break; // a refused request reaches no one
                String[] notice = NOTICES.get(method);
                JsonObject sender = ChessMovesServer.players.get(path[1]);
                addNotification(path[2], method + "/" + path[1], notice[0],
                        String.format(notice[1], sender != null ? PlayerServer.text(sender, "displayName") : path[1]));
                if (method.equals("sendChallenge")) {
                    AppDatabase.storeChallenge(LocalServers.jsonBody(exchange));
                }
                if (method.equals("makeVideoCall")) {
                    reply.addProperty("session", "session-" + path[1] + "-" + path[2]);
                    reply.addProperty("token", UUID.randomUUID().toString());
                    reply.addProperty("videoRequestId", method + "/" + path[1]);
                }
                break;
            case "setFeaturesCount":
                // the app reports a feature's running count of uses (reports may arrive out of order)
                BackendServer.uses.computeIfAbsent(path[1], k -> new ConcurrentHashMap<>()).merge(path[2], Integer.valueOf(path[3]), Math::max);
                break;
            case "boardRegistration3":
                // the board (its mac id) is registered to the player; an answer without a body is success
                BackendServer.registeredBoards.put(path[11], path[1]);
                reply = null;
                break;
            case "createInviteLink":
                reply.addProperty("shortLink", "http://" + exchange.getRequestHeaders().getFirst("Host")
                        + "/invite?from=" + URLEncoder.encode(path[1], StandardCharsets.UTF_8));
                break;
            default:
                reply.addProperty("message", method);
        }
        if (method.equals("addFriend")) {
            // the app takes any answer to a friend request as its refusal
            reply = refused == null ? null : reply;
            if (reply != null) reply.addProperty("code", refused);
        }
        LocalServers.sendJson(exchange, reply);
    }
}
