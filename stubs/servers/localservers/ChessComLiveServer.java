package localservers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import com.dorvolio.live.client.game.MoveNotation;

import galtetix.move.Move;
import galtetix.position.Position;
import org.cometd.bayeux.server.BayeuxServer;
import org.cometd.bayeux.server.ServerChannel;
import org.cometd.bayeux.server.ServerMessage;
import org.cometd.bayeux.server.ServerSession;
import org.cometd.server.CometDServlet;
import org.cometd.server.DefaultSecurityPolicy;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the chess.com-like live service: a real CometD 3.1 server on Jetty 9.2 (its own
 * port on 127.0.0.1; the shared stand-in server passes /cometd through to it, so the one base URL
 * setting reaches it) and /api/login, which answers "Success+…:authKey" for an account the REST
 * stand-in knows. A handshake carrying a known authKey (PHPSESSID cookie: the REST login's
 * session_id or /api/login's key) is let in and answered on /service/user with the User message
 * that completes the client's login. Service messages then keep challenges (Challenge, its
 * accept/decline/cancel, told on /service/game) and games: an accept starts one (FullGame on
 * /game/{id}); a move from the player to move at the current sequence that the project's rules
 * engine finds legal is stored and sent to both players as GameState, any other gets MoveFail;
 * a player's Resign ends the game (EndGame to both, on /service/game). Both players are put in
 * the game's chat room, whose lines (Chat) go to both. An open seek that no other player online
 * sees is taken by the house player, who answers each move with the first legal one. Each move,
 * resignation and chat line the service takes is logged.
 */
final class ChessComLiveServer {

    private static final String HOUSE = "house_player";
    /** authKey → username, filled by both logins. */
    static final Map<String, String> sessions = new HashMap<>();
    private static final Map<String, ServerSession> online = new HashMap<>();
    private static final Map<Long, Map<String, Object>> challenges = new HashMap<>();
    private static final Map<Long, Map<String, Object>> games = new HashMap<>();
    private static long ids;
    private static int port;
    private static BayeuxServer bayeux;

    private ChessComLiveServer() {
    }

    static void register(HttpServer server) throws IOException {
        try {
            Server jetty = new Server(new InetSocketAddress("127.0.0.1", 0));
            ServletContextHandler context = new ServletContextHandler(jetty, "/");
            ServletHolder cometd = context.addServlet(CometDServlet.class, "/cometd/*");
            cometd.setInitParameter("timeout", "2000");
            cometd.setInitOrder(1);
            jetty.start();
            port = jetty.getURI().getPort();
            bayeux = (BayeuxServer) context.getServletContext().getAttribute(BayeuxServer.ATTRIBUTE);
        } catch (Exception e) {
            throw new IOException(e);
        }
        bayeux.setSecurityPolicy(new DefaultSecurityPolicy() {
            @Override
            public boolean canHandshake(BayeuxServer server, ServerSession session, ServerMessage message) {
                String user;
                synchronized (sessions) {
                    user = sessions.get(server.getContext().getCookie("PHPSESSID"));
                }
                session.setAttribute("uid", user);
                return user != null;
            }
        });
        bayeux.addListener(new BayeuxServer.SessionListener() {
            @Override
            public void sessionAdded(ServerSession session, ServerMessage message) {
                String user = (String) session.getAttribute("uid");
                synchronized (sessions) {
                    online.put(user, session);
                }
                Map<String, Object> reply = new HashMap<>();
                reply.put("tid", "User");
                reply.put("user", user(user));
                reply.put("idletimeout", 0L);
                reply.put("settings", new HashMap<String, Object>());
                Map<String, Object> stats = new HashMap<>();
                stats.put("users", (long) online.size());
                reply.put("stats", stats);
                session.deliver(null, "/service/user", reply);
            }

            @Override
            public void sessionRemoved(ServerSession session, boolean timedout) {
                synchronized (sessions) {
                    online.remove(session.getAttribute("uid"), session);
                }
            }
        });
        bayeux.createChannelIfAbsent("/service/user").getReference().addListener(new ServerChannel.MessageListener() {
            @Override
            public boolean onMessage(ServerSession from, ServerChannel channel, ServerMessage.Mutable message) {
                synchronized (sessions) {
                    command((String) from.getAttribute("uid"), message.getDataAsMap());
                }
                return true;
            }
        });
        server.createContext("/cometd", ChessComLiveServer::proxy);
        server.createContext("/api/login", ChessComLiveServer::login);
    }

    static Map<String, Object> user(String name) {
        Map<String, Object> user = new HashMap<>();
        user.put("uid", name);
        user.put("standard", 1200L);
        user.put("blitz", 1200L);
        user.put("lightning", 1200L);
        user.put("status", "online");
        // the service always names an avatar, scheme-relative ("//host/path")
        user.put("avatar", "//127.0.0.1/avatars/" + name + ".png");
        return user;
    }

