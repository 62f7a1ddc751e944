package localservers;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the report and share servers: /api/dfustatus (DfuReportTask: the JSON reports are
 * kept), /api/logerror (ErrorLogger, LogIntentService: the log text is kept per package and answers
 * how many lines it has stored for it) and the share server's /api/game (GameUploadTask: a POSTed
 * PGN is stored under a new game id, answered as {"gameid": ...}; a GET with gameid reads it back).
 */
public final class ReportServer {

    public static final List<JsonObject> dfuReports = new CopyOnWriteArrayList<>();
    public static final Map<String, StringBuilder> errorLogs = new ConcurrentHashMap<>();
    public static final Map<String, String> sharedGames = new ConcurrentHashMap<>();

    private ReportServer() {
    }

    static void register(HttpServer server) {
        server.createContext("/api/dfustatus", ReportServer::dfuStatus);
        server.createContext("/api/logerror", ReportServer::errorLog);
        server.createContext("/api/game", ReportServer::sharedGame);
    }

    private static void dfuStatus(HttpExchange exchange) throws IOException {
        JsonObject report = LocalServers.jsonBody(exchange);
        dfuReports.add(report);
        JsonObject reply = new JsonObject();
        reply.addProperty("reports", dfuReports.size());
        LocalServers.sendJson(exchange, reply);
    }

    private static void errorLog(HttpExchange exchange) throws IOException {
        String text = new String(LocalServers.body(exchange), StandardCharsets.UTF_8);
        StringBuilder log = errorLogs.computeIfAbsent(String.valueOf(LocalServers.query(exchange).get("pkg")), k -> new StringBuilder());
        synchronized (log) {
            log.append(text);
            LocalServers.send(exchange, 200, "text/plain", String.valueOf(log.toString().split("\n").length).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void sharedGame(HttpExchange exchange) throws IOException {
        Map<String, String> query = LocalServers.query(exchange);
        if ("POST".equals(exchange.getRequestMethod())) {
            String pgn = new String(LocalServers.body(exchange), StandardCharsets.UTF_8);
            String gameId = query.get("pid") + "-" + (sharedGames.size() + 1);
            sharedGames.put(gameId, pgn);
            JsonObject reply = new JsonObject();
            reply.addProperty("gameid", gameId);
            LocalServers.sendJson(exchange, reply);
        } else if (sharedGames.containsKey(String.valueOf(query.get("gameid")))) {
            LocalServers.send(exchange, 200, "text/plain", sharedGames.get(query.get("gameid")).getBytes(StandardCharsets.UTF_8));
        } else {
            LocalServers.send(exchange, 404, null, new byte[0]);
        }
    }
}
