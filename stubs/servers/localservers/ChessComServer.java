/*
 * Keeps every account, login token and game only in static in-memory maps that are read and
 * changed under the lock on games, so, unlike a real service, nothing here outlives the process.
 */
package localservers;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import galtetix.Chess;
import galtetix.move.IllegalMoveException;
import galtetix.position.Position;
import okhttp3.HttpUrl;

/**
 * Stand-in for the chess.com-like service's REST API (api.{host}): login (an account is made by
 * its first login, later logins must give the same password), daily seeks (one naming an opponent
 * starts a game with that player at once; open seeks are paired with each other), current games,
 * one game, game activity and the SUBMIT action, which plays a from-square+to-square move on the
 * stored game with the project's rules engine when it is the sender's turn and the sent timestamp
 * is the game's latest. It tells the legacy stand-in of an account (player: name, rating and the
 * record of its daily and live games that ended on the board).
 */
final class ChessComServer {

    private static final Map<String, JsonObject> accounts = new HashMap<>();
    private static final Map<String, String> tokens = new HashMap<>();
    private static final Map<Integer, JsonObject> games = new HashMap<>();
    private static String openSeeker;
    private static int openSeekDays;

    private ChessComServer() {
    }

    static void register(HttpServer server) throws IOException {
        server.createContext("/v1/", ChessComServer::handle);
        server.createContext("/int/game/", ChessComServer::handle);
        ChessComLiveServer.register(server);
    }

    static boolean checkPassword(String name, String password) {
        synchronized (games) {
            JsonObject account = name == null ? null : accounts.get(name.toLowerCase(Locale.ROOT));
            return account != null && account.get("password").getAsString().equals(password);
        }
    }

    /**
     * The account's user (name, user type 2, the live service's standard rating) with its played,
     * won, drew, lost added to record over its games here, daily and live, that ended on the board
     * (mate or stalemate); null when no account has that name.
     */
    static JsonObject player(String name, long[] record) {
        String user;
        synchronized (games) {
            JsonObject account = name == null ? null : accounts.get(name.toLowerCase(Locale.ROOT));
            if (account == null) {
                return null;
            }
            user = account.get("username").getAsString();
            for (JsonObject game : games.values()) {
                count(game.get("fen").getAsString(), game.get("white_username").getAsString(), game.get("black_username").getAsString(), user, record);
            }
        }
        ChessComLiveServer.count(user, record);
        JsonObject player = new JsonObject();
        player.addProperty("userName", user);
        player.addProperty("userType", 2);
        player.addProperty("elo", ((Number) ChessComLiveServer.user(user).get("standard")).intValue());
        return player;
    }

