package localservers;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the chessmoves Cloud Endpoints service (com.dorvinex.chessmoves.ChessMovesClient):
 * saveNewUser stores and returns the player (a new one with a new id), saveLog keeps the error logs, matchOver counts the
 * games of the player it names and answers with those stats; the other calls are acknowledged.
 */
final class ChessMovesServer {

    static final String PATH = "/_ah/api/chessmoves/v1/";
    static final Map<String, JsonObject> players = new ConcurrentHashMap<>();
    static final Map<String, Integer> playedGames = new ConcurrentHashMap<>();
    static final List<JsonObject> logs = new CopyOnWriteArrayList<>();

    private ChessMovesServer() {
    }

    static void register(HttpServer server) {
        server.createContext(PATH, ChessMovesServer::handle);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String method = LocalServers.segments(exchange, PATH)[0];
        JsonObject body = LocalServers.jsonBody(exchange);
        JsonObject reply = null;
        if (method.equals("saveNewUser")) {
            if (!body.has("playerId")) {
                // A new player gets an id; one saved before under the same e-mail keeps its own.
                String id = UUID.randomUUID().toString();
                for (JsonObject saved : players.values()) {
                    if (body.has("email") && body.get("email").equals(saved.get("email"))) id = saved.get("playerId").getAsString();
                }
                body.addProperty("playerId", id);
            }
            players.put(body.get("playerId").getAsString(), body);
            reply = body;
        } else if (method.equals("saveLog")) {
            logs.add(body);
        } else if (method.equals("matchOver")) {
            String playerId = String.valueOf(LocalServers.query(exchange).get("playerid"));
            reply = new JsonObject();
            reply.addProperty("playedGames", playedGames.merge(playerId, 1, Integer::sum));
        }
        LocalServers.sendJson(exchange, reply);
    }
}
