/*
 * Serves a lichess-like HTTP API from in-memory maps that every handler reads and changes while
 * holding the LichessServer.class lock; most handlers reply only after leaving it. Each event or
 * game stream is a queue registered on its user or game. publish puts ndjson lines on every
 * registered queue, stream writes them out until it meets the END line, and end sends that line
 * when a game finishes. After a move has been answered, botMove plays the reply of a bot or of the
 * house player. startGame wakes the seeks waiting on the lock through notifyAll.
 */
package localservers;

import com.google.gson.JsonObject;
import com.selmetec.lichess.util.LichessConstants;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import galtetix.Chess;
import galtetix.move.IllegalMoveException;
import galtetix.move.Move;
import galtetix.position.Position;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for lichess.org and oauth.lichess.org (pointed at through
 * {@link LichessConstants#baseUrlOverride}): the OAuth code and token exchange (the authorize page
 * asks only for a user name), accounts and public profiles, the online bots, the event and board
 * game ndjson streams, board moves/abort/resign/draw/chat, seeks, and challenges (create, accept,
 * decline, cancel). It keeps users, tokens, challenges, seeks and games, and plays each game from
 * the moves it is sent with the project's rules engine (galtetix). Its bot accounts accept every
 * challenge and answer each move with the first legal move of the position. A seek that no other
 * seek matches within a few seconds is taken by its house player, who gives the seeker white and
 * answers each move as the bots do.
 */
final class LichessServer {

    private static final String END = "";
    private static final String[] BOTS = {"pawnbot 1000", "rookbot 1200", "knightbot 1400", "maiabot 1500",
            "bishopbot 1600", "queenbot 1800", "kingbot 2000"};

    /** The service's status ids of the ends a game here can have. */
    private static final Map<String, Integer> STATUS_IDS = Map.of("aborted", 25, "mate", 30, "resign", 31,
            "stalemate", 32, "draw", 34, "outoftime", 35);
    private static final Map<String, User> users = new LinkedHashMap<>();
    private static final Map<String, String[]> codes = new HashMap<>();
    private static final Map<String, User> tokens = new HashMap<>();
    private static final Map<String, User> refreshTokens = new HashMap<>();
    private static final Map<String, Challenge> challenges = new LinkedHashMap<>();
    private static final Map<String, Game> games = new LinkedHashMap<>();
    private static final List<Seek> seeks = new ArrayList<>();
    private static final User HOUSE = user("house_player");
    /** How long a seek waits for another before the house player takes it. */
    private static final long HOUSE_WAIT_MS = 5000;
    private static int lastId;

    static {
        for (String bot : BOTS) {
            String[] nameRating = bot.split(" ");
            User user = user(nameRating[0]);
            user.bot = true;
            user.rating = Integer.parseInt(nameRating[1]);
        }
    }

    private LichessServer() {
    }

    static void register(HttpServer server) {
        server.createContext("/oauth", LichessServer::oauth);
        server.createContext("/api/account", LichessServer::account);
        server.createContext("/api/user/", LichessServer::publicUser);
        server.createContext("/api/bot/online", LichessServer::onlineBots);
        server.createContext("/api/stream/event", LichessServer::eventStream);
        server.createContext("/api/board/", LichessServer::board);
        server.createContext("/api/challenge/", LichessServer::challenge);
        LichessConstants.baseUrlOverride = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    static final class User {
        final String id;
        final String username;
        boolean bot;
        int rating = 1500;
        final long createdAt = System.currentTimeMillis();
        final List<BlockingQueue<String>> events = new ArrayList<>();

        User(String username) {
            this.username = username;
            id = username.toLowerCase(Locale.ROOT);
        }
    }

    static final class Challenge {
        String id;
        User challenger;
        User dest;
        String color;
        boolean rated;
        Integer limit;
        Integer increment;
        String variant;
    }

    static final class Seek {
        User user;
        boolean rated;
        int time;
        int increment;
        String ratingRange;
        Game game;
    }

    static final class Game {
        String id;
        User white;
        User black;
        boolean rated;
        Integer limit;
        Integer increment;
        String variant;
        /**
         * Every game starts from the standard position and is played by standard rules whatever
         * its variant, unlike lichess, where a chess960 game starts from one of its shuffled
         * positions.
         */
        final Position position = Position.startPosition();
        final List<String> moves = new ArrayList<>();
        long wtime;
        long btime;
        long lastMoveAt;
        boolean wdraw;
        boolean bdraw;
        String status = "started";
        String winner;
        final List<BlockingQueue<String>> watchers = new ArrayList<>();
    }

    // ---- OAuth ----

    private static void oauth(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        boolean post = "POST".equals(exchange.getRequestMethod());
        if (path.equals("/oauth/authorize") && !post) {
            // the consent page: a user name, and the client's fields passed on
            StringBuilder page = new StringBuilder("<html><body><form method=\"post\">"
                    + "<input name=\"username\"><button type=\"submit\">Authorize</button>");
            for (Map.Entry<String, String> field : LocalServers.query(exchange).entrySet()) {
                page.append("<input type=\"hidden\" name=\"").append(field.getKey()).append("\" value=\"")
                        .append(field.getValue().replace("\"", "&quot;")).append("\">");
            }
            page.append("</form></body></html>");
            LocalServers.send(exchange, 200, "text/html; charset=UTF-8", page.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> form = form(exchange);
        JsonObject reply = new JsonObject();
        synchronized (LichessServer.class) {
            if (path.equals("/oauth/authorize") && form.get("username") != null && form.get("redirect_uri") != null) {
                String code = newId() + newId();
                codes.put(code, new String[]{user(form.get("username")).id, form.get("client_id"), form.get("redirect_uri")});
                String state = form.get("state") == null ? "" : "&state=" + form.get("state");
                exchange.getResponseHeaders().set("Location", form.get("redirect_uri") + "?code=" + code + state);
                LocalServers.send(exchange, 302, null, new byte[0]);
                return;
            }
            User user = null;
            if ("authorization_code".equals(form.get("grant_type"))) {
                // Only the client_id and redirect_uri are checked against the code here, and any
                // code_verifier is ignored. Lichess differs: its only flow is the authorization
                // code flow with PKCE, and it refuses a token request whose verifier does not
                // match the challenge given to the authorize page.
                String[] grant = codes.remove(String.valueOf(form.get("code")));
                if (grant != null && Objects.equals(grant[1], form.get("client_id")) && grant[2].equals(form.get("redirect_uri"))) {
                    user = users.get(grant[0]);
                    String refreshToken = "lio_r" + newId() + newId();
                    refreshTokens.put(refreshToken, user);
                    reply.addProperty("refresh_token", refreshToken);
                }
            } else if ("refresh_token".equals(form.get("grant_type"))) {
                user = refreshTokens.get(form.get("refresh_token"));
                reply.addProperty("refresh_token", form.get("refresh_token"));
            }
            if (user == null) {
                error(exchange, 400, "invalid_grant");
                return;
            }
            String accessToken = "lio_" + newId() + newId();
            tokens.put(accessToken, user);
            reply.addProperty("token_type", "Bearer");
            reply.addProperty("access_token", accessToken);
            reply.addProperty("expires_in", 31536000);
        }
        LocalServers.sendJson(exchange, reply);
    }

    // ---- accounts ----

    private static void account(HttpExchange exchange) throws IOException {
        JsonObject reply;
        synchronized (LichessServer.class) {
            User user = auth(exchange);
            if (user == null) {
                return;
            }
            reply = userJson(user);
        }
        LocalServers.sendJson(exchange, reply);
    }

    private static void publicUser(HttpExchange exchange) throws IOException {
        JsonObject reply = null;
        synchronized (LichessServer.class) {
            User user = users.get(LocalServers.segments(exchange, "/api/user/")[0].toLowerCase(Locale.ROOT));
            if (user != null) {
                reply = userJson(user);
            }
        }
        if (reply == null) {
            error(exchange, 404, "Not found");
        } else {
            LocalServers.sendJson(exchange, reply);
        }
    }

    private static void onlineBots(HttpExchange exchange) throws IOException {
        StringBuilder lines = new StringBuilder();
        synchronized (LichessServer.class) {
            for (User user : users.values()) {
                if (user.bot) {
                    lines.append(userJson(user)).append('\n');
                }
            }
        }
        LocalServers.send(exchange, 200, "application/x-ndjson", lines.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Profile with perfs and counts taken from the user's finished games. */
    private static JsonObject userJson(User user) {
        JsonObject json = new JsonObject();
        json.addProperty("id", user.id);
        json.addProperty("username", user.username);
        json.addProperty("online", user.bot || !user.events.isEmpty());
        json.addProperty("createdAt", user.createdAt);
        JsonObject perfs = new JsonObject();
        for (String speed : new String[]{"bullet", "blitz", "rapid", "classical", "correspondence"}) {
            JsonObject perf = new JsonObject();
            perf.addProperty("games", 0);
            // Every perf rating is the user's fixed rating, and no game here changes it. Lichess
            // differs: it updates a user's rating in a speed after each rated game of that speed.
            perf.addProperty("rating", user.rating);
            perf.addProperty("rd", 150);
            perf.addProperty("prog", 0);
            perfs.add(speed, perf);
        }
        JsonObject count = new JsonObject();
        for (String key : new String[]{"all", "rated", "win", "loss", "draw", "playing"}) {
            count.addProperty(key, 0);
        }
        for (Game game : games.values()) {
            if (game.white == user || game.black == user) {
                String result = "started".equals(game.status) ? "playing"
                        : game.winner == null ? "draw" : game.winner.equals(game.white == user ? "white" : "black") ? "win" : "loss";
                count.addProperty(result, count.get(result).getAsInt() + 1);
                count.addProperty("all", count.get("all").getAsInt() + 1);
                count.addProperty("rated", count.get("rated").getAsInt() + (game.rated ? 1 : 0));
                JsonObject perf = perfs.getAsJsonObject(speed(game.limit, game.increment));
                if (perf != null) {
                    perf.addProperty("games", perf.get("games").getAsInt() + 1);
                }
            }
        }
        json.add("perfs", perfs);
        json.add("count", count);
        if (user.bot) {
            json.addProperty("title", "BOT");
            JsonObject profile = new JsonObject();
            profile.addProperty("bio", "Plays the first legal move it finds. Accepts every challenge. Rated "
                    + user.rating + ".");
            json.add("profile", profile);
        }
        return json;
    }

    // ---- streams ----

    private static void eventStream(HttpExchange exchange) throws IOException {
        BlockingQueue<String> queue = new LinkedBlockingQueue<>();
        User user;
        synchronized (LichessServer.class) {
            user = auth(exchange);
            if (user == null) {
                return;
            }
            // what is going on for the user when it connects: its games and open challenges
            for (Game game : games.values()) {
                if ("started".equals(game.status) && (game.white == user || game.black == user)) {
                    queue.add(event("gameStart", "game", gameJson(game)));
                }
            }
            for (Challenge challenge : challenges.values()) {
                if (challenge.challenger == user || challenge.dest == user) {
                    queue.add(event("challenge", "challenge", challengeJson(challenge, "created")));
                }
            }
            user.events.add(queue);
        }
        stream(exchange, queue, user.events);
    }

    /** Writes the queue's lines until END or until the client goes; an empty line every 7 s. */
    private static void stream(HttpExchange exchange, BlockingQueue<String> queue, List<BlockingQueue<String>> from)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/x-ndjson");
        exchange.sendResponseHeaders(200, 0);
        try (OutputStream out = exchange.getResponseBody()) {
            String line;
            while ((line = queue.poll(7, TimeUnit.SECONDS)) != END) {
                out.write(((line == null ? "" : line) + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (IOException | InterruptedException e) {
            // the client has gone
        } finally {
            synchronized (LichessServer.class) {
                from.remove(queue);
            }
        }
    }

    private static String event(String type, String key, JsonObject value) {
        JsonObject json = new JsonObject();
        json.addProperty("type", type);
        json.add(key, value);
        return json.toString();
    }

    private static void publish(List<BlockingQueue<String>> queues, String line) {
        for (BlockingQueue<String> queue : queues) {
            queue.add(line);
        }
    }

    // ---- board ----

    private static void board(HttpExchange exchange) throws IOException {
        String[] parts = LocalServers.segments(exchange, "/api/board/");
        Map<String, String> form = form(exchange);
        Game bot = null;
        BlockingQueue<String> queue = new LinkedBlockingQueue<>();
        Game game;
        synchronized (LichessServer.class) {
            User user = auth(exchange);
            if (user == null) {
                return;
            }
            if (parts[0].equals("seek")) {
                seek(exchange, user, form);
                return;
            }
            game = parts.length > 2 ? games.get(parts[parts[1].equals("stream") ? 2 : 1]) : null;
            if (game == null || (game.white != user && game.black != user)) {
                error(exchange, 404, "No such game");
                return;
            }
            boolean white = game.white == user;
            String action = parts[2];
            if (parts[1].equals("stream")) {
                queue.add(gameFull(game));
                if ("started".equals(game.status)) {
                    game.watchers.add(queue);
                } else {
                    queue.add(END);
                }
            } else if (action.equals("chat")) {
                JsonObject line = new JsonObject();
                line.addProperty("type", "chatLine");
                line.addProperty("room", form.getOrDefault("room", "player"));
                line.addProperty("username", user.username);
                line.addProperty("text", form.get("text"));
                publish(game.watchers, line.toString());
            } else if (!"started".equals(game.status)) {
                error(exchange, 400, "This game is over");
                return;
            } else if (action.equals("move") && parts.length > 3) {
                String error = move(game, white, parts[3], "true".equals(LocalServers.query(exchange).get("offeringDraw")));
                if (error != null) {
                    error(exchange, 400, error);
                    return;
                }
                bot = game;
            } else if (action.equals("abort")) {
                if (game.moves.size() > 1) {
                    error(exchange, 400, "This game can no longer be aborted");
                    return;
                }
                end(game, "aborted", null);
            } else if (action.equals("resign")) {
                end(game, "resign", white ? "black" : "white");
            } else if (action.equals("draw") && parts.length > 3) {
                boolean yes = parts[3].equals("yes");
                if (yes && (white ? game.bdraw : game.wdraw)) {
                    end(game, "draw", null);
                } else {
                    // yes offers a draw, no declines the opponent's offer
                    if (white == yes) {
                        game.wdraw = yes;
                    } else {
                        game.bdraw = yes;
                    }
                    publish(game.watchers, gameState(game).toString());
                }
            } else {
                error(exchange, 404, "Not found");
                return;
            }
        }
        if (parts[1].equals("stream")) {
            stream(exchange, queue, game.watchers);
            return;
        }
        JsonObject ok = new JsonObject();
        ok.addProperty("ok", true);
        LocalServers.sendJson(exchange, ok);
        if (bot != null) {
            botMove(bot);
        }
    }

    /** Plays a move given in UCI for one side; returns the error text, or null when played. */
    private static String move(Game game, boolean white, String uci, boolean offeringDraw) {
        if (white != (game.position.getToPlay() == Chess.WHITE)) {
            return "Not your turn, or game already over";
        }
        char code = Move.ILLEGAL_MOVE;
        for (char legal : game.position.getLegalMoves()) {
            if (Move.toUci(legal).equals(uci)) {
                code = legal;
            }
        }
        if (code == Move.ILLEGAL_MOVE) {
            return "Illegal move: " + uci;
        }
        long now = System.currentTimeMillis();
        // the clocks run from each side's second move on
        if (game.limit != null && game.moves.size() > 1) {
            // A clock is checked only when its own side tries to move, so an idle player never
            // loses on time and the game stays started. Lichess instead ends the game as outoftime
            // on its own once a clock runs out.
            long left = (white ? game.wtime : game.btime) - (now - game.lastMoveAt);
            if (left <= 0) {
                end(game, "outoftime", white ? "black" : "white");
                return "Time is up";
            }
            if (white) {
                game.wtime = left + game.increment * 1000L;
            } else {
                game.btime = left + game.increment * 1000L;
            }
        }
        try {
            game.position.doMove(code);
        } catch (IllegalMoveException e) {
            throw new IllegalStateException(e);
        }
        game.lastMoveAt = now;
        game.moves.add(uci);
        System.out.println("lichess stand-in: game " + game.id + ", " + (white ? game.white : game.black).username + " played " + uci);
        // a move declines the opponent's draw offer
        game.wdraw = white && offeringDraw;
        game.bdraw = !white && offeringDraw;
        if (game.position.isMate()) {
            end(game, "mate", white ? "white" : "black");
        } else if (game.position.isStalemate()) {
            end(game, "stalemate", null);
        } else {
            publish(game.watchers, gameState(game).toString());
        }
        return null;
    }

    /** A bot to move answers with the first legal move. */
    private static void botMove(Game game) {
        synchronized (LichessServer.class) {
            boolean white = game.position.getToPlay() == Chess.WHITE;
            User mover = white ? game.white : game.black;
            if ("started".equals(game.status) && (mover.bot || mover == HOUSE)) {
                move(game, white, Move.toUci(game.position.getLegalMoves()[0]), false);
            }
        }
    }

    /** Ends the game: its stream gets the final state and closes, both players' event streams a gameFinish. */
    private static void end(Game game, String status, String winner) {
        game.status = status;
        game.winner = winner;
        publish(game.watchers, gameState(game).toString());
        publish(game.watchers, END);
        game.watchers.clear();
        JsonObject finished = gameJson(game);
        JsonObject statusJson = new JsonObject();
        statusJson.addProperty("id", STATUS_IDS.get(status));
        statusJson.addProperty("name", status);
        finished.add("status", statusJson);
        if (winner != null) {
            finished.addProperty("winner", winner);
        }
        String line = event("gameFinish", "game", finished);
        publish(game.white.events, line);
        publish(game.black.events, line);
    }

    private static String gameFull(Game game) {
        JsonObject json = gameJson(game);
        json.addProperty("type", "gameFull");
        json.add("white", playerJson(game.white));
        json.add("black", playerJson(game.black));
        json.add("timeControl", timeControlJson(game.limit, game.increment));
        json.add("state", gameState(game));
        return json.toString();
    }

    private static JsonObject gameState(Game game) {
        JsonObject json = new JsonObject();
        json.addProperty("type", "gameState");
        json.addProperty("moves", String.join(" ", game.moves));
        json.addProperty("wtime", game.wtime);
        json.addProperty("btime", game.btime);
        json.addProperty("winc", game.increment == null ? 0 : game.increment * 1000);
        json.addProperty("binc", game.increment == null ? 0 : game.increment * 1000);
        json.addProperty("wdraw", game.wdraw);
        json.addProperty("bdraw", game.bdraw);
        json.addProperty("status", game.status);
        if (game.winner != null) {
            json.addProperty("winner", game.winner);
        }
        return json;
    }

    private static JsonObject gameJson(Game game) {
        JsonObject json = new JsonObject();
        json.addProperty("id", game.id);
        json.addProperty("rated", game.rated);
        json.addProperty("speed", speed(game.limit, game.increment));
        json.add("variant", variantJson(game.variant));
        return json;
    }

    // ---- seeks and challenges ----

    /**
     * Pairs the seek with a waiting one that fits, or waits (the request stays open) until one comes
     * or, after HOUSE_WAIT_MS, the house player takes it.
     */
    private static void seek(HttpExchange exchange, User user, Map<String, String> form) throws IOException {
        Seek seek = new Seek();
        seek.user = user;
        seek.rated = "true".equals(form.get("rated"));
        seek.time = (int) Double.parseDouble(form.getOrDefault("time", "0"));
        seek.increment = Integer.parseInt(form.getOrDefault("increment", "0"));
        seek.ratingRange = form.get("ratingRange");
        for (Seek other : seeks) {
            if (other.user != user && other.rated == seek.rated && other.time == seek.time
                    && other.increment == seek.increment && inRange(seek, other.user) && inRange(other, user)) {
                seeks.remove(other);
                boolean white = ThreadLocalRandom.current().nextBoolean();
                other.game = startGame(newId(), white ? user : other.user, white ? other.user : user, seek.rated,
                        seek.time * 60, seek.increment, "standard");
                JsonObject ok = new JsonObject();
                ok.addProperty("ok", true);
                LocalServers.sendJson(exchange, ok);
                return;
            }
        }
        seeks.add(seek);
        // After HOUSE_WAIT_MS the seek is paired with the house player, an account lichess does
        // not have. A lichess seek stays open until another player pairs with it or the connection
        // is closed.
        long houseAt = System.currentTimeMillis() + HOUSE_WAIT_MS;
        exchange.getResponseHeaders().set("Content-Type", "application/x-ndjson");
        exchange.sendResponseHeaders(200, 0);
        try (OutputStream out = exchange.getResponseBody()) {
            while (seek.game == null) {
                long left = houseAt - System.currentTimeMillis();
                if (left > 0) {
                    LichessServer.class.wait(left);
                } else {
                    // no other seek has come: the house player takes this one
                    seeks.remove(seek);
                    seek.game = startGame(newId(), user, HOUSE, seek.rated, seek.time * 60, seek.increment, "standard");
                }
            }
        } catch (IOException | InterruptedException e) {
            seeks.remove(seek);
        }
    }

    private static boolean inRange(Seek seek, User user) {
        if (seek.ratingRange == null || !seek.ratingRange.contains("-")) {
            return true;
        }
        String[] range = seek.ratingRange.split("-");
        return user.rating >= Integer.parseInt(range[0]) && user.rating <= Integer.parseInt(range[1]);
    }

    private static void challenge(HttpExchange exchange) throws IOException {
        String[] parts = LocalServers.segments(exchange, "/api/challenge/");
        Map<String, String> form = form(exchange);
        JsonObject reply = new JsonObject();
        Challenge forBot = null;
        synchronized (LichessServer.class) {
            User user = auth(exchange);
            if (user == null) {
                return;
            }
            if (parts.length == 1) {
                User dest = users.get(parts[0].toLowerCase(Locale.ROOT));
                if (dest == null || dest == user) {
                    error(exchange, 400, "No such user: " + parts[0]);
                    return;
                }
                Challenge challenge = new Challenge();
                challenge.id = newId();
                challenge.challenger = user;
                challenge.dest = dest;
                challenge.rated = "true".equals(form.get("rated"));
                challenge.color = form.getOrDefault("color", "random");
                challenge.variant = form.getOrDefault("variant", "standard");
                if (form.get("clock.limit") != null) {
                    challenge.limit = Integer.valueOf(form.get("clock.limit"));
                    challenge.increment = Integer.valueOf(form.getOrDefault("clock.increment", "0"));
                }
                challenges.put(challenge.id, challenge);
                JsonObject json = challengeJson(challenge, "created");
                String line = event("challenge", "challenge", json);
                publish(user.events, line);
                publish(dest.events, line);
                reply.add("challenge", json);
                forBot = dest.bot ? challenge : null;
            } else {
                Challenge challenge = challenges.get(parts[0]);
                String action = parts[1];
                boolean mine = challenge != null
                        && (action.equals("cancel") ? challenge.challenger : challenge.dest) == user;
                if (!mine) {
                    error(exchange, 404, "No such challenge");
                    return;
                }
                challenges.remove(challenge.id);
                if (action.equals("accept")) {
                    accept(challenge);
                } else if (action.equals("decline")) {
                    JsonObject json = challengeJson(challenge, "declined");
                    json.addProperty("declineReason", form.getOrDefault("reason", "I'm not accepting challenges at the moment."));
                    publish(challenge.challenger.events, event("challengeDeclined", "challenge", json));
                } else if (action.equals("cancel")) {
                    publish(challenge.dest.events, event("challengeCanceled", "challenge", challengeJson(challenge, "canceled")));
                } else {
                    error(exchange, 404, "Not found");
                    return;
                }
                reply.addProperty("ok", true);
            }
        }
        LocalServers.sendJson(exchange, reply);
        if (forBot != null) {
            synchronized (LichessServer.class) {
                if (challenges.remove(forBot.id) != null) {
                    accept(forBot);
                }
            }
        }
    }

    private static void accept(Challenge challenge) {
        boolean white = "white".equals(challenge.color)
                || (!"black".equals(challenge.color) && ThreadLocalRandom.current().nextBoolean());
        // the game keeps the challenge's id
        startGame(challenge.id, white ? challenge.challenger : challenge.dest, white ? challenge.dest : challenge.challenger,
                challenge.rated, challenge.limit, challenge.increment, challenge.variant);
    }

    /** Starts a game, tells both players, and lets a bot with white play first. */
    private static Game startGame(String id, User white, User black, boolean rated, Integer limit, Integer increment,
            String variant) {
        Game game = new Game();
        game.id = id;
        game.white = white;
        game.black = black;
        game.rated = rated;
        game.limit = limit;
        game.increment = increment;
        game.variant = variant;
        game.wtime = limit == null ? 0 : limit * 1000L;
        game.btime = game.wtime;
        game.lastMoveAt = System.currentTimeMillis();
        games.put(game.id, game);
        String line = event("gameStart", "game", gameJson(game));
        publish(white.events, line);
        publish(black.events, line);
        if (white.bot) {
            move(game, true, Move.toUci(game.position.getLegalMoves()[0]), false);
        }
        LichessServer.class.notifyAll();
        return game;
    }

    private static JsonObject challengeJson(Challenge challenge, String status) {
        JsonObject json = new JsonObject();
        json.addProperty("id", challenge.id);
        json.addProperty("status", status);
        json.add("challenger", playerJson(challenge.challenger));
        json.add("destUser", playerJson(challenge.dest));
        json.add("variant", variantJson(challenge.variant));
        json.addProperty("rated", challenge.rated);
        json.addProperty("speed", speed(challenge.limit, challenge.increment));
        json.add("timeControl", timeControlJson(challenge.limit, challenge.increment));
        json.addProperty("color", challenge.color);
        return json;
    }

    private static JsonObject playerJson(User user) {
        JsonObject json = new JsonObject();
        json.addProperty("id", user.id);
        json.addProperty("name", user.username);
        json.addProperty("rating", user.rating);
        if (user.bot) {
            json.addProperty("title", "BOT");
        }
        return json;
    }

    private static JsonObject timeControlJson(Integer limit, Integer increment) {
        JsonObject json = new JsonObject();
        json.addProperty("type", limit == null ? "unlimited" : "clock");
        if (limit != null) {
            json.addProperty("limit", limit);
            json.addProperty("increment", increment);
            json.addProperty("show", limit / 60 + "+" + increment);
        }
        return json;
    }

    private static JsonObject variantJson(String key) {
        JsonObject json = new JsonObject();
        json.addProperty("key", key);
        json.addProperty("name", key.substring(0, 1).toUpperCase(Locale.ROOT) + key.substring(1));
        return json;
    }

    /** Lichess speed of a clock, from its estimated duration (limit + 40 increments). */
    private static String speed(Integer limit, Integer increment) {
        if (limit == null) {
            // A game without a clock gets the speed unlimited, which lichess does not use; there
            // such a game has the speed correspondence. Because of this, userJson counts it in no
            // perf, as it also does ultraBullet games, which lichess lists as a perf of their own.
            return "unlimited";
        }
        int estimate = limit + 40 * increment;
        return estimate < 30 ? "ultraBullet" : estimate < 180 ? "bullet" : estimate < 480 ? "blitz"
                : estimate < 1500 ? "rapid" : "classical";
    }

    // ---- helpers ----

    private static User user(String username) {
        return users.computeIfAbsent(username.toLowerCase(Locale.ROOT), id -> new User(username));
    }

    private static User auth(HttpExchange exchange) throws IOException {
        String header = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
        User user = tokens.get(header.replaceFirst("^Bearer ", ""));
        if (user == null) {
            error(exchange, 401, "No such token");
        }
        return user;
    }

    private static String newId() {
        return String.format(Locale.ROOT, "%08x", ++lastId * 2654435761L & 0xffffffffL);
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> map = new HashMap<>();
        for (String pair : new String(LocalServers.body(exchange), StandardCharsets.UTF_8).split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2) {
                map.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8), URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static void error(HttpExchange exchange, int code, String message) throws IOException {
        JsonObject json = new JsonObject();
        json.addProperty("error", message);
        LocalServers.send(exchange, code, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
    }
}
