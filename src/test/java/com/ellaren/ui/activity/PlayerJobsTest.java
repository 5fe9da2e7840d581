/*
 * Drives the live player screen under Robolectric against a backend started fresh for each test.
 * setUp starts the server, signs in and loads the server's cameras into the app, and tearDown
 * stops the server. The helpers open the player with the same intent extras the app uses, wait
 * until it has loaded, advance the main looper in 100 ms steps and count plays of a URL from the
 * log. The tests cover live playback, tapping, timeline playback and picking a day, screenshots,
 * and download requests. PlayerScreensTest imports open, start, text and idleFor, so changes to
 * their behaviour reach both classes.
 */
package com.ellaren.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.alvobex.timeline.Timeline;
import com.ellaren.Jobs;
import com.ellaren.database.CameraDao;
import com.ellaren.grupoft.R;
import com.ellaren.model.Camera2;
import com.ellaren.server.BackendServer;
import com.ellaren.util.CameraParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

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

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

/** The live player's jobs, started as WhitelabelActivity.startPlayer starts it, for the seed's stream-URL camera. */
@RunWith(RobolectricTestRunner.class)
public class PlayerJobsTest {
    private BackendServer server;
    /**
     * JUnit builds a new instance for each test, so this is the moment that test began, and it is
     * the fixed reference for the day arithmetic below.
     */
    private final long now = System.currentTimeMillis();

    @Before
    public void setUp() throws Exception {
        // The server must be running before signIn, because signing in talks to it.
        server = Jobs.startServer();
        Jobs.signIn();
        // The parser reads the cameras array from the server's own store, so the ids looked up
        // through CameraDao are the cameras the server answers for.
        CameraParser.parseDashboard(RuntimeEnvironment.getApplication(), server.store().get("cameras"));
    }

    @After
    public void tearDown() {
        // Runs even when an assertion fails, so no server outlives its test.
        Jobs.stop(server);
    }

    /** The player as startPlayer opens it (start 0: live), once the camera's permission has loaded. */
    static PlayerEasyCamActivity open(int cameraId, long start) {
        // A start of 0 makes start leave out the time extra, so the player opens live. The
        // calendar label turning non-empty is the only sign of loading waited for; nothing else
        // has settled when this returns.
        PlayerEasyCamActivity player = start(CameraDao.getCameraById(RuntimeEnvironment.getApplication(), cameraId), start);
        Jobs.waitUntil("the camera's permission", () -> !text(player, R.id.calendar).equals(""));
        return player;
    }

    /** The player opened five minutes into the seed's recording of an hour ago, once the timeline shows its records. */
    private PlayerEasyCamActivity openAtRecord() {
        // 300000 ms is five minutes after the first recording's start. The wait idles 100 ms per
        // poll so the timeline's requests and layout can finish.
        PlayerEasyCamActivity player = open(15, server.store().withArray("recordings").get(0).path("start").asLong() + 300000);
        Jobs.waitUntil("the timeline's records", () -> {
            idleFor(100);
            return preview(player.findViewById(R.id.timeline)) != null;
        });
        return player;
    }

