/*
 * Stand-in for the outside servers, on 127.0.0.1: the publisher's SDK server (channel login,
 * pay orders, consumes, BI and monitoring records) and the Obterex config server. It answers
 * from what it is sent and from what a test or run has set (the games' signing keys, the
 * Obterex configs). Point the app at it with the system properties wellaza.sdk.server and
 * obterex.config.server (see README).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class StandInServer {
    private final HttpServer server;
    private final Map<String, String> gameKeys = new HashMap<String, String>();
    private final Map<String, String> fpids = new HashMap<String, String>();
    private final Set<String> users = new HashSet<String>();
    private final Set<String> openOrders = new HashSet<String>();
    private final Map<String, JSONObject> obterexConfigs = new HashMap<String, JSONObject>();
    private final Map<String, List<Map<String, String>>> received = new HashMap<String, List<Map<String, String>>>();
    private boolean consumeDown = false;
    private int orderCount = 0;

    public StandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    /** Starts a server and points the app's settings at it. */
    public static StandInServer startForApp() throws IOException {
        StandInServer server = new StandInServer();
        System.setProperty("wellaza.sdk.server", server.url());
        System.setProperty("obterex.config.server", server.url());
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The signing key the SDK server knows for a game id. */
    public synchronized void registerGame(String gameId, String key) {
        gameKeys.put(gameId, key);
    }

    public synchronized void putObterexConfig(String gameId, JSONObject config) {
        obterexConfigs.put(gameId, config);
    }

    /** While down, every consume is answered with an error. */
    public synchronized void setConsumeDown(boolean down) {
        consumeDown = down;
    }

    /** The parameters of every request received on that path, in order. */
    public synchronized List<Map<String, String>> received(String path) {
        List<Map<String, String>> list = received.get(path);
        return list == null ? new ArrayList<Map<String, String>>() : new ArrayList<Map<String, String>>(list);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
        int code = 200;
        String body;
        synchronized (this) {
            if (!received.containsKey(path)) {
                received.put(path, new ArrayList<Map<String, String>>());
            }
            received.get(path).add(params);
            try {
                if (path.equals("/sdk/login")) {
                    body = login(params, exchange.getRequestHeaders().getFirst("Authorization")).toString();
                } else if (path.equals("/pay/order")) {
                    body = order(params).toString();
                } else if (path.equals("/pay/consume")) {
                    body = consume(params).toString();
                } else if (path.equals("/sdk/trace")) {
                    body = new JSONObject().put("status", 0).toString();
                } else if (path.equals("/obterex/config") && obterexConfigs.containsKey(params.get("game_id"))) {
                    body = obterexConfigs.get(params.get("game_id")).toString();
                } else {
                    code = 404;
                    body = new JSONObject().put("error", "unknown " + path).toString();
                }
            } catch (JSONException e) {
                code = 500;
                body = "{}";
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private JSONObject login(Map<String, String> params, String signature) throws JSONException {
        String key = gameKeys.get(params.get("game_id"));
        if (key == null) {
            return new JSONObject().put("status", -1).put("msg", "unknown game");
        }
        if (signature == null || !signature.equals(sign(key, params))) {
            return new JSONObject().put("status", -1).put("msg", "sign error");
        }
        String uid = params.get("platUid");
        if (uid == null || uid.isEmpty()) {
            return new JSONObject().put("status", -1).put("msg", "no channel user");
        }
        String channelUser = params.get("channelId") + ":" + uid;
        boolean isNew = !fpids.containsKey(channelUser);
        if (isNew) {
            fpids.put(channelUser, String.valueOf(100000 + fpids.size() + 1));
        }
        String fpid = fpids.get(channelUser);
        users.add(fpid);
        JSONObject data = new JSONObject()
                .put("fpid", fpid)
                .put("session_key", UUID.randomUUID().toString())
                .put("is_new", isNew ? 1 : 0);
        return new JSONObject().put("status", 1).put("msg", "ok").put("data", data.toString());
    }

    private JSONObject order(Map<String, String> params) throws JSONException {
        if (!users.contains(params.get("uid"))) {
            return new JSONObject().put("status", 0).put("msg", "unknown user");
        }
        String orderId = "DD" + (1000 + ++orderCount);
        openOrders.add(orderId);
        int amount = (int) Double.parseDouble(params.get("amount"));
        JSONObject extra = new JSONObject()
                .put("virtual_amount", amount)
                .put("url_params", "/goods/buy?order_id=" + orderId + "&amount=" + amount);
        return new JSONObject().put("status", 1).put("msg", "ok").put("order_id", orderId).put("extra_data", extra.toString());
    }

    private JSONObject consume(Map<String, String> params) throws JSONException {
        if (consumeDown) {
            return new JSONObject().put("status", 500).put("msg", "service unavailable");
        }
        if (!openOrders.remove(params.get("order_id"))) {
            return new JSONObject().put("status", 1004).put("msg", "unknown order");
        }
        return new JSONObject().put("status", 0).put("msg", "consumed");
    }

    /** HMAC-SHA256 with the key over the parameters sorted by name, "k=v&k2=v2", lowercase hex. */
    static String sign(String key, Map<String, String> params) {
        StringBuilder data = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
            if (data.length() > 0) {
                data.append('&');
            }
            data.append(entry.getKey()).append('=').append(entry.getValue());
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(data.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> params = new HashMap<String, String>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
