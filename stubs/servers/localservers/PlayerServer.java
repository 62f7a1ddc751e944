package localservers;

import com.google.gson.JsonObject;
import com.google.protobuf.CodedOutputStream;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the player search server (search.example:8080/api/search): answers a protobuf
 * PlayerCollection of the players saved through the chessmoves stand-in whose user or display
 * name starts with the term (and who have the user type asked for, when one is asked for).
 */
final class PlayerServer {

    private PlayerServer() {
    }

    static void register(HttpServer server) {
        server.createContext("/api/search", PlayerServer::search);
    }

    private static void search(HttpExchange exchange) throws IOException {
        Map<String, String> query = LocalServers.query(exchange);
        String term = String.valueOf(query.get("term")).toLowerCase(Locale.ROOT);
        String userType = query.get("usertype");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        CodedOutputStream out = CodedOutputStream.newInstance(bytes);
        for (JsonObject player : ChessMovesServer.players.values()) {
            String userName = text(player, "userName");
            String displayName = text(player, "displayName");
            boolean typeMatches = userType == null || userType.equals(text(player, "userType"));
            if (typeMatches && (userName.toLowerCase(Locale.ROOT).startsWith(term)
                    || displayName.toLowerCase(Locale.ROOT).startsWith(term))) {
                // PlayerCollection field 1 repeats PlayerMessage
                out.writeByteArray(1, playerMessage(player, null));
            }
        }
        out.flush();
        LocalServers.send(exchange, 200, "application/octet-stream", bytes.toByteArray());
    }

    /** PlayerMessage: fields 1-6 strings, 7 user type, 8 elo, 9-12 played, won, drew, lost when a record is given. */
    static byte[] playerMessage(JsonObject player, long[] record) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        CodedOutputStream out = CodedOutputStream.newInstance(bytes);
        String[] names = {"playerId", "userName", "displayName", "country", "photoUrl", "regToken"};
        for (int i = 0; i < names.length; i++) {
            if (!text(player, names[i]).isEmpty()) {
                out.writeString(i + 1, text(player, names[i]));
            }
        }
        if (player.has("userType")) {
            out.writeInt32(7, player.get("userType").getAsInt());
        }
        if (player.has("elo")) {
            out.writeInt32(8, player.get("elo").getAsInt());
        }
        for (int i = 0; record != null && i < record.length; i++) {
            out.writeInt64(9 + i, record[i]);
        }
        out.flush();
        return bytes.toByteArray();
    }

    static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }
}
