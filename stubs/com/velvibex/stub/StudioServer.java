/*
 * Stand-in: it stands in for the studio's game server that MicaSDK's ApiClient calls
 * (configs/{channel}, passport/xindong_login, zone/collect_res). A small HTTP server on
 * 127.0.0.1 (ephemeral port, kept across stop/start) that answers in the {code, msg, data}
 * envelope from what it is sent. Not the studio's code.
 */
package com.velvibex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

public final class StudioServer {
    private static HttpServer server;
    private static int port;
    /* 测试自己设置的下一次登录应答（一次有效） */
    private static JsonObject nextLoginAnswer;

    private StudioServer() {
    }

    /** Starts the server (again on the same port after stop()); returns its base URL. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/", StudioServer::handle);
            server.start();
            port = server.getAddress().getPort();
        }
        return "http://127.0.0.1:" + port + "/";
    }

    /** Stops the server: its URL is unreachable until start(). */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** A test's own call: the next passport/xindong_login answers with this code, msg and data (JSON or null). */
    public static synchronized void answerNextLogin(int code, String msg, String dataJson) {
        nextLoginAnswer = envelope(code, msg, dataJson == null ? null : JsonParser.parseString(dataJson));
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = read(ex.getRequestBody());
        System.out.println("StudioServer " + ex.getRequestMethod() + " " + ex.getRequestURI() + " " + body);
        JsonObject answer;
        if (path.endsWith("/passport/xindong_login")) {
            answer = login(json(body));
        } else if (path.matches(".*/configs/[^/]+")) {
            answer = configs(path.substring(path.lastIndexOf('/') + 1), json(body));
        } else if (path.endsWith("/zone/collect_res")) {
            answer = collectRes(ex.getRequestURI().getRawQuery());
        } else {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static JsonObject configs(String channel, JsonObject req) {
        String gameName = str(req, "game_name");
        if (gameName.isEmpty() || !channel.equals(str(req, "game_channel_id"))) {
            return envelope(1, "game_name and game_channel_id " + channel + " required", null);
        }
        JsonArray res = new JsonArray();
        res.add(kv(gameName, "http://127.0.0.1:" + port + "/res/" + gameName));
        JsonArray data = new JsonArray();
        JsonObject gameResource = new JsonObject();
        gameResource.addProperty("k", "game_resource");
        gameResource.add("v", res);
        data.add(gameResource);
        data.add(kv("haowan_server_id", channel));
        return envelope(0, "ok", data);
    }

    private static synchronized JsonObject login(JsonObject req) {
        String jwt = str(req, "jwt");
        String uid = str(req, "uid");
        if (jwt.isEmpty() || uid.isEmpty()) {
            return envelope(1, "jwt and uid required", null);
        }
        if (nextLoginAnswer != null) {
            JsonObject answer = nextLoginAnswer;
            nextLoginAnswer = null;
            return answer;
        }
        JsonObject claims = jwtClaims(jwt);
        int age = 0;
        try {
            age = claims.has("age") ? Integer.parseInt(claims.get("age").getAsString()) : 0;
        } catch (NumberFormatException ignored) {
        }
        int guest = claims.has("guest") && ("1".equals(claims.get("guest").getAsString())
                || "true".equals(claims.get("guest").getAsString())) ? 1 : 0;
        JsonObject user = new JsonObject();
        user.addProperty("access_token", sha256(jwt));
        user.addProperty("openid", sha256(uid).substring(0, 16));
        user.addProperty("age", age);
        user.addProperty("is_real", age > 0 ? 1 : 0);
        user.addProperty("is_adult", age >= 18 ? 1 : 0);
        user.addProperty("is_guest", guest);
        user.addProperty("is_activation", 1);
        user.addProperty("unfreeze_time", 0);
        return envelope(0, "ok", user);
    }

    private static JsonObject collectRes(String query) {
        JsonObject data = new JsonObject();
        data.addProperty("is_audit", 0);
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] p = pair.split("=", 2);
                data.addProperty(URLDecoder.decode(p[0], StandardCharsets.UTF_8),
                        p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
            }
        }
        if (!data.has("game_channel_id") || !data.has("version")) {
            return envelope(1, "game_channel_id and version required", null);
        }
        String base = "http://127.0.0.1:" + port + "/";
        JsonObject urls = new JsonObject();
        urls.addProperty("login", base);
        urls.addProperty("register", base);
        urls.addProperty("pay", base);
        data.add("urls", urls);
        return envelope(0, "ok", data);
    }

    private static JsonObject envelope(int code, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("data", data);
        return o;
    }

    private static JsonObject kv(String k, String v) {
        JsonObject o = new JsonObject();
        o.addProperty("k", k);
        o.addProperty("v", v);
        return o;
    }

    private static JsonObject jwtClaims(String jwt) {
        try {
            String[] parts = jwt.split("\\.");
            return JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]),
                    StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static JsonObject json(String body) {
        try {
            return JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String sha256(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }
}
