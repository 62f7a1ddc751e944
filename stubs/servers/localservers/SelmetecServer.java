package localservers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.dorvinex.chessapp.util.AppConstants;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the game server Cloud Endpoints service (com.quatelio.selmetec.SelmetecApi):
 * board themes and position packs are bought with the player's wallet coins (an answer without
 * a body is a purchase made; code 400, too few coins) and added to the player's user config,
 * friend requests, challenges and video
 * calls become notifications of the player they are sent to (a video call also answers its
 * session), notificationlist reads them; createInviteLink answers a link naming the inviting player.
 * A challenge is also stored in the app's Realtime Database (the in-memory stand-in) under the
 * challenge and under each player's active challenges, where the app reads it.
 */
final class SelmetecServer {

    static final String PATH = "/_ah/api/selmetec/v1/";
    static final Map<String, JsonArray> notifications = new ConcurrentHashMap<>();
    /** Coins each position pack costs; every board theme costs 5000. */
    static final Map<String, Long> positionPrices = Map.of("com.selmetec.position.opening", 2000L,
            "com.selmetec.position.middle", 500L, "com.selmetec.position.ending", 10L);

    private SelmetecServer() {
    }

    static void register(HttpServer server) {
        server.createContext(PATH, SelmetecServer::handle);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String[] path = LocalServers.segments(exchange, PATH);
        String method = path[0];
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 200);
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
                JsonObject notification = new JsonObject();
                notification.addProperty("notiId", method + "/" + path[1]);
                notification.addProperty("title", method);
                notification.addProperty("description", path[1]);
                notifications.computeIfAbsent(path[2], k -> new JsonArray()).add(notification);
                if (method.equals("sendChallenge")) {
                    storeChallenge(LocalServers.jsonBody(exchange));
                }
                if (method.equals("makeVideoCall")) {
                    reply.addProperty("session", "session-" + path[1] + "-" + path[2]);
                    reply.addProperty("token", UUID.randomUUID().toString());
                    reply.addProperty("videoRequestId", method + "/" + path[1]);
                }
                break;
            case "createInviteLink":
                reply.addProperty("shortLink", "http://" + exchange.getRequestHeaders().getFirst("Host")
                        + "/invite?from=" + URLEncoder.encode(path[1], StandardCharsets.UTF_8));
                break;
            default:
                reply.addProperty("message", method);
        }
        LocalServers.sendJson(exchange, reply);
    }

    /** Fields the client sends as strings (@JsonString longs) that the database holds as numbers. */
    private static final Set<String> LONGS = Set.of("challengeCreateDate", "lastModified", "clocks",
            "p1MoveTimeLeft", "p2MoveTimeLeft", "timeStamp", "basetime", "gameStartTimestamp", "increment");

    private static void storeChallenge(JsonObject challenge) {
        Object value = toTree(challenge, false);
        String id = challenge.get("challengeId").getAsString();
        DatabaseReference root = FirebaseDatabase.getInstance().getReference();
        Map<String, Object> update = new HashMap<>();
        update.put(AppConstants.challengesPath + "/" + id, value);
        for (String player : new String[]{"p1", "p2"}) {
            update.put(AppConstants.playersPath + "/" + challenge.getAsJsonObject(player).get("playerId").getAsString()
                    + "/active/" + id, value);
        }
        root.updateChildren(update);
    }

    private static Object toTree(JsonElement e, boolean isLong) {
        if (e.isJsonObject()) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<String, JsonElement> c : e.getAsJsonObject().entrySet()) {
                map.put(c.getKey(), toTree(c.getValue(), LONGS.contains(c.getKey())));
            }
            return map;
        }
        if (e.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement c : e.getAsJsonArray()) list.add(toTree(c, isLong));
            return list;
        }
        if (e.isJsonNull()) return null;
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) return p.getAsBoolean();
        if (p.isNumber() || isLong) return p.getAsNumber().doubleValue() == p.getAsLong() ? (Object) p.getAsLong() : p.getAsDouble();
        return p.getAsString();
    }
}
