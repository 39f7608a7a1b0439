/*
 * Stand-in for the app's servers, which can't be had here: the feedback mail service, the update
 * server, and the offer wall with its click redirects. The app reaches it when the system property
 * cleaner.server names it, for example http://127.0.0.1:8080.
 *
 *   POST /server/mailkit          keeps a message with name, email and message; "ok", else empty
 *   GET  /cleaner/android_update.json   the update file it is given
 *   GET  /appwall/offers.json     the offers file it is given
 *   GET  /click?to=URL            redirects to URL
 *
 * Start: java -cp target/classes standin.StandInServer PORT UPDATE_FILE OFFERS_FILE
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandInServer {

    private final HttpServer server;
    private final List<Map<String, String>> messages = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public StandInServer(int port, final Path updateFile, final Path offersFile) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/server/mailkit", exchange -> {
            Map<String, String> fields = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            boolean complete = !fields.getOrDefault("name", "").isEmpty() && !fields.getOrDefault("email", "").isEmpty()
                    && !fields.getOrDefault("message", "").isEmpty();
            if (complete) {
                messages.add(fields);
                System.out.println("message kept: " + fields);
            }
            answer(exchange, 200, complete ? "ok" : "");
        });
        server.createContext("/cleaner/android_update.json", exchange -> answer(exchange, 200, Files.readString(updateFile)));
        server.createContext("/appwall/offers.json", exchange -> answer(exchange, 200, Files.readString(offersFile)));
        server.createContext("/click", exchange -> {
            String target = parseForm(exchange.getRequestURI().getRawQuery()).get("to");
            if (target == null) {
                answer(exchange, 400, "");
                return;
            }
            exchange.getResponseHeaders().set("Location", target);
            answer(exchange, 302, "");
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * The messages kept, each as the form fields it was sent with.
     */
    public List<Map<String, String>> getMessages() {
        return messages;
    }

    /**
     * Each request taken, as "METHOD /path".
     */
    public List<String> getRequests() {
        return requests;
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange, int status, String body) throws IOException {
        String request = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        requests.add(request);
        System.out.println(request + " -> " + status);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> fields = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return fields;
        }
        for (String pair : form.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(Integer.parseInt(args[0]), Paths.get(args[1]), Paths.get(args[2]));
        System.out.println("stand-in server on http://127.0.0.1:" + server.getPort());
    }
}
