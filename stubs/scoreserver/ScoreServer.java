// Stand-in for the game's score server (get.php and set.php), which cannot be had here: a small
// HTTP server on 127.0.0.1 that speaks PhpHelper's protocol and keeps the scores in memory.
// Start it with: java -cp target/classes scoreserver.ScoreServer PORT
package scoreserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

public class ScoreServer {

    private final HttpServer http;
    /**
     * One entry per game, name, city and score: game id (4), name (30), city (30), score (10),
     * the last three as get.php answers them.
     */
    private final Set<String> records = new HashSet<String>();

    public ScoreServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/set.php", exchange -> answer(exchange, set(input(exchange))));
        http.createContext("/get.php", exchange -> answer(exchange, get(input(exchange))));
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /**
     * set.php: game id (4), name '#'-padded (30), score (10), check value (6), city '#'-padded
     * (30), with apostrophes sent as '|'. Answers 0 when stored, -2 for a request it cannot read
     * and -3 for a wrong check value.
     */
    synchronized String set(String input) {
        if (input.length() != 80) {
            return "-2";
        }
        try {
            String gameId = input.substring(0, 4);
            String name = input.substring(4, 34);
            String score = input.substring(34, 44);
            int check = Integer.parseInt(input.substring(44, 50));
            int nameLength = name.replaceAll("#+$", "").length();
            if (check != Integer.parseInt(gameId) + Long.parseLong(score) % 1000 + nameLength) {
                return "-3";
            }
            records.add((gameId + name + input.substring(50, 80)).replace('|', '\'') + score);
            return "0";
        } catch (NumberFormatException e) {
            return "-2";
        }
    }

    /**
     * get.php: game id (4) and the number of records wanted (4). Answers the game's records, best
     * first, each followed by '|', or -2 for a request it cannot read.
     */
    synchronized String get(String input) {
        if (!input.matches("[0-9]{8}")) {
            return "-2";
        }
        String gameId = input.substring(0, 4);
        return records.stream()
                .filter(record -> record.startsWith(gameId))
                .map(record -> record.substring(4))
                .sorted(Comparator.comparing((String record) -> record.substring(60)).reversed())
                .limit(Integer.parseInt(input.substring(4)))
                .map(record -> record + "|")
                .collect(Collectors.joining());
    }

    private static String input(HttpExchange exchange) {
        String query = exchange.getRequestURI().getRawQuery();
        if (query == null || !query.startsWith("Input=")) {
            return "";
        }
        return URLDecoder.decode(query.substring("Input=".length()), StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        ScoreServer server = new ScoreServer(Integer.parseInt(args[0]));
        System.out.println("Score server listening on http://127.0.0.1:" + server.port());
    }
}
