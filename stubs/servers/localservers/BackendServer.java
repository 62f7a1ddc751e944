package localservers;

import com.dorvinex.chessapp.helper.NetworkHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.selmetec.stats.StatsRecord;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's own backend (NetworkHelper.getServerBaseUrl): user config
 * (/api/getuserconfig: a free player's membership record, with the uses of each counted feature
 * that the app reported (SelmetecServer's setFeaturesCount), until a POST stores a player's
 * membership; whether the board asked about (macid), or with none any board of the player's, is
 * registered (SelmetecServer's boardRegistration3); the firmware
 * part offers a release FirmwareServer holds for the board's hardware when it is newer) and game
 * statistics (/api/gamestats, protobuf MeasurementList, kept per player); a player's record
 * (/api/playerstats, protobuf SessionStatus) and history (/api/gethistory, protobuf GameUpdateList,
 * newest first, 20 a page before the timestamp given) from the games stored by ChessMovesServer;
 * profile updates (/api/imageupload: the fields are written into the stored player, the photo kept
 * and served back under the photo URL the app builds, /{appspot host}/images/{file});
 * /api/headtohead (protobuf GameStats, in the fields VideoCallBoardFragment's log names): the two players' record against
 * each other and their stored ratings now and after a win, loss or draw (Elo, K 32).
 * Bought themes and positions are listed in the user config. Plus keys
 * (/api/activateplus, /api/forgotcode, and /api/setmembership, which saves the plan of an activated
 * key) are looked up among the keys the vendor issued: none is issued here, so every key is
 * refused, no plan is saved and no key is found for an e-mail.
 */
public final class BackendServer {

    static final Map<String, JsonObject> membership = new ConcurrentHashMap<>();
    /** The features PlusFeatureManager counts, and how often each player used them (setFeaturesCount). */
    static final String[] COUNTED = {"lichess_bots", "hints_threats", "starting_positions", "broadcasting",
            "advanced_analysis", "f2f_games", "stream_local_games", "adaptive_ai", "textual_analysis"};
    static final Map<String, Map<String, Integer>> uses = new ConcurrentHashMap<>();
    /** Free uses of a counted feature, and the lichess bots a free player is offered. */
    static final int FREE_USES = 2;
    static final int FREE_BOTS = 5;
    /** Boards registered (boardRegistration3): mac id -> player id. */
    static final Map<String, String> registeredBoards = new ConcurrentHashMap<>();
    static final Map<String, JsonArray> themes = new ConcurrentHashMap<>();
    static final Map<String, JsonArray> positions = new ConcurrentHashMap<>();
    public static final Map<String, List<StatsRecord>> gameStats = new ConcurrentHashMap<>();

    public static final Map<String, byte[]> images = new ConcurrentHashMap<>();

    private BackendServer() {
    }

    static void register(HttpServer server) {
        server.createContext("/api/getuserconfig", BackendServer::userConfig);
        server.createContext("/api/gamestats", BackendServer::gameStats);
        server.createContext("/api/playerstats", BackendServer::playerStats);
        server.createContext("/api/gethistory", BackendServer::history);
        server.createContext("/api/imageupload", BackendServer::imageUpload);
        server.createContext("/api/headtohead", BackendServer::headToHead);
        server.createContext("/api/activateplus", BackendServer::plusKey);
        server.createContext("/api/forgotcode", BackendServer::plusKey);
        server.createContext("/api/setmembership", BackendServer::plusKey);
        server.createContext("/" + NetworkHelper.getAppspotHost() + "/images/", BackendServer::photo);
    }

    private static void userConfig(HttpExchange exchange) throws IOException {
        Map<String, String> query = LocalServers.query(exchange);
        String playerId = String.valueOf(query.get("player_id"));
        if ("POST".equals(exchange.getRequestMethod())) {
            membership.put(playerId, LocalServers.jsonBody(exchange).getAsJsonObject("membershipCheckObject"));
        }
        String fwVersion = String.valueOf(query.get("fw_ver"));
        Object[] release = FirmwareServer.releases.get(String.valueOf(query.get("hw_ver")));
        boolean hasUpdate = release != null && FirmwareServer.isNewer((String) release[0], fwVersion);
        JsonObject firmware = new JsonObject();
        firmware.addProperty("has_update", hasUpdate);
        firmware.addProperty("firmware_version", hasUpdate ? (String) release[0] : fwVersion);
        firmware.addProperty("message", hasUpdate ? "Firmware " + release[0] + " is ready for your board" : "");
        JsonObject config = new JsonObject();
        config.addProperty("firmware", firmware.toString());
        config.add("boardThemes", themes.getOrDefault(playerId, new JsonArray()));
        config.add("positions", positions.getOrDefault(playerId, new JsonArray()));
        config.add("membershipCheckObject", membership.containsKey(playerId) ? membership.get(playerId) : freePlayer(playerId));
        String macId = query.get("macid");
        boolean knownBoard = macId != null && !macId.isEmpty() && !macId.equals("null");
        config.addProperty("isRegistered", knownBoard ? registeredBoards.containsKey(macId) : registeredBoards.containsValue(playerId));
        LocalServers.sendJson(exchange, config);
    }

    /**
     * A player without membership: not paid, tier "free"; each feature unlocked for none but its
     * free uses (the counted ones FREE_USES, with the uses reported so far); board themes and
     * preset positions are bought with coins (their flag).
     */
    static JsonObject freePlayer(String playerId) {
        JsonObject record = new JsonObject();
        record.addProperty("is_paid_user", false);
        record.addProperty("membership_tier", "free");
        Map<String, Integer> used = uses.getOrDefault(playerId, Map.of());
        List<String> features = new ArrayList<>(List.of(COUNTED));
        features.add("board_themes_sett");
        features.add("game_history");
        for (String feature : features) {
            JsonObject quota = new JsonObject();
            quota.addProperty("is_locked", false);
            quota.addProperty("is_legacy_user", feature.equals("board_themes_sett") || feature.equals("starting_positions"));
            if (!feature.equals("board_themes_sett") && !feature.equals("game_history")) {
                quota.addProperty("max_attempts", FREE_USES);
                quota.addProperty("current_attempts", used.getOrDefault(feature, 0));
            }
            record.add(feature, quota);
        }
        record.getAsJsonObject("lichess_bots").addProperty("max_count", FREE_BOTS);
        return record;
    }

    /** Key activation (code, email) or the key issued to an e-mail, from the form the app posts. */
    private static void plusKey(HttpExchange exchange) throws IOException {
        Map<String, String> form = LocalServers.form(new String(LocalServers.body(exchange), StandardCharsets.UTF_8));
        JsonObject reply = new JsonObject();
        // no key is issued here: a key to activate is refused, and no key is found for an e-mail
        if (form.get("code") != null) {
            reply.addProperty("status", false);
            reply.addProperty("message", "Invalid key");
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
        // the achievements these games earned ({id, coins, diamonds} each, as AppEventHandler reads
        // them): the vendor's achievement rules are not known here, so none
        LocalServers.sendJson(exchange, new JsonArray());
    }

    /** SessionStatus: fields 10-13 played, won, drawn, lost (the third group of counts), 14 elo. */
    private static void playerStats(HttpExchange exchange) throws IOException {
        String playerId = String.valueOf(LocalServers.query(exchange).get("playerid"));
        long[] record = ChessMovesServer.record(playerId);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        CodedOutputStream out = CodedOutputStream.newInstance(bytes);
        out.writeInt64(10, record[0]);
        out.writeInt64(11, record[1]);
        out.writeInt64(12, record[2]);
        out.writeInt64(13, record[3]);
        JsonObject player = ChessMovesServer.players.get(playerId);
        if (player != null && player.has("elo")) {
            out.writeInt32(14, player.get("elo").getAsInt());
        }
        out.flush();
        LocalServers.send(exchange, 200, "application/octet-stream", bytes.toByteArray());
    }

    /**
     * GameUpdate: 1 the asking player, 2 the other, 3 the PGN, 4 the challenge id, 5 the result code,
     * 8 the challenge type, 9 the time the game was stored, 10 whether the asking player played white
     * (1) or black (0), as HistoryAdapter reads them.
     */
    private static void history(HttpExchange exchange) throws IOException {
        Map<String, String> query = LocalServers.query(exchange);
        long before = Long.parseLong(query.getOrDefault("timestamp", "0"));
        String playerId = String.valueOf(query.get("playerid"));
        List<JsonObject> games = new ArrayList<>();
        for (JsonObject game : ChessMovesServer.gamesOf(playerId)) {
            if (before == 0 || game.get("lastModified").getAsLong() < before) {
                games.add(game);
            }
        }
        games.sort((a, b) -> Long.compare(b.get("lastModified").getAsLong(), a.get("lastModified").getAsLong()));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        CodedOutputStream out = CodedOutputStream.newInstance(bytes);
        for (JsonObject game : games.subList(0, Math.min(20, games.size()))) {
            ByteArrayOutputStream update = new ByteArrayOutputStream();
            CodedOutputStream u = CodedOutputStream.newInstance(update);
            boolean askerP1 = playerId.equals(ChessMovesServer.id(game, "p1"));
            String[] order = askerP1 ? new String[]{"p1", "p2"} : new String[]{"p2", "p1"};
            for (int i = 1; i <= 2; i++) {
                if (game.has(order[i - 1])) {
                    u.writeByteArray(i, PlayerServer.playerMessage(game.getAsJsonObject(order[i - 1]), null));
                }
            }
            u.writeString(3, PlayerServer.text(game, "pgn"));
            u.writeString(4, PlayerServer.text(game, "challengeId"));
            JsonObject state = game.getAsJsonObject("gameState");
            if (state != null && state.has("result")) {
                u.writeInt32(5, state.get("result").getAsInt());
            }
            u.writeInt32(8, game.has("challengeType") ? game.get("challengeType").getAsInt() : 0);
            u.writeInt64(9, game.get("lastModified").getAsLong());
            boolean p1White = game.has("isWhite") && game.get("isWhite").getAsInt() == 1;
            u.writeInt32(10, askerP1 == p1White ? 1 : 0);
            u.flush();
            out.writeByteArray(1, update.toByteArray());
        }
        out.flush();
        LocalServers.send(exchange, 200, "application/octet-stream", bytes.toByteArray());
    }

    /** The query's fields go into the stored player; the body, when sent, is the photo in base64. */
    private static void imageUpload(HttpExchange exchange) throws IOException {
        Map<String, String> query = LocalServers.query(exchange);
        String playerId = String.valueOf(query.get("playerid"));
        JsonObject player = ChessMovesServer.players.computeIfAbsent(playerId, k -> new JsonObject());
        player.addProperty("playerId", playerId);
        String[][] fields = {{"username", "userName"}, {"displayname", "displayName"}, {"country", "country"}, {"age", "age"}, {"dob", "dob"}};
        for (String[] field : fields) {
            if (field[0].equals("age") && query.containsKey("age")) {
                player.addProperty("age", Integer.valueOf(query.get("age")));
            } else if (query.containsKey(field[0])) {
                player.addProperty(field[1], query.get(field[0]));
            }
        }
        byte[] body = LocalServers.body(exchange);
        if (query.containsKey("filename") && body.length > 0) {
            try {
                images.put(query.get("filename"), Base64.getMimeDecoder().decode(body));
            } catch (IllegalArgumentException e) {
                LocalServers.send(exchange, 400, null, new byte[0]);
                return;
            }
            player.addProperty("photoUrl", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/"
                    + NetworkHelper.getAppspotHost() + "/images/" + query.get("filename"));
        }
        LocalServers.sendJson(exchange, player);
    }

    private static void photo(HttpExchange exchange) throws IOException {
        byte[] photo = images.get(LocalServers.segments(exchange, "/" + NetworkHelper.getAppspotHost() + "/images/")[0]);
        LocalServers.send(exchange, photo == null ? 404 : 200, "image/png", photo == null ? new byte[0] : photo);
    }

    /**
     * GameStats fields: 1-3 the player's wins, losses, draws against the opponent; 4-6 the player's
     * rating after a win, loss, draw; 7-9 the opponent's after the player's win, loss, draw; 10, 11 the
     * two ratings now (as VideoCallBoardFragment's head-to-head log names them).
     */
    private static void headToHead(HttpExchange exchange) throws IOException {
        Map<String, String> query = LocalServers.query(exchange);
        String playerId = String.valueOf(query.get("playerid"));
        String opponentId = String.valueOf(query.get("oppplayerid"));
        long[] record = new long[4];
        for (JsonObject game : ChessMovesServer.gamesOf(playerId)) {
            if (opponentId.equals(ChessMovesServer.id(game, "p1")) || opponentId.equals(ChessMovesServer.id(game, "p2"))) {
                ChessMovesServer.count(game, playerId, record);
            }
        }
        int user = elo(playerId);
        int opponent = elo(opponentId);
        double expected = 1 / (1 + Math.pow(10, (opponent - user) / 400.0));
        int[] values = {(int) record[1], (int) record[3], (int) record[2],
                rate(user, 1 - expected), rate(user, -expected), rate(user, 0.5 - expected),
                rate(opponent, expected - 1), rate(opponent, expected), rate(opponent, expected - 0.5),
                user, opponent};
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        CodedOutputStream out = CodedOutputStream.newInstance(bytes);
        for (int i = 0; i < values.length; i++) {
            out.writeInt32(i + 1, values[i]);
        }
        out.flush();
        LocalServers.send(exchange, 200, "application/octet-stream", bytes.toByteArray());
    }

    private static int elo(String playerId) {
        JsonObject player = ChessMovesServer.players.get(playerId);
        return player != null && player.has("elo") ? player.get("elo").getAsInt() : 0;
    }

    private static int rate(int rating, double scoreMinusExpected) {
        return (int) Math.round(rating + 32 * scoreMinusExpected);
    }
}
