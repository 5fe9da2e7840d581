/*
 * Robolectric tests that drive the phone sign-in screens against a server each test starts with
 * Jobs.startServer and stops afterwards. A flow types a number on PhoneRegisterActivity, reads the
 * code the server stored for that number, types it into PhoneCodeValidationActivity, and then
 * follows the started intents to home (BaseActivity) or to the registration form. Helpers poll
 * with Jobs.waitUntil instead of asserting at once. The assertions check both the screen reached
 * and the user that UserDao holds locally.
 */
package com.ellaren.ui.activity;

import static com.ellaren.cameralist.HomeJobsTest.cameraList;
import static com.ellaren.cameralist.HomeJobsTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ellaren.Jobs;
import com.ellaren.database.UserDao;
import com.ellaren.dialogs.SingleMessageDialog;
import com.ellaren.grupoft.R;
import com.ellaren.server.BackendServer;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Phone-number sign-in (entry, code check, register) through the server, which issues and checks the SMS codes. */
@RunWith(RobolectricTestRunner.class)
public class PhoneSignInJobsTest {

    /**
     * A number the server already knows: its code leads home as the user with Jobs.EMAIL. The 219…
     * numbers in the later tests are unknown to it and lead to registration instead.
     */
    private static final String ANA_PHONE = "11987654321";

    private final Context context = RuntimeEnvironment.getApplication();
    private BackendServer server;

    @Before
    public void start() throws Exception {
        // A new server for every test, stopped in stop(), so codes and users stored by one test
        // are not carried into the next.
        server = Jobs.startServer();
    }

    @After
    public void stop() {
        Jobs.stop(server);
    }

    /** Waits for the message dialog to show the text. */
    private static void message(PhoneCodeValidationActivity screen, int text) {
        // The dialog is found by its class-name tag. The wait only ends once the fragment exists,
        // its Dialog has been built and its title equals the text, so a dialog still showing
        // another message keeps the wait going.
        Jobs.waitUntil(screen.getString(text), () -> {
            SingleMessageDialog dialog = (SingleMessageDialog) screen.getSupportFragmentManager()
                    .findFragmentByTag(SingleMessageDialog.class.getName());
            return dialog != null && dialog.getDialog() != null && screen.getString(text).equals(
                    ((TextView) dialog.getDialog().findViewById(R.id.dialog_title)).getText().toString());
        });
    }

    /** The number's last code in the server's store, as its SMS carries it. */
    private String code(String phone) {
        String code = null;
        // Walks the whole smsCodes array and overwrites on each match, so the latest code for the
        // phone wins. If codes A then B were issued, B is returned; if none was issued, the result
        // is null.
        for (JsonNode issued : server.store().withArray("smsCodes")) {
            if (issued.path("phone").asText().equals(phone)) code = issued.path("code").asText();
        }
        return code;
    }

    /** Asks for the number's SMS on the entry screen; returns the code screen it opens. */
    private PhoneCodeValidationActivity codeScreen(String phone) {
        PhoneRegisterActivity entry = Robolectric.buildActivity(PhoneRegisterActivity.class).setup().get();
        ((EditText) entry.findViewById(R.id.edt_cel_number)).setText(phone);
        entry.findViewById(R.id.btn_send_sms).performClick();
        Intent codeIntent = next(entry);
        // The code screen is built from this same intent, so the raw digits must travel in the
        // "phone_number" extra.
        assertEquals(phone, codeIntent.getStringExtra("phone_number"));
        return Robolectric.buildActivity(PhoneCodeValidationActivity.class, codeIntent).setup().get();
    }

    private static void enter(PhoneCodeValidationActivity screen, String code) {
        ((EditText) screen.findViewById(R.id.edt_code)).setText(code);
        screen.findViewById(R.id.btn_send_code).performClick();
    }

    /** The next screen the activity opens (the permission requests it starts aside). */
    private static Intent next(android.app.Activity screen) {
        Intent[] next = new Intent[1];
        // Each getNextStartedActivity call consumes one started intent. An intent with no
        // component makes the condition false, so the next poll moves on to the following intent
        // until an explicit screen appears.
        Jobs.waitUntil("the next screen", () -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null
                && next[0].getComponent() != null);
        return next[0];
    }

    @Test
    public void phoneEntryMasksTheNumberRefusesMalformedOnesAndOpensEmailSignIn() {
        PhoneRegisterActivity screen = Robolectric.buildActivity(PhoneRegisterActivity.class).setup().get();
        EditText number = screen.findViewById(R.id.edt_cel_number);
        Button send = screen.findViewById(R.id.btn_send_sms);
        // Digits are appended one at a time so the mask reformats after each keystroke. Twelve
        // digits are typed but only eleven stay: the final 9 is dropped, which gives "(11) 9
        // 8765-4321".
        for (char digit : "119876543219".toCharArray()) number.append(String.valueOf(digit));
        assertEquals("(11) 9 8765-4321", number.getText().toString());
        assertTrue(send.isEnabled());
        // Removing the last character leaves ten digits, which must disable the send button.
        number.getText().delete(number.length() - 1, number.length());
        assertEquals("(11) 9 8765-432", number.getText().toString());
        assertFalse(send.isEnabled());

        ((ViewGroup) send.getParent()).getChildAt(2).performClick();   // "log in with e-mail"
        assertEquals(AuthActivity.class.getName(), next(screen).getComponent().getClassName());
    }

