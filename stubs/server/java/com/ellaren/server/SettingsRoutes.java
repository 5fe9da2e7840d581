// Part of the stand-in for the app's backend: a camera's push settings, its motion schedule, the
// terms of use and their acceptance, and the NPS survey score, read from and written to the store.
package com.ellaren.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

final class SettingsRoutes {

    private static final String[] PUSH_FLAGS = {"all", "panic", "status", "movement", "neural"};

    private SettingsRoutes() {
    }

    static void register(BackendServer server) {
        server.route("GET", "/api/mobile/cameras/notifications/(\\d+)", true,
                call -> cameraPush(server, call, Integer.parseInt(call.path.group(1))));
        server.route("PUT", "/api/mobile/cameras/notifications/(\\d+)", true, call -> {
            ObjectNode settings = cameraPush(server, call, Integer.parseInt(call.path.group(1)));
            for (String flag : PUSH_FLAGS) {
                if (call.body.has(flag)) settings.put(flag, call.body.get(flag).asBoolean());
            }
            return settings;
        });
        // {schedule: [{MotionDetectionAreaId}]}, the areas whose motion alerts the camera sends.
        server.route("GET", "/api/mobile/notification-schedule/(\\d+)", true, call -> {
            int cameraId = Integer.parseInt(call.path.group(1));
            ownCamera(server, call, cameraId);
            ArrayNode schedule = server.mapper.createArrayNode();
            for (JsonNode entry : server.store().withArray("schedules")) {
                if (entry.path("CameraId").asInt() == cameraId) {
                    schedule.addObject().set("MotionDetectionAreaId", entry.get("MotionDetectionAreaId"));
                }
            }
            return server.mapper.createObjectNode().set("schedule", schedule);
        });
        server.route("GET", "/api/mobile/useTerms", true,
                call -> server.mapper.createObjectNode().put("use_terms", server.store().path("useTerms").asText()));
        server.route("PUT", "/api/mobile/users/acceptTerms", true, call -> {
            call.user.put("didAcceptUseTerms", true);
            return server.ok();
        });
        // With a score the answer is kept; the body without one only asks for the survey.
        server.route("POST", "/api/mobile/survey/sendScoreThroughMobile", true, call -> {
            if (call.body.has("score")) {
                int score = call.body.get("score").asInt();
                if (score < 1 || score > 10) throw new BackendServer.Refusal("BAD_REQUEST");
                ObjectNode answer = server.store().withArray("surveys").addObject();
                answer.put("UserId", call.user.get("id").asInt());
                answer.put("score", score);
                answer.put("scoreJustification", call.body.path("scoreJustification").asText());
                answer.put("responseChannel", call.body.path("responseChannel").asText());
                call.user.put("isNpsSurveyAvailable", false);
            }
            return server.ok();
        });
    }

    /** The user's push settings of one of the cameras, made from the user's own flags at first. */
    private static ObjectNode cameraPush(BackendServer server, BackendServer.Call call, int cameraId) {
        ownCamera(server, call, cameraId);
        int userId = call.user.get("id").asInt();
        ArrayNode all = server.store().withArray("cameraNotifications");
        for (JsonNode settings : all) {
            if (settings.path("CameraId").asInt() == cameraId && settings.path("UserId").asInt() == userId) {
                return (ObjectNode) settings;
            }
        }
        ObjectNode settings = all.addObject().put("CameraId", cameraId).put("UserId", userId);
        settings.put("all", call.user.path("pushAll").asBoolean());
        settings.put("panic", call.user.path("pushPanic").asBoolean());
        settings.put("status", call.user.path("pushStatus").asBoolean());
        settings.put("movement", call.user.path("pushMovement").asBoolean());
        settings.put("neural", call.user.path("pushNeural").asBoolean());
        return settings;
    }

    private static void ownCamera(BackendServer server, BackendServer.Call call, int cameraId) {
        for (JsonNode camera : server.store().get("cameras")) {
            if (camera.path("id").asInt() == cameraId && camera.path("UserId").asInt() == call.user.path("id").asInt()) {
                return;
            }
        }
        throw new BackendServer.Refusal("NO_HAS_PERMISSION");
    }
}
