/*
 * Checks the rules the sign-in screens rest on: how ControllerClient turns an HTTP status and body
 * into a success or an error value for its callback, and which errors the sign-in form shows
 * before anything is sent. The first test serves answers from a local JDK HttpServer that takes
 * status and body from the request path, so each case is a single URL. It also checks two Utils
 * predicates on the results. The second test types into the real LoginFragment and reads the
 * TextInputLayout errors.
 */
package com.ellaren.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.ellaren.Jobs;
import com.ellaren.auth.ResponseStatus;
import com.ellaren.core.view.Utils;
import com.ellaren.dialogs.LoadingDialog;
import com.ellaren.grupoft.R;
import com.ellaren.home.fragments.LoginFragment;
import com.ellaren.network.ControllerClient;
import com.google.android.material.textfield.TextInputLayout;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the sign-in jobs rest on: how ControllerClient reads the server's answers, and the sign-in form's checks. */
@RunWith(RobolectricTestRunner.class)
public class AuthRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** What ControllerClient hands its callback for an answer: "ok:" + result, or the error. */
    private static Object answer(String url) {
        // Set by whichever callback runs, and polled until one has.
        AtomicReference<Object> result = new AtomicReference<>();
        ControllerClient.get(RuntimeEnvironment.getApplication(), url, new ControllerClient.ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                // The ok: prefix tells successes apart from error values, which are stored
                // unchanged.
                result.set("ok:" + response);
            }

            @Override
            public void onError(Object error) {
                result.set(error);
            }
        });
        Jobs.waitUntil(url, () -> result.get() != null);
        return result.get();
    }

    @Test
    public void controllerClientMapsTheServersAnswersToStatuses() throws Exception {
        // Each path answers its status code (the first three digits) with the body after the dash.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Path /401-{} gives status 401 with body {}, and /204 gives 204 with no body. Every path
        // must start with three digits.
        http.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath().substring(1);
            // The body is everything after the three-digit code and the dash.
            byte[] body = (path.length() > 4 ? path.substring(4) : "").getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer to send no body, which the 204 case needs.
            exchange.sendResponseHeaders(Integer.parseInt(path.substring(0, 3)), body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        // Port 0 was bound above, so the real port is read back from the server.
        String at = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        try {
            // A 400 is mapped by its message: the invalid-password message gives
            // PASSWORD_ERROR_WRONG_PASS and any other gives ERROR_NOT_CREATED.
            assertEquals(ResponseStatus.PASSWORD_ERROR_WRONG_PASS, answer(at + "400-{\"message\":\"RETURN_MESSAGE_INVALID_PASSWORD\"}"));
            assertEquals(ResponseStatus.ERROR_NOT_CREATED, answer(at + "400-{\"message\":\"campo\"}"));
            assertEquals(ResponseStatus.UNAUTHORIZED, answer(at + "401-{}"));
            assertEquals(ResponseStatus.NO_HAS_PERMISSION, answer(at + "403-{}"));
            assertEquals(ResponseStatus.ERROR_NOT_CREATED, answer(at + "404-{}"));
            // 502 counts as a connection error, while 404 and 503 fall to ERROR_NOT_CREATED.
            assertEquals(ResponseStatus.SERVER_ERROR_CONNECTION, answer(at + "502-{}"));
            assertEquals(ResponseStatus.ERROR_NOT_CREATED, answer(at + "503-{}"));
            // A 500 with a plain-text body yields the string, not the enum constant.
            assertEquals("SERVER_ERROR_CONNECTION", answer(at + "500-falhou"));

            // A 200 with success false is an error carrying its message, and a nested message
            // object is unwrapped, as the DISABLED_USER case shows.
            Object refused = answer(at + "200-{\"success\":false,\"message\":\"RETURN_MESSAGE_MAIL_ALREADY_REGISTERED\"}");
            assertTrue(Utils.isEmailAlreadyRegister(refused));
            assertEquals("DISABLED_USER", answer(at + "200-{\"success\":false,\"message\":{\"message\":\"DISABLED_USER\"}}"));
            assertEquals("ok:{\"name\":\"Ana\"}", answer(at + "200-{\"name\":\"Ana\"}"));
            // 204 succeeds with a null result.
            assertEquals("ok:null", answer(at + "204"));
            // 202 is not treated as success.
            assertEquals(ResponseStatus.ERROR_NOT_CREATED, answer(at + "202-aceito"));
        } finally {
            http.stop(0);
        }
        // Runs after the server has stopped, so the connection fails, and that failure reaches the
        // callback as BAD_REQUEST.
        assertEquals(ResponseStatus.BAD_REQUEST, answer(at + "200-{}"));
        // isUnauthorized accepts both the status and the server's token-not-found message.
        assertTrue(Utils.isUnauthorized(ResponseStatus.UNAUTHORIZED) && Utils.isUnauthorized("RETURN_MESSAGE_TOKEN_NOT_FOUND"));
    }

    @Test
    public void signInFormRefusesAnEmptyOrBadEmailOrPasswordWithoutSending() {
        AuthActivity auth = AuthJobsTest.launchApp();
        View page = AuthJobsTest.fragment(auth, LoginFragment.class).getView();
        TextInputLayout email = page.findViewById(R.id.textinput_email);
        TextInputLayout password = page.findViewById(R.id.textinput_password);
        // Each case holds the email, the password, the expected email error and the expected
        // password error, with 0 meaning no error.
        Object[][] cases = {
                {"", Jobs.PASSWORD, R.string.empty_edittext, 0},
                {"ana@", "senha123", R.string.invalid_email_text, 0},
                {Jobs.EMAIL, "", 0, R.string.empty_edittext},
                {Jobs.EMAIL, "senha 123", 0, R.string.spaces_password},
        };
        for (Object[] each : cases) {
            // Errors are cleared first, so one left over from the previous case cannot satisfy the
            // next check.
            email.setError(null);
            password.setError(null);
            AuthJobsTest.signInThroughTheForm(auth, (String) each[0], (String) each[1]);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(string((int) each[2]), text(email.getError()));
            assertEquals(string((int) each[3]), text(password.getError()));
            // No LoadingDialog means the form stopped before sending anything.
            assertNull(AuthJobsTest.fragment(auth, LoadingDialog.class));
        }
    }

    private String string(int id) {
        // 0 maps to null, which is what getError returns when no error is set.
        return id == 0 ? null : context.getString(id);
    }

    private static String text(CharSequence text) {
        return text == null ? null : text.toString();
    }
}
