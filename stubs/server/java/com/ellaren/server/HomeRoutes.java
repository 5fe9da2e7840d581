// Part of the stand-in for the app's backend: the home screen's camera and record lists, a camera's
// title, and the dashboard sections, all read from and written to the store.
package com.ellaren.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Iterator;

final class HomeRoutes {

    private HomeRoutes() {
    }

    static void register(BackendServer server) {
        // The user's own cameras, those shared with the user, and the public ones.
        server.route("GET", "/api/mobile/mycameras", true, call -> {
            ArrayNode list = server.mapper.createArrayNode();
            for (JsonNode camera : cameras(server)) {
                boolean shared = false;
                for (JsonNode share : camera.path("shares")) shared |= share.path("userId").asInt() == call.user.path("id").asInt();
                if (owns(call, camera) || shared || camera.path("CameraConfig").path("public").asBoolean()) list.add(camera);
            }
            return list;
        });
        // The user's smart (P2P) cameras.
        server.route("GET", "/api/mobile/cameras/zowee", true, call -> {
            ArrayNode list = server.mapper.createArrayNode();
            for (JsonNode camera : cameras(server)) {
                String factory = camera.path("factory").asText();
                if (owns(call, camera) && (factory.equals("ZOWEE") || factory.equals("INTELBRAS"))) list.add(camera);
            }
            return list;
        });
        server.route("PATCH", "/api/mobile/cameras/(\\d+)/config", true, call -> {
            ObjectNode camera = ownCamera(server, call, Integer.parseInt(call.path.group(1)));
            if (call.body.hasNonNull("title")) camera.put("title", call.body.get("title").asText());
            if (call.body.hasNonNull("p2p_pass")) camera.put("p2p_pass", call.body.get("p2p_pass").asText());
            return server.ok();
        });
        server.route("GET", "/api/mobile/myrecords", true, call -> {
            ArrayNode list = server.mapper.createArrayNode();
            for (JsonNode record : records(server)) {
                if (owns(call, record)) list.add(record);
            }
            return list;
        });
        server.route("GET", "/api/mobile/cameras/record/delete/([^/]+)", true, call -> {
            for (Iterator<JsonNode> it = records(server).iterator(); it.hasNext(); ) {
                JsonNode record = it.next();
                if (owns(call, record) && record.path("id").asText().equals(call.path.group(1))) {
                    it.remove();
                    return server.ok();
                }
            }
            throw new BackendServer.Refusal("ERROR_NOT_CREATED");
        });
        // Sections of cameras: [{title, type, CameraDashboard: [camera]}].
        server.route("GET", "/api/mobile/dashboards/?", true, call -> {
            ArrayNode list = server.mapper.createArrayNode();
            for (JsonNode dashboard : (ArrayNode) server.store().get("dashboards")) {
                ObjectNode section = server.mapper.createObjectNode();
                section.put("title", dashboard.path("title").asText());
                section.put("type", dashboard.path("type").asInt());
                ArrayNode sectionCameras = section.putArray("CameraDashboard");
                for (JsonNode id : dashboard.path("cameraIds")) {
                    for (JsonNode camera : cameras(server)) {
                        if (camera.path("id").asInt() == id.asInt()) sectionCameras.add(camera);
                    }
                }
                list.add(section);
            }
            return list;
        });
    }

    private static ArrayNode cameras(BackendServer server) {
        return (ArrayNode) server.store().get("cameras");
    }

    private static ArrayNode records(BackendServer server) {
        return (ArrayNode) server.store().get("records");
    }

    private static boolean owns(BackendServer.Call call, JsonNode item) {
        return item.path("UserId").asInt() == call.user.path("id").asInt();
    }

    private static ObjectNode ownCamera(BackendServer server, BackendServer.Call call, int id) {
        for (JsonNode camera : cameras(server)) {
            if (camera.path("id").asInt() == id && owns(call, camera)) return (ObjectNode) camera;
        }
        throw new BackendServer.Refusal("NO_HAS_PERMISSION");
    }
}
