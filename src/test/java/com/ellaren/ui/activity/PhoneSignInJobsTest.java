package com.ellaren.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ellaren.Jobs;
import com.ellaren.data.remote.PhoneAuthService;
import com.ellaren.dialogs.SingleMessageDialog;
import com.ellaren.grupoft.R;
import com.ellaren.server.BackendServer;
import com.fasterxml.jackson.databind.JsonNode;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Issue 19: phone-number sign-in (entry, code check, register), with the SMS sign-in service's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PhoneSignInJobsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private BackendServer server;

    @Before
    public void start() throws Exception {
        server = Jobs.startServer();
    }

    @After
    public void stop() {
        Jobs.stop(server);
    }

    private static void pass(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String message(PhoneCodeValidationActivity screen) {
        shadowOf(Looper.getMainLooper()).idle();
        SingleMessageDialog dialog = (SingleMessageDialog) screen.getSupportFragmentManager()
                .findFragmentByTag(SingleMessageDialog.class.getName());
        return ((TextView) dialog.getDialog().findViewById(R.id.dialog_title)).getText().toString();
    }

    /** The next screen the activity opens (the permission requests it starts aside). */
    private static Intent next(android.app.Activity screen) {
        Intent[] next = new Intent[1];
        Jobs.waitUntil("the next screen", () -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null
                && next[0].getComponent() != null);
        return next[0];
    }

    @Test
    public void phoneEntryMasksTheNumberRefusesMalformedOnesAndOpensEmailSignIn() {
        PhoneRegisterActivity screen = Robolectric.buildActivity(PhoneRegisterActivity.class).setup().get();
        EditText number = screen.findViewById(R.id.edt_cel_number);
        Button send = screen.findViewById(R.id.btn_send_sms);
        for (char digit : "119876543219".toCharArray()) number.append(String.valueOf(digit));
        assertEquals("(11) 9 8765-4321", number.getText().toString());
        assertTrue(send.isEnabled());
        number.getText().delete(number.length() - 1, number.length());
        assertEquals("(11) 9 8765-432", number.getText().toString());
        assertFalse(send.isEnabled());

        ((ViewGroup) send.getParent()).getChildAt(2).performClick();   // "log in with e-mail"
        assertEquals(AuthActivity.class.getName(), next(screen).getComponent().getClassName());
    }

    @Test
    public void codeCheckRefusesWrongCodeResendsAfterTimerAndSignsIn() {
        String phone = "11987654321";   // Ana's number
        PhoneCodeValidationActivity screen = Robolectric.buildActivity(PhoneCodeValidationActivity.class,
                new Intent(context, PhoneCodeValidationActivity.class).putExtra("phone_number", phone)).setup().get();
        EditText code = screen.findViewById(R.id.edt_code);
        Button resend = screen.findViewById(R.id.btn_resend_code);
        code.setText("123456");
        screen.findViewById(R.id.btn_send_code).performClick();
        assertEquals(screen.getString(R.string.invalid_token), message(screen));

        assertFalse(resend.isEnabled());
        pass(60);
        assertTrue(resend.isEnabled());
        resend.performClick();
        assertFalse(resend.isEnabled());
        pass(2);
        code.setText(PhoneAuthService.codeFor(phone));
        screen.findViewById(R.id.btn_send_code).performClick();
        assertEquals(BaseActivity.class.getName(), next(screen).getComponent().getClassName());
    }

    @Test
    public void newNumberGetsTheRegisterScreenWhichCreatesTheAccountAndLandsHome() {
        PhoneRegisterActivity entry = Robolectric.buildActivity(PhoneRegisterActivity.class).setup().get();
        ((EditText) entry.findViewById(R.id.edt_cel_number)).setText("21912345678");
        assertTrue(entry.findViewById(R.id.btn_send_sms).isEnabled());
        entry.findViewById(R.id.btn_send_sms).performClick();
        Intent codeIntent = next(entry);
        assertEquals("21912345678", codeIntent.getStringExtra("phone_number"));

        PhoneCodeValidationActivity check = Robolectric.buildActivity(PhoneCodeValidationActivity.class, codeIntent).setup().get();
        ((EditText) check.findViewById(R.id.edt_code)).setText(PhoneAuthService.codeFor("21912345678"));
        check.findViewById(R.id.btn_send_code).performClick();
        Intent registerIntent = next(check);
        assertEquals(PhoneRegisterUserActivity.class.getName(), registerIntent.getComponent().getClassName());

        PhoneRegisterUserActivity register = Robolectric.buildActivity(PhoneRegisterUserActivity.class, registerIntent).setup().get();
        ((EditText) register.findViewById(R.id.edt_name)).setText("Davi Rocha");
        ((EditText) register.findViewById(R.id.edt_email)).setText("davi@exemplo.com.br");
        ((EditText) register.findViewById(R.id.edt_password)).setText("senha321");
        register.findViewById(R.id.btn_sign_up).performClick();
        assertEquals(BaseActivity.class.getName(), next(register).getComponent().getClassName());
        JsonNode user = server.users().get(server.users().size() - 1);
        assertEquals("davi@exemplo.com.br", user.path("email").asText());
        assertEquals("21912345678", user.path("phone").asText());
    }
}
