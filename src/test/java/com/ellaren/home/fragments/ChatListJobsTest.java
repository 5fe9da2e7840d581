/*
 * Robolectric tests of a home-screen page that lists chat groups: they sign in, open BaseActivity,
 * select a bottom navigation item and read the group list straight from the RecyclerView's
 * laid-out rows. Group data comes from the BackendServer store, which tests edit in place to add a
 * group or empty a member list, and new messages are written through FirebaseFirestore. rows()
 * forces a measure and layout pass before each read so that adapter changes appear as child views.
 * waitForTitles polls that read until the titles match, because loads finish on other threads.
 */
package com.ellaren.home.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ellaren.Jobs;
import com.ellaren.grupoft.R;
import com.ellaren.model.ChatGroup;
import com.ellaren.server.BackendServer;
import com.ellaren.ui.activity.AuthActivity;
import com.ellaren.ui.activity.BaseActivity;
import com.ellaren.ui.activity.ChatConversationActivity;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The chat page of the home screen, against the server replacement and the Firestore stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatListJobsTest {

    private BackendServer server;
    private BaseActivity home;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        server = Jobs.startServer();
        // Jobs.signIn returns the intent that opens home for the signed-in user.
        home = Robolectric.buildActivity(BaseActivity.class, Jobs.signIn()).setup().get();
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(5);
        // Idling the main looper lets the selected page's fragment be committed, so the list view
        // below exists.
        shadowOf(Looper.getMainLooper()).idle();
        list = home.findViewById(R.id.recycler_view_groups);
    }

    @After
    public void tearDown() {
        Jobs.stop(server);
    }

    /** The rows on screen, each as "title|last message|unread count" (hidden parts empty). */
    private List<String> rows() {
        // Without a real window nothing lays the list out, so a fixed 480 by 800 pass is forced.
        // Only rows that fit in that height become children, so a long list would read as cut off.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A hidden count gives an empty last field, so a row with no unread messages ends with
            // a bar, as in Title|last|.
            rows.add(text(row, R.id.group_name) + "|" + text(row, R.id.last_message) + "|"
                    + (row.findViewById(R.id.linear_count).getVisibility() == View.VISIBLE ? text(row, R.id.text_count) : ""));
        }
        return rows;
    }

    private static String text(View row, int id) {
        TextView view = row.findViewById(id);
        // Hidden views read as empty, so rows() reports only what a user would see.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    private void waitForTitles(String what, String titles) {
        Jobs.waitUntil(what, () -> {
            StringBuilder shown = new StringBuilder();
            // Keeps the part of each row before its first bar and joins the titles with commas.
            // Rows A|x|02 and B|| give A,B, so both order and count must match the screen.
            for (String row : rows()) shown.append(shown.length() == 0 ? "" : ",").append(row.split("\\|")[0]);
            return shown.toString().equals(titles);
        });
    }

    @Test
    public void groupsLoadFilterAndRefreshShowingStoredOnesOfflineAndSignInWhenTheSessionIsGone() throws Exception {
        waitForTitles("the user's groups", "Vizinhança Centro,Condomínio Garagem");

        Toolbar toolbar = home.findViewById(R.id.action_bar);
        // The search field is the action view of the toolbar's first menu item.
        SearchView search = (SearchView) toolbar.getMenu().getItem(0).getActionView();
        // setQuery with submit false still notifies the query text listener, which filters the
        // rows by title; an empty query brings every group back.
        search.setQuery("Vizinhança", false);
        waitForTitles("the filtered groups", "Vizinhança Centro");
        search.setQuery("", false);
        waitForTitles("all groups again", "Vizinhança Centro,Condomínio Garagem");

        // Adds group 23, with 1 in its userIds, to the server's store only, so it appears only
        // after a reload.
        server.store().withArray("groups").addObject().put("id", 23).put("title", "Rua das Flores")
                .put("firebase_topic", "group-23").putArray("userIds").add(1);
        ChatListFragment page = (ChatListFragment) home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ChatListFragment).findFirst().get();
        // onRefresh is the swipe-to-refresh callback; calling it directly reloads without a
        // gesture.
        page.onRefresh();
        waitForTitles("the reloaded groups", "Vizinhança Centro,Condomínio Garagem,Rua das Flores");

        // With no active network and the server stopped, the refresh must still end. The list then
        // falls back to the groups kept from the last load, all three of them.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        server.stop();
        page.onRefresh();
        Jobs.waitUntil("the refresh to end", () -> !((SwipeRefreshLayout) home.findViewById(R.id.swipe_refresh)).isRefreshing());
        waitForTitles("the stored groups", "Vizinhança Centro,Condomínio Garagem,Rua das Flores");

        // A new server holds no session for this user, so the next reload is refused and leads to
        // AuthActivity.
        server = Jobs.startServer();
        page.onRefresh();
        // A one-slot array lets the lambda keep the intent it popped. Each poll consumes one
        // started intent.
        Intent[] next = new Intent[1];
        Jobs.waitUntil("sign-in, the session being gone", () -> (next[0] = shadowOf(home).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(AuthActivity.class.getName()));
    }

    @Test
    public void tappingAGroupChecksPermissionThenOpensItsConversationOrShowsTheRefusal() {
        waitForTitles("the user's groups", "Vizinhança Centro,Condomínio Garagem");
        // The second row is group 22, as the extra checked below shows.
        list.getChildAt(1).performClick();
        Intent[] chat = new Intent[1];
        Jobs.waitUntil("the conversation", () -> (chat[0] = shadowOf(home).getNextStartedActivity()) != null
                && chat[0].getComponent().getClassName().equals(ChatConversationActivity.class.getName()));
        assertEquals(22, ((ChatGroup) chat[0].getSerializableExtra("CHAT_GROUP")).getId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the block of repeated taps ends

        ((ObjectNode) server.store().withArray("groups").get(1)).withArray("userIds").removeAll();
        // The group's member list on the server is now empty, so the permission check refuses. A
        // toast shows, the group leaves the list and no conversation opens.
        list.getChildAt(1).performClick();
        Jobs.waitUntil("the refusal", () -> home.getString(R.string.not_chat_groups).equals(ShadowToast.getTextOfLatestToast()));
        waitForTitles("the group gone", "Vizinhança Centro");
        // Null means nothing was started after the conversation intent popped earlier.
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void aNewMessageUpdatesItsGroupsUnreadCountAndLastMessage() {
        // The messages the group had count as unread at first.
        Jobs.waitUntil("the unread history", () -> rows().size() == 2 && !rows().get(0).endsWith("|"));
        // The last field of the first row is its unread count, so Title|msg|03 gives 3.
        String before = rows().get(0);
        int unread = Integer.parseInt(before.substring(before.lastIndexOf('|') + 1));

        Map<String, Object> message = new HashMap<>();
        message.put("groupId", 21);
        message.put("groupTitle", "Vizinhança Centro");
        message.put("whitelabelId", 7);
        message.put("userId", 2);
        message.put("userName", "Bruno Lima");
        message.put("message", "Chegou a encomenda");
        message.put("timestamp", System.currentTimeMillis());
        // Written straight to the messages collection, as another member's message would arrive;
        // the page must pick it up without a reload.
        FirebaseFirestore.getInstance().collection("messages").add(message);

        // The count shows with two digits, so 3 unread becomes 04, and the last message reads
        // sender name, a colon, then the text.
        String expected = String.format("Vizinhança Centro|Bruno Lima: Chegou a encomenda|%02d", unread + 1);
        Jobs.waitUntil("the updated row", () -> rows().get(0).equals(expected));
        // The other group's row keeps no last message and no count, so only group 21 changes.
        assertTrue(rows().get(1).startsWith("Condomínio Garagem||"));
    }
}
