// Part of the server replacement (stand-in for the app's backend): the endpoints the recordings
// screen (WatchMyVideos) calls, working on the store's records.
package com.ellaren.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

final class VideoRoutes {

    private VideoRoutes() {
    }

    static void register(BackendServer server) {
        server.route("POST", "/api/cameras/updateDownloadTitle/(\\d+)", true, call -> {
            record(server, call).put("title", call.body.path("title").asText());
            return server.ok();
        });
        server.route("GET", "/api/mobile/inform/download/(\\d+)", true, call -> {
            ObjectNode record = record(server, call);
            if (!call.user.path("permissions").path("canSeeDownload").asBoolean()) {
                throw new BackendServer.Refusal("NO_HAS_PERMISSION");
            }
            record.put("downloads", record.path("downloads").asInt() + 1);
            return server.ok();
        });
        server.route("GET", "/api/mobile/cameras/timelapses/(\\d+)/metadata", true, call -> {
            ObjectNode record = record(server, call);
            JsonNode camera = byId(server.store().get("cameras"), record.path("Camera").path("id").asInt());
            if (camera == null) throw new BackendServer.Refusal("NOT_FOUND");
            ObjectNode answer = server.mapper.createObjectNode().put("success", true);
            answer.putObject("camera")
                    .put("id", camera.path("id").asInt())
                    .put("streamName", camera.path("stream_name").asText())
                    .put("title", camera.path("title").asText())
                    .put("planSlug", camera.path("Plan").path("slug").asText())
                    .put("isp2p", camera.path("is_p2p").asBoolean())
                    .put("factory", camera.path("factory").asText())
                    .put("p2pLogin", camera.path("p2p_login").asText())
                    .put("p2pPass", camera.path("p2p_pass").asText())
                    .put("streamURL", camera.path("stream_url").asText())
                    .put("webRTCData", camera.path("webrtc_data").asText());
            answer.put("userId", camera.path("UserId").asInt());
            answer.set("metadata", record.path("metadata"));
            return answer;
        });
    }

    /** The user's record named by the path's id; another's or an unknown one is refused. */
    private static ObjectNode record(BackendServer server, BackendServer.Call call) {
        JsonNode record = byId(server.store().get("records"), Integer.parseInt(call.path.group(1)));
        if (record == null || record.path("UserId").asInt() != call.user.path("id").asInt()) {
            throw new BackendServer.Refusal("NO_HAS_PERMISSION");
        }
        return (ObjectNode) record;
    }

    private static JsonNode byId(JsonNode items, int id) {
        for (JsonNode item : items) {
            if (item.path("id").asInt() == id) return item;
        }
        return null;
    }
}
