package localservers;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the game server Cloud Endpoints service (com.quatelio.selmetec.SelmetecApi):
 * theme and position purchases are added to the player's user config, friend requests,
 * challenges and video calls become notifications of the player they are sent to,
 * notificationlist reads them.
 */
final class SelmetecServer {

    static final String PATH = "/_ah/api/selmetec/v1/";
    static final Map<String, JsonArray> notifications = new ConcurrentHashMap<>();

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
                (method.equals("purchaseBoardTheme") ? BackendServer.themes : BackendServer.positions)
                        .computeIfAbsent(path[1], k -> new JsonArray()).add(path[2]);
                reply.addProperty("message", path[2]);
                break;
            case "addFriend":
            case "sendChallenge":
            case "makeVideoCall":
                JsonObject notification = new JsonObject();
                notification.addProperty("notiId", method + "/" + path[1]);
                notification.addProperty("title", method);
                notification.addProperty("description", path[1]);
                notifications.computeIfAbsent(path[2], k -> new JsonArray()).add(notification);
                break;
            default:
                reply.addProperty("message", method);
        }
        LocalServers.sendJson(exchange, reply);
    }
}
