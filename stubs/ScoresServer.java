// A stand-in for the Word+ scores server, a game's server that is not part of this project. It keeps the
// players in memory and answers the two calls the app makes, by path, also when they come through a proxy:
//   POST /wordplus_game/updatePlayer.php  name, score   keeps a player's best score
//   GET  /wordplus_game/selectPlayer.php                the players, best first
// Start it alone with: java stubs/ScoresServer.java <port>
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.StringJoiner;
import java.util.concurrent.ConcurrentHashMap;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ScoresServer {

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
        System.out.println("Scores server stand-in on 127.0.0.1:" + args[0]);
    }

    // Starts a server with no players on the port (0 for a free one) of 127.0.0.1
    public static HttpServer start(int port) throws IOException {
        Map<String, Integer> best = new ConcurrentHashMap<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);

        server.createContext("/wordplus_game/updatePlayer.php", exchange -> {
            Map<String, String> form = new HashMap<>();
            for (String field : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
                String[] pair = field.split("=", 2);
                if (pair.length == 2) {
                    form.put(URLDecoder.decode(pair[0], UTF_8), URLDecoder.decode(pair[1], UTF_8));
                }
            }
            String name = form.get("name");
            String score = form.get("score");
            if (name == null || score == null || !score.matches("-?\\d{1,9}")) {
                answer(exchange, "{\"success\":0}");
                return;
            }
            best.merge(name, Integer.parseInt(score), Math::max);
            answer(exchange, "{\"success\":1}");
        });

        server.createContext("/wordplus_game/selectPlayer.php", exchange -> {
            if (best.isEmpty()) {
                answer(exchange, "{\"success\":0}");
                return;
            }
            StringJoiner players = new StringJoiner(",", "{\"success\":1,\"players\":[", "]}");
            best.entrySet().stream()
                    .sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
                    .forEach(player -> players.add("{\"name\":\"" + player.getKey().replace("\\", "\\\\").replace("\"", "\\\"")
                            + "\",\"score\":" + player.getValue() + "}"));
            answer(exchange, players.toString());
        });

        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
