// Part of the server replacement (stand-in for the app's backend): what the live player calls, on the
// store's cameras: permission and timeline, range downloads, panic alerts, usage logs, firmware, the
// camera's access key and its shares.
package com.ellaren.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.TimeZone;
import java.util.UUID;

final class PlayerRoutes {

    private PlayerRoutes() {
    }

    static void register(BackendServer server) {
        // The seed's recordings are dated from now (startMinutesAgo, minutes; a shot each 5 minutes),
        // so that the timeline's today and earlier days have records whenever the server runs. Each
        // starts on the whole local hour it falls in, as the timeline files a record under its start's hour.
        long now = System.currentTimeMillis();
        for (JsonNode recording : server.store().withArray("recordings")) {
            long start = now - recording.path("startMinutesAgo").asLong() * 60000L;
            start -= (start + TimeZone.getDefault().getOffset(start)) % 3600000L;
            long finish = start + recording.path("minutes").asLong() * 60000L;
            ArrayNode shots = ((ObjectNode) recording).put("start", start).put("finish", finish).putArray("shots");
            for (long shot = start; shot < finish; shot += 300000L) shots.add(shot);
        }
        server.route("POST", "/api/mobile/cameras/permission/(\\d+)", true, call -> {
            ObjectNode camera = visibleCamera(server, call);
            boolean recorded = planDays(camera) > 0;
            ObjectNode answer = ok(server).put("hasGroup", inGroup(server, call, camera));
            answer.putObject("permissions")
                    .put("can_see_camera_timeline", recorded && may(call, camera, "canSeeTimeline"))
                    .put("can_see_camera_download", recorded && may(call, camera, "canSeeDownload"));
            return answer.put("stream_url", camera.path("stream_url").asText());
        });
        // The camera's recordings that overlap the day, in the day's local time (offset in minutes).
        server.route("GET", "/api/mobile/v3/cameras/timeline/(\\d+)/(-?\\d+)/(\\d+)/(\\d+)/(\\d+)", true, call -> {
            ObjectNode camera = visibleCamera(server, call);
            if (planDays(camera) == 0 || !may(call, camera, "canSeeTimeline")) throw new BackendServer.Refusal("NO_HAS_PERMISSION");
            long from = LocalDate.of(group(call, 3), group(call, 4), group(call, 5)).atStartOfDay(ZoneOffset.UTC)
                    .toInstant().toEpochMilli() - group(call, 2) * 60000L;
            ObjectNode record = server.mapper.createObjectNode();
            record.put("shot_template", "https://videoportal.example/shots/{{camera}}/{{time}}.jpg");
            record.put("video_template", "https://videoportal.example/records/{{camera}}/{{id}}.mp4");
            record.putObject("key_map").put("startTime", "start").put("finishTime", "finish")
                    .put("shotTime", "time").put("shotList", "shots");
            ArrayNode videos = record.putArray("videos");
            for (JsonNode recording : server.store().withArray("recordings")) {
                if (recording.path("cameraId").asInt() != camera.path("id").asInt()
                        || recording.path("start").asLong() >= from + 86400000L || recording.path("finish").asLong() <= from) continue;
                ObjectNode video = videos.addObject().put("id", recording.path("id").asInt()).put("camera", camera.path("id").asInt())
                        .put("start", recording.path("start").asLong()).put("finish", recording.path("finish").asLong());
                ArrayNode shots = video.putArray("shots");
                for (JsonNode shot : recording.path("shots")) shots.addObject().put("time", shot.asLong()).put("camera", camera.path("id").asInt());
            }
            return server.mapper.createObjectNode().set("record", record);
        });
        // A video of a time range, recorded for the user: it joins the user's records.
        server.route("POST", "/api/cameras/download/(\\d+)", true, call -> {
            ObjectNode camera = visibleCamera(server, call);
            if (planDays(camera) == 0 || !may(call, camera, "canSeeDownload")) throw new BackendServer.Refusal("NO_HAS_PERMISSION");
            ArrayNode records = server.store().withArray("records");
            ObjectNode record = records.addObject().put("id", BackendServer.nextId(records)).put("UserId", call.user.path("id").asInt())
                    .put("title", call.body.path("title").asText()).put("token", UUID.randomUUID().toString()).put("type", "download")
                    .put("shot", "").put("shotUrl", "").put("videoUrl", "").put("description", "").put("status", 0)
                    .put("start", call.body.path("start").asLong()).put("finish", call.body.path("finish").asLong());
            record.putObject("Camera").put("id", camera.path("id").asInt()).put("title", camera.path("title").asText())
                    .put("stream_name", camera.path("stream_name").asText()).put("slug", camera.path("Plan").path("slug").asText());
            return server.ok();
        });
        server.route("POST", "/api/mobile/panicAlert/(\\d+)", true, call -> {
            ObjectNode camera = visibleCamera(server, call);
            if (camera.path("CameraConfig").path("public").asBoolean()) throw new BackendServer.Refusal("CANT_SEND_PANIC_ALERT_TO_PUBLIC_CAMERA");
            if (!server.store().path("whitelabel").path("has_panic").asBoolean()
                    || !call.user.path("permissions").path("canUsePanic").asBoolean()) throw new BackendServer.Refusal("DISABLED_FOR_USER");
            server.store().withArray("panicAlerts").addObject().put("cameraId", camera.path("id").asInt()).put("userId", call.user.path("id").asInt())
                    .put("date", System.currentTimeMillis())
                    .set("location", call.body.hasNonNull("latitude")
                            ? server.mapper.createObjectNode().put("latitude", call.body.get("latitude").asText())
                                    .put("longitude", call.body.path("longitude").asText())
                            : null);
            return server.ok();
        });
        server.route("POST", "/api/mobile/log", true, call -> {
            ObjectNode log = call.body.deepCopy();
            log.remove("app_version");
            server.store().withArray("logs").add(log.put("userId", call.user.path("id").asInt()));
            return server.ok();
        });
        // The newest firmware for a device's serial number ({} when there is none).
        server.route("GET", "/api/mobile/cameras/ota/([^/]+)", true, call -> {
            for (JsonNode firmware : server.store().withArray("firmware")) {
                if (call.path.group(1).startsWith(firmware.path("serialPrefix").asText())) return firmware;
            }
            return server.mapper.createObjectNode();
        });
        // A new device password for the user's smart camera, kept with the camera.
        server.route("POST", "/api/mobile/cameras/accessKey", true, call -> {
            for (JsonNode camera : server.store().withArray("cameras")) {
                if (camera.path("stream_name").asText().equals(call.body.path("uid").asText()) && owns(call, camera)) {
                    String password = UUID.randomUUID().toString().substring(0, 8);
                    ((ObjectNode) camera).put("p2p_pass", password);
                    return ok(server).put("p2p_pass", password);
                }
            }
            throw new BackendServer.Refusal("NO_HAS_PERMISSION");
        });
        server.route("GET", "/api/mobile/cameras/(\\d+)/share", true, call -> {
            ObjectNode camera = ownCamera(server, call);
            ObjectNode answer = ok(server).put("chat", camera.path("shareChat").asBoolean());
            ArrayNode users = answer.putArray("users");
            for (JsonNode share : camera.withArray("shares")) {
                JsonNode user = byId(server.users(), share.path("userId").asInt());
                users.addObject().put("id", user.path("id").asInt()).put("name", user.path("name").asText())
                        .put("email", user.path("email").asText()).put("accepted", share.path("accepted").asBoolean());
            }
            return answer;
        });
        server.route("POST", "/api/mobile/cameras/(\\d+)/share", true, call -> {
            ObjectNode camera = ownCamera(server, call);
            ObjectNode user = server.userByEmail(call.body.path("email").asText());
            if (user == null) throw new BackendServer.Refusal("RETURN_MESSAGE_MAIL_NOT_REGISTERED");
            for (JsonNode share : camera.withArray("shares")) {
                if (share.path("userId").asInt() == user.path("id").asInt()) throw new BackendServer.Refusal("RETURN_MESSAGE_MAIL_ALREADY_REGISTERED");
            }
            camera.withArray("shares").addObject().put("userId", user.path("id").asInt()).put("accepted", false);
            return ok(server).put("userId", user.path("id").asInt()).put("accepted", false);
        });
        server.route("DELETE", "/api/mobile/cameras/(\\d+)/share/(\\d+)", true, call -> {
            BackendServer.removeWhere(ownCamera(server, call).withArray("shares"), "userId", call.path.group(2));
            return server.ok();
        });
        server.route("PUT", "/api/mobile/cameras/(\\d+)/share", true, call -> {
            ownCamera(server, call).put("shareChat", call.body.path("chat").asBoolean());
            return server.ok();
        });
    }

