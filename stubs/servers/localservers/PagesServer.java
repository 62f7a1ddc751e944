package localservers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Stand-in for the web pages the app's web views open (league, referral, plus, achievements and
 * the other pages of the vendor's sites): every path no other stand-in holds answers a page named
 * by its path that shows the query it was opened with (player id, e-mail, name ...).
 */
final class PagesServer {

    private PagesServer() {
    }

    static void register(HttpServer server) {
        server.createContext("/", PagesServer::page);
    }

    private static void page(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        StringBuilder html = new StringBuilder("<html><head><title>").append(escape(path))
                .append("</title></head><body><h1>").append(escape(path)).append("</h1><dl>");
        for (Map.Entry<String, String> e : LocalServers.query(exchange).entrySet()) {
            html.append("<dt>").append(escape(e.getKey())).append("</dt><dd>").append(escape(e.getValue())).append("</dd>");
        }
        html.append("</dl></body></html>");
        LocalServers.send(exchange, 200, "text/html; charset=UTF-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
