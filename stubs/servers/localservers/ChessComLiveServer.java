package localservers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.cometd.bayeux.server.BayeuxServer;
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
 * that completes the client's login.
 */
final class ChessComLiveServer {

    /** authKey → username, filled by both logins. */
    static final Map<String, String> sessions = new HashMap<>();
    private static final Map<String, ServerSession> online = new HashMap<>();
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
        server.createContext("/cometd", ChessComLiveServer::proxy);
        server.createContext("/api/login", ChessComLiveServer::login);
    }

    private static Map<String, Object> user(String name) {
        Map<String, Object> user = new HashMap<>();
        user.put("uid", name);
        user.put("standard", 1200L);
        user.put("blitz", 1200L);
        user.put("lightning", 1200L);
        user.put("status", "online");
        return user;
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
