/*
 * Exercises the settings menu and the screens it opens under Robolectric against a fresh backend
 * per test: the account screen and its password dialog, the user's push settings, and one camera's
 * push settings. There is no sign-in in setUp; each test signs in itself or, in the password case,
 * deliberately changes credentials. Tests find RecyclerView rows by adapter position and idle the
 * main looper after each action so views and fragments exist before they are read. Results are
 * checked both through toasts and in the server's stored users and notification records.
 */
package com.ellaren.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ellaren.Jobs;
import com.ellaren.database.UserDao;
import com.ellaren.dialogs.ChangePasswordDialog;
import com.ellaren.grupoft.R;
import com.ellaren.server.BackendServer;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The jobs of the settings menu and the screens it leads to, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * Taken when the instance is built, which for JUnit means once per test.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Jobs.startServer();
    }

    @After
    public void tearDown() {
        Jobs.stop(server);
    }

    static View rowAt(RecyclerView list, int position) {
        // Scrolling first makes sure a holder is bound for the position. A position beyond the
        // list leaves findViewHolderForAdapterPosition null, and the next call throws.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static SwitchCompat switchAt(RecyclerView list, int position) {
        return rowAt(list, position).findViewById(R.id.switch_val);
    }

    /** Opens the account screen's password dialog from its row. */
    static Dialog passwordDialog(SettingsUser account) {
        // Row 3 of the account list is the one that opens the password dialog.
        rowAt(account.findViewById(R.id.recycler_config), 3).findViewById(R.id.name_config).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment is found by the dialog class's full name, used as its tag.
        return ((DialogFragment) account.getSupportFragmentManager()
                .findFragmentByTag(ChangePasswordDialog.class.getName())).getDialog();
    }

    /**
     * Fills all three fields before pressing OK, then idles so validation and any dismiss have run
     * before the test looks.
     */
    static void confirm(Dialog dialog, String old, String password, String again) {
        ((EditText) dialog.findViewById(R.id.edittext_password_old)).setText(old);
        ((EditText) dialog.findViewById(R.id.edittext_password_new)).setText(password);
        ((EditText) dialog.findViewById(R.id.edittext_password_confirm)).setText(again);
        dialog.findViewById(R.id.dialog_button_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SettingsUser account() {
        // Signing in first gives the screen a user to show.
        Jobs.signIn();
        return Robolectric.buildActivity(SettingsUser.class, new Intent(context, SettingsUser.class)).setup().get();
    }

    @Test
    public void settingsMenuOpensEachScreenAndLogoutReturnsToSignIn() {
        // With terms of use enabled, the menu has a fifth screen row, and logout moves to the
        // sixth.
        server.store().with("whitelabel").put("enable_terms_of_use", true);
        Intent homeIntent = Jobs.signIn();
        BaseActivity home = Robolectric.buildActivity(BaseActivity.class, homeIntent).setup().get();
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(2);
        ShadowActivity.IntentForResult settings = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(ConfigControllerActivity.class.getName(), settings.intent.getComponent().getClassName());

        ConfigControllerActivity menu = Robolectric.buildActivity(ConfigControllerActivity.class, settings.intent).setup().get();
        RecyclerView rows = menu.findViewById(R.id.recycler_config);
        Class<?>[] screens = {SettingsUser.class, Mosaic.class, NotificationHistoryActivity.class,
                SettingsPushNotificationActivity.class, TermsOfUseActivity.class};
        // Row i must open screens[i], so the menu's row order has to match this array.
        for (int i = 0; i < screens.length; i++) {
            rowAt(rows, i).performClick();
            assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }

        // The push host handed the install's token to the app's service, which keeps it; sign-in registered it.
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        assertTrue(server.devices().toString().contains(token));
        // The row after the last screen is logout. It must remove the device token on the server
        // and the local user.
        rowAt(rows, screens.length).performClick();
        Jobs.waitUntil("the logout", menu::isFinishing);
        // The result code 1800 is the value fed back to home below.
        assertEquals(1800, shadowOf(menu).getResultCode());
        assertFalse(server.devices().toString().contains(token));
        assertNull(UserDao.getUser(context));

        // Handing the same code to home makes it start the sign-in screen.
        shadowOf(home).receiveResult(settings.intent, 1800, null);
        assertEquals(AuthActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void accountSavesTheNameAndChangesThePassword() {
        SettingsUser account = account();
        ((EditText) rowAt(account.findViewById(R.id.recycler_config), 1).findViewById(R.id.name)).setText("Ana Lima");
        account.findViewById(R.id.save).performClick();
        Jobs.waitUntil("the saved name", () -> "Ana Lima".equals(server.users().get(0).path("name").asText()));
        Jobs.waitUntil("the toast", () -> account.getString(R.string.updated_user).equals(ShadowToast.getTextOfLatestToast()));

        confirm(passwordDialog(account), Jobs.PASSWORD, "NovaSenha1", "NovaSenha1");
        Jobs.waitUntil("the toast", () -> account.getString(R.string.password_updated).equals(ShadowToast.getTextOfLatestToast()));
        // A fresh sign-in screen logs in with the new password. A started next activity shows the
        // server accepted it.
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        auth.loginWithCredentials(Jobs.EMAIL, "NovaSenha1");
        Jobs.waitUntil("the home screen", () -> shadowOf(auth).getNextStartedActivity() != null);
    }

    @Test
    public void passwordChangeIsRefusedBeforeSendingAndWithAWrongCurrentPassword() {
        SettingsUser account = account();
        Dialog dialog = passwordDialog(account);
        // Mismatched confirmation: an error on the confirm field.
        confirm(dialog, Jobs.PASSWORD, "NovaSenha1", "NovaSenha2");
        assertNotNull(((EditText) dialog.findViewById(R.id.edittext_password_confirm)).getError());
        // Spaces only: an error on the new-password field.
        confirm(dialog, Jobs.PASSWORD, "      ", "      ");
        assertNotNull(((EditText) dialog.findViewById(R.id.edittext_password_new)).getError());
        // The dialog stays open and the server's password is unchanged, so both checks stop the
        // change before anything is sent.
        assertTrue(dialog.isShowing());
        assertEquals(Jobs.PASSWORD, server.users().get(0).path("password").asText());

        // A wrong current password passes the local checks, so the dialog closes and only the
        // server's answer turns it down.
        confirm(dialog, "errada", "NovaSenha1", "NovaSenha1");
        assertFalse(dialog.isShowing());
        Jobs.waitUntil("the toast", () -> account.getString(R.string.invalid_actual_password).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Jobs.PASSWORD, server.users().get(0).path("password").asText());
    }

    @Test
    public void pushSettingsLoadFromTheUserAndSave() {
        Jobs.signIn();
        SettingsPushNotificationActivity push = Robolectric.buildActivity(SettingsPushNotificationActivity.class,
                new Intent(context, SettingsPushNotificationActivity.class)).setup().get();
        RecyclerView rows = push.findViewById(R.id.recycler_config);
        // Rows follow the user's stored flags: row 1 is movement, on, and row 5 is neural, off.
        assertTrue(switchAt(rows, 1).isChecked());   // movement
        assertFalse(switchAt(rows, 5).isChecked());  // neural
        switchAt(rows, 1).performClick();
        push.findViewById(R.id.save).performClick();
        // Only movement is turned off; neural must keep its false value after the save.
        Jobs.waitUntil("the saved flags", () -> !server.users().get(0).path("pushMovement").asBoolean());
        assertFalse(server.users().get(0).path("pushNeural").asBoolean());
        Jobs.waitUntil("the toast", () -> push.getString(R.string.updated_notification).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void cameraPushSettingsLoadAndSaveForThatCamera() {
        Jobs.signIn();
        // The extras are wrapped with Parceler, the way the screen unwraps them.
        Intent intent = new Intent(context, CameraConfigActivity.class)
                .putExtra("camera_id", Parcels.wrap(Integer.valueOf(12)))
                .putExtra("camera_name", Parcels.wrap("Garagem"))
                .putExtra("camera_owner", Parcels.wrap(Boolean.TRUE));
        // The record is seeded before the screen is built, so the screen loads these values
        // instead of defaults.
        server.store().withArray("cameraNotifications").addObject().put("CameraId", 12).put("UserId", 1)
                .put("all", true).put("panic", false).put("status", true).put("movement", true).put("neural", false);
        CameraConfigActivity camera = Robolectric.buildActivity(CameraConfigActivity.class, intent).setup().get();
        RecyclerView rows = camera.findViewById(R.id.recycler_config);
        // Loading is asynchronous, so the wait requires an adapter with all five rows.
        Jobs.waitUntil("the camera's settings", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 5);
        // Row 3 reflects the seeded panic flag, false, and row 4 is neural, turned on next.
        assertFalse(switchAt(rows, 3).isChecked());  // panic
        switchAt(rows, 4).performClick();            // neural on
        camera.findViewById(R.id.save).performClick();
        // Only the seeded entry at index 0 is checked, so the save must update that record itself.
        Jobs.waitUntil("the saved settings", () -> server.store().get("cameraNotifications").get(0).path("neural").asBoolean());
        assertFalse(server.store().get("cameraNotifications").get(0).path("panic").asBoolean());
    }
}
