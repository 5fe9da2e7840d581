/*
 * Drives the recordings player screen under Robolectric against a local backend, opening it as the
 * videos list or a tapped push would and checking playback, the timelapse clock, rename, share,
 * download and the sign-in detour. Each test gets a server from setUp, builds an intent, and
 * starts the screen through start, which keeps the controller so tearDown can destroy it before
 * the server stops. open and the push tests then block in waitUntil until playing sees both the
 * player's URL log line and the visible position view. Later steps read the server's JSON store
 * through record to check what the screen sent.
 */
package com.ellaren.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static com.ellaren.Jobs.waitUntil;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ellaren.Jobs;
import com.ellaren.domain.service.PushJobsTest;
import com.ellaren.grupoft.R;
import com.ellaren.model.Camera2;
import com.ellaren.model.Video;
import com.ellaren.server.BackendServer;
import com.ellaren.util.LenientObjectMapper;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/** The recordings screen's jobs, started as the videos list and a push start it. */
@RunWith(RobolectricTestRunner.class)
public class WatchMyVideosJobsTest {
    /**
     * The tests expect record 101 in the server's store to carry this URL and title; the push
     * extras reuse both, so the push tests play the same record.
     */
    private static final String URL = "https://videoportal.example/records/rec-101.mp4", TITLE = "Entrada de veículo";
    /**
     * Started anew before each test and stopped in tearDown, so changes a test makes to its store
     * or users stay within that test.
     */
    private BackendServer server;
    /**
     * Set only by start; it stays null when a test never opens the screen, and tearDown then skips
     * the lifecycle calls.
     */
    private ActivityController<WatchMyVideos> controller;

    @Before
    public void setUp() throws Exception {
        server = Jobs.startServer();
        Jobs.signIn();
    }

    @After
    public void tearDown() {
        // Closing the screen stops the player's position timer (it would post into the next test).
        if (controller != null) controller.pause().stop().destroy();
        Jobs.stop(server);
    }

    private WatchMyVideos start(Intent intent) {
        // setup() runs the screen through create, start and resume before the test sees it; only
        // the last controller is kept, so a second start in one test would leave the first screen
        // undestroyed.
        return (controller = Robolectric.buildActivity(WatchMyVideos.class, intent)).setup().get();
    }

