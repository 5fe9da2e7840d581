/*
 * Robolectric tests that drive sign-in, sign-up, password recovery and reset, session expiry, the
 * forced update and push token registration through the real screens, against a BackendServer
 * started for each test. Small static helpers, also used by AuthRulesTest, find attached
 * fragments, read the shown message dialog, type into fields and poll an activity's started
 * intents until the wanted screen appears. Jobs.signIn gives a signed-in state without the form,
 * while signInThroughTheForm types and clicks as a user would. Remote config defaults are reset
 * after each test because the update test sets them on the shared instance.
 */
package com.ellaren.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ellaren.Jobs;
import com.ellaren.database.UserDao;
import com.ellaren.database.WhitelabelDao;
import com.ellaren.dialogs.RecoveryEmailDialog;
import com.ellaren.dialogs.SingleMessageDialog;
import com.ellaren.domain.service.EllarenFirebaseMessagingService;
import com.ellaren.grupoft.R;
import com.ellaren.home.fragments.LoginFragment;
import com.ellaren.home.fragments.RegisterFormFragment;
import com.ellaren.server.BackendServer;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The jobs of signing in and out, from the app's start or the intent their caller sends. */
@RunWith(RobolectricTestRunner.class)
public class AuthJobsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private BackendServer server;

    @Before
    public void start() throws Exception {
        server = Jobs.startServer();
    }

    @After
    public void stop() {
        // Without this reset, the required-update defaults set on the shared instance could reach
        // later tests.
        FirebaseRemoteConfig.getInstance().setDefaults(new HashMap<>());
        Jobs.stop(server);
    }

    static AuthActivity launch(Intent intent) {
        return Robolectric.buildActivity(AuthActivity.class, intent).setup().get();
    }

    static AuthActivity launchApp() {
        Context app = RuntimeEnvironment.getApplication();
        // The package's launch intent gives AuthActivity the same start path as opening the app.
        return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // Searches only the activity's top-level fragments and returns the first of the given
        // type. Fragments in child managers are not found, and null means none is attached.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        return null;
    }

    /** The text of the message dialog the screen shows, or null. */
    static String message(FragmentActivity activity) {
        SingleMessageDialog dialog = fragment(activity, SingleMessageDialog.class);
        // Null when the dialog fragment is missing or its Dialog is not created yet, so waiting
        // for non-null waits for the dialog to be on screen.
        return dialog == null || dialog.getDialog() == null ? null
                : ((TextView) dialog.getDialog().findViewById(R.id.dialog_title)).getText().toString();
    }

    static void type(View page, int id, String text) {
        ((TextView) page.findViewById(id)).setText(text);
    }

    static Intent nextStarted(FragmentActivity activity, Class<?> screen) {
        Intent[] next = new Intent[1];
        // Each poll pops one started intent and drops it if it has no component or is for another
        // screen. The matching intent is returned.
        Jobs.waitUntil(screen.getSimpleName(), () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null
                && next[0].getComponent() != null && next[0].getComponent().getClassName().equals(screen.getName()));
        return next[0];
    }

    /** The push host hands the app a new token. */
    static void deliverToken(String token) {
        // Runs onCreate and onStartCommand with the new-token intent, as the push host would.
        Robolectric.buildService(EllarenFirebaseMessagingService.class,
                new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", token)).create().startCommand(0, 1);
    }

    static String instanceToken() {
        // getResult expects the task to have completed already; a task still running makes it
        // throw.
        return FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
    }

    static void signInThroughTheForm(AuthActivity auth, String email, String password) {
        // The fields are looked up under the fragment's root view, so the login fragment must be
        // attached.
        View page = fragment(auth, LoginFragment.class).getView();
        type(page, R.id.edittext_email, email);
        type(page, R.id.edittext_password, password);
        // The click only starts the request; callers wait for its outcome.
        page.findViewById(R.id.login).performClick();
    }

    @Test
    public void signInStoresTheUserAndWhitelabelAndOpensHome() {
        AuthActivity auth = launchApp();
        signInThroughTheForm(auth, Jobs.EMAIL, Jobs.PASSWORD);
        Intent home = nextStarted(auth, BaseActivity.class);

        // Read after home has opened, so both the user and the whitelabel are stored by then.
        assertEquals("Ana Souza", UserDao.getUser(context).getName());
        assertEquals("Grupo FT", WhitelabelDao.getWhitelabel(context).getName());
        // Home, built from the intent that sign-in started, must show five navigation items.
        BottomNavigationView menu = Robolectric.buildActivity(BaseActivity.class, home).setup().get()
                .findViewById(R.id.bottom_navigation);
        assertEquals(5, menu.getMenu().size());
    }

    @Test
    public void wrongPasswordShowsTheError() {
        AuthActivity auth = launchApp();
        signInThroughTheForm(auth, Jobs.EMAIL, "errada1");
        Jobs.waitUntil("the error", () -> message(auth) != null);
        assertEquals(context.getString(R.string.login_failed), message(auth));
        // A refused sign-in stores no user.
        assertNull(UserDao.getUser(context));
    }

    @Test
    public void backLeavesTheSignInPageOnceItsDialogIsClosed() {
        AuthActivity auth = launchApp();
        signInThroughTheForm(auth, Jobs.EMAIL, "errada1");
        Jobs.waitUntil("the error", () -> message(auth) != null);
        // The dialog is dismissed and the looper idled first; otherwise back would close the
        // dialog instead of the page.
        fragment(auth, SingleMessageDialog.class).dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        auth.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(auth.isFinishing());
    }

    @Test
    public void signInKeepsTheSessionTokenOutOfTheLog() {
        Jobs.signIn();
        // No log line written since the test began may contain the seeded user's session token.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) assertFalse(item.msg, String.valueOf(item.msg).contains("tk-ana"));
    }

    @Test
    public void signUpRefusesAKnownEmailAndCreatesTheAccount() {
        // Counted so the final check shows exactly one account added.
        int seeded = server.users().size();
        AuthActivity auth = launchApp();
        View form = fragment(auth, RegisterFormFragment.class).getView();
        type(form, R.id.edittext_name, "Davi Rocha");
        // The known email goes first so the refusal comes from the server; the same form is then
        // reused with a new address.
        type(form, R.id.edittext_email, Jobs.EMAIL);
        type(form, R.id.edittext_password, "Senha123");
        form.findViewById(R.id.button_register).performClick();
        Jobs.waitUntil("the refusal", () -> message(auth) != null);
        assertEquals(context.getString(R.string.email_already_registered), message(auth));

        type(form, R.id.edittext_email, "davi.rocha@exemplo.com.br");
        form.findViewById(R.id.button_register).performClick();
        // Sign-up ends by opening home, signed in as the new account.
        nextStarted(auth, BaseActivity.class);
        assertEquals(seeded + 1, server.users().size());
        assertEquals("Davi Rocha", UserDao.getUser(context).getName());
    }

    @Test
    public void passwordRecoverySendsTheEmailAndShowsTheResult() {
        AuthActivity auth = launchApp();
        fragment(auth, LoginFragment.class).getView().findViewById(R.id.recovery_password).performClick();
        // Idling lets the recovery dialog fragment be shown before its window is read.
        shadowOf(Looper.getMainLooper()).idle();
        RecoveryEmailDialog dialog = fragment(auth, RecoveryEmailDialog.class);
        // The dialog's field lives in its window, not in any fragment's view.
        type(dialog.getDialog().getWindow().getDecorView(), R.id.edittext_email, Jobs.EMAIL);
        dialog.getDialog().findViewById(R.id.dialog_button_ok).performClick();
        Jobs.waitUntil("the result", () -> message(auth) != null);
        assertEquals(context.getString(R.string.recovery_email_sent), message(auth));
        // Asking for recovery leaves a reset token on the seeded user on the server.
        assertTrue(server.users().get(0).has("resetToken"));
    }

    @Test
    public void passwordResetFromTheLinkLetsTheNewPasswordSignIn() {
        ((ObjectNode) server.users().get(0)).put("resetToken", "reset-1");
        // The link carries reset-1, the token set on the server just above, so the change is
        // accepted.
        ChangePassActivity change = Robolectric.buildActivity(ChangePassActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://videoportal.example/newPassword?token=reset-1"))).setup().get();
        View page = change.getWindow().getDecorView();
        type(page, R.id.edt_new_pass, "NovaSenha9");
        type(page, R.id.edt_repeat_pass, "NovaSenha9");
        change.findViewById(R.id.btn_change_password).performClick();
        // The confirmation is a framework AlertDialog, not the AppCompat one; its neutral button
        // leads to the sign-in page.
        Jobs.waitUntil("the confirmation", () -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();

        AuthActivity auth = launch(nextStarted(change, AuthActivity.class));
        // Signing in with the new password shows that the server stored it.
        signInThroughTheForm(auth, Jobs.EMAIL, "NovaSenha9");
        nextStarted(auth, BaseActivity.class);
    }

    @Test
    public void sessionExpiryLogsOutAndReopensTheScreenAfterSignIn() {
        Jobs.signIn();
        // Signing in registers this phone's instance token with the server.
        assertTrue(server.devices().toString().contains(instanceToken()));
        server.expireSessions();

        // A recording's push opens its screen, whose first call finds the session gone.
        Intent push = new Intent(context, WatchMyVideos.class).putExtra("type", "record").putExtra("cId", "11")
                .putExtra("dId", "101");
        // The screen is built from the push intent, and its first server call finds the session
        // gone and sends the user to sign in.
        Intent login = nextStarted(Robolectric.buildActivity(WatchMyVideos.class, push).setup().get(), AuthActivity.class);
        // The flag is set on the sign-in intent; after sign-in below, home forwards to
        // WatchMyVideos with the same dId, 101.
        assertTrue(login.getBooleanExtra("IsLogin", false));
        assertEquals(context.getString(R.string.session_expired), ShadowToast.getTextOfLatestToast());
        // Logging out removes this phone's token from the server and clears the stored user.
        assertFalse(server.devices().toString().contains(instanceToken()));
        assertNull(UserDao.getUser(context));

        AuthActivity auth = launch(login);
        signInThroughTheForm(auth, Jobs.EMAIL, Jobs.PASSWORD);
        Intent home = nextStarted(auth, BaseActivity.class);
        // Home, built from the intent started after sign-in, opens WatchMyVideos with the dId from
        // the original push.
        assertEquals("101", nextStarted(Robolectric.buildActivity(BaseActivity.class, home).setup().get(), WatchMyVideos.class)
                .getStringExtra("dId"));
    }

    @Test
    public void startWithAStoredUserGoesHome() {
        Jobs.signIn();
        // With a user already stored, AuthActivity goes straight to home.
        nextStarted(launchApp(), BaseActivity.class);
    }

    @Test
    public void requiredUpdateShowsTheDialogThatOpensTheStore() {
        Intent home = Jobs.signIn();
        Map<String, Object> config = new HashMap<>();
        config.put("android_update_required", true);
        config.put("android_version_code", "181");
        // Set as defaults, so home reads them without any fetch.
        FirebaseRemoteConfig.getInstance().setDefaults(config);

        BaseActivity base = Robolectric.buildActivity(BaseActivity.class, home).setup().get();
        // This is the AppCompat AlertDialog, unlike the framework one in the reset test.
        Jobs.waitUntil("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store;
        // Pops started intents until one carries a data URI, which is the store link; intents for
        // other screens have none.
        do store = shadowOf(base).getNextStartedActivity(); while (store.getData() == null);
        assertEquals("market://details?id=com.example.portal", String.valueOf(store.getData()));
    }

    @Test
    public void pushTokenIsRegisteredAfterSignInAndAgainWhenNew() {
        Jobs.signIn();
        assertTrue(server.devices().toString().contains(instanceToken()));

        // A new token from the push host reaches the server without a new sign-in.
        deliverToken("novo-token");
        Jobs.waitUntil("the new token", () -> server.devices().toString().contains("novo-token"));
        assertFalse(server.devices().toString().contains(instanceToken()));   // the phone's entry is replaced
    }
}
