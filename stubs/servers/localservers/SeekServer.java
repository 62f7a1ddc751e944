package localservers;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the random-seek WebSocket (/api/sows?pid=..., ChallengeSocket): each text message
 * is a seek (the Challenge as JSON). A seek with the same clock as one waiting from another player
 * matches it: each side is sent the other's challenge and both leave the queue, and the game
 * (the first seek's challenge with the second seeker as p2, started) is stored where the app
 * reads its active challenges ({@link AppDatabase#storeMatch}). A seek nobody
 * matches within {@link #NO_MATCH_MILLIS} is answered "0" (no match). A plain WebSocket (RFC 6455)
 * over the socket LocalServers hands over after reading the upgrade request.
 */
final class SeekServer {

    static final long NO_MATCH_MILLIS = 15000;
    private static final Pattern KEY = Pattern.compile("(?i)sec-websocket-key:\\s*(\\S+)");
    /** clock of the seek to {socket, challenge} */
    private static final Map<String, Object[]> waiting = new ConcurrentHashMap<>();
    private static final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "seek-timer");
        t.setDaemon(true);
        return t;
    });

    private SeekServer() {
    }

    /** Answers the upgrade request (its head already read) and serves the socket until it closes. */
    static void handle(Socket socket, String head) throws IOException {
        Matcher key = KEY.matcher(head);
        if (!key.find()) {
            socket.close();
            return;
        }
        OutputStream out = socket.getOutputStream();
        out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                + "Sec-WebSocket-Accept: " + accept(key.group(1)) + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
        DataInputStream in = new DataInputStream(socket.getInputStream());
        try {
            while (true) {
                int first = in.readUnsignedByte();
                int second = in.readUnsignedByte();
                long length = second & 0x7f;
                if (length == 126) {
                    length = in.readUnsignedShort();
                } else if (length == 127) {
                    length = in.readLong();
                }
                byte[] mask = new byte[4];
                if ((second & 0x80) != 0) {
                    in.readFully(mask);
                }
                byte[] payload = new byte[(int) length];
                in.readFully(payload);
                for (int i = 0; i < payload.length; i++) {
                    payload[i] ^= mask[i % 4];
                }
                int opcode = first & 0x0f;
                if (opcode == 8) {
                    send(socket, 8, payload);
                    break;
                } else if (opcode == 9) {
                    send(socket, 10, payload);
                } else if (opcode == 1) {
                    try {
                        seek(socket, new String(payload, StandardCharsets.UTF_8));
                    } catch (RuntimeException e) {
                        // not a challenge: nothing to seek
                    }
                }
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            waiting.values().removeIf(seek -> seek[0] == socket);
            socket.close();
        }
    }

    private static void seek(Socket socket, String text) throws IOException {
        JsonObject challenge = JsonParser.parseString(text).getAsJsonObject();
        String clock = String.valueOf(challenge.get("clock"));
        Object[] other = waiting.get(clock);
        if (other != null && other[0] != socket && waiting.remove(clock, other)) {
            AppDatabase.storeMatch(JsonParser.parseString((String) other[1]).getAsJsonObject(), challenge);
            send((Socket) other[0], 1, text.getBytes(StandardCharsets.UTF_8));
            send(socket, 1, ((String) other[1]).getBytes(StandardCharsets.UTF_8));
            return;
        }
        Object[] mine = {socket, text};
        waiting.put(clock, mine);
        timer.schedule(() -> {
            if (waiting.remove(clock, mine)) {
                try {
                    send(socket, 1, "0".getBytes(StandardCharsets.UTF_8));
                } catch (IOException e) {
                    // the client went away
                }
            }
        }, NO_MATCH_MILLIS, TimeUnit.MILLISECONDS);
    }

    /** One unmasked frame (server to client). */
    private static void send(Socket socket, int opcode, byte[] payload) throws IOException {
        synchronized (socket) {
            OutputStream out = socket.getOutputStream();
            out.write(0x80 | opcode);
            if (payload.length < 126) {
                out.write(payload.length);
            } else {
                out.write(126);
                out.write(payload.length >> 8);
                out.write(payload.length & 0xff);
            }
            out.write(payload);
            out.flush();
        }
    }

    private static String accept(String key) {
        try {
            byte[] sha1 = MessageDigest.getInstance("SHA-1")
                    .digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.ISO_8859_1));
            return Base64.getEncoder().encodeToString(sha1);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