    static PlayerEasyCamActivity start(Camera2 camera, long start) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerEasyCamActivity.class).putExtra("MYEASYCAMDEVICE", camera);
        // Only a non-zero start adds TIMESTARTNOTIFICATION, which is what separates a recorded
        // start from live.
        if (start != 0) intent.putExtra("TIMESTARTNOTIFICATION", start);
        // setup() runs create, start, resume and makes the window visible before the activity is
        // returned.
        return Robolectric.buildActivity(PlayerEasyCamActivity.class, intent).setup().get();
    }

    /** Live on the seed's stream-URL camera; its picture surface comes up as the window draws it. */
    private PlayerEasyCamActivity playLive() {
        PlayerEasyCamActivity player = open(15, 0);
        TextureView surface = player.findViewById(R.id.media_player_view);
        // Nothing has drawn the window, so the test hands the view a texture itself. The activity
        // must already have set the surface listener, or the next call throws a
        // NullPointerException.
        SurfaceTexture texture = new SurfaceTexture(false);
        surface.setSurfaceTexture(texture);
        surface.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, surface.getWidth(), surface.getHeight());
        // Fifteen 100 ms steps let the player's delayed posts run once the surface exists.
        idleFor(1500);
        return player;
    }

    static String text(android.app.Activity screen, int id) {
        // The view must be a TextView, or the cast fails.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static void idleFor(long millis) {
        // Time advances in 100 ms slices, so posts due at different times run in order. The total
        // rounds up to a multiple of 100. For example, idleFor(250) runs at t = 0, 100 and 200,
        // which is 300 ms in all.
        for (long t = 0; t < millis; t += 100) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** How many times the player was given the URL (its log says so). */
    private static int plays(String url) {
        int plays = 0;
        // Only exact "UrlVideo: " + url messages count, and each play adds one. Comparing against
        // an earlier count therefore detects a new play of a URL that has already played.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) if (("UrlVideo: " + url).equals(item.msg)) plays++;
        return plays;
    }

    /** Sets the time picker's clock to the time's hour and minute and confirms it with the picker's OK. */
    private static void pick(PlayerEasyCamActivity player, long time) {
        // The idle lets the fragment's view be created before it is looked up by its "MyClock"
        // tag.
        idleFor(100);
        View picker = ((DialogFragment) player.getSupportFragmentManager().findFragmentByTag("MyClock")).getView();
        // The default time zone is used, so the hour and minute match the local clock the picker
        // shows. Seconds are dropped.
        Calendar clock = Calendar.getInstance();
        clock.setTimeInMillis(time);
        ((RadialPickerLayout) picker.findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_time_picker))
                .setTime(new Timepoint(clock.get(Calendar.HOUR_OF_DAY), clock.get(Calendar.MINUTE)));
        picker.findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
    }

    /** The first record preview the timeline shows. */
    private static View preview(View view) {
        // Searches depth first and returns the first child of the first row under previewsParent.
        // It returns null when that parent has no rows or is not in the tree.
        if (view.getId() == R.id.previewsParent && ((ViewGroup) view).getChildCount() > 0) {
            return ((ViewGroup) ((ViewGroup) view).getChildAt(0)).getChildAt(0);
        }
        // The loop condition re-checks the instanceof, so a leaf view ends the loop at once and
        // yields null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = preview(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void liveViewPlaysTheCamerasStream() {
        PlayerEasyCamActivity player = playLive();
        assertEquals(View.GONE, player.findViewById(R.id.tryAgainError).getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.media_player_view).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.loadingSpinner).getVisibility());
        // The live label is what the golive button shows once the stream is playing.
        assertEquals("Você está ao vivo", text(player, R.id.golive));
    }

    @Test
    public void aTapLeavesTheLivePictureUnzoomed() {
        PlayerEasyCamActivity player = playLive();
        View picture = player.findViewById(R.id.media_player_view);
        long t = SystemClock.uptimeMillis();
        // Both events share down time t, and the up comes 50 ms later, one pointer at the same
        // spot. That is a tap and not a pinch, so the scale must stay exactly 1 (delta 0).
        picture.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        picture.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        assertEquals(1f, picture.getScaleX(), 0f);
    }

    @Test
    public void timelinePlaysARecordPicksAnotherDayAndGoesLive() {
        PlayerEasyCamActivity player = openAtRecord();
        preview(player.findViewById(R.id.timeline)).performClick();
        // The first preview is expected to belong to record 501. The log count is the proof that
        // it played.
        Jobs.waitUntil("the record", () -> plays("https://videoportal.example/records/15/501.mp4") > 0);
        // Once a record plays, the golive button drops its live label.
        assertEquals("Ao vivo", text(player, R.id.golive));

        player.findViewById(R.id.calendar).performClick();
        DatePickerDialog calendar = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The date range is measured in days and rounded. Bounds 7 × 86400000 ms apart give 7.
        assertEquals(7, Math.round((calendar.getDatePicker().getMaxDate() - calendar.getDatePicker().getMinDate()) / 86400000.0));
        Calendar dayBefore = Calendar.getInstance();
        // One hour ago minus one day puts the picker on the day before the seed's recording.
        dayBefore.setTimeInMillis(now - 3600000 - 86400000);
        calendar.updateDate(dayBefore.get(Calendar.YEAR), dayBefore.get(Calendar.MONTH), dayBefore.get(Calendar.DAY_OF_MONTH));
        synchronized (server.store()) {
            // The server answers once the scroll to that day has settled, as over a real network.
            calendar.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Thirty 100 ms steps run while the store's lock is still held.
            idleFor(3000);
        }
        Jobs.waitUntil("the records of the day before", () -> {
            idleFor(100);
            return preview(player.findViewById(R.id.timeline)) != null;
        });
        // After the day change, the first preview is expected to be that day's record 502.
        preview(player.findViewById(R.id.timeline)).performClick();
        Jobs.waitUntil("its record", () -> plays("https://videoportal.example/records/15/502.mp4") > 0);

        // Tapping golive leaves the record and returns to the live stream.
        player.findViewById(R.id.golive).performClick();
        idleFor(1500);
        assertEquals("Você está ao vivo", text(player, R.id.golive));
        assertEquals(View.GONE, player.findViewById(R.id.loadingSpinner).getVisibility());
    }

    @Test
    public void scrollingIntoTheGapAfterARecordPlaysThatRecord() {
        PlayerEasyCamActivity player = openAtRecord();
        // 1200000 ms is twenty minutes after the recording's start. The scroll target is checked
        // only by its effect, a new play of 501.
        long start = server.store().withArray("recordings").get(0).path("start").asLong();
        String url = "https://videoportal.example/records/15/501.mp4";
        // Counted before the scroll, so the wait below needs a play that the scroll itself caused.
        int before = plays(url);
        ((Timeline) player.findViewById(R.id.timeline)).scrollTo(start + 1200000, true, false);
        idleFor(1500);
        Jobs.waitUntil("the record played again", () -> plays(url) > before);
    }

    @Test
    public void screenshotSavesAPngOfTheFrameAndRegistersIt() {
        // The permission is granted before the player opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PlayerEasyCamActivity player = playLive();
        player.findViewById(R.id.screenshot).performClick();
        // The first insert into the content resolver carries the image's values. mime_type and
        // _data are MediaStore column names.
        ContentValues image = shadowOf(player.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("image/png", image.getAsString("mime_type"));
        // Decoding the file at _data proves a real bitmap was written, not just a row registered.
        assertTrue(BitmapFactory.decodeFile(image.getAsString("_data")) != null);
        // The server log arrives off the main thread, so it is polled. Exactly one entry is
        // expected.
        Jobs.waitUntil("the log", () -> server.store().withArray("logs").size() == 1);
        JsonNode log = server.store().withArray("logs").get(0);
        assertEquals("PRINT_SCREEN 15", log.path("type").asText() + " " + log.path("cameraId").asInt());
    }

    @Test
    public void downloadSendsTheRangeAndDescription() {
        PlayerEasyCamActivity player = openAtRecord();
        player.findViewById(R.id.savevideo).performClick();
        idleFor(100);
        // The idle after the click lets the "Download" fragment create its view.
        View dialog = ((DialogFragment) player.getSupportFragmentManager().findFragmentByTag("Download")).getView();
        ((TextView) dialog.findViewById(R.id.edittext_description)).setText("Entrega");
        // The default range is read before the click, as the dialog shows it.
        String from = ((TextView) dialog.findViewById(R.id.btn_initial)).getText().toString();
        String to = ((TextView) dialog.findViewById(R.id.btn_final)).getText().toString();
        dialog.findViewById(R.id.btn_download).performClick();
        Jobs.waitUntil("the request", () -> "Vídeo solicitado. Ele aparecerá em Meus vídeos".equals(ShadowToast.getTextOfLatestToast()));
        // The newest request is the last element of the records array.
        JsonNode record = server.store().withArray("records").get(server.store().withArray("records").size() - 1);
        assertEquals("Entrega 15", record.path("title").asText() + " " + record.path("Camera").path("id").asInt());
        SimpleDateFormat minute = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
        // Both sides are formatted to the minute in the default locale, so the seconds in the
        // record are ignored. endsWith allows text before the date on each button.
        assertTrue(from.endsWith(minute.format(record.path("start").asLong())) && to.endsWith(minute.format(record.path("finish").asLong())));
    }

    @Test
    public void downloadSendsTheRangePickedWithThePicker() {
        PlayerEasyCamActivity player = openAtRecord();
        long hour = server.store().withArray("recordings").get(0).path("start").asLong();
        player.findViewById(R.id.savevideo).performClick();
        idleFor(100);
        View dialog = ((DialogFragment) player.getSupportFragmentManager().findFragmentByTag("Download")).getView();
        ((TextView) dialog.findViewById(R.id.edittext_description)).setText("Entrada");
        dialog.findViewById(R.id.btn_initial).performClick();
        // 120000 ms and 480000 ms are two and eight minutes after the recording's start.
        pick(player, hour + 120000);
        // The start's OK opens the end's picker.
        pick(player, hour + 480000);
        idleFor(100);
        dialog.findViewById(R.id.btn_download).performClick();
        Jobs.waitUntil("the request", () -> "Vídeo solicitado. Ele aparecerá em Meus vídeos".equals(ShadowToast.getTextOfLatestToast()));
        JsonNode record = server.store().withArray("records").get(server.store().withArray("records").size() - 1);
        assertEquals("Entrada", record.path("title").asText());
        // Integer division truncates to whole minutes. For example, start + 120000 + 37000 becomes
        // start + 120000, but only when the recording's start is itself a whole minute.
        assertEquals(hour + 120000, record.path("start").asLong() / 60000 * 60000);
        assertEquals(hour + 480000, record.path("finish").asLong() / 60000 * 60000);
    }
}
