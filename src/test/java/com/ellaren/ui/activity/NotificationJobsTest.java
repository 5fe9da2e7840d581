/*
 * Robolectric tests of the notification history, its search form and the notification detail, run
 * against a BackendServer whose JSON store each test edits in place. setUp does three things: it
 * notes how many notifications are seeded, signs in, and loads the server's cameras into the app's
 * local camera data, so camera ids in notifications resolve to Camera2 objects. The main looper is
 * advanced by hand with idle(), and most steps wait a second afterwards so posted work runs and a
 * held click lock is released. swipeDelete, withText and touch work purely on dispatched touch
 * events and view trees. image and assertPages poll a ViewPager's fragments until their bitmaps
 * are set.
 */
package com.ellaren.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.ellaren.Jobs;
import com.ellaren.core.view.Utils;
import com.ellaren.database.CameraDao;
import com.ellaren.grupoft.R;
import com.ellaren.model.Camera2;
import com.ellaren.model.MotionEvent2;
import com.ellaren.server.BackendServer;
import com.ellaren.util.CameraParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The notification history, its filter and the notification detail, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private BackendServer server;
    /**
     * Read before any test adds notifications, so expected counts can be written as seeded plus
     * the number added.
     */
    private int seeded;

    @Before
    public void setUp() throws Exception {
        server = Jobs.startServer();
        seeded = server.store().get("notifications").size();
        Jobs.signIn();
        // Fills the local camera data that the history, the player intent and
        // CameraDao.getCameraById read.
        CameraParser.parseDashboard(context, server.store().get("cameras"));
    }

    @After
    public void tearDown() {
        Jobs.stop(server);
    }

    /** A notification of the signed-in user in the server's store, like the first one. */
    private void addNotification(String rowKey, int cameraId, String type, Date date) {
        // deepCopy keeps the first notification unchanged. The copy keeps every other field and
        // overrides only the row key, camera, type and the date, written in the UTC format the
        // store uses. The copy is appended to the array the server reads.
        server.store().withArray("notifications").add(((ObjectNode) server.store().get("notifications").get(0).deepCopy())
                .put("RowKey", rowKey).put("CameraId", cameraId).put("NotificationType", type).put("Date", Utils.getDateUtcFormat(date)));
    }

    private ObjectNode stored(String rowKey) {
        // Returns the live node, so callers can change it in place, or null once the notification
        // has been deleted.
        for (JsonNode item : server.store().get("notifications")) if (item.path("RowKey").asText().equals(rowKey)) return (ObjectNode) item;
        return null;
    }

    private NotificationHistoryActivity openHistory(int rows) {
        NotificationHistoryActivity history = Robolectric.buildActivity(NotificationHistoryActivity.class,
                new Intent(context, NotificationHistoryActivity.class)).setup().get();
        RecyclerView list = history.findViewById(R.id.recycler_history);
        // Waits for both the adapter count and at least one laid-out child, since row() needs a
        // view holder to exist.
        Jobs.waitUntil(rows + " rows", () -> list.getAdapter().getItemCount() == rows && list.getChildCount() > 0);
        // After the load, one second passes so the first tap is not swallowed by the click lock.
        idle(1000);
        return history;
    }

    static void idle(long millis) { // the clock runs on: posted work and the click lock's release
        // Runs every main-looper task that falls due within this span of Robolectric's clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static View row(Activity history, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // callers scroll to far rows first.
        return ((RecyclerView) history.findViewById(R.id.recycler_history)).findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static View withText(View view, String text) {
        // contentEquals compares against any CharSequence, styled text included. The search is
        // depth-first in child order and returns the first match, or null.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    static void touch(View view, int action, float x, float y) {
        // Both times are 0 and there is no meta state. The short idle lets the handlers' posted
        // work run between events.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        idle(20);
    }

    /** Drags a row to the left past its button, lets go, and taps the button it uncovered. */
    static void swipeDelete(View list, View row) {
        // An offscreen bitmap the size of the list, used only so the list can be drawn.
        Canvas canvas = new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888));
        // Starts 10 pixels inside the right edge, at the row's vertical middle.
        float x = list.getWidth() - 10, y = row.getTop() + row.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        // Eight 50-pixel moves drag the row 400 pixels to the left.
        for (int i = 1; i <= 8; i++) touch(list, MotionEvent.ACTION_MOVE, x - 50 * i, y);
        list.draw(canvas); // the swipe follows the row as it is drawn
        // Releases at the same 400-pixel offset the moves reached.
        touch(list, MotionEvent.ACTION_UP, x - 400, y);
        // Lets the row settle in its open position before it is drawn again.
        idle(1000);
        list.draw(canvas);
        // Taps 150 pixels left of the list's right edge, inside the area the swipe uncovered.
        touch(list, MotionEvent.ACTION_DOWN, x - 140, y);
        touch(list, MotionEvent.ACTION_UP, x - 140, y);
    }

    @Test
    public void historyRefreshesDeletesOpensThePlayerAndFallsBackToTheStoredOnes() {
        NotificationHistoryActivity history = openHistory(seeded);
        // Newest first: the top row is the most recent seeded notification.
        assertEquals("Placa detectada", text(row(history, 0), R.id.txt_title));

        Date newest = new Date();
        addNotification("n-3", 11, "movement", newest);
        history.onRefresh(); // where a pull ends once the spinner's animation ran (Robolectric draws no frames)
        RecyclerView list = history.findViewById(R.id.recycler_history);
        // The added notification is newer than every seeded one, so it must take the top row and
        // push the seeded ones down by one.
        Jobs.waitUntil("the newer one", () -> list.getAdapter().getItemCount() == seeded + 1 && "Movimento detectado".equals(text(row(history, 0), R.id.txt_title)));

        idle(1000);
        // After the insertion, position 2 holds the seeded notification "n-1".
        swipeDelete(list, row(history, 2));
        Jobs.waitUntil("the deleted row", () -> list.getAdapter().getItemCount() == seeded);
        // The delete removes the notification from the server's store, not just from the list.
        assertNull(stored("n-1"));

        idle(1000);
        row(history, 0).performClick();
        Intent player = shadowOf(history).getNextStartedActivity();
        assertEquals(PlayerEasyCamActivity.class.getName(), player.getComponent().getClassName());
        // The player gets the notification's time in milliseconds and the camera whose remote id
        // matches the notification's CameraId, 11.
        assertEquals(newest.getTime(), player.getLongExtra("TIMESTARTNOTIFICATION", 0));
        assertEquals(11, ((Camera2) player.getSerializableExtra("MYEASYCAMDEVICE")).getRemoteId());
        // Opening a notification marks it read on the server, then hides its unread icon. The next
        // row stays unread.
        Jobs.waitUntil("read on the server", () -> stored("n-3").path("Read").asBoolean());
        Jobs.waitUntil("shown read", () -> row(history, 0).findViewById(R.id.img_not_read).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, row(history, 1).findViewById(R.id.img_not_read).getVisibility());

        server.stop();
        // With the server down, the history still shows the seeded count of rows from what the app
        // kept, and reports the error in a toast.
        openHistory(seeded);
        assertEquals(context.getString(R.string.error_title), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPullWithinTheSecondAfterALoadEndsItsSpinner() {
        NotificationHistoryActivity history = Robolectric.buildActivity(NotificationHistoryActivity.class,
                new Intent(context, NotificationHistoryActivity.class)).setup().get();
        RecyclerView list = history.findViewById(R.id.recycler_history);
        Jobs.waitUntil(seeded + " rows", () -> list.getAdapter().getItemCount() == seeded);
        SwipeRefreshLayout swipe = history.findViewById(R.id.swipe_refresh);
        // Sets the spinner as a pull would, then refreshes straight after the load, with no idle
        // in between.
        swipe.setRefreshing(true);
        history.onRefresh();
        idle(2000);
        // Even a refresh that comes too soon after the load must turn the spinner off.
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void eachSeededTypeShowsItsOwnTitleAndBody() {
        NotificationHistoryActivity history = openHistory(seeded);
        RecyclerView list = history.findViewById(R.id.recycler_history);
        Set<String> titles = new HashSet<>(), bodies = new HashSet<>();
        for (int position = 0; position < seeded; position++) {
            // Scrolling and idling make the row at this position get bound, so row() finds its
            // holder.
            list.scrollToPosition(position);
            idle(100);
            titles.add(text(row(history, position), R.id.txt_title));
            bodies.add(text(row(history, position), R.id.txt_body));
        }
        // One distinct title and one distinct body per seeded notification means no two types
        // share a text.
        assertEquals(seeded, titles.size());
        assertEquals(seeded, bodies.size());
        assertTrue(bodies.contains("Pânico acionado na câmera Portaria"));
    }

    @Test
    public void filterReturnsTypeCameraAndDatesToTheHistory() {
        Date recent = new Date();
        // Of the three added notifications, only n-3 combines a plate type, camera 12 and today's
        // date. n-4 is on camera 11 and n-5 is a movement.
        addNotification("n-3", 12, "blackListPlate", recent);
        addNotification("n-4", 11, "blackListPlate", recent);
        addNotification("n-5", 12, "movement", recent);
        NotificationHistoryActivity history = openHistory(seeded + 3);

        withText(history.getWindow().getDecorView(), context.getString(R.string.search)).performClick();
        IntentForResult search = shadowOf(history).getNextStartedActivityForResult();
        // The history starts the form for a result with request code 1.
        assertEquals(1, search.requestCode);
        NotificationSearchActivity form = Robolectric.buildActivity(NotificationSearchActivity.class, search.intent).setup().get();
        ((CheckBox) form.findViewById(R.id.chk_plate)).setChecked(true);
        ((TextView) form.findViewById(R.id.search_camera)).setText("Garagem");
        form.findViewById(R.id.edt_date_finish).performClick(); // today, and the start goes to its beginning
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        withText(form.getWindow().getDecorView(), context.getString(R.string.ok)).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        // Hands the form's result intent back to the history, as returning from the form would.
        shadowOf(history).receiveResult(search.intent, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        RecyclerView list = history.findViewById(R.id.recycler_history);
        // Only n-3 passes the filter; the seeded ones and the other two are left out.
        Jobs.waitUntil("the filtered list", () -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        row(history, 0).performClick();
        // The one remaining row is an added notification, carrying the added time.
        assertEquals(recent.getTime(), shadowOf(history).getNextStartedActivity().getLongExtra("TIMESTARTNOTIFICATION", 0));
    }

    private void picture(String rowKey, int width, int height) throws Exception {
        // Writes a black PNG of the given size and puts its absolute path in the notification's
        // Image field, so the picture's size can be checked on the detail's pages.
        File file = File.createTempFile(rowKey, ".png");
        file.deleteOnExit();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        stored(rowKey).put("Image", file.getAbsolutePath());
    }

    /** The detail the player opens with the device it got from the history's tap. */
    private NotificationInformActivity openDetail(int position) {
        NotificationHistoryActivity history = openHistory(seeded);
        row(history, position).performClick();
        // The detail is built with the same device the history handed to the player.
        Camera2 device = (Camera2) shadowOf(history).getNextStartedActivity().getSerializableExtra("MYEASYCAMDEVICE");
        return Robolectric.buildActivity(NotificationInformActivity.class,
                new Intent(context, NotificationInformActivity.class).putExtra("MYEASYCAMDEVICE", device)).setup().get();
    }

    static Bitmap image(ViewPager pager, int page) {
        // A page's fragment may not have created its view yet. This returns null until the view
        // exists and holds a BitmapDrawable, so callers poll it.
        View view = ((FragmentPagerItemAdapter) pager.getAdapter()).getPage(page).getView();
        Object image = view == null ? null : ((ImageView) view.findViewById(R.id.image_complete)).getDrawable();
        return image instanceof BitmapDrawable ? ((BitmapDrawable) image).getBitmap() : null;
    }

    static void assertPages(NotificationInformActivity detail, String... sizes) {
        ViewPager pager = detail.findViewById(R.id.view_pager);
        // The page count must equal the number of sizes given.
        assertEquals(sizes.length, pager.getAdapter().getCount());
        for (int page = 0; page < sizes.length; page++) {
            // Switching without animation lets the pager create that page's fragment.
            pager.setCurrentItem(page, false);
            // A copy of the loop variable for the lambda, which can only capture effectively final
            // locals.
            int current = page;
            Jobs.waitUntil("page " + page, () -> image(pager, current) != null);
            // Each page's bitmap must match its expected size, written as width "x" height.
            assertEquals(sizes[page], image(pager, page).getWidth() + "x" + image(pager, page).getHeight());
        }
    }

    @Test
    public void detailShowsThePictureAndItsCrops() throws Exception {
        // n-2 gets a 100x80 picture and n-1 a 40x30 one.
        picture("n-2", 100, 80);
        picture("n-1", 40, 30);
        NotificationInformActivity detail = openDetail(0);
        View root = detail.getWindow().getDecorView();
        assertEquals(context.getString(R.string.plate_title), text(root, R.id.txt_title_page));
        assertEquals("ABC1D23", text(root, R.id.txt_plate_desc));
        assertEquals("Roubado", text(root, R.id.txt_situation_desc));
        assertPages(detail, "100x80", "60x40", "20x10"); // whole, car, plate
        // The next notification's detail shows its own picture (a movement: no crops).
        assertPages(openDetail(1), "40x30");
    }

    @Test
    public void aPersonAtThePicturesCornerIsCroppedInsideThePicture() throws Exception {
        File file = File.createTempFile("person", ".png");
        file.deleteOnExit();
        ImageIO.write(new BufferedImage(100, 80, BufferedImage.TYPE_INT_RGB), "png", file);
        // The camera as the player gets it from a person detection's push.
        Camera2 camera = CameraDao.getCameraById(context, 11);
        // Object detection with a local image path, as the player's camera would carry it from a
        // push.
        camera.getCameraNotification().setType("OBJECT_DETECTION");
        camera.getCameraNotification().setImageUrl(file.getAbsolutePath());
        JSONObject event = new JSONObject().put("MotionDetectionAreaId", "[1]").put("objectType", "person")
                .put("start", "0").put("finish", "1").put("boundary_box", new JSONArray().put("[0.5, 0.5, 1.0, 1.0]").toString());
        List<MotionEvent2> events = new ArrayList<>();
        events.add(new MotionEvent2(event));
        camera.getCameraNotification().setMovementArea(events);
        NotificationInformActivity detail = Robolectric.buildActivity(NotificationInformActivity.class,
                new Intent(context, NotificationInformActivity.class).putExtra("MYEASYCAMDEVICE", camera)).setup().get();
        // Two pages: the whole 100x80 picture and the person's 50x40 crop.
        assertPages(detail, "100x80", "50x40");
    }
}
