// Stand-in for the IPTV provider's server: a loopback HTTP server answering the player_api.php
// actions that SessionHelper calls, from JSON files in a folder, for one username and password.
package provider;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class ProviderServer {
    /** The actions served; each answers with the file of its name plus ".json", or "[]" when none. */
    private static final Set<String> ACTIONS = Set.of(
            "get_live_categories", "get_vod_categories", "get_series_categories", "get_live_streams");

    private final File dataFolder;
    private final String username;
    private final String password;
    private HttpServer server;

    public ProviderServer(File dataFolder, String username, String password) {
        this.dataFolder = dataFolder;
        this.username = username;
        this.password = password;
    }

    /** Starts on a free port of 127.0.0.1 and returns the server URL to store for the account. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/player_api.php", this::answer);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String action = query.get("action");
        if (!username.equals(query.get("username")) || !password.equals(query.get("password"))) {
            send(exchange, 401, "{\"user_info\":{\"auth\":0}}");
        } else if (!ACTIONS.contains(action)) {
            send(exchange, 400, "{\"error\":\"unknown action\"}");
        } else {
            File file = new File(dataFolder, action + ".json");
            send(exchange, 200, file.isFile() ? Files.readString(file.toPath()) : "[]");
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
