/*
 * Checks where the player's buttons lead, the paths for cameras 11 and 12, and how the player
 * reacts when the server refuses a camera. It runs against the same fresh backend as
 * PlayerJobsTest and reuses its open, start, text and idleFor helpers. Tests change what the
 * server answers mid-test by editing its JSON store, start follow-up activities from captured
 * intents, and poll with Jobs.waitUntil while idling the looper. allowSendLocation is set on the
 * first user for every test. Location permission, though, is granted only in the panic test that
 * expects a location.
 */
package com.ellaren.ui.activity;

import static com.ellaren.ui.activity.PlayerJobsTest.idleFor;
import static com.ellaren.ui.activity.PlayerJobsTest.open;
import static com.ellaren.ui.activity.PlayerJobsTest.start;
import static com.ellaren.ui.activity.PlayerJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ellaren.Jobs;
import com.ellaren.database.CameraDao;
import com.ellaren.grupoft.R;
import com.ellaren.model.Camera2;
import com.ellaren.server.BackendServer;
import com.ellaren.util.CameraParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** What the player's buttons open, the smart camera's device paths, and the player's permission rule. */
@RunWith(RobolectricTestRunner.class)
public class PlayerScreensTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Jobs.startServer();
        ((ObjectNode) server.users().get(0)).put("allowSendLocation", true);
        Jobs.signIn();
        CameraParser.parseDashboard(RuntimeEnvironment.getApplication(), server.store().get("cameras"));
    }

    @After
    public void tearDown() {
        Jobs.stop(server);
    }

    private static void waitForRows(RecyclerView list, int rows) {
        // Polls with 100 ms idles until exactly this many rows are laid out. More rows keep it
        // waiting too.
        Jobs.waitUntil(rows + " rows", () -> {
            idleFor(100);
            return list.getChildCount() == rows;
        });
    }

    private ObjectNode camera15() {
        // Returns the server's own node and not a copy, so puts on it change later answers. It
        // returns null when there is no camera 15.
        for (JsonNode camera : server.store().get("cameras")) if (camera.path("id").asInt() == 15) return (ObjectNode) camera;
        return null;
    }

    private static String row(RecyclerView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.txt_email_shared)).getText().toString();
    }

    @Test
    public void chatButtonOpensTheCamerasChatList() {
        PlayerEasyCamActivity player = open(15, 0);
        player.findViewById(R.id.chat).performClick();
        // getNextStartedActivity removes the intent from the queue, so each started screen can be
        // read only once.
        Intent chat = shadowOf(player).getNextStartedActivity();
        assertEquals(ChatListActivity.class.getName(), chat.getComponent().getClassName());
        // Both extras are joined into one string so a single assert checks the id and the title
        // together.
        assertEquals("15 Recepção", chat.getIntExtra("CAMERA_ID", 0) + " " + chat.getStringExtra("CAMERA_TITLE"));
    }

    @Test
    public void aPlateAlertOpensTheNotificationDetail() {
        Camera2 camera = CameraDao.getCameraById(RuntimeEnvironment.getApplication(), 15);
        // The camera's notification is made a PLATE alert. Started with a time one minute ago, the
        // player is expected to open the detail screen on its own.
        camera.getCameraNotification().setType("PLATE");
        camera.getCameraNotification().setImageUrl("https://videoportal.example/alerts/n-2.jpg");
        PlayerEasyCamActivity player = start(camera, System.currentTimeMillis() - 60000);
        // The lambda cannot assign a local variable, so a one-element array carries the intent out
        // of the wait.
        Intent[] detail = new Intent[1];
        Jobs.waitUntil("the detail", () -> (detail[0] = shadowOf(player).getNextStartedActivity()) != null);
        assertEquals(NotificationInformActivity.class.getName(), detail[0].getComponent().getClassName());
        assertEquals("PLATE", ((Camera2) detail[0].getSerializableExtra("MYEASYCAMDEVICE")).getCameraNotification().getType());
    }

    @Test
    public void settingsButtonOpensTheCamerasPushSettingsWhichLoadAndSave() {
        PlayerEasyCamActivity player = open(15, 0);
        player.findViewById(R.id.configButton).performClick();
        Intent settings = shadowOf(player).getNextStartedActivity();
        // The id arrives wrapped with Parceler, so it is unwrapped before comparing.
        assertEquals(15, (int) Parcels.<Integer>unwrap(settings.getParcelableExtra("camera_id")));
        CameraConfigActivity screen = Robolectric.buildActivity(CameraConfigActivity.class, settings).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_config);
        waitForRows(list, 5);
        // The wait below accepts only a camera-15 entry whose movement is false and whose all is
        // true. Row 1 is therefore expected to be the movement switch.
        list.getChildAt(1).findViewById(R.id.switch_val).performClick();
        screen.findViewById(R.id.save).performClick();
        Jobs.waitUntil("the saved settings", () -> {
            for (JsonNode saved : server.store().withArray("cameraNotifications")) {
                if (saved.path("CameraId").asInt() == 15 && !saved.path("movement").asBoolean()) return saved.path("all").asBoolean();
            }
            return false;
        });
    }

    @Test
    public void shareListsInvitesRemovesAndTogglesChatOnTheServer() {
        SharedCameraActivity share = Robolectric.buildActivity(SharedCameraActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SharedCameraActivity.class).putExtra("id_camera", 15)).setup().get();
        RecyclerView list = share.findViewById(R.id.recycler_shared_emails);
        // One share exists before the invite. After it there are two, and after the trash on row 0
        // the invited address is the only one left.
        waitForRows(list, 1);
        assertEquals("bruno@exemplo.com.br", row(list, 0));
        ((TextView) share.findViewById(R.id.edit_share_email)).setText("carla@exemplo.com.br");
        share.findViewById(R.id.btn_share_invite).performClick();
        waitForRows(list, 2);
        list.getChildAt(0).findViewById(R.id.btn_trash).performClick();
        waitForRows(list, 1);
        assertEquals("carla@exemplo.com.br", row(list, 0));
        share.findViewById(R.id.switch_share_chat).performClick();
        ObjectNode camera = camera15();
        Jobs.waitUntil("chat off", () -> !camera.path("shareChat").asBoolean());
        // The JSON is compared exactly, so field order and the accepted flag must match.
        assertEquals("[{\"userId\":3,\"accepted\":false}]", camera.get("shares").toString());
    }

    @Test
    public void smartCameraConnectsTakesANewPasswordAndUpdatesItsFirmware() {
        // Granted before the player opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        PlayerEasyCamActivity player = open(11, 0);
        // The camera still has its factory password: the player has it take a new one from the server, and reconnects.
        Jobs.waitUntil("the new password", () -> !"admin".equals(CameraDao.getCameraById(player, 11).getDevicePassword()));
        String password = CameraDao.getCameraById(player, 11).getDevicePassword();
        // The server's p2p_pass must match the password stored locally.
        for (JsonNode camera : server.store().get("cameras")) if (camera.path("id").asInt() == 11) assertEquals(password, camera.path("p2p_pass").asText());
        Jobs.waitUntil("the camera's stream with it", () -> player.findViewById(R.id.tutkPlayer).getVisibility() == View.VISIBLE);
        Jobs.waitUntil("the newer firmware offered", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Nova versão disponível: 2.1.0".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        View talk = player.findViewById(R.id.talk);
        assertEquals(View.VISIBLE, talk.getVisibility());
        // The timeline's sixth child is the view that holding talk shows and releasing it hides.
        View highlight = ((ViewGroup) player.findViewById(R.id.timeline)).getChildAt(5);
        long t = SystemClock.uptimeMillis();
        // The touch goes down and stays down through the 1500 ms idle. The matching up is sent at
        // t + 1500.
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        idleFor(1500);
        assertEquals(View.VISIBLE, highlight.getVisibility());
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(View.GONE, highlight.getVisibility());

        player.findViewById(R.id.configButton).performClick();
        Intent settings = shadowOf(player).getNextStartedActivity();
        assertEquals(EasycamSettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals("ZWE-000111-ABCDE", ((Camera2) settings.getSerializableExtra("MYEASYCAMDEVICE")).getStreamName());
        assertTrue(settings.getBooleanExtra("IS_CAMERA_OWNER", false));
        EasycamSettingsActivity screen = Robolectric.buildActivity(EasycamSettingsActivity.class, settings).setup().get();
        assertEquals("Versão do firmware: 2.0.0.0", text(screen, R.id.txt_firmware_version));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_update_firmware).getVisibility());
        screen.findViewById(R.id.btn_update_firmware).performClick();
        // The update runs only after the confirmation dialog's positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Jobs.waitUntil("the update", () -> "Atualização concluída".equals(ShadowToast.getTextOfLatestToast()));
        // RESULT_FIRST_USER is the result expected once the update completes.
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(screen).getResultCode());
    }

    private static boolean logged(String start) {
        // A prefix match on any log message. The tests only check whether a line appeared, never
        // how often.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) if (item.msg.startsWith(start)) return true;
        return false;
    }

    @Test
    public void intelbrasCameraPlaysThroughTheSdkAndStopsOnLeaving() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerEasyCamActivity.class)
                .putExtra("MYEASYCAMDEVICE", CameraDao.getCameraById(RuntimeEnvironment.getApplication(), 12));
        // The controller is kept so the test can drive the lifecycle to destroy later.
        ActivityController<PlayerEasyCamActivity> screen = Robolectric.buildActivity(PlayerEasyCamActivity.class, intent).setup();
        Jobs.waitUntil("the camera's stream playing", () -> logged("play success"));
        View view = screen.get().findViewById(R.id.intelbras_player);
        assertEquals(View.VISIBLE, view.getVisibility());
        // Before leaving, the release lines must not have appeared yet.
        assertFalse(logged("statistics begin"));
        idleFor(100);
        // A real sleep, because the stream thread runs outside the main looper, which idleFor only
        // advances.
        Thread.sleep(2000);
        assertTrue(streaming());   // the camera still sends, and the decoder port stays open
        assertFalse(logged("freePlayer"));
        // Pause, stop and destroy in that order, as when the screen is left.
        screen.pause().stop().destroy();
        assertEquals(View.GONE, view.getVisibility());
        assertTrue(logged("statistics begin"));   // the stream player, released
        assertTrue(logged("freePlayer"));
        // The stream thread ends on its own time, so its exit is polled.
        Jobs.waitUntil("the stream stopping", () -> !streaming());
    }

    /** Whether the stream client still sends Garagem's live stream. */
    private static boolean streaming() {
        // Checks the names of all live threads. The stream counts as running while a thread with
        // that exact name exists.
        for (Thread thread : Thread.getAllStackTraces().keySet()) if (thread.getName().equals("EZStream F22233344")) return true;
        return false;
    }

    @Test
    public void deniedPermissionShowsItsMessageAndRetriesOrSendsBack() {
        ObjectNode camera = camera15();
        camera.put("UserId", 2);  // the server no longer lets the user see it
        PlayerEasyCamActivity owner = start(CameraDao.getCameraById(RuntimeEnvironment.getApplication(), 15), 0);
        // The owner is not sent away. It shows a retry countdown, matched by prefix because the
        // seconds change.
        Jobs.waitUntil("the retry message", () -> text(owner, R.id.txt_loading_top_message).startsWith("Erro ao carregar a linha do tempo. Tentando em"));
        camera.put("UserId", 1);
        // UserId is restored first. Then 7000 ms of idling lets the retry timer fire and reload.
        idleFor(7000);
        // "7 dias" on the calendar marks a loaded timeline.
        Jobs.waitUntil("the timeline", () -> text(owner, R.id.calendar).equals("7 dias"));
        assertEquals(View.GONE, owner.findViewById(R.id.txt_loading_top_message).getVisibility());

        camera.put("UserId", 2);
        Camera2 shared = CameraDao.getCameraById(RuntimeEnvironment.getApplication(), 15);
        // A non-owner takes the refusal path with a dialog instead of the retry.
        shared.setOwner(false);
        PlayerEasyCamActivity other = start(shared, 0);
        Jobs.waitUntil("the message", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        idleFor(1000);
        // After another second of idling, exactly one AlertDialog must have been shown, so
        // repeated failures must not stack dialogs.
        assertEquals(1, ShadowAlertDialog.getShownDialogs().stream().filter(shown -> shown instanceof AlertDialog).count());   // asked once
        AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Você não tem permissão para ver esta câmera", shadowOf(message).getMessage().toString());
        // The neutral button is expected to finish the player and remove camera 15 from the local
        // store.
        message.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idleFor(100);
        assertTrue(other.isFinishing());
        assertNull(CameraDao.getCameraById(RuntimeEnvironment.getApplication(), 15));
    }

    @Test
    public void panicAlertHeldFiveSecondsSendsTheLastLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-23.5);
        here.setLongitude(-46.6);
        here.setTime(System.currentTimeMillis());
        // The simulated fix is what the location manager reports as the last location when the
        // alert is sent.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(here);
        JsonNode alert = holdAlert("Alerta de pânico enviado");
        assertEquals(15, alert.path("cameraId").asInt());
        assertEquals("-23.5 -46.6", alert.path("location").path("latitude").asText() + " " + alert.path("location").path("longitude").asText());
    }

    /** Holds the alert button of a new player on the camera 15 for 5 s; the last alert the server has. */
    private JsonNode holdAlert(String toast) {
        PlayerEasyCamActivity player = open(15, 0);
        long t = SystemClock.uptimeMillis();
        player.findViewById(R.id.alert).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        idleFor(5500);
        Jobs.waitUntil(toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
        ArrayNode alerts = server.store().withArray("panicAlerts");
        return alerts.size() == 0 ? null : alerts.get(alerts.size() - 1);
    }

    @Test
    public void panicAlertGoesWithoutLocationUnlessAllowedAndARefusalShowsThePlanMessage() {
        // This test grants no location permission, so the alert goes without a location even
        // though allowSendLocation is on.
        assertTrue(holdAlert("Alerta de pânico enviado").path("location").isNull());
        ((ObjectNode) server.users().get(0).get("permissions")).put("canUsePanic", false);
        holdAlert("Alerta de pânico não disponível no seu plano");
        assertEquals(1, server.store().withArray("panicAlerts").size());
    }
}
