package localservers;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the GPT coach (chat completions, /v1/chat/completions): it reads the user message
 * it was sent, finds the moves of the game in it (SAN) and the question (the message's last
 * line), and answers in the chat completions form with the number of moves, the last move and
 * the question it is answering. No model behind it.
 */
final class CoachServer {

    private static final Pattern SAN = Pattern.compile(
            "\\b(O-O(?:-O)?|[KQRBN]?[a-h]?[1-8]?x?[a-h][1-8](?:=[QRBN])?)[+#]?");

    private CoachServer() {
    }

    static void register(HttpServer server) {
        server.createContext("/v1/chat/completions", CoachServer::handle);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        JsonArray messages = LocalServers.jsonBody(exchange).getAsJsonArray("messages");
        String content = messages.get(messages.size() - 1).getAsJsonObject().get("content").getAsString();
        List<String> moves = new ArrayList<>();
        Matcher m = SAN.matcher(content);
        while (m.find()) {
            moves.add(m.group());
        }
        String[] lines = content.trim().split("\n");
        String answer = "About \"" + lines[lines.length - 1].trim() + "\": the game has " + moves.size() + " moves"
                + (moves.isEmpty() ? "." : ", the last one " + moves.get(moves.size() - 1) + ".");
        JsonObject message = new JsonObject();
        message.addProperty("role", "assistant");
        message.addProperty("content", answer);
        JsonObject choice = new JsonObject();
        choice.addProperty("index", 0);
        choice.add("message", message);
        JsonArray choices = new JsonArray();
        choices.add(choice);
        JsonObject reply = new JsonObject();
        reply.addProperty("object", "chat.completion");
        reply.add("choices", choices);
        LocalServers.sendJson(exchange, reply);
    }
}
