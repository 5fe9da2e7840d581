// Stand-in for the app's backend (not available): a small working server on the JDK's HttpServer,
// on a free loopback port, over an in-memory store seeded from backend.json.
package com.ellaren.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One handler per endpoint, registered in the constructor with its method, path (a regex; hosts are
 * dropped by the app's setting) and whether it needs a session. A handler returns the JSON answered
 * with 200, or throws {@link Refusal}. Each area of the app adds its endpoints in a class of this
 * package with a static register(BackendServer) called from the constructor.
 */
public class BackendServer {
    public static final String SESSION_COOKIE = "connect.sid";

    final ObjectMapper mapper = new ObjectMapper();
    private final ObjectNode store;
    private final Map<String, ObjectNode> sessions = new ConcurrentHashMap<>();
    private final List<Route> routes = new ArrayList<>();
    private final HttpServer http;

    public static BackendServer start() throws IOException {
        return new BackendServer();
    }

    private BackendServer() throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend.json")) {
            store = (ObjectNode) mapper.readTree(in);
        }
        route("POST", "/auth/session", false, this::signIn);
        route("POST", "/auth/signup", false, this::signUp);
        route("GET", "/auth/signout", false, this::signOut);
        route("POST", "/api/mobile/recoveryPassword", false, this::recoveryPassword);
        route("POST", "/api/mobile/newPassword", false, this::newPassword);
        route("GET", "/api/mobile/users/whitelabel", true, call -> store.get("whitelabel"));
        route("GET", "/api/mobile/v2/authenticate/check", true, call -> publicUser(call.user));
        route("POST", "/api/mobile/users/devices", true, this::addDevice);
        // The token names the device, so it is unregistered also after the session ended (Logout).
        route("DELETE", "/api/mobile/users/devices/([^/]+)", false, this::deleteDevice);
        route("POST", "/api/mobile/updateUser", true, this::updateUser);
        route("POST", "/api/mobile/changePassword", true, this::changePassword);
        HomeRoutes.register(this);
        VideoRoutes.register(this);
        SettingsRoutes.register(this);
        ChatRoutes.register(this);
        PlayerRoutes.register(this);
        NotificationRoutes.register(this);
        DeviceRoutes.register(this);
        PhoneRoutes.register(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::dispatch);
        http.start();
    }

    /** The value for the app's setting (the system property "ellaren.server"). */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public ObjectNode store() {
        return store;
    }

    public void stop() {
        http.stop(0);
    }

    /** Ends every session, as their expiry does: the next call with the old cookie gets 401. */
    public void expireSessions() {
        sessions.clear();
    }

    // ---- handlers ----

    private JsonNode signIn(Call call) {
        ObjectNode user = userByEmail(call.body.path("email").asText());
        if (user == null) throw new Refusal("RETURN_MESSAGE_MAIL_NOT_REGISTERED");
        if (!user.path("password").asText().equals(call.body.path("password").asText())) {
            throw new Refusal("RETURN_MESSAGE_INVALID_PASSWORD");
        }
        return openSession(call, user);
    }

    private JsonNode signUp(Call call) {
        if (userByEmail(call.body.path("email").asText()) != null) {
            throw new Refusal("RETURN_MESSAGE_MAIL_ALREADY_REGISTERED");
        }
        // A phone sign-in's guest (no e-mail yet) is completed, keeping its id; otherwise a user is added.
        boolean guest = call.user != null && call.user.path("email").asText().isEmpty();
        ObjectNode user = guest ? call.user : mapper.createObjectNode().put("id", nextId(users()));
        user.setAll(call.body);
        user.remove("app_version");
        user.put("token", UUID.randomUUID().toString());
        user.put("confirmedEmail", false);
        user.set("permissions", mapper.createObjectNode());
        if (!guest) users().add(user);
        return openSession(call, user);
    }

    private JsonNode signOut(Call call) {
        if (call.sessionId != null) sessions.remove(call.sessionId);
        call.exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=; Path=/; Max-Age=0");
        return ok();
    }

    private JsonNode recoveryPassword(Call call) {
        ObjectNode user = userByEmail(call.body.path("email").asText());
        if (user == null) throw new Refusal("RETURN_MESSAGE_MAIL_NOT_REGISTERED");
        user.put("resetToken", UUID.randomUUID().toString());
        return ok();
    }

    private JsonNode newPassword(Call call) {
        for (JsonNode user : users()) {
            if (user.has("resetToken") && user.get("resetToken").asText().equals(call.body.path("token").asText())) {
                ((ObjectNode) user).put("password", call.body.path("newPassword").asText());
                ((ObjectNode) user).remove("resetToken");
                return ok();
            }
        }
        throw new Refusal("RETURN_MESSAGE_TOKEN_NOT_FOUND");
    }

    private JsonNode addDevice(Call call) {
        ObjectNode device = call.body.deepCopy();
        device.remove("app_version");
        device.put("userId", call.user.get("id").asInt());
        removeWhere(devices(), "id", device.path("id").asText());
        devices().add(device);
        return ok();
    }

    private JsonNode deleteDevice(Call call) {
        removeWhere(devices(), "firebaseToken", call.path.group(1));
        return ok();
    }

    private JsonNode updateUser(Call call) {
        for (String field : new String[]{"name", "email", "nickname", "pushAll", "pushMovement", "pushPanic",
                "pushStatus", "pushChat", "pushNeural", "allowSendLocation"}) {
            if (call.body.has(field)) call.user.set(field, call.body.get(field));
        }
        return publicUser(call.user);
    }

    private JsonNode changePassword(Call call) {
        if (!call.user.path("password").asText().equals(call.body.path("currentPassword").asText())) {
            throw new Refusal("PROFILE_CHANGE_PASSWORD_ERROR_WRONG_PASS");
        }
        call.user.put("password", call.body.path("newPassword").asText());
        return mapper.createObjectNode().set("user", publicUser(call.user));
    }

    // ---- store helpers ----

    public ArrayNode users() {
        return (ArrayNode) store.get("users");
    }

    public ArrayNode devices() {
        return (ArrayNode) store.get("devices");
    }

    ObjectNode userByEmail(String email) {
        for (JsonNode user : users()) {
            if (user.path("email").asText().equalsIgnoreCase(email)) return (ObjectNode) user;
        }
        return null;
    }

    static int nextId(ArrayNode items) {
        int max = 0;
        for (JsonNode item : items) max = Math.max(max, item.path("id").asInt());
        return max + 1;
    }

    static void removeWhere(ArrayNode items, String field, String value) {
        for (Iterator<JsonNode> it = items.iterator(); it.hasNext(); ) {
            if (it.next().path(field).asText().equals(value)) it.remove();
        }
    }

    JsonNode publicUser(ObjectNode user) {
        ObjectNode copy = user.deepCopy();
        copy.remove("password");
        copy.remove("resetToken");
        return copy;
    }

    JsonNode openSession(Call call, ObjectNode user) {
        String sessionId = UUID.randomUUID().toString();
        sessions.put(sessionId, user);
        call.exchange.getResponseHeaders().add("Set-Cookie",
                SESSION_COOKIE + "=" + sessionId + "; Path=/; Max-Age=86400; HttpOnly");
        return publicUser(user);
    }

    JsonNode ok() {
        return mapper.createObjectNode().put("success", true);
    }

    // ---- plumbing ----

    interface Handler {
        JsonNode handle(Call call) throws IOException;
    }

    /** An answer of the app's own errors: 200 with success false and the message the app matches. */
    static class Refusal extends RuntimeException {
        Refusal(String message) {
            super(message);
        }
    }

    static class Call {
        HttpExchange exchange;
        Matcher path;
        ObjectNode body;
        String sessionId;
        ObjectNode user;
    }

    private static class Route {
        String method;
        Pattern path;
        boolean needsSession;
        Handler handler;
    }

    void route(String method, String path, boolean needsSession, Handler handler) {
        Route route = new Route();
        route.method = method;
        route.path = Pattern.compile(path);
        route.needsSession = needsSession;
        route.handler = handler;
        routes.add(route);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        int status = 404;
        JsonNode answer = mapper.createObjectNode().put("success", false).put("message", "NOT_FOUND");
        try {
            for (Route route : routes) {
                Matcher matcher = route.path.matcher(exchange.getRequestURI().getPath());
                if (!route.method.equals(exchange.getRequestMethod()) || !matcher.matches()) continue;
                Call call = new Call();
                call.exchange = exchange;
                call.path = matcher;
                JsonNode body = DeviceRoutes.body(exchange, mapper);
                call.body = body instanceof ObjectNode ? (ObjectNode) body : mapper.createObjectNode();
                call.sessionId = sessionId(exchange);
                call.user = call.sessionId == null ? null : sessions.get(call.sessionId);
                if (route.needsSession && call.user == null) {
                    status = 401;
                    answer = mapper.createObjectNode().put("success", false).put("message", "unauthorized");
                } else {
                    synchronized (store) {
                        answer = route.handler.handle(call);
                    }
                    status = 200;
                }
                break;
            }
        } catch (Refusal refusal) {
            status = 200;
            answer = mapper.createObjectNode().put("success", false).put("message", refusal.getMessage());
        } catch (Exception e) {
            status = 500;
            answer = mapper.createObjectNode().put("success", false).put("message", String.valueOf(e));
        }
        byte[] bytes = mapper.writeValueAsBytes(answer);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String sessionId(HttpExchange exchange) {
        List<String> headers = exchange.getRequestHeaders().get("Cookie");
        if (headers == null) return null;
        for (String header : headers) {
            for (String pair : header.split(";")) {
                String[] nameValue = pair.trim().split("=", 2);
                if (nameValue.length == 2 && nameValue[0].equals(SESSION_COOKIE)) return nameValue[1];
            }
        }
        return null;
    }
}
