package localservers;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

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

    /** The vendor takes back the release for boards of the hardware version. */
    public static void withdraw(String hwVersion) {
        releases.remove(hwVersion);
    }

    /**
     * Publishes a release as the vendor builds it: a DFU package (zip) with manifest.json, the
     * application image and its init packet (protobuf InitCommand: firmware version, hardware
     * version, application type, image size, SHA-256 of the image), versions as one number, two
     * digits a part after the first ("2.5.0" is 20500). damaged: a byte of the image changed after
     * the init packet was made (a package broken on its way).
     */
    public static void publishRelease(String hwVersion, String version, boolean damaged) throws IOException {
        byte[] image = new byte[6000];
        byte[] text = ("Selmetec board firmware " + version + " for hardware " + hwVersion + "\n").getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < image.length; i++) image[i] = text[i % text.length];
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("SHA-256").digest(image);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        // Packet{1: Command{1: INIT, 2: InitCommand{1 fw, 2 hw, 4 APPLICATION, 7 size, 8 Hash{1 SHA256, 2 hash}}}}
        byte[] init = message(1, concat(varint(8, 1), message(2, concat(varint(8, versionNumber(version)),
                varint(16, versionNumber(hwVersion)), varint(32, 0), varint(56, image.length), message(8, concat(varint(8, 3), message(2, hash)))))));
        if (damaged) image[image.length / 2] ^= 1;
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("manifest.json"));
            out.write("{\"manifest\":{\"application\":{\"bin_file\":\"board_app.bin\",\"dat_file\":\"board_app.dat\"}}}".getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("board_app.bin"));
            out.write(image);
            out.putNextEntry(new ZipEntry("board_app.dat"));
            out.write(init);
        }
        publish(hwVersion, version, zip.toByteArray());
    }

    private static long versionNumber(String version) {
        long number = 0;
        for (String part : version.split("\\.")) number = number * 100 + Long.parseLong(part);
        return number;
    }

    /** A protobuf length-delimited field (number, bytes). */
    private static byte[] message(int number, byte[] body) {
        return concat(varint(number << 3 | 2), varint(body.length), body);
    }

    /** A varint, or a varint field: its key (number << 3) then its value. */
    private static byte[] varint(long... values) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (long v : values) {
            while ((v & ~0x7FL) != 0) {
                out.write((int) (v & 0x7F) | 0x80);
                v >>>= 7;
            }
            out.write((int) v);
        }
        return out.toByteArray();
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) out.write(p, 0, p.length);
        return out.toByteArray();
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
