package localservers;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the chessmoves Cloud Endpoints service (com.dorvinex.chessmoves.ChessMovesClient):
 * saveNewUser stores and returns the player (a new one with a new id, a uid and a user name, the
 * local part of its e-mail; its profile record goes to the app's database, AppDatabase), saveToken writes the player's registration token,
 * saveBetaUser stores the beta user under a key it answers (betauser/{key} drops it), saveLog
 * keeps the error logs, matchOver stores the finished game (once per challenge id, whichever
 * player reports it) and answers with the stats of the player it names; the other calls are
 * acknowledged. The stored games feed the player, stats, history and leaderboard stand-ins.
 */
final class ChessMovesServer {

    static final String PATH = "/_ah/api/chessmoves/v1/";
    static final Map<String, JsonObject> players = new ConcurrentHashMap<>();
    /** Finished games (the Challenge sent to matchOver) by challenge id, in the order reported. */
    static final Map<String, JsonObject> games = Collections.synchronizedMap(new LinkedHashMap<>());
    static final List<JsonObject> logs = new CopyOnWriteArrayList<>();
    static final Map<String, JsonObject> betaUsers = new ConcurrentHashMap<>();
    /** Player ids are numbers, as the app reads them (a chat's id is the two players' ids in order). */
    static final AtomicLong lastPlayerId = new AtomicLong(1_000_000L);

    private ChessMovesServer() {
    }

    static void register(HttpServer server) {
        server.createContext(PATH, ChessMovesServer::handle);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String[] path = LocalServers.segments(exchange, PATH);
        String method = path[0];
        JsonObject body = LocalServers.jsonBody(exchange);
        JsonObject reply = null;
        if (method.equals("saveNewUser")) {
            if (!body.has("playerId")) {
                // A new player gets an id; one saved before under the same e-mail keeps its own.
                String id = String.valueOf(lastPlayerId.incrementAndGet());
                for (JsonObject saved : players.values()) {
                    if (body.has("email") && body.get("email").equals(saved.get("email"))) id = saved.get("playerId").getAsString();
                }
                body.addProperty("playerId", id);
            }
            JsonObject saved = players.get(body.get("playerId").getAsString());
            // the account's user name and uid: kept from the first save; a new one is named after its e-mail
            for (String field : new String[]{"userName", "uid"}) {
                if (saved != null && saved.has(field)) body.add(field, saved.get(field));
            }
            if (!body.has("userName") && body.has("email")) {
                body.addProperty("userName", body.get("email").getAsString().replaceAll("@.*", ""));
            }
            if (!body.has("uid")) body.addProperty("uid", UUID.randomUUID().toString());
            players.put(body.get("playerId").getAsString(), body);
            AppDatabase.storeUser(body);
            reply = body;
        } else if (method.equals("saveLog")) {
            logs.add(body);
        } else if (method.equals("saveToken")) {
            JsonObject player = players.computeIfAbsent(path[1], k -> new JsonObject());
            player.addProperty("playerId", path[1]);
            player.addProperty("regToken", path[2]);
            player.addProperty("country", path[4]);
        } else if (method.equals("saveBetaUser")) {
            body.addProperty("key", "beta-" + body.get("playerId").getAsString());
            betaUsers.put(body.get("key").getAsString(), body);
            reply = body;
        } else if (method.equals("betauser")) {
            betaUsers.remove(path[1]);
        } else if (method.equals("matchOver")) {
            if (!body.has("lastModified")) {
                body.addProperty("lastModified", System.currentTimeMillis());
            }
            games.put(body.has("challengeId") ? body.get("challengeId").getAsString() : "game" + games.size(), body);
            long[] record = record(String.valueOf(LocalServers.query(exchange).get("playerid")));
            reply = new JsonObject();
            reply.addProperty("playedGames", record[0]);
            reply.addProperty("won", record[1]);
            reply.addProperty("drew", record[2]);
            reply.addProperty("lost", record[3]);
        }
        LocalServers.sendJson(exchange, reply);
    }

    /** The stored games the player played, newest first. */
    static List<JsonObject> gamesOf(String playerId) {
        List<JsonObject> list = new ArrayList<>();
        synchronized (games) {
            for (JsonObject game : games.values()) {
                if (playerId.equals(id(game, "p1")) || playerId.equals(id(game, "p2"))) {
                    list.add(0, game);
                }
            }
        }
        return list;
    }

    /**
     * played, won, drew, lost of the player over the stored games. gameState.result is 0 when
     * white wins, 1 for a draw, 2 when black wins; p1 is white when isWhite is 1.
     */
    static long[] record(String playerId) {
        long[] record = new long[4];
        for (JsonObject game : gamesOf(playerId)) {
            count(game, playerId, record);
        }
        return record;
    }

    /** Adds a finished game to the player's played, won, drew, lost. */
    static void count(JsonObject game, String playerId, long[] record) {
        JsonObject state = game.getAsJsonObject("gameState");
        int result = state == null || !state.has("result") ? -1 : state.get("result").getAsInt();
        if (result >= 0 && result <= 2) {
            boolean p1White = game.has("isWhite") && game.get("isWhite").getAsInt() == 1;
            boolean white = playerId.equals(id(game, "p1")) == p1White;
            record[0]++;
            record[result == 1 ? 2 : (result == 0) == white ? 1 : 3]++;
        }
    }

    static String id(JsonObject game, String player) {
        JsonObject p = game.getAsJsonObject(player);
        return p == null || !p.has("playerId") ? null : p.get("playerId").getAsString();
    }
}