    /**
     * A service message from a user: a challenge (to one user, or an open seek to everyone
     * online), its accept (which starts the game: the challenger plays the asked colour, white
     * when none), decline or cancel, a move or a chat line.
     */
    private static void command(String user, Map<String, Object> data) {
        String tid = String.valueOf(data.get("tid"));
        if (tid.equals("Challenge")) {
            Map<String, Object> challenge = new HashMap<>();
            challenge.put("id", ++ids);
            challenge.put("from", user(user));
            if (data.get("to") != null) {
                challenge.put("to", Collections.singletonMap("uid", data.get("to")));
            }
            for (String key : new String[]{"gametype", "initpos", "color", "rated", "minrating", "maxrating", "uuid"}) {
                challenge.put(key, data.get(key));
            }
            Map<String, Object> time = new HashMap<>();
            time.put("basetime", data.get("basetime"));
            time.put("timeinc", data.get("timeinc"));
            challenge.put("time", time);
            challenges.put(ids, challenge);
            send(recipients(challenge), "/service/game", message(tid, "challenge", challenge));
            if (data.get("to") == null && online.keySet().equals(Collections.singleton(user))) {
                command(HOUSE, Map.of("tid", "ChallengeAccept", "id", ids));
            }
        } else if (tid.equals("ChallengeAccept") || tid.equals("ChallengeDecline") || tid.equals("ChallengeCancel")) {
            Map<String, Object> challenge = challenges.remove(((Number) data.get("id")).longValue());
            if (challenge != null) {
                Map<String, Object> info = new HashMap<>();
                info.put("id", challenge.get("id"));
                info.put("by", user);
                send(recipients(challenge), "/service/game", message(tid, "challenge", info));
                if (tid.equals("ChallengeAccept")) {
                    start(challenge, user);
                }
            }
        } else if (tid.equals("Move")) {
            move(user, (Map<String, Object>) data.get("move"));
        } else if (tid.equals("Chat")) {
            chat(user, String.valueOf(data.get("id")), (String) data.get("txt"));
        } else if (tid.equals("Resign")) {
            resign(user, ((Number) data.get("gid")).longValue());
        }
    }

    /** A player of a game in play resigns: the game ends, won by the other player, told to both as EndGame with the ratings. */
    private static void resign(String user, long id) {
        Map<String, Object> game = games.get(id);
        if (game == null || !players(game).contains(user) || "finished".equals(game.get("status"))) {
            return;
        }
        boolean white = players(game).get(0).equals(user);
        game.put("results", new Object[]{white ? "resigned" : "win", white ? "win" : "resigned"});
        game.put("status", "finished");
        Map<String, Object> end = message("EndGame", "game", game);
        end.put("ratings", new Object[]{1200L, 1200L});
        end.put("ratingchanges", new Object[]{0L, 0L});
        System.out.println("chess.com live stand-in: game " + id + ", " + user + " resigned");
        send(players(game), "/service/game", end);
    }

    private static void start(Map<String, Object> challenge, String accepter) {
        String challenger = uid(challenge.get("from"));
        boolean challengerWhite = !Long.valueOf(2).equals(challenge.get("color"));
        Map<String, Object> game = new HashMap<>();
        for (String key : new String[]{"id", "gametype", "time", "rated", "initpos"}) {
            game.put(key, challenge.get(key));
        }
        game.put("players", new Object[]{user(challengerWhite ? challenger : accepter), user(challengerWhite ? accepter : challenger)});
        game.put("status", "starting");
        game.put("seq", 0L);
        game.put("moves", "");
        Object base = ((Map<?, ?>) challenge.get("time")).get("basetime");
        game.put("clocks", new Object[]{base, base});
        game.put("fen", challenge.get("initpos") != null ? challenge.get("initpos") : Position.startPosition().toFen());
        games.put((Long) game.get("id"), game);
        send(players(game), "/game/" + game.get("id"), message("FullGame", "game", game));
        for (String player : players(game)) {
            Map<String, Object> member = new HashMap<>();
            member.put("roomid", "G" + game.get("id"));
            member.put("uid", player);
            member.put("status", true);
            send(players(game), "/chat/G" + game.get("id"), message("MemberStatus", "member", member));
        }
        houseMove(game);
    }

    /** The house player, when to move, plays the first legal move. */
    private static void houseMove(Map<String, Object> game) {
        long seq = (Long) game.get("seq");
        char[] legal = new Position((String) game.get("fen")).getLegalMoves();
        if (players(game).get((int) (seq % 2)).equals(HOUSE) && legal.length > 0) {
            Map<String, Object> move = new HashMap<>();
            move.put("gid", game.get("id"));
            move.put("seq", seq);
            move.put("move", MoveNotation.encodeMove(Move.toUci(legal[0])));
            move.put("clock", ((Object[]) game.get("clocks"))[(int) (seq % 2)]);
            move(HOUSE, move);
        }
    }

