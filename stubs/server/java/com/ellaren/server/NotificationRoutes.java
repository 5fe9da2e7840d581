// Part of the stand-in for the app's backend: the user's notification history (list, the newer
// ones, filtered by type, camera and dates, mark as read, delete), read from and written to the store,
// and the personal panic a user sends, which the store records.
package com.ellaren.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class NotificationRoutes {

    /** The filter's types and the notification types each one covers. */
    private static final Map<String, List<String>> TYPES = new HashMap<>();

    static {
        TYPES.put("motionAlerts", Arrays.asList("movement", "person"));
        TYPES.put("panic", Arrays.asList("panic"));
        TYPES.put("plate", Arrays.asList("plate", "blackListPlate"));
        TYPES.put("face", Arrays.asList("face"));
    }

    private NotificationRoutes() {
    }

    static void register(BackendServer server) {
        server.route("GET", "/api/mobile/notification/history", true, call -> history(server, call, null));
        // The ones newer than a notification, named by its RowKey or by its date.
        server.route("GET", "/api/mobile/notification/history/top/([^/]+)", true, call -> {
            String after = call.path.group(1);
            for (JsonNode item : own(server, call)) {
                if (item.path("RowKey").asText().equals(after)) after = item.path("Date").asText();
            }
            String since = after;
            return history(server, call, item -> item.path("Date").asText().compareTo(since) > 0);
        });
        // typeNotification, timeStart, timeFinish (dates as the store writes them) and cameraId.
        server.route("GET", "/api/mobile/notification/historyType", true, call -> {
            Map<String, String> query = new HashMap<>();
            String raw = call.exchange.getRequestURI().getQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                String[] nameValue = pair.split("=", 2);
                if (nameValue.length == 2) query.put(nameValue[0], nameValue[1]);
            }
            String type = query.get("typeNotification");
            String start = query.get("timeStart");
            String finish = query.get("timeFinish");
            String camera = query.get("cameraId");
            return history(server, call, item -> {
                String date = item.path("Date").asText();
                return (type == null || TYPES.getOrDefault(type, Arrays.asList(type)).contains(item.path("NotificationType").asText()))
                        && (start == null || date.compareTo(start) >= 0)
                        && (finish == null || date.compareTo(finish) <= 0)
                        && (camera == null || item.path("CameraId").asText().equals(camera));
            });
        });
        // Marks it read.
        server.route("POST", "/api/mobile/notification/history", true, call -> {
            find(server, call).put("Read", true);
            return server.ok();
        });
        server.route("DELETE", "/api/mobile/notification/history", true, call -> {
            ObjectNode item = find(server, call);
            for (Iterator<JsonNode> it = notifications(server).iterator(); it.hasNext(); ) {
                if (it.next() == item) it.remove();
            }
            return server.ok();
        });
        // The user's id and key (the user's token) name the sender, so no session is needed.
        server.route("GET", "/api/mobile/personalPanic/(\\d+)/([^/]+)", false, call -> {
            ObjectNode user = null;
            for (JsonNode item : server.users()) {
                if (item.path("id").asText().equals(call.path.group(1)) && item.path("token").asText().equals(call.path.group(2))) user = (ObjectNode) item;
            }
            if (user == null) throw new BackendServer.Refusal("NO_HAS_PERMISSION");
            if (!server.store().path("whitelabel").path("has_personal_panic").asBoolean()
                    || !user.path("permissions").path("can_send_personal_panic").asBoolean()) throw new BackendServer.Refusal("DISABLED_FOR_USER");
            server.store().withArray("personalPanics").addObject().put("userId", user.path("id").asInt()).put("date", System.currentTimeMillis());
            return server.ok();
        });
    }

    private interface Filter {
        boolean accepts(JsonNode item);
    }

    private static JsonNode history(BackendServer server, BackendServer.Call call, Filter filter) {
        ObjectNode answer = server.mapper.createObjectNode();
        ArrayNode list = answer.putArray("history_list");
        for (JsonNode item : own(server, call)) {
            if (filter == null || filter.accepts(item)) list.add(item);
        }
        return answer;
    }

    private static ArrayNode own(BackendServer server, BackendServer.Call call) {
        ArrayNode list = server.mapper.createArrayNode();
        for (JsonNode item : notifications(server)) {
            if (item.path("UserId").asInt() == call.user.path("id").asInt()) list.add(item);
        }
        return list;
    }

    private static ObjectNode find(BackendServer server, BackendServer.Call call) {
        for (JsonNode item : own(server, call)) {
            if (item.path("RowKey").asText().equals(call.body.path("rowKey").asText())) return (ObjectNode) item;
        }
        throw new BackendServer.Refusal("ERROR_NOT_CREATED");
    }

    static ArrayNode notifications(BackendServer server) {
        return (ArrayNode) server.store().get("notifications");
    }
}
