package localservers;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.protobuf.CodedInputStream;
import com.selmetec.stats.StatsRecord;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's own backend (NetworkHelper.getServerBaseUrl): user config
 * (/api/getuserconfig; a POST stores a player's membership, which is off until then; bought
 * themes and positions) and game
 * statistics (/api/gamestats, protobuf MeasurementList, kept per player). Plus keys
 * (/api/activateplus, /api/forgotcode) are looked up among the keys the vendor issued: none is
 * issued here, so every key is refused and no key is found for an e-mail.
 */
public final class BackendServer {

    static final Map<String, JsonObject> membership = new ConcurrentHashMap<>();
    static final Map<String, JsonArray> themes = new ConcurrentHashMap<>();
    static final Map<String, JsonArray> positions = new ConcurrentHashMap<>();
    static final Map<String, String> issuedKeys = new ConcurrentHashMap<>();
    public static final Map<String, List<StatsRecord>> gameStats = new ConcurrentHashMap<>();

    private BackendServer() {
    }

    static void register(HttpServer server) {
        server.createContext("/api/getuserconfig", BackendServer::userConfig);
        server.createContext("/api/gamestats", BackendServer::gameStats);
        server.createContext("/api/activateplus", BackendServer::plusKey);
        server.createContext("/api/forgotcode", BackendServer::plusKey);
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
        config.add("positions", positions.getOrDefault(playerId, new JsonArray()));
        if (membership.containsKey(playerId)) {
            config.add("membershipCheckObject", membership.get(playerId));
        }
        LocalServers.sendJson(exchange, config);
    }

    /** Key activation (code, email) or the key issued to an e-mail, from the form the app posts. */
    private static void plusKey(HttpExchange exchange) throws IOException {
        Map<String, String> form = LocalServers.form(new String(LocalServers.body(exchange), StandardCharsets.UTF_8));
        JsonObject reply = new JsonObject();
        String code = form.get("code");
        if (code != null) {
            boolean issued = form.get("email") != null && form.get("email").equals(issuedKeys.get(code));
            reply.addProperty("status", issued);
            if (!issued) {
                reply.addProperty("message", "Invalid key");
            }
        } else {
            issuedKeys.forEach((key, email) -> {
                if (email.equals(form.get("email"))) {
                    reply.addProperty("activation_key", key);
                }
            });
        }
        LocalServers.sendJson(exchange, reply);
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
