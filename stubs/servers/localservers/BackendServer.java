package localservers;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.protobuf.CodedInputStream;
import com.selmetec.stats.StatsRecord;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's own backend (NetworkHelper.getServerBaseUrl): user config
 * (/api/getuserconfig; a POST stores a player's membership, which is off until then) and game
 * statistics (/api/gamestats, protobuf MeasurementList, kept per player).
 */
public final class BackendServer {

    static final Map<String, JsonObject> membership = new ConcurrentHashMap<>();
    static final Map<String, JsonArray> themes = new ConcurrentHashMap<>();
    public static final Map<String, List<StatsRecord>> gameStats = new ConcurrentHashMap<>();

    private BackendServer() {
    }

    static void register(HttpServer server) {
        server.createContext("/api/getuserconfig", BackendServer::userConfig);
        server.createContext("/api/gamestats", BackendServer::gameStats);
    }

    private static void userConfig(HttpExchange exchange) throws IOException {
        Map<String, String> query = LocalServers.query(exchange);
        String playerId = String.valueOf(query.get("player_id"));
        if ("POST".equals(exchange.getRequestMethod())) {
            membership.put(playerId, LocalServers.jsonBody(exchange).getAsJsonObject("membershipCheckObject"));
        }
        JsonObject firmware = new JsonObject();
        firmware.addProperty("has_update", false);
        firmware.addProperty("firmware_version", String.valueOf(query.get("fw_ver")));
        JsonObject config = new JsonObject();
        config.addProperty("firmware", firmware.toString());
        config.add("boardThemes", themes.getOrDefault(playerId, new JsonArray()));
        if (membership.containsKey(playerId)) {
            config.add("membershipCheckObject", membership.get(playerId));
        }
        LocalServers.sendJson(exchange, config);
    }

    private static void gameStats(HttpExchange exchange) throws IOException {
        String playerId = String.valueOf(LocalServers.query(exchange).get("player_id"));
        List<StatsRecord> stored = gameStats.computeIfAbsent(playerId, k -> new ArrayList<>());
        try {
            // MeasurementList: field 1 repeats one StatsRecord per game
            CodedInputStream in = CodedInputStream.newInstance(LocalServers.body(exchange));
            for (int tag = in.readTag(); tag != 0; tag = in.readTag()) {
                if (tag != 10 && !in.skipField(tag)) {
                    break;
                } else if (tag == 10) {
                    stored.add(StatsRecord.parseFrom(in.readBytes().toByteArray()));
                }
            }
        } catch (IOException e) {
            LocalServers.send(exchange, 400, null, new byte[0]);
            return;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("player_id", playerId);
        reply.addProperty("games", stored.size());
        LocalServers.sendJson(exchange, reply);
    }
}