    private static ObjectNode ok(BackendServer server) {
        return server.mapper.createObjectNode().put("success", true);
    }

    private static int group(BackendServer.Call call, int index) {
        return Integer.parseInt(call.path.group(index));
    }

    private static JsonNode byId(JsonNode items, int id) {
        for (JsonNode item : items) {
            if (item.path("id").asInt() == id) return item;
        }
        return null;
    }

    private static boolean owns(BackendServer.Call call, JsonNode camera) {
        return camera.path("UserId").asInt() == call.user.path("id").asInt();
    }

    private static JsonNode share(BackendServer.Call call, JsonNode camera) {
        for (JsonNode share : camera.path("shares")) {
            if (share.path("userId").asInt() == call.user.path("id").asInt()) return share;
        }
        return null;
    }

    /** The owner may do everything; a user the camera is shared with, what his permissions allow. */
    private static boolean may(BackendServer.Call call, JsonNode camera, String permission) {
        return owns(call, camera) || share(call, camera) != null && call.user.path("permissions").path(permission).asBoolean();
    }

    private static boolean inGroup(BackendServer server, BackendServer.Call call, JsonNode camera) {
        for (JsonNode group : server.store().withArray("groups")) {
            boolean hasCamera = false;
            boolean hasUser = false;
            for (JsonNode id : group.path("cameraIds")) hasCamera |= id.asInt() == camera.path("id").asInt();
            for (JsonNode id : group.path("userIds")) hasUser |= id.asInt() == call.user.path("id").asInt();
            if (hasCamera && hasUser) return true;
        }
        return false;
    }

    /** Days of recordings the camera's plan keeps, from the digits of its slug ("7dias"; "aovivo" keeps none). */
    private static int planDays(JsonNode camera) {
        String digits = camera.path("Plan").path("slug").asText().replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    /** The camera of the path's first number, if the user owns it, it is shared with him or it is public. */
    private static ObjectNode visibleCamera(BackendServer server, BackendServer.Call call) {
        JsonNode camera = byId(server.store().withArray("cameras"), group(call, 1));
        if (camera == null || !owns(call, camera) && share(call, camera) == null
                && !camera.path("CameraConfig").path("public").asBoolean()) {
            throw new BackendServer.Refusal("NO_HAS_PERMISSION");
        }
        return (ObjectNode) camera;
    }

    private static ObjectNode ownCamera(BackendServer server, BackendServer.Call call) {
        ObjectNode camera = visibleCamera(server, call);
        if (!owns(call, camera)) throw new BackendServer.Refusal("NO_HAS_PERMISSION");
        return camera;
    }
}
