/*
 * Stand-in for the beacon cloud (Tangerine AppSDK server, /2/AppSDK/*), which cannot be had here.
 * A small working server on this machine: GETs answer from the stored documents in data/ (one
 * <Api>.json each, images as image-<id>.png), tokens are issued by AuthApp and checked by every
 * other call, and each POST does its work on the in-memory state (logs kept, profiles stored).
 * Run: java -cp <gson.jar>:<classes> beaconcloud.BeaconCloud [port] [dataDir]; tests call BeaconCloud.start(0).
 */
package beaconcloud;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class BeaconCloud {
    /** The developer, app and service ids AuthApp accepts. */
    public int developerId = 1, appId = 1, serviceId = 1;
    /** Stored documents by API name; tests may replace one to change an answer. */
    public final Map<String, String> documents = new ConcurrentHashMap<>();
    public final Set<String> tokens = ConcurrentHashMap.newKeySet();
    /** Every request as "METHOD /path?query", in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** Bodies posted to SetLogApp, SetLogBeacon and SetLogBeaconBulk, by API name. */
    public final Map<String, List<String>> logs = new ConcurrentHashMap<>();
    /** SendUserProfileApp bodies by handsetID. */
    public final Map<String, JsonObject> profiles = new ConcurrentHashMap<>();
    private final Path dataDir;
    private HttpServer server;

    public BeaconCloud(Path dataDir) {
        this.dataDir = dataDir;
    }

    /** Starts on the port (0 = any free one) with the documents in stubs/server-beacon/data. */
    public static BeaconCloud start(int port) throws IOException {
        Path data = Paths.get(System.getProperty("beaconcloud.data", "../stubs/server-beacon/data"));
        BeaconCloud cloud = new BeaconCloud(data);
        try (java.util.stream.Stream<Path> files = Files.list(data)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                String name = file.getFileName().toString();
                if (name.endsWith(".json")) {
                    cloud.documents.put(name.substring(0, name.length() - 5), new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
                }
            }
        }
        cloud.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        cloud.server.createContext("/2/AppSDK/", cloud::handle);
        cloud.server.start();
        return cloud;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String api = exchange.getRequestURI().getPath().substring("/2/AppSDK/".length());
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
        Map<String, String> params = parse(query);
        byte[] body = read(exchange.getRequestBody());
        try {
            if (api.equals("AuthApp")) {
                auth(exchange, params);
            } else if (api.equals("SetLogBeaconBulk")) {
                String text = new String(body, StandardCharsets.ISO_8859_1);
                if (!text.contains("name=\"zipFile\"")) {
                    json(exchange, 400, error("400", "zipFile missing"));
                } else if (tokens.stream().noneMatch(text::contains)) {
                    json(exchange, 200, error("401", "invalid access token"));
                } else {
                    logs.computeIfAbsent(api, k -> new CopyOnWriteArrayList<>()).add(text);
                    json(exchange, 200, ok());
                }
            } else if (exchange.getRequestMethod().equals("POST")) {
                post(exchange, api, JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject());
            } else if (!tokens.contains(params.get("accessToken"))) {
                json(exchange, api.equals("GetAppImage") ? 401 : 200, error("401", "invalid access token"));
            } else if (api.equals("GetAppImage")) {
                Path image = dataDir.resolve("image-" + params.get("imageID") + ".png");
                if (!Files.exists(image)) {
                    json(exchange, 404, error("404", "no such image"));
                } else {
                    send(exchange, 200, "image/png", Files.readAllBytes(image));
                }
            } else {
                String name = api.startsWith("GetAppActionList") || api.startsWith("GetActionListForStoreApp") ? "GetActionListApp" : api;
                String document = documents.get(name);
                json(exchange, document == null ? 404 : 200, document == null ? error("404", "unknown api " + api) : document);
            }
        } catch (RuntimeException e) {
            json(exchange, 400, error("400", String.valueOf(e.getMessage())));
        }
    }

    /** Issues a new token when the three ids match; the stored document gives the rest. */
    private void auth(HttpExchange exchange, Map<String, String> params) throws IOException {
        if (!String.valueOf(developerId).equals(params.get("developerID")) || !String.valueOf(appId).equals(params.get("appID"))
                || !String.valueOf(serviceId).equals(params.get("serviceID"))) {
            json(exchange, 200, error("401", "invalid credentials"));
            return;
        }
        JsonObject answer = JsonParser.parseString(documents.get("AuthApp")).getAsJsonObject();
        if ("200".equals(answer.get("status").getAsString())) {
            String token = "tok-" + (tokens.size() + 1);
            tokens.add(token);
            answer.addProperty("accessToken", token);
        }
        json(exchange, 200, answer.toString());
    }

    private void post(HttpExchange exchange, String api, JsonObject body) throws IOException {
        if (!body.has("accessToken") || !tokens.contains(body.get("accessToken").getAsString())) {
            json(exchange, 200, error("401", "invalid access token"));
            return;
        }
        if (api.equals("SendUserProfileApp")) {
            profiles.put(body.get("handsetID").getAsString(), body);
        } else if (api.equals("SetLogApp") || api.equals("SetLogBeacon")) {
            logs.computeIfAbsent(api, k -> new CopyOnWriteArrayList<>()).add(body.toString());
        } else {
            json(exchange, 404, error("404", "unknown api " + api));
            return;
        }
        json(exchange, 200, ok());
    }

    private static String ok() {
        return error("200", "OK");
    }

    private static String error(String status, String message) {
        JsonObject object = new JsonObject();
        object.addProperty("status", status);
        object.addProperty("statusMessage", message);
        return object.toString();
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void json(HttpExchange exchange, int code, String json) throws IOException {
        send(exchange, code, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length > 1) {
            System.setProperty("beaconcloud.data", args[1]);
        }
        BeaconCloud cloud = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("beacon cloud stand-in at " + cloud.url());
    }
}
