/*
 * Drives the smaller settings and start-up screens end to end under Robolectric, against a local
 * backend that is started fresh for each test and stopped after it. Each test first edits the
 * backend's stored user, whitelabel or camera records, then signs in, builds a screen from its
 * intent and clicks through it. It then waits for and checks the results in the server store, the
 * local user table, started intents, toasts or dynamic shortcuts. The location tests feed a
 * simulated platform fix and read the position back from the Firestore "positions" collection.
 * Work that is posted to the main looper only runs when the test idles that looper, so each test
 * idles it before it asserts.
 */
package com.ellaren.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ellaren.Jobs;
import com.ellaren.auth.ScheduleLoader;
import com.ellaren.database.UserDao;
import com.ellaren.grupoft.R;
import com.ellaren.model.Camera2;
import com.ellaren.model.MotionDetectionAreaDto;
import com.ellaren.server.BackendServer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.GeoPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The smaller screens of the settings: location sharing, shortcuts, survey, schedule, terms, dashboard. */
@RunWith(RobolectricTestRunner.class)
public class SmallScreensJobsTest {

    /**
     * One application context is shared by the screens, the ShortcutManager and LocationManager
     * shadows and UserDao, so state that one screen writes is visible to the next screen and to
     * the assertions.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets a new server, so changes to the store never leak from one test into
        // another.
        server = Jobs.startServer();
    }

    @After
    public void tearDown() {
        // JUnit runs this after every test, including failed ones, so no server is left running.
        Jobs.stop(server);
    }

    private ObjectNode user() {
        // Hands back the first stored user as a mutable node, so a test can set flags before a
        // screen reads them and can read the flags a screen saves.
        return (ObjectNode) server.users().get(0);
    }

    /** Signs in and opens the home screen, which does its start-up work. */
    private BaseActivity home() {
        // setup() runs create, start and resume with the sign-in intent, so the home screen's
        // start-up work has already begun when this returns.
        return Robolectric.buildActivity(BaseActivity.class, Jobs.signIn()).setup().get();
    }

