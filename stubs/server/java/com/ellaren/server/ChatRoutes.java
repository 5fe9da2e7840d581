// Part of the stand-in for the app's backend: the chat groups of the signed-in user, the group
// permission check and sending a message, which the backend writes to Firestore for the group's
// members to read (here the in-memory Firestore stand-in that the app in the same JVM reads), with
// who received it by push.
package com.ellaren.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

final class ChatRoutes {

    private ChatRoutes() {
    }

    static void register(BackendServer server) {
        server.route("GET", "/api/mobile/users/groups(?:/(\\d+))?", true, call -> {
            ArrayNode list = server.mapper.createArrayNode();
            for (JsonNode group : server.store().withArray("groups")) {
                if (!isMember(group, call.user)) continue;
                if (call.path.group(1) != null && !contains(group.path("cameraIds"), Integer.parseInt(call.path.group(1)))) continue;
                list.addObject().put("id", group.get("id").asInt()).put("title", group.path("title").asText())
                        .put("firebase_topic", group.path("firebase_topic").asText());
            }
            return list;
        });
        server.route("GET", "/api/mobile/groups/permission/(\\d+)", true, call -> {
            memberGroup(server, call, Integer.parseInt(call.path.group(1)));
            return server.ok();
        });
        server.route("POST", "/api/mobile/users/message", true, call -> {
            JsonNode group = memberGroup(server, call, call.body.path("groupId").asInt());
            String id = UUID.randomUUID().toString().replace("-", "").substring(0, 20);
            Map<String, Object> message = writeMessage(server, id, group, call.user.get("id").asInt(),
                    call.user.path("name").asText(), call.body.path("message").asText(), call.body.path("timestamp").asLong());
            // The push reaches the group's other members with a registered device: each delivery is
            // recorded under messages/{id}/received, and the message is marked received.
            for (JsonNode user : server.users()) {
                int userId = user.path("id").asInt();
                if (userId == call.user.get("id").asInt() || !isMember(group, (ObjectNode) user) || !hasDevice(server, userId)) continue;
                Map<String, Object> receipt = new HashMap<>();
                receipt.put("name", user.path("name").asText());
                receipt.put("timestamp", System.currentTimeMillis());
                FirebaseFirestore.getInstance().collection("messages").document(id).collection("received")
                        .document(String.valueOf(userId)).set(receipt);
                message.put("received", true);
            }
            if (message.containsKey("received")) FirebaseFirestore.getInstance().collection("messages").document(id).set(message);
            return server.ok();
        });
        // The messages the groups already had are in Firestore before the app reads it.
        for (JsonNode message : server.store().withArray("messages")) {
            writeMessage(server, message.get("id").asText(), group(server, message.get("groupId").asInt()),
                    message.get("userId").asInt(), message.get("userName").asText(),
                    message.get("message").asText(), message.get("timestamp").asLong());
        }
    }

    /** Writes one message document as the backend does: messages/{id}; returns its fields. */
    private static Map<String, Object> writeMessage(BackendServer server, String id, JsonNode group, int userId, String userName,
                                     String text, long timestamp) {
        Map<String, Object> document = new HashMap<>();
        document.put("groupId", group.get("id").asInt());
        document.put("groupTitle", group.path("title").asText());
        document.put("whitelabelId", server.store().path("whitelabel").path("id").asInt());
        document.put("userId", userId);
        document.put("userName", userName);
        document.put("message", text);
        document.put("timestamp", timestamp);
        FirebaseFirestore.getInstance().collection("messages").document(id).set(document);
        return document;
    }

    private static boolean hasDevice(BackendServer server, int userId) {
        for (JsonNode device : server.devices()) {
            if (device.path("userId").asInt() == userId) return true;
        }
        return false;
    }

    private static JsonNode memberGroup(BackendServer server, BackendServer.Call call, int id) {
        JsonNode group = group(server, id);
        if (group == null || !isMember(group, call.user)) throw new BackendServer.Refusal("NO_HAS_PERMISSION");
        return group;
    }

    private static JsonNode group(BackendServer server, int id) {
        for (JsonNode group : server.store().withArray("groups")) {
            if (group.get("id").asInt() == id) return group;
        }
        return null;
    }

    private static boolean isMember(JsonNode group, ObjectNode user) {
        return contains(group.path("userIds"), user.get("id").asInt());
    }

    private static boolean contains(JsonNode ids, int id) {
        for (JsonNode value : ids) {
            if (value.asInt() == id) return true;
        }
        return false;
    }
}
