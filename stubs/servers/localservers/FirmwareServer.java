package localservers;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the firmware servers: a release (firmware package of a hardware version) is stored
 * by {@link #publish}; /fetchUpdateTest (FirmwareUpdateChecker, productstatus.FirmwareUpdater)
 * offers it when it is newer than the board's currentFW, /getfw (FirmwareDownloadTask) serves it
 * when it is newer than fw_ver (404 otherwise), /api/logFwUpdate (the Pro updaters) keeps the
 * update log: status 0 opens an entry with a new updationId, later statuses are added to it.
 */
public final class FirmwareServer {

    /** hardware version to {version, package} */
    static final Map<String, Object[]> releases = new ConcurrentHashMap<>();
    static final Map<String, List<String>> updateLogs = new ConcurrentHashMap<>();

    private FirmwareServer() {
    }

    static void register(HttpServer server) {
        server.createContext("/fetchUpdateTest", FirmwareServer::updateCheck);
        server.createContext("/getfw", FirmwareServer::download);
        server.createContext("/api/logFwUpdate", FirmwareServer::updateLog);
    }

    /** Stores a firmware release for boards of the hardware version. */
    public static void publish(String hwVersion, String version, byte[] firmwarePackage) {
        releases.put(hwVersion, new Object[]{version, firmwarePackage});
    }

    private static void updateCheck(HttpExchange exchange) throws IOException {
        Map<String, String> query = LocalServers.query(exchange);
        String current = String.valueOf(query.get("currentFW"));
        String hwVersion = String.valueOf(query.get("hw_version"));
        Object[] release = releases.get(hwVersion);
        boolean newer = release != null && isNewer((String) release[0], current);
        JsonObject reply = new JsonObject();
        reply.addProperty("updateAvailable", newer);
        reply.addProperty("currentFWVersion", current);
        reply.addProperty("newFWVersion", newer ? (String) release[0] : current);
        reply.addProperty("fw_description", newer ? "Firmware " + release[0] + " for hardware " + hwVersion : "");
        reply.addProperty("newFWURL", newer ? "http://" + exchange.getRequestHeaders().getFirst("Host")
                + "/getfw?fw_ver=" + current + "&hw_ver=" + hwVersion : "");
        reply.addProperty("actualSku", String.valueOf(query.get("boardtype")));
        LocalServers.sendJson(exchange, reply);
    }

    private static void download(HttpExchange exchange) throws IOException {
        Map<String, String> query = LocalServers.query(exchange);
        Object[] release = releases.get(String.valueOf(query.get("hw_ver")));
        if (release == null || !isNewer((String) release[0], String.valueOf(query.get("fw_ver")))) {
            LocalServers.send(exchange, 404, null, new byte[0]);
        } else {
            LocalServers.send(exchange, 200, "application/zip", (byte[]) release[1]);
        }
    }

    private static void updateLog(HttpExchange exchange) throws IOException {
        Map<String, String> query = LocalServers.query(exchange);
        String id = "0".equals(query.get("status")) || !query.containsKey("updationId")
                ? UUID.randomUUID().toString() : query.get("updationId");
        List<String> log = updateLogs.computeIfAbsent(id, k -> new CopyOnWriteArrayList<>());
        log.add(query.get("status"));
        JsonObject reply = new JsonObject();
        reply.addProperty("updationId", id);
        reply.addProperty("newFwVer", query.get("newFwVer"));
        reply.addProperty("statuses", String.join(",", log));
        LocalServers.sendJson(exchange, reply);
    }

    /** Dotted version numbers compared part by part ("1.10" is newer than "1.9"). */
    static boolean isNewer(String version, String than) {
        String[] a = version.split("\\D+");
        String[] b = than.split("\\D+");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            long x = i < a.length && !a[i].isEmpty() ? Long.parseLong(a[i]) : 0;
            long y = i < b.length && !b[i].isEmpty() ? Long.parseLong(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }
}
