package localservers;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the wallet Cloud Endpoints service (com.quatelio.wallet.Wallet): keeps each
 * player's coins (type 1) and diamonds (type 2); addReward and deductReward change them, a
 * transaction batch (PUT wallet) is replayed onto them, GET wallet/{playerId}/{email} reads them.
 */
final class WalletServer {

    static final String PATH = "/_ah/api/wallet/v1/";
    static final Map<String, long[]> balances = new ConcurrentHashMap<>();

    private WalletServer() {
    }

    static void register(HttpServer server) {
        server.createContext(PATH, WalletServer::handle);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String[] path = LocalServers.segments(exchange, PATH);
        String playerId;
        if (path[0].equals("wallet") && path.length > 1) {
            playerId = path[1];
        } else {
            JsonObject body = LocalServers.jsonBody(exchange);
            if (path[0].equals("wallet")) {
                playerId = null;
                for (JsonElement t : body.getAsJsonArray("transactionList")) {
                    JsonObject action = t.getAsJsonObject().getAsJsonObject("walletAction");
                    playerId = action.getAsJsonObject("player").get("playerId").getAsString();
                    apply(playerId, action, t.getAsJsonObject().get("type").getAsInt());
                }
            } else {
                playerId = body.getAsJsonObject("player").get("playerId").getAsString();
                apply(playerId, body, path[0].equals("addReward") ? 1 : -1);
            }
        }
        long[] balance = balances.getOrDefault(String.valueOf(playerId), new long[2]);
        JsonObject reply = new JsonObject();
        reply.addProperty("coins", String.valueOf(balance[0]));
        reply.addProperty("diamonds", String.valueOf(balance[1]));
        LocalServers.sendJson(exchange, reply);
    }

    /** Takes price coins from the player's wallet if it holds that many. */
    static synchronized boolean spendCoins(String playerId, long price) {
        long[] balance = balances.computeIfAbsent(playerId, k -> new long[2]);
        if (balance[0] < price) {
            return false;
        }
        balance[0] -= price;
        return true;
    }

    private static synchronized void apply(String playerId, JsonObject action, int sign) {
        long[] balance = balances.computeIfAbsent(playerId, k -> new long[2]);
        int type = action.get("type").getAsInt();
        if (type == 1 || type == 2) {
            balance[type - 1] = Math.max(0, balance[type - 1] + sign * action.get("quantity").getAsLong());
        }
    }
}
