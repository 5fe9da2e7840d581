/*
 * Robolectric tests that start the app as a launcher would. The launch intent must resolve to
 * AuthActivity, and its window must show the sign-in texts. A second test seeds a user and a
 * whitelabel through the DAOs, builds every activity the package declares with one intent that
 * carries the extras those screens read, and gathers every failure into one report. visibleTexts
 * walks the view tree to collect what a user could see.
 */
package com.ellaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellaren.auth.CameraBrand;
import com.ellaren.database.UserDao;
import com.ellaren.database.WhitelabelDao;
import com.ellaren.model.Camera2;
import com.ellaren.model.CameraNotificationSchedule;
import com.ellaren.model.User;
import com.ellaren.model.Whitelabel;
import com.ellaren.ui.activity.AuthActivity;
import com.ellaren.ui.activity.NotificationHistoryActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app starts as its host starts it, and every declared screen opens with its caller's intent. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Robolectric's application instance, which the first test checks is the app's own
     * EllarenApplication.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Recurses only into visible views, so children of a GONE or INVISIBLE parent are left out
     * even when they are VISIBLE themselves. Each TextView adds two entries, its text and its
     * hint, and a missing hint becomes the text "null" through String.valueOf.
     */
    static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                texts.add(((TextView) view).getText().toString());
                texts.add(String.valueOf(((TextView) view).getHint()));
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return texts;
    }

    @Test
    public void launcherShowsTheSignInPage() {
        assertTrue(context instanceof EllarenApplication);
        // Resolved from the manifest's launcher entry; a null intent here would make the next line
        // throw NullPointerException.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(AuthActivity.class.getName(), launch.getComponent().getClassName());

        // setup() runs create, start, postCreate, resume and visible, so the layout is attached
        // and shown before the texts are read.
        Activity activity = Robolectric.buildActivity(AuthActivity.class, launch).setup().get();
        List<String> texts = visibleTexts(activity.getWindow().getDecorView());
        // The assertion message prints every collected text, so a failure shows what the page did
        // display.
        assertTrue(texts.toString(), texts.contains("E-mail") && texts.contains("Senha") && texts.contains("Esqueci minha senha"));
    }

    @Test
    public void everyDeclaredScreenOpensWithItsCallersIntent() throws Exception {
        User user = new User();
        user.setName("Ana Souza");
        user.setEmail("ana@exemplo.com.br");
        // Seeded through the same DAOs the app uses, so screens that load these rows start with
        // data. Each save must report success or the test stops here.
        assertTrue(UserDao.saveUser(context, user));
        Whitelabel whitelabel = new Whitelabel();
        whitelabel.setName("Ellaren");
        whitelabel.setMobileColorPrimary("#1565C0");
        whitelabel.setMobileHeader("#0D47A1");
        whitelabel.setChat(true);
        assertTrue(WhitelabelDao.saveWhitelabel(context, whitelabel));
        Camera2 camera = new Camera2();
        camera.setRemoteId(11);
        camera.setTitle("Portaria");
        camera.setFactory("HIKVISION");
        camera.setPlan("7dias");
        camera.setStreamUrl("https://videoportal.example/live/portaria.m3u8");

        List<String> failed = new ArrayList<>();
        // GET_ACTIVITIES lists every activity the package declares, and each one is built in turn.
        for (ActivityInfo info : context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            // asSubclass runs outside the try, so a declared name that is not an Activity throws
            // ClassCastException and ends the test.
            Class<? extends Activity> screen = Class.forName(info.name).asSubclass(Activity.class);
            // One intent serves every screen; a screen ignores extras under keys it doesn't read.
            Intent intent = new Intent(context, screen)
                    .putExtra("MYEASYCAMDEVICE", camera)                      // WhitelabelActivity.startPlayer
                    .putExtra("CAMERA_ID", 11).putExtra("CAMERA_TITLE", "Portaria")  // the player's chat button
                    .putExtra("camera_id", Parcels.wrap(11))                  // the player's settings button
                    .putExtra("camera_name", Parcels.wrap("Portaria"))
                    .putExtra("camera_owner", Parcels.wrap(true))
                    .putExtra("camera_enum", CameraBrand.ZOWEE)               // SelectModelSmartCamActivity
                    .putExtra(NotificationHistoryActivity.SEARCH_EXTRA, new CameraNotificationSchedule());
            try {
                // Only RuntimeException is caught, so an Error thrown by a screen still ends the
                // test at once.
                Robolectric.buildActivity(screen, intent).setup();
            } catch (RuntimeException e) {
                failed.add(info.name + ": " + e);
            }
        }
        // Comparing against an empty list, rather than only checking isEmpty, makes a failure
        // print each failing screen with its exception.
        assertEquals(new ArrayList<String>(), failed);
    }
}
