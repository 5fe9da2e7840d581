/*
 * Checks the rules behind the home lists by editing the BackendServer's JSON store before the home
 * screen is built. The cases are who owns or shares a camera, an expired session, an unreachable
 * server, and whitelabel flags that remove menu items. Unlike in HomeJobsTest, sign-in happens
 * inside each test through home(), so the store can be changed first. Reading lists, sections and
 * rows reuses HomeJobsTest's static helpers, and Jobs handles starting, waiting and stopping.
 */
package com.ellaren.cameralist;

import static com.ellaren.cameralist.HomeJobsTest.byId;
import static com.ellaren.cameralist.HomeJobsTest.cameraList;
import static com.ellaren.cameralist.HomeJobsTest.card;
import static com.ellaren.cameralist.HomeJobsTest.section;
import static com.ellaren.cameralist.HomeJobsTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ellaren.Jobs;
import com.ellaren.dialogs.ConfirmationDialog;
import com.ellaren.grupoft.R;
import com.ellaren.server.BackendServer;
import com.ellaren.ui.activity.AuthActivity;
import com.ellaren.ui.activity.BaseActivity;
import com.ellaren.ui.activity.PlayerEasyCamActivity;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules the home screen's lists rest on: sections, options by ownership, fallbacks, the menu. */
@RunWith(RobolectricTestRunner.class)
public class HomeRulesTest {
    BackendServer server;

    @Before
    public void start() throws Exception {
        server = Jobs.startServer();
        // The static is kept across tests, so it is reset to the cameras page before any activity
        // is built.
        BaseActivity.selectedMenuItem = 1;
    }

    @After
    public void stop() {
        Jobs.stop(server);
    }

    BaseActivity home() {
        return Robolectric.buildActivity(BaseActivity.class, Jobs.signIn()).setup().get();
    }

    /** Makes a camera another user's, shared with the signed-in user when shared is set. */
    void ownedByOther(int id, boolean shared) {
        // UserId 2 is another user than the one the share names as 1. putArray replaces any
        // existing shares with this single entry.
        ObjectNode camera = (ObjectNode) byId(server.store().get("cameras"), id);
        camera.put("UserId", 2);
        if (shared) camera.putArray("shares").addObject().put("userId", 1);
    }

    @Test
    public void sectionsAndOptionsFollowBrandOwnershipAndSharing() {
        ownedByOther(11, true);
        ownedByOther(13, true);
        ownedByOther(14, false);
        BaseActivity home = home();
        RecyclerView list = cameraList(home, "Portaria");
        List<String> titles = shown(list);
        // Garagem and Portaria stay under Smart Cam whether shared or own, so brand decides this
        // section before ownership does.
        assertTrue(titles.toString(), section(titles, "Smart Cam").containsAll(List.of("Garagem", "Portaria")));
        List<String> mine = section(titles, "Minhas câmeras");
        assertTrue(titles.toString(), mine.containsAll(List.of("Quintal", "Recepção")) && !mine.contains("Praça"));
        assertEquals(List.of("Praça"), section(titles, "Câmeras públicas"));

        // A smart camera shared with the user opens the player on a long press; an own one offers options.
        card(list, "Portaria").performLongClick();
        // For a shared smart camera the long press starts the player directly, and no options
        // dialog is ever created, so getLatestAlertDialog is null.
        Intent player = shadowOf(home).getNextStartedActivity();
        assertEquals(PlayerEasyCamActivity.class.getName(), player.getComponent().getClassName());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        card(list, "Garagem").performLongClick();
        // Garagem, still the user's own, gets an options dialog with three items.
        assertEquals(3, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
    }

    @Test
    public void anEndedSessionSendsTheHomeScreenToSignIn() {
        Intent intent = Jobs.signIn();
        // Sessions expire after sign-in has produced its intent, so the home screen starts with a
        // session the server now refuses.
        server.expireSessions();
        BaseActivity home = Robolectric.buildActivity(BaseActivity.class, intent).setup().get();
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent it popped; getNextStartedActivity
        // removes it, so a second call would not return it.
        Jobs.waitUntil("the sign-in page", () -> (next[0] = shadowOf(home).getNextStartedActivity()) != null);
        assertEquals(AuthActivity.class.getName(), next[0].getComponent().getClassName());
    }

    @Test
    public void storedRecordsShowOfflineAndARefusedDeleteKeepsTheRecord() {
        BaseActivity home = home();
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(0);
        RecyclerView online = home.findViewById(R.id.recycler_view_my_videos);
        Jobs.waitUntil("the records", () -> shown(online).contains("Entrada de veículo"));

        // Nothing listens on loopback port 1, so every request from the next activity fails.
        System.setProperty("ellaren.server", "http://127.0.0.1:1");
        BaseActivity offline = Robolectric.buildActivity(BaseActivity.class, new Intent(home, BaseActivity.class)).setup().get();
        RecyclerView list = offline.findViewById(R.id.recycler_view_my_videos);
        String syncMessage = offline.getString(R.string.cant_sync);
        Jobs.waitUntil("the sync message", () -> syncMessage.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shown(list).contains("Entrada de veículo"));

        // Resetting makes the next wait see a new cant_sync toast, not the one already shown after
        // loading.
        ShadowToast.reset();
        card(list, "Entrada de veículo").findViewById(R.id.btn_delete).performClick();
        Jobs.waitUntil("the question", () -> offline.getSupportFragmentManager().findFragmentByTag(ConfirmationDialog.class.getName()) != null);
        Dialog question = ((ConfirmationDialog) offline.getSupportFragmentManager().findFragmentByTag(ConfirmationDialog.class.getName())).getDialog();
        question.findViewById(R.id.confirm_dialog).performClick();
        // The refused delete shows the same sync message, and the record stays both in the list
        // and on the server.
        Jobs.waitUntil("the sync message", () -> syncMessage.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shown(list).contains("Entrada de veículo"));
        assertNotNull(byId(server.store().get("records"), 101));
    }

    @Test
    public void withoutChatAndSmartCamTheMenuHasNeither() {
        ((ObjectNode) server.store().get("whitelabel")).put("has_chat", false).put("has_zowee", false);
        BaseActivity home = home();
        BottomNavigationView menu = home.findViewById(R.id.bottom_navigation);
        // Turning off has_chat and has_zowee drops menu items 5 and 4, which leaves three items
        // and two pager pages.
        assertEquals(3, menu.getMenu().size());
        assertNull(menu.getMenu().findItem(5));
        assertNull(menu.getMenu().findItem(4));
        assertEquals(2, ((ViewPager) home.findViewById(R.id.view_pager_home)).getAdapter().getCount());
    }
}