    @Test
    public void locationSharingAsksSavesAddsTheShortcutAndSendsPositions() {
        // The personal panic button needs both the whitelabel flag and the user's permission; the
        // next assertion checks that the button is shown.
        server.store().with("whitelabel").put("has_personal_panic", true);
        ((ObjectNode) user().get("permissions")).put("can_send_personal_panic", true);
        Jobs.signIn();
        SettingsPushNotificationActivity push = Robolectric.buildActivity(SettingsPushNotificationActivity.class,
                new Intent(context, SettingsPushNotificationActivity.class)).setup().get();
        assertTrue(push.findViewById(R.id.btn_personal_panic).isShown());
        push.findViewById(R.id.btn_personal_panic).performClick();
        Intent intent = shadowOf(push).getNextStartedActivity();
        assertEquals(ConfigurationActivity.class.getName(), intent.getComponent().getClassName());
        ConfigurationActivity config = Robolectric.buildActivity(ConfigurationActivity.class, intent).setup().get();

        // The first switch in the configuration list is the one for location sharing; clicking it
        // opens a confirmation dialog, and the positive button of that dialog leads to the
        // permission request.
        SettingsJobsTest.switchAt(config.findViewById(R.id.recycler_config), 0).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the dialog's handler run, so the permission request is recorded before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        String[] asked = shadowOf(config).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        // Robolectric does not answer a permission request by itself, so the test grants the
        // permissions the screen asked for and then delivers the result, marked as granted,
        // straight to the screen.
        shadowOf((Application) context).grantPermissions(asked);
        config.onRequestPermissionsResult(1006, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        config.findViewById(R.id.save).performClick();
        // Saving is asynchronous, so the test polls the stored user; once the flag is true, a
        // dynamic shortcut with the id "myLocation" must exist.
        Jobs.waitUntil("the saved flag", () -> user().path("allowSendLocation").asBoolean());
        ShortcutInfo shortcut = context.getSystemService(ShortcutManager.class).getDynamicShortcuts().get(0);
        assertEquals("myLocation", shortcut.getId());

        // The help screen binds GpsService; the platform location reaches Firestore.
        MyLocationActivity help = Robolectric.buildActivity(MyLocationActivity.class, shortcut.getIntent()).setup().get();
        // Idling runs the screen's posted start-up work before the status text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(help.getString(R.string.my_location_sending), ((TextView) help.findViewById(R.id.txt_my_location)).getText().toString());
        // sentLatitude hands back what Firestore stored, so a match within 1e-6 shows that the
        // simulated fix arrived unchanged.
        assertEquals(-23.55, sentLatitude(-23.55), 1e-6);
        help.findViewById(R.id.btn_stop_location).performClick();
        // The stop button ends the sending and finishes the screen.
        assertTrue(help.isFinishing());
    }

    /** The platform reports a fix at this latitude; the latitude of the position the app sent to Firestore. */
    private double sentLatitude(double latitude) {
        // Every fix is tagged with the GPS provider and uses the same longitude; callers vary only
        // the latitude.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(-46.63);
        // The shadow passes the fix to the registered listeners, and idling then runs the
        // main-looper work that sends it.
        shadowOf(context.getSystemService(LocationManager.class)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        // Only the first document of "positions" is read, so the check relies on that collection
        // holding nothing but this test's position.
        return ((GeoPoint) FirebaseFirestore.getInstance().collection("positions").get().getResult()
                .iterator().next().get("location")).getLatitude();
    }

    @Test
    public void homeOfAUserWhoSharesLocationSendsPositions() {
        // No configuration screen is used here: a user who already has allowSendLocation and the
        // granted permission makes the home screen start sending by itself.
        user().put("allowSendLocation", true);
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        home();
        assertEquals(-22.9, sentLatitude(-22.9), 1e-6);
    }

    @Test
    public void panicShortcutSendsThePersonalPanicAndShowsTheOutcome() {
        server.store().with("whitelabel").put("has_personal_panic", true);
        ((ObjectNode) user().get("permissions")).put("can_send_personal_panic", true);
        // With panic enabled on the server and on the user, the "myLocation" shortcut intent makes
        // MyLocationActivity send a personal panic as soon as it is set up.
        home().createLocationShortcut();
        Intent panic = context.getSystemService(ShortcutManager.class).getDynamicShortcuts().stream()
                .filter(s -> s.getId().equals("myLocation")).findFirst().get().getIntent();
        Activity help = Robolectric.buildActivity(MyLocationActivity.class, panic).setup().get();
        Jobs.waitUntil("the sent toast", () -> help.getString(R.string.panic_alert_sent).equals(ShadowToast.getTextOfLatestToast()));
        // The stored panic record carries userId 1.
        assertEquals(1, server.store().get("personalPanics").get(0).path("userId").asInt());

        // The server refuses a user without the permission: the screen says it is not in the plan.
        ((ObjectNode) user().get("permissions")).put("can_send_personal_panic", false);
        // A second screen is built from the same intent after the server withdraws the permission;
        // the first screen is used only as a context for getString.
        Robolectric.buildActivity(MyLocationActivity.class, panic).setup();
        Jobs.waitUntil("the refusal", () -> help.getString(R.string.panic_alert_buy).equals(ShadowToast.getTextOfLatestToast()));
        // The count is still one, so the refused request stored nothing.
        assertEquals(1, server.store().get("personalPanics").size());
    }

    @Test
    public void statusShortcutFlipsAllNotificationsOnTheServer() {
        // Setting up the home screen publishes the "status" shortcut that is looked up next.
        home();
        ShortcutInfo status = context.getSystemService(ShortcutManager.class).getDynamicShortcuts().stream()
                .filter(s -> s.getId().equals("status")).findFirst().get();
        Activity shortcut = Robolectric.buildActivity(ChangeStatusNotificationActivity.class, status.getIntent()).setup().get();
        // From the seeded state the shortcut turns notifications off, so the toast shows the "off"
        // message and the stored pushAll becomes false.
        Jobs.waitUntil("the toast", () -> shortcut.getString(R.string.msg_status_changed_off).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(user().path("pushAll").asBoolean());
        assertTrue(shortcut.isFinishing());
    }

    @Test
    public void npsSurveySendsTheScoreAndText() {
        user().put("isNpsSurveyAvailable", true);
        // Because the survey flag is set before sign-in, the home screen starts the survey for a
        // result, and the test captures that intent.
        ShadowActivity.IntentForResult survey = shadowOf(home()).getNextStartedActivityForResult();
        NpsSurveyActivity nps = Robolectric.buildActivity(NpsSurveyActivity.class, survey.intent).setup().get();
        ((LinearLayout) nps.findViewById(R.id.layout_buttons)).findViewWithTag("9").performClick();
        ((EditText) nps.findViewById(R.id.txt_description)).setText("Boa imagem");
        // The button tagged "9" selects a score of 9; OK sends the score together with the typed
        // text.
        nps.findViewById(R.id.btn_ok).performClick();
        // The screen finishes only after the answer has been sent, so finishing is the signal to
        // wait for.
        Jobs.waitUntil("the answer", nps::isFinishing);
        JsonNode answer = server.store().get("surveys").get(0);
        assertEquals(9, answer.path("score").asInt());
        assertEquals("Boa imagem", answer.path("scoreJustification").asText());
        // The flag is cleared both on the server and in the local user copy, so the survey is not
        // offered again.
        assertFalse(user().path("isNpsSurveyAvailable").asBoolean());
        assertFalse(UserDao.getUser(context).isNpsSurveyAvailable());
    }

    @Test
    public void scheduleOfTheCameraLoads() {
        Jobs.signIn();
        ScheduleNotificationActivity screen = Robolectric.buildActivity(ScheduleNotificationActivity.class,
                new Intent(context, ScheduleNotificationActivity.class).putExtra(ScheduleNotificationActivity.cameraIdExtra, 11)).setup().get();
        List<MotionDetectionAreaDto> areas = new ArrayList<>();
        // The loader is driven directly, with the screen as its context; the other callbacks are
        // empty, so an unauthorized, forbidden or failed answer leaves the list empty and the wait
        // below fails.
        new ScheduleLoader(screen, new ScheduleLoader.ScheduleCallback() {
            public void onUnauthorized() { }
            public void onNoPermission() { }
            public void onError(Object reason) { }
            public void onScheduleLoaded(List<MotionDetectionAreaDto> schedule) {
                areas.addAll(schedule);
            }
        }).loadSchedule(11);
        // Camera 11 is seeded with two motion detection areas.
        Jobs.waitUntil("the schedule", () -> areas.size() == 2);
    }

    @Test
    public void termsLoadAndTheirAcceptanceIsSaved() {
        // The flag is cleared before sign-in, so the local user copy also starts as not accepted.
        user().put("didAcceptUseTerms", false);
        Jobs.signIn();
        TermsOfUseActivity terms = Robolectric.buildActivity(TermsOfUseActivity.class, new Intent(context, TermsOfUseActivity.class)).setup().get();
        TextView text = terms.findViewById(R.id.txt_terms);
        // The terms text arrives asynchronously, so the test polls until it begins with the
        // expected heading.
        Jobs.waitUntil("the terms", () -> text.getText().toString().startsWith("Termos de uso"));
        terms.findViewById(R.id.btn_accept).performClick();
        Jobs.waitUntil("the acceptance", terms::isFinishing);
        assertTrue(user().path("didAcceptUseTerms").asBoolean());
        // Acceptance is saved to both the server user and the local copy.
        assertTrue(UserDao.getUser(context).isAcceptUseTerms());
    }

    @Test
    public void dashboardSectionsLoadAndOpenThePlayer() {
        Jobs.signIn();
        Mosaic mosaic = Robolectric.buildActivity(Mosaic.class, new Intent(context, Mosaic.class)).setup().get();
        RecyclerView sections = mosaic.findViewById(R.id.recycler_mosaic);
        // The seeded dashboard holds one section.
        Jobs.waitUntil("the sections", () -> sections.getAdapter().getItemCount() == 1);
        TextView section = (TextView) SettingsJobsTest.rowAt(sections, 0);
        assertEquals("Centro", section.getText().toString());
        section.performClick();
        Intent player = shadowOf(mosaic).getNextStartedActivity();
        assertEquals(PlayerEasyCamActivity.class.getName(), player.getComponent().getClassName());
        // The player receives the section's camera as a serializable Camera2 under
        // "MYEASYCAMDEVICE".
        assertEquals("Quintal", ((Camera2) player.getSerializableExtra("MYEASYCAMDEVICE")).getTitle());
    }

    @Test
    public void aDashboardCameraWithItsWebRtcFlagSetOpensWithWebRtc() {
        // Camera 13 is flagged in the store before sign-in, so the dashboard loads it with
        // is_webrtc already set.
        for (JsonNode camera : server.store().get("cameras")) if (camera.path("id").asInt() == 13) ((ObjectNode) camera).put("is_webrtc", true);
        Jobs.signIn();
        Mosaic mosaic = Robolectric.buildActivity(Mosaic.class, new Intent(context, Mosaic.class)).setup().get();
        RecyclerView sections = mosaic.findViewById(R.id.recycler_mosaic);
        Jobs.waitUntil("the sections", () -> sections.getAdapter().getItemCount() == 1);
        SettingsJobsTest.rowAt(sections, 0).performClick();
        assertTrue(((Camera2) shadowOf(mosaic).getNextStartedActivity().getSerializableExtra("MYEASYCAMDEVICE")).isWebrtc());
    }

    @Test
    public void anUnauthorizedAnswerWithNoStoredUserOpensTheSignInPage() {
        // No sign-in happens here, so there is no stored user when the redirect is triggered.
        NotificationSearchActivity screen = Robolectric.buildActivity(NotificationSearchActivity.class,
                new Intent(context, NotificationSearchActivity.class)).setup().get();
        screen.redirectOnUnauthorized();
        // nextStarted checks that the next started activity is AuthActivity.
        AuthJobsTest.nextStarted(screen, AuthActivity.class);
    }
}
