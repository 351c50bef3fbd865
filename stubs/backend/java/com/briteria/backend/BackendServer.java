// Stand-in for the app's real server, which can't be had: a small loopback HTTP server that
// answers the app's requests from in-memory data seeded from the files of stubs/backend/data.
package com.briteria.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * The stand-in server. The app's https URLs on its example hosts are rewritten to
 * http://127.0.0.1:&lt;port&gt; with the path kept as it is; this server ignores the host and
 * routes on the path with repeated slashes collapsed. Every answer is HTTP 200 with the JSON
 * {"status": true|false, "message": "...", "data": ...}; an unknown path answers status false
 * with "Unknown request: &lt;path&gt;". A GET of an image the app sent (see
 * {@link Store#keepImage}) answers its bytes. Each request is logged to stdout.
 * <p>
 * The data file or folder is the constructor's argument, else the system property
 * {@value #DATA_PROPERTY}, else {@value #DEFAULT_DATA} relative to the working directory.
 */
public final class BackendServer {

    public static final String DATA_PROPERTY = "briteria.backend.data";
    public static final String DEFAULT_DATA = "stubs/backend/data";
    public static final int DEFAULT_PORT = 8765;

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final Store store;
    private final Map<String, Handler> routes = new HashMap<>();
    private HttpServer server;

    public BackendServer() throws IOException {
        this(Paths.get(System.getProperty(DATA_PROPERTY, DEFAULT_DATA)));
    }

    public BackendServer(Path dataFile) throws IOException {
        store = Store.load(dataFile);
        CompanyRoutes.register(routes, store);
        ServiceRoutes.register(routes, store);
        VehicleRoutes.register(routes, store);
        SignInRoutes.register(routes, store);
        OfficeRoutes.register(routes, store);
        ProfileRoutes.register(routes, store);
        SettingsRoutes.register(routes, store);
        VisitorRoutes.register(routes, store);
        ReceptionRoutes.register(routes, store);
    }

    public Store store() {
        return store;
    }

    /** Starts listening on the loopback address; port 0 picks a free port. Returns the bound port. */
    public synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        server.start();
        store.setAddress("http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort());
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The JSON answer the app expects; data is left out when null. */
    public static JsonObject answer(boolean status, String message, JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        answer.addProperty("message", message);
        if (data != null) {
            answer.add("data", data);
        }
        return answer;
    }

    private void serve(HttpExchange exchange) throws IOException {
        byte[] image = "GET".equals(exchange.getRequestMethod()) ? store.image(exchange.getRequestURI().getRawPath()) : null;
        if (image != null) {
            System.out.println("GET " + exchange.getRequestURI().getRawPath() + " (image)");
            send(exchange, "image/jpeg", image);
            return;
        }
        JsonObject answer;
        try {
            URI uri = exchange.getRequestURI();
            // A path that starts with "//" is read by java.net.URI as an authority ("//v1/x" gives
            // authority "v1" and path "/x"), so the path is cut from the request target as sent.
            String target = uri.getScheme() != null ? uri.getRawPath() : uri.toString();
            String rawPath = target.indexOf('?') < 0 ? target : target.substring(0, target.indexOf('?'));
            Map<String, String> params = Request.newParams();
            Request.parseEncoded(uri.getRawQuery(), params);
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            try (InputStream body = exchange.getRequestBody()) {
                String form = new String(body.readAllBytes(), StandardCharsets.UTF_8);
                if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                    Request.parseEncoded(form, params);
                }
            }
            Request request = new Request(exchange.getRequestMethod(), rawPath, params, exchange.getRequestHeaders());
            System.out.println(request.method + " " + request.rawPath + " " + request.params);

            Handler handler = routes.get(request.path);
            if (handler == null) {
                System.out.println("Unknown request: " + request.path);
                answer = answer(false, "Unknown request: " + request.path, null);
            } else {
                synchronized (store) {
                    answer = handler.handle(request);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer = answer(false, "Server error: " + e, null);
        }
        send(exchange, "application/json; charset=UTF-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Arguments: [port (default 8765)] [data file]. Prints the base URL. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        BackendServer backend = args.length > 1 ? new BackendServer(Paths.get(args[1])) : new BackendServer();
        int bound = backend.start(port);
        System.out.println("Briteria stand-in backend at http://"
                + InetAddress.getLoopbackAddress().getHostAddress() + ":" + bound);
    }
}
