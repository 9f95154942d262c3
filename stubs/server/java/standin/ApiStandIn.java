package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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

/**
 * Stand-in for the club's API server, for the tests and the start. One small HTTP server on a free
 * port of 127.0.0.1; its data is api-data.json beside it, its state is in memory. Each answer is
 * computed from the request and that data. Its licence endpoint always refuses.
 */
public class ApiStandIn {
    private static final Path HOME = Paths.get("stubs/server");
    private final HttpServer server;
    private final JSONObject data;
    /** What it received: requests as "METHOD uri" (with " no-cache" for a forced refresh), events, consents, logouts. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    public final List<JSONObject> events = Collections.synchronizedList(new ArrayList<JSONObject>());
    public final List<JSONObject> consents = Collections.synchronizedList(new ArrayList<JSONObject>());
    public final List<JSONObject> logouts = Collections.synchronizedList(new ArrayList<JSONObject>());

    private static class Failure extends Exception {
        final int status;
        final JSONObject error;

        Failure(int status, int code, String title, String description) throws JSONException {
            this.status = status;
            error = new JSONObject().put("code", code).put("title", title).put("description", description);
        }
    }

    public ApiStandIn() throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(HOME.resolve("api-data.json")), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> handle(exchange));
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String forced = "no-cache".equals(exchange.getRequestHeaders().getFirst("Cache-Control")) ? " no-cache" : "";
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + forced);
        int status = 200;
        byte[] out;
        try {
            if (path.equals("/bg.png")) {
                out = Files.readAllBytes(HOME.resolve("bg.png"));
            } else {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JSONObject in = body.isEmpty() ? new JSONObject() : new JSONObject(body);
                Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
                out = answer(path, query, in, "http://" + exchange.getRequestHeaders().getFirst("Host") + "/").toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Failure failure) {
            status = failure.status;
            out = failure.error.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            status = 400;
            out = ("{\"code\":1000,\"title\":\"Bad request\",\"description\":\"" + e.getMessage().replace('"', '\'') + "\"}").getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private JSONObject answer(String path, Map<String, String> query, JSONObject in, String base) throws JSONException, Failure {
        switch (path) {
            case "/config": {
                JSONObject config = new JSONObject(club(query.get("clubId")).toString());
                config.remove("home");
                config.remove("conversations");
                return config;
            }
            case "/home":
                return home(club(query.get("clubId")).getJSONObject("home"), Integer.parseInt(query.get("w")), Integer.parseInt(query.get("h")), base);
            case "/conversations": {
                JSONArray conversations = club(String.valueOf(in.opt("clubId"))).getJSONArray("conversations");
                int unread = 0;
                for (int i = 0; i < conversations.length(); i++) {
                    unread += conversations.getJSONObject(i).getInt("unread");
                }
                return new JSONObject().put("conversations", conversations).put("totalUnread", unread);
            }
            case "/profile":
                return profile(in);
            case "/licence":
                throw new Failure(403, 1020, "Licence required", "Your membership does not include this module.");
            case "/events":
                JSONArray received = in.getJSONArray("events");
                for (int i = 0; i < received.length(); i++) {
                    events.add(received.getJSONObject(i));
                }
                return new JSONObject().put("accepted", received.length());
            case "/consent":
                consents.add(in);
                return new JSONObject().put("ok", true);
            case "/logout":
                logouts.add(in);
                return new JSONObject().put("ok", true);
            default:
                throw new Failure(404, 1000, "Not found", "No endpoint " + path + ".");
        }
    }

    private JSONObject club(String id) throws JSONException, Failure {
        JSONArray clubs = data.getJSONArray("clubs");
        for (int i = 0; i < clubs.length(); i++) {
            if (String.valueOf(clubs.getJSONObject(i).getJSONObject("club").getInt("id")).equals(id)) {
                return clubs.getJSONObject(i);
            }
        }
        throw new Failure(404, 1001, "Unknown club", "There is no club " + id + ".");
    }

    /** Places the grid's tiles in pixels for a view of width w and height h. */
    private static JSONObject home(JSONObject home, int w, int h, String base) throws JSONException {
        int cell = w / home.getInt("columns");
        JSONArray tiles = new JSONArray();
        int rows = 0;
        for (int i = 0; i < home.getJSONArray("tiles").length(); i++) {
            JSONObject tile = new JSONObject(home.getJSONArray("tiles").getJSONObject(i).toString());
            tile.put("x", tile.getInt("col") * cell).put("y", tile.getInt("row") * cell)
                    .put("width", tile.getInt("colSpan") * cell).put("height", tile.getInt("rowSpan") * cell);
            rows = Math.max(rows, tile.getInt("row") + tile.getInt("rowSpan"));
            tiles.put(tile);
        }
        JSONObject layout = new JSONObject().put("bgImageUrl", base + "bg.png").put("bgImageMode", home.getString("bgImageMode"))
                .put("bgColor", home.getString("bgColor")).put("visibleContentHeight", Math.max(rows * cell, h));
        return new JSONObject().put("tiles", tiles).put("layout", layout);
    }

    private JSONObject profile(JSONObject in) throws JSONException, Failure {
        JSONArray members = data.getJSONArray("members");
        for (int i = 0; i < members.length(); i++) {
            JSONObject member = members.getJSONObject(i);
            if (member.getString("username").equals(in.optString("username")) && member.getString("password").equals(in.optString("password"))) {
                JSONObject card = member.getJSONObject("cards").optJSONObject(in.optString("providerId"));
                if (card == null) {
                    throw new Failure(404, 1008, "No card", "You have no card for this provider.");
                }
                return new JSONObject().put("card", card).put("metadata", member.get("metadata"))
                        .put("updateApiFrequency", data.getInt("updateApiFrequency"));
            }
        }
        throw new Failure(401, 1013, "Login required", "Your login is missing or no longer valid.");
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }
}