    /** Adds a game of the user's that ended on the board to its played, won, drew, lost. */
    static void count(String fen, String white, String black, String user, long[] record) {
        Position position = new Position(fen);
        if ((user.equals(white) || user.equals(black)) && position.isMateOrStalemate()) {
            record[0]++;
            record[position.isStalemate() ? 2 : user.equals(position.getToPlay() == Chess.WHITE ? white : black) ? 3 : 1]++;
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String[] path = LocalServers.segments(exchange, "/");
        JsonObject reply;
        int code = 200;
        synchronized (games) {
            HttpUrl form = HttpUrl.get("http://form/?" + new String(LocalServers.body(exchange), StandardCharsets.UTF_8));
            String token = form.queryParameter("loginToken");
            String user = tokens.get(token != null ? token : LocalServers.query(exchange).get("loginToken"));
            if (path[0].equals("int")) {
                JsonObject game = games.get(Integer.parseInt(path[2]));
                reply = game == null ? error("no such game") : new JsonObject();
                if (game != null) {
                    reply.add("last_activity", game.get("timestamp"));
                }
            } else if (path[1].equals("users")) {
                reply = login(form);
            } else if (user == null) {
                reply = error("invalid login token");
            } else if (path[2].equals("seeks")) {
                reply = seek(user, form);
            } else if (path[2].equals("current")) {
                JsonArray list = new JsonArray();
                for (JsonObject game : games.values()) {
                    if (user.equals(game.get("white_username").getAsString()) || user.equals(game.get("black_username").getAsString())) {
                        list.add(view(game, user));
                    }
                }
                reply = new JsonObject();
                reply.add("games", list);
                reply.addProperty("total_games_count", list.size());
            } else {
                JsonObject game = games.get(Integer.parseInt(path[2]));
                reply = game == null ? error("no such game") : path.length > 3 ? move(game, user, form) : view(game, user);
            }
            if (reply.has("message")) {
                code = 400;
            } else if (!path[0].equals("int")) {
                JsonObject data = reply;
                reply = new JsonObject();
                reply.addProperty("status", "success");
                reply.add("data", data);
            }
        }
        LocalServers.send(exchange, code, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject login(HttpUrl form) {
        String name = form.queryParameter("usernameOrEmail");
        JsonObject account = accounts.get(name.toLowerCase(Locale.ROOT));
        if (account == null) {
            account = new JsonObject();
            account.addProperty("id", accounts.size() + 1);
            account.addProperty("username", name);
            account.addProperty("password", form.queryParameter("password"));
            accounts.put(name.toLowerCase(Locale.ROOT), account);
        } else if (!checkPassword(name, form.queryParameter("password"))) {
            return error("Invalid password or username");
        }
        JsonObject data = new JsonObject();
        data.addProperty("id", account.get("id").getAsInt());
        data.addProperty("username", account.get("username").getAsString());
        data.addProperty("login_token", UUID.randomUUID().toString());
        data.addProperty("session_id", UUID.randomUUID().toString());
        data.addProperty("premium_status", 0);
        tokens.put(data.get("login_token").getAsString(), account.get("username").getAsString());
        synchronized (ChessComLiveServer.sessions) {
            ChessComLiveServer.sessions.put(data.get("session_id").getAsString(), account.get("username").getAsString());
        }
        return data;
    }

    /** userPosition 2 plays black, any other value white. */
    private static JsonObject seek(String user, HttpUrl form) {
        String opponent = form.queryParameter("opponent");
        int days = Integer.parseInt(form.queryParameter("daysPerMove"));
        boolean black = "2".equals(form.queryParameter("userPosition"));
        if (opponent == null && (openSeeker == null || openSeeker.equals(user))) {
            openSeeker = user;
            openSeekDays = days;
            JsonObject seek = new JsonObject();
            seek.addProperty("id", 0);
            return wrapSeek(seek);
        }
        if (opponent == null) {
            opponent = openSeeker;
            days = openSeekDays;
            openSeeker = null;
        }
        JsonObject game = new JsonObject();
        game.addProperty("id", games.size() + 1);
        game.addProperty("white_username", black ? opponent : user);
        game.addProperty("black_username", black ? user : opponent);
        game.addProperty("days_per_move", days);
        game.addProperty("game_type_id", 1);
        game.addProperty("fen", Position.startPosition().toFen());
        game.addProperty("starting_fen_position", game.get("fen").getAsString());
        game.addProperty("game_start_time", (int) (System.currentTimeMillis() / 1000));
        game.addProperty("timestamp", (int) (System.currentTimeMillis() / 1000));
        games.put(game.get("id").getAsInt(), game);
        return wrapSeek(game);
    }

    private static JsonObject wrapSeek(JsonObject seek) {
        JsonObject id = new JsonObject();
        id.addProperty("id", seek.get("id").getAsInt());
        JsonObject data = new JsonObject();
        data.add("game_seek", id);
        return data;
    }

    /** The SUBMIT action: newMove is from-square+to-square (+ promotion letter). */
    private static JsonObject move(JsonObject game, String user, HttpUrl form) {
        Position position = new Position(game.get("fen").getAsString());
        String mover = game.get(position.getToPlay() == Chess.WHITE ? "white_username" : "black_username").getAsString();
        String move = form.queryParameter("newMove");
        if (!"SUBMIT".equals(form.queryParameter("command")) || move == null || move.length() < 4) {
            return error("unknown action");
        } else if (!mover.equals(user)) {
            return error("not your turn");
        } else if (!game.get("timestamp").getAsString().equals(form.queryParameter("timestamp"))) {
            return error("game has changed");
        }
        String fen = play(position, move);
        if (fen == null) {
            return error("illegal move");
        }
        game.addProperty("fen", fen);
        game.addProperty("last_move_from_square", move.substring(0, 2));
        game.addProperty("last_move_to_square", move.substring(2, 4));
        game.addProperty("timestamp", Math.max(game.get("timestamp").getAsInt() + 1, (int) (System.currentTimeMillis() / 1000)));
        return view(game, user);
    }

    /** The position's FEN after the from-square+to-square(+promotion letter) move, null when it is not legal there. */
    static String play(Position position, String move) {
        int promotion = move.length() > 4 ? "nbrq".indexOf(move.charAt(4)) + 1 : Chess.NO_PIECE;
        try {
            position.play(position.getMove(Chess.strToSqi(move.substring(0, 2)), Chess.strToSqi(move.substring(2, 4)), promotion));
        } catch (IllegalMoveException e) {
            return null;
        }
        return position.toFen();
    }

    /** The stored game as the given player sees it. */
    private static JsonObject view(JsonObject game, String user) {
        JsonObject copy = game.deepCopy();
        boolean white = user.equals(game.get("white_username").getAsString());
        int toMove = new Position(game.get("fen").getAsString()).getToPlay() == Chess.WHITE ? 1 : 2;
        copy.addProperty("i_play_as", white ? 1 : 2);
        copy.addProperty("user_to_move", toMove);
        copy.addProperty("is_my_turn", toMove == (white ? 1 : 2));
        return copy;
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("status", "error");
        error.addProperty("message", message);
        return error;
    }
}
