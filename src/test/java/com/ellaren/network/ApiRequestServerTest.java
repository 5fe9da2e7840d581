/*
 * Tests ApiRequest.sendRequest over real HTTP against one BackendServer shared by the whole class.
 * The ellaren.server system property holds that server's URL while the tests run, and requests
 * still reach it even though the full URLs below name other hosts. send blocks on the OkHttp
 * callback and returns the status code and body as strings, so the tests assert on the raw answer.
 * The sign-in test also shows that a session won by one call is carried into the next.
 */
package com.ellaren.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.ellaren.server.BackendServer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApiRequestServerTest {
    /**
     * Shared by all tests, so an account created in one test stays for the rest; the sign-up test
     * compares counts rather than absolute sizes.
     */
    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = BackendServer.start();
        System.setProperty("ellaren.server", server.url());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("ellaren.server");
        server.stop();
    }

    /** Sends through ApiRequest and waits (bounded) for the OkHttp thread's answer: "code body". */
    private static String[] send(String url, JSONObject json, ApiRequest.HttpMethod method) throws Exception {
        // Set on the OkHttp thread and read on the test thread, hence an AtomicReference.
        final AtomicReference<String[]> answer = new AtomicReference<>();
        ApiRequest.sendRequest(RuntimeEnvironment.getApplication(), url, json, method, new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // body().string() reads the whole body and may be called only once per response.
                answer.set(new String[]{String.valueOf(response.code()), response.body().string()});
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure yields "failure" in the code slot, so any code assertion
                // fails with the exception text at hand.
                answer.set(new String[]{"failure", String.valueOf(e)});
            }
        });
        // At most 500 polls of 20 ms, about ten seconds; assertNotNull then names the URL that got
        // no answer.
        for (int i = 0; i < 500 && answer.get() == null; i++) {
            Thread.sleep(20);
        }
        assertNotNull("no answer from " + url, answer.get());
        return answer.get();
    }

    private static JsonNode json(String body) throws IOException {
        return new ObjectMapper().readTree(body);
    }

    private static final String CHECK = "https://portal.video.example/api/mobile/v2/authenticate/check?auth=true";

    @Test
    public void signInKeepsTheSessionForTheNextCall() throws Exception {
        JSONObject login = new JSONObject().put("email", "ana@exemplo.com.br").put("password", "senha123");
        String[] signIn = send("https://videoportal.example/auth/session", login, ApiRequest.HttpMethod.POST);
        assertEquals("200", signIn[0]);
        assertEquals("Ana Souza", json(signIn[1]).get("name").asText());
        // The sign-in answer must not echo the password back.
        assertFalse(json(signIn[1]).has("password"));

        // No session is passed here, so a 200 shows that ApiRequest kept the session from sign-in.
        String[] check = send(CHECK, null, ApiRequest.HttpMethod.GET);
        assertEquals("200", check[0]);
        assertEquals("tk-ana", json(check[1]).get("token").asText());
    }

    @Test
    public void withoutSessionTheCallIsUnauthorized() throws Exception {
        assertEquals("401", send(CHECK, null, ApiRequest.HttpMethod.GET)[0]);
    }

    @Test
    public void signUpWithAKnownEmailIsRefused() throws Exception {
        // Counted first so the refusal can be shown to add no user.
        int users = server.users().size();
        JSONObject user = new JSONObject().put("name", "Outra").put("email", "ana@exemplo.com.br").put("password", "x1");
        JsonNode answer = json(send("https://videoportal.example/auth/signup", user, ApiRequest.HttpMethod.POST)[1]);
        assertFalse(answer.get("success").asBoolean());
        assertEquals("RETURN_MESSAGE_MAIL_ALREADY_REGISTERED", answer.get("message").asText());
        assertEquals(users, server.users().size());
    }
}
