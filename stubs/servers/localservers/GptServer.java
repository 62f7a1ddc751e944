package localservers;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the GPT coach's chat-completions endpoint (POST /v1/chat/completions, as
 * com.selmetec.chatgpt.GptPresenter calls it). It answers from the moves the prompt carries:
 * how many moves each side played, their captures and checks, whether the game ended in mate,
 * and the result; it keeps each key's conversation and numbers its answers.
 */
final class GptServer {

    static final String PATH = "/v1/chat/completions";
    static final Map<String, List<String>> conversations = new ConcurrentHashMap<>();

    private static final Pattern SAN = Pattern.compile(
            "(?<![\\w.])(O-O-O|O-O|[KQRBN]?[a-h]?[1-8]?x?[a-h][1-8](=[QRBN])?)([+#]?)");
    private static final Pattern RESULT = Pattern.compile("(1-0|0-1|1/2-1/2)");

    private GptServer() {
    }

    static void register(HttpServer server) {
        server.createContext(PATH, GptServer::handle);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        JsonObject request;
        try (InputStream in = exchange.getRequestBody()) {
            request = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        JsonArray messages = request.getAsJsonArray("messages");
        String prompt = messages.get(messages.size() - 1).getAsJsonObject().get("content").getAsString();
        String key = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
        List<String> history = conversations.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>());
        history.add(prompt);

        String answer = "Answer " + history.size() + ": " + describe(prompt);
        JsonObject message = new JsonObject();
        message.addProperty("role", "assistant");
        message.addProperty("content", answer);
        JsonObject choice = new JsonObject();
        choice.addProperty("index", 0);
        choice.add("message", message);
        JsonArray choices = new JsonArray();
        choices.add(choice);
        JsonObject response = new JsonObject();
        response.addProperty("model", request.has("model") ? request.get("model").getAsString() : "");
        response.add("choices", choices);

        byte[] data = response.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    /** What the moves in the prompt show, in a few sentences. */
    static String describe(String prompt) {
        int[] moves = new int[2];
        int[] captures = new int[2];
        int[] checks = new int[2];
        boolean mate = false;
        String last = null;
        Matcher m = SAN.matcher(prompt);
        while (m.find()) {
            int side = (moves[0] + moves[1]) % 2;
            moves[side]++;
            if (m.group(1).contains("x")) {
                captures[side]++;
            }
            if (!m.group(3).isEmpty()) {
                checks[side]++;
                mate |= m.group(3).equals("#");
            }
            last = m.group(1) + m.group(3);
        }
        if (last == null) {
            return "I see no moves to talk about.";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("White played ").append(moves[0]).append(" moves with ").append(captures[0])
                .append(" captures and ").append(checks[0]).append(" checks; Black played ")
                .append(moves[1]).append(" moves with ").append(captures[1]).append(" captures and ")
                .append(checks[1]).append(" checks. The last move was ").append(last);
        sb.append(mate ? ", which is mate." : ".");
        Matcher r = RESULT.matcher(prompt);
        if (r.find()) {
            sb.append(" Result: ").append(r.group(1)).append('.');
        }
        return sb.toString();
    }
}
