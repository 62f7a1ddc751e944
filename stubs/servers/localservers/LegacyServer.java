package localservers;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the legacy player API (p1.vendor.example:8080, NetworkHelper.getLegacyServerUrl) and
 * the game server's plain HTTP calls: /api/player (protobuf StatusEnvelope of a stored player with
 * the record of its stored games, or of a chess.com user (usertype 2) from the chess.com stand-in's
 * account: its name, rating and the record of its games there), /api/block (blocks kept per player,
 * reports kept; each answer lists the player's blocks and reports), /api/favgame (favourite marks kept per game),
 * /api/gameanalysis (protobuf SampleReport, its batches kept), /api/puzzle (becomes a notification
 * of each player named), /api/leaderboard (the asking player's standing, then the stored players by elo) and the referral pages:
 * /api/create_referral_app gives the player a referral code, /refer/refer shows it.
 */
final class LegacyServer {

    static final Map<String, Set<String>> blocks = new ConcurrentHashMap<>();
    static final List<JsonObject> reports = new CopyOnWriteArrayList<>();
    static final Map<String, Set<String>> favourites = new ConcurrentHashMap<>();
    static final List<byte[]> analyses = new CopyOnWriteArrayList<>();
    static final Map<String, String> referralCodes = new ConcurrentHashMap<>();

    private LegacyServer() {
    }

    static void register(HttpServer server) {
        server.createContext("/api/player", LegacyServer::player);
        server.createContext("/api/block", LegacyServer::block);
        server.createContext("/api/favgame", LegacyServer::favouriteGame);
        server.createContext("/api/gameanalysis", LegacyServer::analysis);
        server.createContext("/api/puzzle", LegacyServer::puzzle);
        server.createContext("/api/leaderboard", LegacyServer::leaderboard);
        server.createContext("/api/create_referral_app", LegacyServer::referral);
        server.createContext("/refer/refer", LegacyServer::referral);
    }

    /**
     * StatusEnvelope field 1: the PlayerMessage of the player with that user name; a chess.com user
     * (usertype 2) with an account on the chess.com stand-in is answered from that account first.
     */
    private static void player(HttpExchange exchange) throws IOException {
        Map<String, String> query = LocalServers.query(exchange);
        String userName = query.get("username");
        long[] record = new long[4];
        JsonObject found = "2".equals(query.get("usertype")) ? ChessComServer.player(userName, record) : null;
        for (JsonObject player : ChessMovesServer.players.values()) {
            if (found == null && PlayerServer.text(player, "userName").equalsIgnoreCase(userName)) {
                found = player;
                record = ChessMovesServer.record(PlayerServer.text(player, "playerId"));
            }
        }
        if (found == null) {
            LocalServers.send(exchange, 404, null, new byte[0]);
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        CodedOutputStream out = CodedOutputStream.newInstance(bytes);
        out.writeByteArray(1, PlayerServer.playerMessage(found, record));
        out.flush();
        LocalServers.send(exchange, 200, "application/octet-stream", bytes.toByteArray());
    }

    private static void block(HttpExchange exchange) throws IOException {
        Map<String, String> query = LocalServers.query(exchange);
        String playerId;
        if ("POST".equals(exchange.getRequestMethod())) {
            JsonObject report = LocalServers.jsonBody(exchange);
            reports.add(report);
            playerId = report.get("reportedby").getAsString();
        } else if (query.containsKey("blockby")) {
            playerId = query.get("blockby");
            blocks.computeIfAbsent(playerId, k -> ConcurrentHashMap.newKeySet()).add(query.get("blockto"));
        } else if (query.containsKey("unblockby")) {
            playerId = query.get("unblockby");
            blocks.getOrDefault(playerId, ConcurrentHashMap.newKeySet()).remove(query.get("unblockto"));
        } else {
            playerId = query.get("playerid");
        }
        JsonObject reply = new JsonObject();
        JsonArray blocked = new JsonArray();
        JsonArray blockBy = new JsonArray();
        blocks.getOrDefault(playerId, Set.of()).forEach(blocked::add);
        blocks.forEach((by, to) -> {
            if (to.contains(playerId)) {
                blockBy.add(by);
            }
        });
        JsonArray reported = new JsonArray();
        JsonArray reportedBy = new JsonArray();
        for (JsonObject report : reports) {
            if (playerId.equals(report.get("reportedby").getAsString())) {
                reported.add(report.get("reportabout"));
            } else if (playerId.equals(report.get("reportabout").getAsString())) {
                reportedBy.add(report.get("reportedby"));
            }
        }
        reply.add("blocked", blocked);
        reply.add("blockby", blockBy);
        reply.add("reported", reported);
        reply.add("reportedby", reportedBy);
        LocalServers.sendJson(exchange, reply);
    }

    /** action 1 marks the game a favourite of player one (isp1) or two, any other action unmarks it. */
    private static void favouriteGame(HttpExchange exchange) throws IOException {
        Map<String, String> query = LocalServers.query(exchange);
        String side = "true".equals(query.get("isp1")) ? "p1" : "p2";
        Set<String> marks = favourites.computeIfAbsent(query.get("gameid"), k -> ConcurrentHashMap.newKeySet());
        if ("1".equals(query.get("action"))) {
            marks.add(side);
        } else {
            marks.remove(side);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("gameid", query.get("gameid"));
        JsonArray favourite = new JsonArray();
        marks.forEach(favourite::add);
        reply.add("favourite", favourite);
        LocalServers.sendJson(exchange, reply);
    }

    /** SampleReport: field 1 repeats one SampleBatch per analysed game. */
    private static void analysis(HttpExchange exchange) throws IOException {
        List<byte[]> received = new ArrayList<>();
        try {
            CodedInputStream in = CodedInputStream.newInstance(LocalServers.body(exchange));
            for (int tag = in.readTag(); tag != 0; tag = in.readTag()) {
                if (tag == 10) {
                    received.add(in.readBytes().toByteArray());
                } else if (!in.skipField(tag)) {
                    break;
                }
            }
        } catch (IOException e) {
            LocalServers.send(exchange, 400, null, new byte[0]);
            return;
        }
        analyses.addAll(received);
        JsonObject reply = new JsonObject();
        reply.addProperty("batches", analyses.size());
        LocalServers.sendJson(exchange, reply);
    }

    /** A puzzle broadcast becomes a notification of each player in playerIds: the broadcaster invites him to watch his game. */
    private static void puzzle(HttpExchange exchange) throws IOException {
        Map<String, String> query = LocalServers.query(exchange);
        String[] playerIds = String.valueOf(query.get("playerIds")).split(",");
        for (String playerId : playerIds) {
            SelmetecServer.addNotification(playerId, "puzzle/" + query.get("gameId"), "Live game", query.get("broadcasterName")
                    + " invited you to watch " + query.get("broadcasterName") + " vs " + query.get("opponentName"));
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("sent", playerIds.length);
        LocalServers.sendJson(exchange, reply);
    }

    /** The stored players, highest elo first, at most limit of them, with the record of their games. */
    private static void leaderboard(HttpExchange exchange) throws IOException {
        String limit = LocalServers.query(exchange).get("limit");
        List<JsonObject> players = new ArrayList<>(ChessMovesServer.players.values());
        players.sort((a, b) -> Integer.compare(elo(b), elo(a)));
        JsonArray rows = new JsonArray();
        // the asking player's own standing comes first, then the top players
        JsonObject me = ChessMovesServer.players.get(String.valueOf(LocalServers.query(exchange).get("playerid")));
        if (me != null) {
            rows.add(row(me, players.indexOf(me) + 1));
        }
        for (JsonObject player : players.subList(0, Math.min(players.size(), limit == null ? players.size() : Integer.parseInt(limit)))) {
            rows.add(row(player, players.indexOf(player) + 1));
        }
        LocalServers.sendJson(exchange, rows);
    }

    private static JsonObject row(JsonObject player, int rank) {
        long[] record = ChessMovesServer.record(PlayerServer.text(player, "playerId"));
        JsonObject row = new JsonObject();
        for (String key : new String[]{"playerId", "displayName", "country", "photoUrl", "email"}) {
            row.addProperty(key, PlayerServer.text(player, key));
        }
        row.addProperty("elo", String.valueOf(elo(player)));
        row.addProperty("rank", String.valueOf(rank));
        row.addProperty("playedCnt", String.valueOf(record[0]));
        row.addProperty("wonCnt", String.valueOf(record[1]));
        row.addProperty("drawCnt", String.valueOf(record[2]));
        return row;
    }

    private static int elo(JsonObject player) {
        return player.has("elo") ? player.get("elo").getAsInt() : 0;
    }

    /** create_referral_app gives the player a code (once); the refer page shows the player's code. */
    private static void referral(HttpExchange exchange) throws IOException {
        Map<String, String> query = LocalServers.query(exchange);
        String playerId = String.valueOf(query.get("player_id"));
        if (exchange.getRequestURI().getPath().endsWith("create_referral_app")) {
            referralCodes.computeIfAbsent(playerId, k -> Integer.toString(Math.abs((k + query.get("email")).hashCode()), 36));
        }
        String page = "<html><body><h1>" + query.get("name") + "</h1><p>"
                + (referralCodes.containsKey(playerId) ? "Referral code: " + referralCodes.get(playerId) : "No referral code yet")
                + "</p></body></html>";
        LocalServers.send(exchange, 200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
    }
}