    /** A line in a game's chat room ("G" + game id) from one of its players goes to both. */
    private static void chat(String user, String room, String text) {
        Map<String, Object> game = room.startsWith("G") ? games.get(Long.parseLong(room.substring(1))) : null;
        if (game != null && players(game).contains(user)) {
            Map<String, Object> line = new HashMap<>();
            line.put("id", room);
            line.put("txt", text);
            line.put("txtid", ++ids);
            line.put("dateTime", System.currentTimeMillis());
            line.put("from", user(user));
            line.put("chessgroupadmin", false);
            line.put("chessgroupmod", false);
            System.out.println("chess.com live stand-in: chat " + room + ", " + user + ": " + text);
            send(players(game), "/chat/" + room, message("Chat", "message", line));
        }
    }

    /** A move from the player to move at the game's current sequence, legal in its position; else MoveFail. */
    private static void move(String user, Map<String, Object> move) {
        Map<String, Object> game = games.get(((Number) move.get("gid")).longValue());
        if (game == null) {
            return;
        }
        long seq = (Long) game.get("seq");
        String code = (String) move.get("move");
        String fen = null;
        if (user.equals(players(game).get((int) (seq % 2))) && ((Number) move.get("seq")).longValue() == seq) {
            fen = ChessComServer.play(new Position((String) game.get("fen")), MoveNotation.decodeMove(code));
        }
        if (fen == null) {
            Map<String, Object> fail = message("MoveFail", "move", code);
            fail.put("gid", game.get("id"));
            fail.put("seq", seq);
            send(Collections.singletonList(user), "/service/game", fail);
            return;
        }
        Object[] clocks = ((Object[]) game.get("clocks")).clone();
        clocks[(int) (seq % 2)] = move.get("clock");
        game.put("clocks", clocks);
        game.put("fen", fen);
        game.put("moves", game.get("moves") + code);
        game.put("seq", seq + 1);
        game.put("status", "in_progress");
        System.out.println("chess.com live stand-in: game " + game.get("id") + ", " + user + " played " + MoveNotation.decodeMove(code));
        send(players(game), "/game/" + game.get("id"), message("GameState", "game", game));
        houseMove(game);
    }

    /** Adds the user's games here that ended on the board to its played, won, drew, lost. */
    static void count(String user, long[] record) {
        synchronized (sessions) {
            for (Map<String, Object> game : games.values()) {
                ChessComServer.count((String) game.get("fen"), players(game).get(0), players(game).get(1), user, record);
            }
        }
    }

    private static List<String> players(Map<String, Object> game) {
        Object[] players = (Object[]) game.get("players");
        return Arrays.asList(uid(players[0]), uid(players[1]));
    }

    private static List<String> recipients(Map<String, Object> challenge) {
        return challenge.get("to") == null ? new ArrayList<>(online.keySet())
                : Arrays.asList(uid(challenge.get("from")), uid(challenge.get("to")));
    }

    private static String uid(Object user) {
        return (String) ((Map<?, ?>) user).get("uid");
    }

    /** A copy of the data, as later changes to it must not reach messages not yet sent. */
    private static Map<String, Object> message(String tid, String key, Object data) {
        Map<String, Object> message = new HashMap<>();
        message.put("tid", tid);
        message.put(key, data instanceof Map ? new HashMap<>((Map<?, ?>) data) : data);
        return message;
    }

    private static void send(List<String> users, String channel, Map<String, Object> message) {
        for (String user : users) {
            ServerSession session = online.get(user);
            if (session != null) {
                session.deliver(null, channel, message);
            }
        }
    }

    /** /api/login?username=…&password=… as the live library's login asks for it. */
    private static void login(HttpExchange exchange) throws IOException {
        Map<String, String> query = LocalServers.query(exchange);
        String reply;
        if (ChessComServer.checkPassword(query.get("username"), query.get("password"))) {
            String key = UUID.randomUUID().toString();
            synchronized (sessions) {
                sessions.put(key, query.get("username"));
            }
            reply = "Success+" + query.get("username") + ":0:0:" + key;
        } else {
            reply = "Error+Invalid password or username";
        }
        LocalServers.send(exchange, 200, "text/plain", reply.getBytes(StandardCharsets.UTF_8));
    }

    /** Passes a Bayeux request (and its cookies) to the CometD server and its answer back. */
    private static void proxy(HttpExchange exchange) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + exchange.getRequestURI()).openConnection();
        connection.setRequestMethod(exchange.getRequestMethod());
        for (String header : new String[]{"Content-Type", "Cookie"}) {
            if (exchange.getRequestHeaders().containsKey(header)) {
                connection.setRequestProperty(header, String.join("; ", exchange.getRequestHeaders().get(header)));
            }
        }
        byte[] body = LocalServers.body(exchange);
        if (body.length > 0) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
        }
        int code = connection.getResponseCode();
        byte[] data;
        try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            data = in == null ? new byte[0] : in.readAllBytes();
        }
        List<String> cookies = connection.getHeaderFields().get("Set-Cookie");
        if (cookies != null) {
            exchange.getResponseHeaders().put("Set-Cookie", cookies);
        }
        LocalServers.send(exchange, code, connection.getContentType(), data);
    }
}
