/*
 * Drives the signed-in home screen against a fresh BackendServer for each test. Before each test,
 * signIn starts the server, selects the cameras page through the static
 * BaseActivity.selectedMenuItem, and builds the activity from the intent Jobs.signIn returns; stop
 * tears the server down. Helpers read the lists straight from their ItemListAdapter, cut them into
 * sections, and force a row to be bound so it can be clicked. Tests edit the server's JSON store
 * to change what the next load returns. Waits go through Jobs.waitUntil because loads finish off
 * the main thread, and the static helpers are shared with HomeRulesTest.
 */
package com.ellaren.cameralist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.ellaren.Jobs;
import com.ellaren.dialogs.ConfirmationDialog;
import com.ellaren.grupoft.R;
import com.ellaren.home.fragments.ChatListFragment;
import com.ellaren.model.Camera2;
import com.ellaren.model.Video;
import com.ellaren.server.BackendServer;
import com.ellaren.ui.activity.BaseActivity;
import com.ellaren.ui.activity.ConfigControllerActivity;
import com.ellaren.ui.activity.PlayerEasyCamActivity;
import com.ellaren.ui.activity.SelectModelSmartCamActivity;
import com.ellaren.ui.activity.WatchMyVideos;
import com.ellaren.ui.adapter.ItemListAdapter;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The home screen's jobs after sign-in, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    BackendServer server;
    BaseActivity home;

    @Before
    public void signIn() throws Exception {
        server = Jobs.startServer();
        // selectedMenuItem is static and survives between tests, so it is set before every build;
        // 1 is the cameras page, as the menu test below confirms.
        BaseActivity.selectedMenuItem = 1;
        home = Robolectric.buildActivity(BaseActivity.class, Jobs.signIn()).setup().get();
    }

    @After
    public void stop() {
        Jobs.stop(server);
    }

    /** The titles the list shows, sections as "#title". */
    public static List<String> shown(RecyclerView list) {
        // A camera row with a header is a section marker and comes out as "#" plus the header. Any
        // other camera row gives its title, with String.valueOf turning a null title into "null",
        // and anything that is not a Camera2 is cast to Video. A list with no adapter yet gives an
        // empty list, so waitUntil keeps polling instead of failing.
        List<String> titles = new ArrayList<>();
        ItemListAdapter<?> adapter = (ItemListAdapter<?>) list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            Object item = adapter.getItem(i);
            titles.add(item instanceof Camera2 ? (((Camera2) item).getHeader() != null ? "#" + ((Camera2) item).getHeader()
                    : String.valueOf(((Camera2) item).getTitle())) : ((Video) item).getTitle());
        }
        return titles;
    }

    /** The titles under a section header, up to the next one. */
    static List<String> section(List<String> titles, String header) {
        // When the header is missing, indexOf gives -1, so rest starts at index 0. For [#A, x, #B,
        // y], section A is [x], and a missing section C is empty because rest starts with #A. The
        // result is a view over titles, not a copy.
        List<String> rest = titles.subList(titles.indexOf("#" + header) + 1, titles.size());
        int end = 0;
        while (end < rest.size() && !rest.get(end).startsWith("#")) end++;
        return rest.subList(0, end);
    }

    public static RecyclerView cameraList(BaseActivity home, String title) {
        RecyclerView list = home.findViewById(R.id.recycler_view_cameras);
        // Waiting until the named camera is in the adapter hands callers a list whose first load
        // has arrived; the text only labels the wait.
        Jobs.waitUntil("the camera " + title, () -> shown(list).contains(title));
        return list;
    }

    static View card(RecyclerView list, String title) {
        // If the title is not shown, position is -1, findViewHolderForAdapterPosition returns null
        // and the last line throws a NullPointerException.
        int position = shown(list).indexOf(title);
        list.scrollToPosition(position);
        // Measuring and laying out at the list's current size runs a layout pass right away, so
        // the scrolled-to row has a view holder without waiting for a frame.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static JsonNode byId(JsonNode items, int id) {
        // path gives a missing node whose asInt is 0, so items without an id never match a
        // positive id; null comes back when nothing matches.
        for (JsonNode item : items) if (item.path("id").asInt() == id) return item;
        return null;
    }

    /** A camera added on the server: the Quintal's copy under another id and title. */
    void addOnServer(int id, String title) {
        // deepCopy keeps the new entry from sharing nodes with camera 13, whose id and title are
        // then overwritten; the app only sees it on its next load.
        server.store().withArray("cameras").add(((ObjectNode) byId(server.store().get("cameras"), 13).deepCopy()).put("id", id).put("title", title));
    }

    @Test
    public void myCamerasShowInSectionsTheSearchFiltersAndPullToRefreshShowsAllAgain() {
        RecyclerView list = cameraList(home, "Quintal");
        List<String> titles = shown(list);
        assertEquals("#Smart Cam", titles.get(0));
        assertTrue(titles.toString(), section(titles, "Smart Cam").containsAll(List.of("Garagem", "Portaria")));
        assertTrue(titles.toString(), section(titles, "Minhas câmeras").contains("Quintal"));
        assertEquals(List.of("Praça"), section(titles, "Câmeras públicas"));

        MenuItem search = ((Toolbar) home.findViewById(R.id.action_bar)).getMenu().findItem(R.id.action_search);
        // The search action must be expanded before its SearchView takes a query; passing true
        // submits the query as if the user pressed search.
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("quin", true);
        Jobs.waitUntil("the filtered list", () -> shown(list).equals(List.of("Quintal")));

        addOnServer(16, "Fundos");
        // Calling the listener kept in SwipeRefreshLayout's private mListener field does what a
        // pull gesture triggers, without simulating touches.
        SwipeRefreshLayout swipe = home.findViewById(R.id.swipe_refresh);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        // Passing means the refresh both drops the "quin" filter and fetches camera 16, which was
        // added on the server after the first load.
        Jobs.waitUntil("the whole reloaded list", () -> shown(list).containsAll(List.of("Fundos", "Quintal", "Portaria", "Garagem", "Praça")));
    }

    /** Types into the toolbar's search; a query is submitted, an empty one is a cleared field. */
    void search(String query) {
        // Expanding again is harmless, so search can be called repeatedly. An empty query is not
        // submitted, so the SearchView reports only a text change, as when the field is cleared by
        // hand.
        MenuItem search = ((Toolbar) home.findViewById(R.id.action_bar)).getMenu().findItem(R.id.action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery(query, !query.isEmpty());
    }

    @Test
    public void clearingTheSearchShowsAllCamerasAndVideosAgain() {
        RecyclerView cameras = cameraList(home, "Quintal");
        search("quin");
        Jobs.waitUntil("the filtered cameras", () -> shown(cameras).equals(List.of("Quintal")));
        search("");
        Jobs.waitUntil("all the cameras", () -> shown(cameras).containsAll(List.of("Quintal", "Portaria", "Garagem", "Praça")));

        // videos() switches the bottom menu to the records page; the same toolbar search then
        // filters that list instead of the cameras.
        RecyclerView videos = videos();
        search("Entrada");
        Jobs.waitUntil("the filtered videos", () -> shown(videos).equals(List.of("Entrada de veículo")));
        search("");
        Jobs.waitUntil("all the videos", () -> shown(videos).containsAll(List.of("Entrada de veículo", "Garagem 15/11", "Garagem 16/11")));
    }

    @Test
    public void homeOpenedOnAnotherPageLoadsTheCamerasWhenTheirPageIsCreated() {
        cameraList(home, "Quintal");
        // Waiting for the first load to end keeps camera 16 out of it, so Fundos can only come
        // from the load of the page created later.
        Jobs.waitUntil("the first load", () -> !((SwipeRefreshLayout) home.findViewById(R.id.swipe_refresh)).isRefreshing());
        addOnServer(16, "Fundos");
        BaseActivity.selectedMenuItem = 5;   // the chat page, last shown before signing out and in again
        // Built while the static points at page 5, the new activity starts on the chat page. Its
        // cameras page is created only when item 1 is selected below, and seeing Fundos proves
        // that creating the page loads from the server.
        BaseActivity onChat = Robolectric.buildActivity(BaseActivity.class, new Intent(home, BaseActivity.class)).setup().get();
        ((BottomNavigationView) onChat.findViewById(R.id.bottom_navigation)).setSelectedItemId(1);
        cameraList(onChat, "Fundos");
    }

    @Test
    public void withTheServerUnreachableTheStoredCamerasShow() {
        cameraList(home, "Quintal");
        // Nothing listens on loopback port 1, so every request from the activity built next fails
        // to connect.
        System.setProperty("ellaren.server", "http://127.0.0.1:1");
        BaseActivity offline = Robolectric.buildActivity(BaseActivity.class, new Intent(home, BaseActivity.class)).setup().get();
        // The cant_sync toast marks the failed sync, so the cameras shown afterwards must come
        // from what the first activity stored locally.
        Jobs.waitUntil("the sync message", () -> offline.getString(R.string.cant_sync).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shown(cameraList(offline, "Quintal")).containsAll(List.of("Portaria", "Garagem", "Praça")));
    }

    @Test
    public void renameACameraFromItsOptions() {
        RecyclerView list = cameraList(home, "Portaria");
        // A long press on an own camera opens its options dialog. Item 0 opens the rename dialog,
        // whose view holds the EditText as its first child.
        card(list, "Portaria").performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((ViewGroup) shadowOf(rename).getView()).getChildAt(0)).setText("Portão");
        shadowOf(Looper.getMainLooper()).idle();
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The rename dialog closes only after the server answers, so once it is gone the store
        // already holds the new title for camera 11, Portaria.
        Jobs.waitUntil("the server's answer", () -> !rename.isShowing());
        assertEquals("Portão", byId(server.store().get("cameras"), 11).get("title").asText());
        assertTrue(shown(list).contains("Portão"));
    }

    @Test
    public void tapACameraOpensThePlayer() {
        card(cameraList(home, "Quintal"), "Quintal").performClick();
        // getNextStartedActivity pops the recorded intent; the camera travels as a Serializable
        // extra under MYEASYCAMDEVICE with remote id 13, Quintal's.
        Intent player = shadowOf(home).getNextStartedActivity();
        assertEquals(PlayerEasyCamActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(13, ((Camera2) player.getSerializableExtra("MYEASYCAMDEVICE")).getRemoteId());
    }

    RecyclerView videos() {
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(0);
        // Item 0 of the bottom menu shows the records page that holds this list.
        RecyclerView list = home.findViewById(R.id.recycler_view_my_videos);
        Jobs.waitUntil("the records", () -> shown(list).contains("Entrada de veículo"));
        return list;
    }

    @Test
    public void tapARecordOpensWatchMyVideos() {
        card(videos(), "Entrada de veículo").performClick();
        Intent watch = shadowOf(home).getNextStartedActivity();
        assertEquals(WatchMyVideos.class.getName(), watch.getComponent().getClassName());
        assertEquals(101, ((Video) watch.getSerializableExtra("video")).getId());
    }

    @Test
    public void aRecordWithoutCreationDateStillShows() {
        RecyclerView list = videos();
        // The new title tells the reloaded row apart.
        ((ObjectNode) byId(server.store().get("records"), 101)).put("title", "Portão sem data").remove("createdDate");
        ViewPager pager = home.findViewById(R.id.view_pager_home);
        // The fragment is taken from the pager's adapter at the current item, so onRefresh reaches
        // the page actually on screen.
        MyVideosFragment page = (MyVideosFragment) ((FragmentPagerItemAdapter) pager.getAdapter()).getPage(pager.getCurrentItem());
        SwipeRefreshLayout swipe = page.getView().findViewById(R.id.swipe_refresh);
        // Letting the first load finish first means the reload is a separate request that reads
        // the changed record.
        Jobs.waitUntil("the first load", () -> !swipe.isRefreshing());
        page.onRefresh();
        Jobs.waitUntil("the record without its date", () -> shown(list).contains("Portão sem data"));
        // Reading the bound row's title view, not only the adapter, shows that binding a record
        // without createdDate does not fail.
        assertEquals("Portão sem data", ((TextView) card(list, "Portão sem data").findViewById(R.id.video_title)).getText().toString());
    }

    @Test
    public void deleteARecordAfterConfirming() {
        RecyclerView list = videos();
        card(list, "Entrada de veículo").findViewById(R.id.btn_delete).performClick();
        // The confirmation is a dialog fragment tagged with its class name, and it appears
        // asynchronously, hence the wait.
        Jobs.waitUntil("the question", () -> home.getSupportFragmentManager().findFragmentByTag(ConfirmationDialog.class.getName()) != null);
        ConfirmationDialog confirm = (ConfirmationDialog) home.getSupportFragmentManager().findFragmentByTag(ConfirmationDialog.class.getName());
        // The record is still on the server before confirming, so the delete happens only after
        // the user confirms.
        assertNotNull(byId(server.store().get("records"), 101));
        confirm.getDialog().findViewById(R.id.confirm_dialog).performClick();
        Jobs.waitUntil("the record gone", () -> !shown(list).contains("Entrada de veículo"));
        assertNull(byId(server.store().get("records"), 101));
    }

    @Test
    public void bottomMenuShowsPagesAndOpensScreens() {
        BottomNavigationView menu = home.findViewById(R.id.bottom_navigation);
        assertEquals(5, menu.getMenu().size());
        ViewPager pager = home.findViewById(R.id.view_pager_home);
        // Menu ids map to pager pages: 0 records, 5 chat, 1 cameras. Ids 4 and 2 open activities
        // instead and leave the selection at 1.
        int[] ids = {0, 5, 1};
        Class<?>[] pages = {MyVideosFragment.class, ChatListFragment.class, MyCamerasFragment.class};
        for (int i = 0; i < ids.length; i++) {
            menu.setSelectedItemId(ids[i]);
            Fragment page = ((FragmentPagerItemAdapter) pager.getAdapter()).getPage(pager.getCurrentItem());
            assertEquals(pages[i], page.getClass());
        }
        menu.setSelectedItemId(4);
        assertEquals(SelectModelSmartCamActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        menu.setSelectedItemId(2);
        assertEquals(ConfigControllerActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, menu.getSelectedItemId());
        // Every item shows its label, not only the selected one.
        ViewGroup items = (ViewGroup) menu.getChildAt(0);
        for (int i = 0; i < items.getChildCount(); i++) {
            View item = items.getChildAt(i);
            assertTrue("label " + i, item.findViewById(com.google.android.material.R.id.smallLabel).getVisibility() == View.VISIBLE
                    || item.findViewById(com.google.android.material.R.id.largeLabel).getVisibility() == View.VISIBLE);
        }
    }
}