    /** Opens the screen as MyVideosFragment.openVideo does for the record with this id. */
    private WatchMyVideos open(int id) throws Exception {
        // The records are read back from the server's JSON store into Video objects, so a test
        // that edits the store before calling open gets its edits into the intent.
        ArrayList<Video> timelapses = new ArrayList<>(), records = new LenientObjectMapper().readValue(
                server.store().get("records").toString(), new TypeReference<ArrayList<Video>>() {});
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WatchMyVideos.class);
        for (Video video : records) {
            // Timelapses are gathered in store order; the chosen record gets listTimelapse only
            // when it is an AUTO_TIMELAPSE one, and null otherwise.
            boolean timelapse = video.getTypeVideo().equals("AUTO_TIMELAPSE");
            if (timelapse) timelapses.add(video);
            // No match leaves the intent without a video extra; a repeated id overwrites the
            // extras, so the last record with it wins.
            if (video.getId() == id) intent.putExtra("video", video).putExtra("listTimelapse", timelapse ? timelapses : null);
        }
        WatchMyVideos screen = start(intent);
        // The awaited URL is the record's videoUrl as the store holds it now, so it follows an
        // edit made before the call.
        waitUntil("the record playing", () -> playing(screen, record(id).path("videoUrl").asText()));
        return screen;
    }

    /** The player was given the URL (its log says so) and shows it playing. */
    private static boolean playing(WatchMyVideos screen, String url) {
        boolean asked = false;
        // Any log line so far whose message is exactly this text counts, whichever screen wrote
        // it.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) asked |= ("UrlVideo: " + url).equals(item.msg);
        // Both are needed: the URL alone in the log is not enough until the position view is
        // shown.
        return asked && screen.findViewById(R.id.display_video_position).getVisibility() == View.VISIBLE;
    }

    private static void idle(Duration time) {
        // Advances the main looper's clock by this much and runs what falls due; Duration.ZERO
        // runs only the tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    private JsonNode record(int id) {
        // Linear search of the store; null when no record has the id, so a caller's path() on it
        // would throw.
        for (JsonNode record : server.store().get("records")) if (record.path("id").asInt() == id) return record;
        return null;
    }

    /** The next screen started of this class (null: the chooser). */
    private static IntentForResult started(WatchMyVideos screen, Class<?> type) {
        // A one-element array because the lambda cannot assign a local variable.
        IntentForResult[] next = new IntentForResult[1];
        // Each poll pops one started activity, so ones that do not match are consumed and lost; a
        // null type matches by the text "null" of an intent without a component.
        waitUntil("a started " + type, () -> (next[0] = shadowOf(screen).getNextStartedActivityForResult()) != null
                && String.valueOf(next[0].intent.getComponent()).contains(type == null ? "null" : type.getName()));
        return next[0];
    }

    /** A view in the list's row that shows the given title. */
    private static View row(WatchMyVideos screen, String title, int viewId) {
        // Only rows currently laid out as children are searched, so a row scrolled out of view is
        // not found.
        RecyclerView list = screen.findViewById(R.id.recycler_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.title);
            // isShown also requires every parent to be visible, so hidden rows with the same title
            // are skipped.
            if (text != null && text.isShown() && title.contentEquals(text.getText())) {
                // A viewId of 0 asks for the row itself, which is what a tap on the row needs.
                return viewId == 0 ? list.getChildAt(i) : list.getChildAt(i).findViewById(viewId);
            }
        }
        // Failing here names the missing title instead of returning null.
        throw new AssertionError("no row " + title);
    }

    @Test
    public void playsTheRecordAndAnotherPickedTimelapse() throws Exception {
        // Record 102 is a timelapse, so its row list holds the other timelapses; the row titled
        // "Garagem 16/11" plays tl-103.mp4.
        WatchMyVideos screen = open(102);
        row(screen, "Garagem 16/11", 0).performClick();
        waitUntil("the other timelapse playing", () -> playing(screen, "https://videoportal.example/timelapses/tl-103.mp4"));
    }

    @Test
    public void timelapseTimeShowsAndOpensTheLivePlayerThere() throws Exception {
        WatchMyVideos screen = open(102);
        TextView seeLive = screen.findViewById(R.id.btn_see_timeline);
        // The button's text changing to see_video is taken as the sign that the timelapse metadata
        // arrived.
        waitUntil("the timelapse metadata", () -> seeLive.getText().toString().equals(screen.getString(R.string.see_video)));
        // 31 s into the video: the metadata maps 30 s of video to noon of the recorded day.
        idle(Duration.ofSeconds(31));
        // The expected text is formatted with the default locale and time zone, so it matches what
        // the screen shows whatever zone the test runs in.
        String noon = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault()).format(new Date(1700049600000L));
        TextView position = screen.findViewById(R.id.display_video_position);
        waitUntil("the recorded time under the video", () -> position.getText().toString().equals(noon));
        seeLive.performClick();
        Intent player = started(screen, PlayerEasyCamActivity.class).intent;
        // The live player gets the same instant the position view shows, so it opens at the
        // recorded time.
        assertEquals(1700049600000L, player.getLongExtra("TIMESTARTNOTIFICATION", 0));
        assertEquals(12, ((Camera2) player.getSerializableExtra("MYEASYCAMDEVICE")).getRemoteId());
    }

    @Test
    public void renameReachesTheServerAndTheScreen() throws Exception {
        WatchMyVideos screen = open(101);
        row(screen, TITLE, R.id.btn_title).performClick();
        // Runs the posted work so that the rename dialog is showing before it is looked up.
        idle(Duration.ZERO);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).setText("Carro na portaria");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("the dialog closed", () -> !dialog.isShowing());
        // The new title has to reach the server's store, the header and the list row; row() throws
        // if the row is missing.
        assertEquals("Carro na portaria", record(101).path("title").asText());
        assertEquals("Carro na portaria", ((TextView) screen.findViewById(R.id.cameraTitle)).getText().toString());
        row(screen, "Carro na portaria", R.id.title);
    }

    @Test
    public void shareAsksTheChooserToSendTheUrl() throws Exception {
        WatchMyVideos screen = open(101);
        row(screen, TITLE, R.id.btn_share).performClick();
        // A null type waits for the chooser, whose component is null; 5050 is the request code the
        // screen uses for it.
        IntentForResult chooser = started(screen, null);
        assertEquals(5050, chooser.requestCode);
        // The chooser wraps the real ACTION_SEND intent, whose text carries the record's URL.
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(URL, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Taps download; the storage permission is asked and the host grants it. */
    private DownloadManager download(WatchMyVideos screen) {
        row(screen, TITLE, R.id.btn_download).performClick();
        idle(Duration.ZERO);
        // The screen's last permission request gives the exact permissions to grant.
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        shadowOf(screen.getApplication()).grantPermissions(asked);
        // The permission result is delivered here by a direct call to onRequestPermissionsResult;
        // a fresh int array is all zeros, and 0 is PERMISSION_GRANTED.
        screen.onRequestPermissionsResult(WatchMyVideos.REQUEST_PERMISSION_CODE, asked, new int[asked.length]); // 0: granted
        return screen.getSystemService(DownloadManager.class);
    }

    @Test
    public void downloadTellsTheServerAndAsksTheDownloadManager() throws Exception {
        WatchMyVideos screen = open(101);
        DownloadManager downloads = download(screen);
        // The request is awaited because it is enqueued only after the server has counted the
        // download.
        waitUntil("the download request", () -> shadowOf(downloads).getRequestCount() == 1);
        assertEquals(1, record(101).path("downloads").asInt());
        assertEquals(URL, shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
        // The shadow request is marked successful before the broadcast, so the screen's completion
        // check sees a finished download and shows open_download.
        shadowOf(shadowOf(downloads).getRequest(0)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        screen.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        idle(Duration.ZERO);
        assertEquals(screen.getString(R.string.open_download), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDownloadGoneBeforeItsBroadcastIsLeftAlone() throws Exception {
        WatchMyVideos screen = open(101);
        DownloadManager downloads = download(screen);
        waitUntil("the download request", () -> shadowOf(downloads).getRequestCount() == 1);
        // Removes id 0, taken as the request enqueued above; nothing is asserted after, so the
        // test passes as long as handling the broadcast throws nothing.
        downloads.remove(0);
        screen.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        idle(Duration.ZERO);
    }

    @Test
    public void aRecordUrlWithoutExtensionSavesUnderTheTitle() throws Exception {
        ((ObjectNode) record(101)).put("videoUrl", "https://videoportal.example/records/rec-101");
        WatchMyVideos screen = open(101);
        DownloadManager downloads = download(screen);
        waitUntil("the download request", () -> shadowOf(downloads).getRequestCount() == 1);
        assertEquals(TITLE, shadowOf(shadowOf(downloads).getRequest(0)).getDestination().getLastPathSegment());
    }

    @Test
    public void aDownloadTheServerRefusesSaysSoAndFetchesNothing() throws Exception {
        WatchMyVideos screen = open(101);
        ((ObjectNode) server.users().get(0).get("permissions")).put("canSeeDownload", false);
        DownloadManager downloads = download(screen);
        String refused = screen.getString(R.string.not_has_permission);
        waitUntil("the refusal", () -> refused.equals(ShadowToast.getTextOfLatestToast()));
        // A refused download must not reach the DownloadManager at all.
        assertEquals(0, shadowOf(downloads).getRequestCount());
    }

    /** The extras a tapped push notification carries for a record (all strings). */
    private static Intent fromPush() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WatchMyVideos.class);
        // Pairs of key and value, every value a string as a push delivers them; the array's length
        // must stay even.
        String[] data = {"type", "CAMERA_DOWNLOAD", "cId", "11", "cTitle", "Portaria", "cStreamName", "ZWE-000111-ABCDE",
                "cSlug", "aovivo", "dId", "101", "dTitle", TITLE, "dType", "download", "dStatus", "1",
                "dStart", "1700000000000", "dFinish", "1700000060000", "dCreatedDate", "2023-11-14T22:13:20.000Z",
                "dURL", URL, "dShotURL", ""};
        // Steps by two so each key is put with the value that follows it.
        for (int i = 0; i < data.length; i += 2) intent.putExtra(data[i], data[i + 1]);
        return intent;
    }

    @Test
    public void fromAPushTheSessionIsCheckedAndTheRecordPlays() {
        // The screen gets only the push extras, so it has to check the session itself before
        // playing the record.
        WatchMyVideos screen = start(fromPush());
        waitUntil("the record playing", () -> playing(screen, URL));
    }

    @Test
    public void aTappedDownloadReadyNotificationOpensTheScreenPlayingTheRecord() {
        // The push host hands the message to the app's service; the open sign-in page posts it.
        PushJobsTest.deliver(fromPush().setComponent(null).setAction("com.google.firebase.MESSAGING_EVENT")
                .putExtra("gcm.n.click_action", "CAMERA_DOWNLOAD").putExtra("gcm.n.title_loc_key", "DOWNLOAD_TITLE")
                .putExtra("gcm.n.body_loc_key", "DOWNLOAD_BODY").putExtra("gcm.n.body_loc_args", new String[]{"Portaria", TITLE}));
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        waitUntil("the notification", () -> notifications.getActiveNotifications().length > 0);
        Notification posted = notifications.getActiveNotifications()[0].getNotification();
        assertEquals("Vídeo pronto", posted.extras.getString(Notification.EXTRA_TITLE));
        // The tap starts the screen that declares the click action, with the push's data.
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        // The tap intent names only the click action, so the package manager resolves which
        // activity declares it.
        ActivityInfo target = context.getPackageManager().resolveActivity(tap, 0).activityInfo;
        assertEquals(WatchMyVideos.class.getName(), target.name);
        // The class is set on the intent to make it explicit, since Robolectric starts the screen
        // from a concrete class.
        WatchMyVideos screen = start(tap.setClassName(context, target.name));
        waitUntil("the record playing", () -> playing(screen, URL));
    }

    @Test
    public void fromAPushWithAnExpiredSessionTheSignInPageKeepsTheRecord() throws Exception {
        // The session check answers 401; the sign-in page keeps the push to reopen the record after.
        server.expireSessions();
        WatchMyVideos screen = start(fromPush());
        Intent signIn = started(screen, AuthActivity.class).intent;
        // The bundle records the screen to reopen and the push's record id, so sign-in can return
        // to record 101.
        assertEquals("WatchMyVideos", signIn.getBundleExtra("IsBundle").getString("class"));
        assertEquals("101", signIn.getBundleExtra("IsBundle").getString("dId"));
        // With an expired session the record must not play before sign-in.
        assertFalse(playing(screen, URL));
    }
}
