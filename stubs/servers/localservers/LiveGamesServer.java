package localservers;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;

/**
 * Stand-in for the live games endpoint (livegames.example gameendpoint/v1): a POST of a game
 * (an Item: pgn, result, white, black, whiteelo, blackelo …) stores it; a GET answers the latest
 * "limit" stored games (all without a limit), oldest first, as the collection response {"items": [...]}.
 */
final class LiveGamesServer {

    static final String PATH = "/_ah/api/gameendpoint/v1/collectionresponse_livegame";
    static final JsonArray games = new JsonArray();

    private LiveGamesServer() {
    }

    static void register(HttpServer server) {
        server.createContext(PATH, LiveGamesServer::handle);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        JsonObject reply = new JsonObject();
        synchronized (games) {
            if ("POST".equals(exchange.getRequestMethod())) {
                games.add(LocalServers.jsonBody(exchange));
            }
            String limit = LocalServers.query(exchange).get("limit");
            int max = limit == null ? games.size() : Integer.parseInt(limit);
            JsonArray items = new JsonArray();
            for (int i = Math.max(0, games.size() - max); i < games.size(); i++) {
                items.add(games.get(i));
            }
            reply.add("items", items);
        }
        LocalServers.sendJson(exchange, reply);
    }
}
