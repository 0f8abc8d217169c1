/*
 * Stand-in for the panel's cloud server (the URLs of ServerConfig.xml, all on one host and port, each
 * path the name of its URL). An HTTP server on 127.0.0.1 that keeps what it is told. Routes:
 *  POST /LogInUrl, a JSON ask {"action":..., "type":"ask", "sessionId":...} as CloudFunctionManager sends it:
 *   login          a device logs in (account and pwd sealed with the cloud's public key, cellCode, devType,
 *                  roomNumber): a new session; answers userId, sessionId and a talk-back licence for it
 *   appAccountList the app accounts bound to a room ("building-unit-room"), asked within a session
 *   unlock         a random password handed out for a room (the ask's key is its MD5) opens as many times
 *                  as it was handed out for, asked within a session; answers the phone number and room
 * Answers carry resultCode 5000 (done) or -5001 (refused).
 */
package com.rensanex.stubs.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class CloudServer {

    /** Every ask the server took, in order. */
    public final List<JSONObject> asks = new CopyOnWriteArrayList<>();
    /** The open sessions: session id to the login that opened it. */
    public final Map<String, JSONObject> sessions = new ConcurrentHashMap<>();

    private final Map<String, List<String>> appAccounts = new ConcurrentHashMap<>();
    /** The MD5 of each handed-out password: phone number, room and the unlocks left. */
    private final Map<String, String[]> keys = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;

    public CloudServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/LogInUrl", this::logIn);
        server.start();
    }

    /** An app account bound to a room. */
    public void bindAppAccount(String room, String account) {
        appAccounts.computeIfAbsent(room, r -> new CopyOnWriteArrayList<>()).add(account);
    }

    /** A random password handed out to a resident's phone for a room, good for so many unlocks. */
    public String handOutKey(String roomNumber, String phoneNo, int uses) {
        String password = String.format("%06d", random.nextInt(1000000));
        keys.put(md5(password), new String[]{phoneNo, roomNumber, String.valueOf(uses)});
        return password;
    }

    public void stop() {
        server.stop(0);
    }

    private static synchronized boolean spend(String[] key) {
        int left = Integer.parseInt(key[2]);
        key[2] = String.valueOf(left - 1);
        return left > 0;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private void logIn(HttpExchange exchange) throws IOException {
        JSONObject answer = new JSONObject();
        try {
            JSONObject ask = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            asks.add(ask);
            String action = ask.optString("action");
            answer.put("action", action).put("type", "reply").put("resultCode", "-5001");
            if ("login".equals(action)) {
                String session = UUID.randomUUID().toString();
                sessions.put(session, ask);
                answer.put("resultCode", "5000").put("sessionId", session)
                        .put("userId", ask.optString("roomNumber") + "@" + ask.optString("cellCode"))
                        .put("licence", UUID.randomUUID().toString());
            } else if (sessions.containsKey(ask.optString("sessionId"))) {
                if ("appAccountList".equals(action)) {
                    JSONArray list = new JSONArray();
                    for (String account : appAccounts.getOrDefault(ask.optString("roomNumber"), new CopyOnWriteArrayList<>())) {
                        list.put(new JSONObject().put("account", account));
                    }
                    answer.put("resultCode", "5000").put("total", list.length()).put("appAccountBeans", list);
                } else if ("unlock".equals(action)) {
                    String[] key = keys.get(ask.optString("key").toLowerCase());
                    if (key != null && spend(key)) {
                        answer.put("resultCode", "5000").put("phoneNo", key[0]).put("roomNumber", key[1]);
                    }
                }
            }
        } catch (JSONException e) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