    @Test
    public void knownNumbersCodeLandsHomeAsItsUser() {
        PhoneCodeValidationActivity screen = codeScreen(ANA_PHONE);
        enter(screen, code(ANA_PHONE));
        assertEquals(BaseActivity.class.getName(), next(screen).getComponent().getClassName());
        assertEquals(Jobs.EMAIL, UserDao.getUser(context).getEmail());
    }

    @Test
    public void wrongCodeIsRefusedAndAResentCodeReplacesTheOldOne() {
        PhoneCodeValidationActivity screen = codeScreen(ANA_PHONE);
        String sent = code(ANA_PHONE);
        // Adds one to the sent code, wraps at a million and pads to six digits, so "999999"
        // becomes "000000". The result is always six digits and never equals the sent code.
        enter(screen, String.format("%06d", (Integer.parseInt(sent) + 1) % 1000000));
        message(screen, R.string.error_sms_code);

        Button resend = screen.findViewById(R.id.btn_resend_code);
        assertFalse(resend.isEnabled());
        // The resend button is disabled right after a code is sent and must be enabled once
        // SmartCamJobsTest.pass(60) returns.
        SmartCamJobsTest.pass(60);
        assertTrue(resend.isEnabled());
        resend.performClick();
        // Since code() returns the latest stored entry, this waits until the resend has stored a
        // code different from the first one.
        Jobs.waitUntil("a new code", () -> !sent.equals(code(ANA_PHONE)));
        SmartCamJobsTest.pass(2);
        enter(screen, sent);
        // The superseded code gets invalid_token, a different message from the error_sms_code
        // shown for a wrong code.
        message(screen, R.string.invalid_token);
    }

    @Test
    public void registrationFormKeepsTheSessionWhenRecreatedAndClearsItWhenLeft() {
        // Uses its own unknown number, so the code check leads to the registration form rather
        // than home.
        PhoneCodeValidationActivity check = codeScreen("21912345679");
        enter(check, code("21912345679"));
        ActivityController<PhoneRegisterUserActivity> register = Robolectric.buildActivity(PhoneRegisterUserActivity.class, next(check)).setup();
        // Recreating the form must keep the guest session. Only finishing it and destroying the
        // activity clears the stored user, so UserDao then returns null.
        register.recreate();
        assertTrue(UserDao.getUser(context).isGuest());
        register.get().finish();
        register.pause().stop().destroy();
        assertNull(UserDao.getUser(context));
    }

    @Test
    public void newNumberRegistersAndLandsHomeAsTheNewUser() {
        PhoneCodeValidationActivity check = codeScreen("21912345678");
        enter(check, code("21912345678"));
        Intent registerIntent = next(check);
        assertEquals(PhoneRegisterUserActivity.class.getName(), registerIntent.getComponent().getClassName());

        PhoneRegisterUserActivity register = Robolectric.buildActivity(PhoneRegisterUserActivity.class, registerIntent).setup().get();
        ((EditText) register.findViewById(R.id.edt_name)).setText("Davi Rocha");
        ((EditText) register.findViewById(R.id.edt_email)).setText("davi@exemplo.com.br");
        ((EditText) register.findViewById(R.id.edt_password)).setText("senha321");
        register.findViewById(R.id.btn_sign_up).performClick();
        Intent homeIntent = next(register);
        assertEquals(BaseActivity.class.getName(), homeIntent.getComponent().getClassName());
        // The user just registered is expected to be the last one in the server's list.
        JsonNode user = server.users().get(server.users().size() - 1);
        assertEquals("davi@exemplo.com.br", user.path("email").asText());
        assertEquals("21912345678", user.path("phone").asText());
        assertEquals("davi@exemplo.com.br", UserDao.getUser(context).getEmail());
        assertEquals(user.path("id").asInt(), UserDao.getUser(context).getId());

        // This static field is set before setup() builds the home screen so that the screen uses
        // menu item 1.
        BaseActivity.selectedMenuItem = 1;
        BaseActivity home = Robolectric.buildActivity(BaseActivity.class, homeIntent).setup().get();
        // The list is expected to hold a "#"-prefixed public-cameras header followed by the one
        // camera, "Praça".
        assertEquals(List.of("#" + home.getString(R.string.text_public_cameras), "Praça"), shown(cameraList(home, "Praça")));
    }
}
