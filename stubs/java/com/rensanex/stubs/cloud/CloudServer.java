package com.rensanex.stubs.cloud;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the panel's cloud server (the device hub that ServerConfig.xml's URLs name; not the vendor's
 * code): an HTTP server on 127.0.0.1 that answers the JSON POSTs of CloudFunctionManager.
 *
 * One route per URL path ({@link #route}); the device interface (ServerConfig's LogInUrl) is the route given to
 * the constructor and dispatches on the ask's "action" ({@link #action}). Actions served here:
 * - "login": opens a session for the device; answers resultCode 5000, userId and sessionId (no UCS licence:
 *   there is no UCS account here). The account is RSA-encrypted with the vendor's public key, which this
 *   server cannot read, so every device that logs in gets a session.
 * - "unlock": a random-password unlock; "key" is the MD5 (lowercase hex) of the password. A key handed out by
 *   {@link #handOutKey} that has uses left, asked within a session this server opened, spends one use and
 *   answers 5000 with the phoneNo and roomNumber it was handed out for; anything else answers -5001.
 */
public class CloudServer {

    /** An answer to a JSON ask. */
    public interface Handler {
        JsonObject answer(JsonObject ask);
    }

    private static final String OK = "5000";
    private static final String FAIL = "-5001";

    private final HttpServer http;
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final Map<String, Handler> actions = new ConcurrentHashMap<>();
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();
    private final Map<String, Key> keys = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    private static class Key {
        final String roomNumber;
        final String phoneNo;
        int uses;

        Key(String roomNumber, String phoneNo, int uses) {
            this.roomNumber = roomNumber;
            this.phoneNo = phoneNo;
            this.uses = uses;
        }
    }

    public CloudServer(int port, String deviceInterfacePath) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::exchange);
        route(deviceInterfacePath, ask -> {
            Handler action = actions.get(ask.has("action") ? ask.get("action").getAsString() : "");
            return action == null ? result(FAIL) : action.answer(ask);
        });
        action("login", this::login);
        action("unlock", this::unlock);
        http.start();
    }

    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    public void action(String name, Handler handler) {
        actions.put(name, handler);
    }

    /** Whether a session id is one this server opened. */
    public boolean inSession(JsonObject ask) {
        return ask.has("sessionId") && !ask.get("sessionId").isJsonNull() && sessions.contains(ask.get("sessionId").getAsString());
    }

    public static JsonObject result(String resultCode) {
        JsonObject answer = new JsonObject();
        answer.addProperty("resultCode", resultCode);
        return answer;
    }

    /**
     * A random password for the flat's resident (what the resident's app asks the cloud for), good for so
     * many unlocks; the server keeps it.
     */
    public String handOutKey(String roomNumber, String phoneNo, int uses) {
        String password = String.format("%06d", random.nextInt(1000000));
        keys.put(md5(password), new Key(roomNumber, phoneNo, uses));
        return password;
    }

    public void stop() {
        http.stop(0);
    }

    private JsonObject login(JsonObject ask) {
        String sessionId = UUID.randomUUID().toString();
        sessions.add(sessionId);
        JsonObject answer = result(OK);
        answer.addProperty("userId", String.valueOf(sessions.size()));
        answer.addProperty("sessionId", sessionId);
        return answer;
    }

    private JsonObject unlock(JsonObject ask) {
        Key key = ask.has("key") ? keys.get(ask.get("key").getAsString().toLowerCase()) : null;
        synchronized (keys) {
            if (!inSession(ask) || key == null || key.uses <= 0) {
                return result(FAIL);
            }
            key.uses--;
        }
        JsonObject answer = result(OK);
        answer.addProperty("phoneNo", key.phoneNo);
        answer.addProperty("roomNumber", key.roomNumber);
        return answer;
    }

    private void exchange(HttpExchange exchange) throws IOException {
        Handler handler = routes.get(exchange.getRequestURI().getPath());
        byte[] answer = null;
        if (handler != null) {
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                answer = handler.answer(JsonParser.parseString(body.toString("UTF-8")).getAsJsonObject())
                        .toString().getBytes(StandardCharsets.UTF_8);
            } catch (RuntimeException e) {
                answer = null;
            }
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? (handler == null ? 404 : 400) : 200, answer == null ? -1 : answer.length);
        if (answer != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        }
        exchange.close();
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
