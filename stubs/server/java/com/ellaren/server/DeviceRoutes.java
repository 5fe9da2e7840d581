// Part of the stand-in for the app's backend: adding a smart camera (duplicate check, publish), deleting
// a camera with its reason, and the stand-in for the EZVIZ cloud's device add/delete, probe and list (form
// posts with an access token), all on the store.
package com.ellaren.server;

import com.ezviz.stream.Device;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class DeviceRoutes {

    private static final Pattern FORM_PART = Pattern.compile("name=\"([^\"]*)\".*?\r\n\r\n(.*?)\r\n--", Pattern.DOTALL);

    private DeviceRoutes() {
    }

    static void register(BackendServer server) {
        // {exists, ownerEmail}: whether a camera with the uid is on the portal already.
        server.route("POST", "/api/mobile/cameras/validateduplicatedUID", true, call -> {
            ObjectNode answer = server.mapper.createObjectNode().put("exists", false);
            for (JsonNode camera : cameras(server)) {
                if (camera.path("stream_name").asText().equalsIgnoreCase(call.body.path("uid").asText())) {
                    answer.put("exists", true).put("ownerEmail", email(server, camera.path("UserId").asInt()));
                }
            }
            return answer;
        });
        // The new camera joins the user's cameras with a new device password: {id, plan, p2p_pass}.
        server.route("POST", "/api/mobile/cameras/publish", true, call -> {
            ObjectNode camera = cameras(server).addObject().put("id", BackendServer.nextId(cameras(server)))
                    .put("title", call.body.path("title").asText()).put("factory", call.body.path("factory").asText())
                    .put("stream_name", call.body.path("streamName").asText()).put("p2p_login", call.body.path("p2p_login").asText())
                    .put("p2p_pass", UUID.randomUUID().toString().substring(0, 8)).put("is_p2p", true)
                    .put("UserId", call.user.path("id").asInt()).put("status", true);
            camera.putObject("Plan").put("slug", "aovivo");
            camera.putObject("CameraConfig").put("public", false).put("camera_type", 1);
            return server.mapper.createObjectNode().put("id", camera.get("id").asInt()).put("plan", "aovivo")
                    .put("p2p_pass", camera.get("p2p_pass").asText());
        });
        // The user's camera leaves the portal; the reason is kept.
        server.route("DELETE", "/api/mobile/cameras/delete/(\\d+)", true, call -> {
            for (Iterator<JsonNode> it = cameras(server).iterator(); it.hasNext(); ) {
                JsonNode camera = it.next();
                if (camera.path("id").asText().equals(call.path.group(1)) && camera.path("UserId").asInt() == call.user.path("id").asInt()) {
                    it.remove();
                    server.store().withArray("cameraDeletions").addObject().put("cameraId", camera.path("id").asInt())
                            .put("reasonId", call.body.path("CameraDeletionReasonId").asInt())
                            .put("description", call.body.path("deletionDescription").asText());
                    return server.ok();
                }
            }
            throw new BackendServer.Refusal("NO_HAS_PERMISSION");
        });
        // The EZVIZ cloud: devices kept per access token (the portal's user token).
        server.route("POST", "/api/lapp/device/add", false, call -> {
            // Any portal user's token counts as an access token here; EZVIZ takes only the tokens
            // its own token service issued.
            if (!tokenKnown(server, call.body.path("accessToken").asText())) return ezviz(server, "10002", "The accessToken is abnormal or expired.");
            JsonNode device = ezvizDevice(server, call);
            if (device != null) {
                return device.path("accessToken").equals(call.body.path("accessToken"))
                        ? ezviz(server, "20017", "The device has been added by yourself.") : ezviz(server, "20017", "The device has been added by others.");
            }
            // The device's validateCode is not checked here, where EZVIZ refuses an add whose code
            // does not match the device.
            server.store().withArray("ezvizDevices").add(call.body.deepCopy());
            return ezviz(server, "200", "Operation succeeded");
        });
        server.route("POST", "/api/lapp/device/delete", false, call -> {
            if (!tokenKnown(server, call.body.path("accessToken").asText())) return ezviz(server, "10002", "The accessToken is abnormal or expired.");
            JsonNode device = ezvizDevice(server, call);
            if (device == null || !device.path("accessToken").equals(call.body.path("accessToken"))) {
                return ezviz(server, "20018", "The user doesn't own the device.");
            }
            server.store().withArray("ezvizDevices").remove(indexOf(server.store().withArray("ezvizDevices"), device));
            return ezviz(server, "200", "Operation succeeded");
        });
        // A device's state, as the SDK probes it: 200 when it is online and added by this account, else the code
        // of its state (1200xx: 21 online and 23 offline when no account added it, 22 online and 24 offline when
        // another one did, 29 offline when this one did). Whether it is online the camera itself tells.
        server.route("POST", "/api/lapp/device/probe", false, call -> {
            if (!tokenKnown(server, call.body.path("accessToken").asText())) return ezviz(server, "10002", "The accessToken is abnormal or expired.");
            JsonNode device = ezvizDevice(server, call);
            boolean online = Device.of(call.body.path("deviceSerial").asText()).online();
            if (device == null) return ezviz(server, online ? "120021" : "120023", "The device is not added.");
            if (!device.path("accessToken").equals(call.body.path("accessToken"))) return ezviz(server, online ? "120022" : "120024", "The device has been added by others.");
            return online ? ezviz(server, "200", "Operation succeeded") : ezviz(server, "120029", "The device is offline.");
        });
        // The serials of the account's devices.
        server.route("POST", "/api/lapp/device/list", false, call -> {
            if (!tokenKnown(server, call.body.path("accessToken").asText())) return ezviz(server, "10002", "The accessToken is abnormal or expired.");
            ObjectNode answer = ezviz(server, "200", "Operation succeeded");
            // Paging fields are ignored and each entry holds only deviceSerial (with no devices,
            // data is absent), while EZVIZ's list pages its results and describes each device.
            for (JsonNode device : server.store().withArray("ezvizDevices")) {
                if (device.path("accessToken").equals(call.body.path("accessToken"))) answer.withArray("data").addObject().set("deviceSerial", device.path("deviceSerial"));
            }
            return answer;
        });
    }

    /** The request body: the fields of a form post (the EZVIZ calls), else its JSON. */
    static JsonNode body(HttpExchange exchange, ObjectMapper mapper) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.startsWith("multipart/form-data")) return mapper.readTree(exchange.getRequestBody());
        ObjectNode form = mapper.createObjectNode();
        Matcher part = FORM_PART.matcher(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        while (part.find()) form.put(part.group(1), part.group(2));
        return form;
    }

    private static ArrayNode cameras(BackendServer server) {
        return server.store().withArray("cameras");
    }

    private static String email(BackendServer server, int userId) {
        for (JsonNode user : server.users()) {
            if (user.path("id").asInt() == userId) return user.path("email").asText();
        }
        return "";
    }

    private static boolean tokenKnown(BackendServer server, String token) {
        for (JsonNode user : server.users()) {
            if (user.path("token").asText().equals(token)) return true;
        }
        return false;
    }

    private static JsonNode ezvizDevice(BackendServer server, BackendServer.Call call) {
        for (JsonNode device : server.store().withArray("ezvizDevices")) {
            if (device.path("deviceSerial").equals(call.body.path("deviceSerial"))) return device;
        }
        return null;
    }

    private static int indexOf(ArrayNode items, JsonNode item) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) == item) return i;
        }
        return -1;
    }

    private static ObjectNode ezviz(BackendServer server, String code, String msg) {
        return server.mapper.createObjectNode().put("code", code).put("msg", msg);
    }
}
