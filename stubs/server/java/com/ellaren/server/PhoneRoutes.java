// Part of the stand-in for the app's backend: phone sign-in. It issues a random SMS code per number,
// kept in the store's "smsCodes" (where a run reads what the SMS would carry), and checks it: a valid
// code signs in the number's user, or a new user without e-mail (a guest) whom the sign-up completes.
package com.ellaren.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.security.SecureRandom;
import java.util.UUID;

final class PhoneRoutes {

    private static final SecureRandom RANDOM = new SecureRandom();

    private PhoneRoutes() {
    }

    static void register(BackendServer server) {
        // A new code for the number (sent by SMS); the codes issued to it before no longer sign in.
        server.route("POST", "/auth/phone/sms", false, call -> {
            String phone = call.body.path("phone").asText();
            for (JsonNode issued : codes(server)) {
                if (issued.path("phone").asText().equals(phone)) ((ObjectNode) issued).put("valid", false);
            }
            codes(server).addObject().put("phone", phone).put("code", String.format("%06d", RANDOM.nextInt(1000000)))
                    .put("valid", true);
            return server.ok();
        });
        // The number's last code signs it in once; a code never issued to it is a wrong one.
        server.route("POST", "/auth/phone", false, call -> {
            String phone = call.body.path("phone").asText();
            ObjectNode issued = null;
            for (JsonNode code : codes(server)) {
                if (code.path("phone").asText().equals(phone) && code.path("code").equals(call.body.path("code"))) {
                    issued = (ObjectNode) code;
                }
            }
            if (issued == null) throw new BackendServer.Refusal("RETURN_MESSAGE_INVALID_CODE");
            if (!issued.path("valid").asBoolean()) throw new BackendServer.Refusal("NOTIFY_INVALID_TOKEN");
            issued.put("valid", false);
            for (JsonNode user : server.users()) {
                if (user.path("phone").asText().equals(phone)) return server.openSession(call, (ObjectNode) user);
            }
            ObjectNode guest = server.mapper.createObjectNode().put("id", BackendServer.nextId(server.users()))
                    .put("name", "").put("email", "").put("phone", phone).put("token", UUID.randomUUID().toString());
            guest.putObject("permissions");
            server.users().add(guest);
            return server.openSession(call, guest);
        });
    }

    private static ArrayNode codes(BackendServer server) {
        return server.store().withArray("smsCodes");
    }
}
