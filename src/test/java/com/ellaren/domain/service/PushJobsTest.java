/*
 * Robolectric tests that feed push messages and new tokens into EllarenFirebaseMessagingService by
 * starting it with the intents the push host would send. Results are read from the shadowed
 * NotificationManager, from the user stored by UserDao, and from the devices and users held by
 * BackendServer. Every test starts its own server and signs in first. The history screen is built
 * in setUp so that a sync which ends the session has an activity whose next started intent can be
 * read. Messages are flat key/value extras: keys starting with gcm.n. carry the notification part
 * and the rest carry the data part.
 */
package com.ellaren.domain.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.service.notification.StatusBarNotification;

import com.ellaren.Jobs;
import com.ellaren.database.UserDao;
import com.ellaren.server.BackendServer;
import com.ellaren.ui.activity.AuthActivity;
import com.ellaren.ui.activity.NotificationHistoryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push messages and tokens handed to the app's messaging service by the push host. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    private BackendServer server;
    private NotificationHistoryActivity screen;

    @Before
    public void setUp() throws Exception {
        // A fresh server per test, stopped in tearDown, so expired sessions or edited users never
        // reach the next test.
        server = Jobs.startServer();
        // The sync checks and the sign-out check read the stored user, so one must exist before
        // any push arrives.
        Jobs.signIn();
        // Built after sign-in; syncWithAnEndedSessionSignsOut reads the next activity this screen
        // starts.
        screen = Robolectric.buildActivity(NotificationHistoryActivity.class,
                new Intent(context, NotificationHistoryActivity.class)).setup().get();
    }

    @After
    public void tearDown() {
        Jobs.stop(server);
    }

    /** The host's part: it starts the service with the message's data and notification keys. */
    public static void deliver(Intent intent) {
        // create() then startCommand(0, 1) runs onCreate and then onStartCommand with the given
        // intent, as a first start of the service.
        Robolectric.buildService(EllarenFirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    static Intent message(String... keysAndValues) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
        // Arguments are read in key/value pairs, so message("type", "USER_SYNC") puts one extra.
        // An odd count throws on the last key, and no arguments leave only the action.
        for (int i = 0; i < keysAndValues.length; i += 2) intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        return intent;
    }

    @Test
    public void messagePostsOnItsChannelSyncRunsTheSessionCheckAndTokenIsRegistered() {
        // The data keys type and id build the tag, and cameraId must reach the click intent. The
        // gcm.n. keys give a title key, the body text and the click action.
        deliver(message("type", "PLATE", "id", "n-9", "cameraId", "12", "gcm.n.title_loc_key", "PLATE_TITLE",
                "gcm.n.body", "ABC1D23", "gcm.n.click_action", "CAMERA_SHORTCUT"));
        // Each open screen posts it (the sign-in page stays open here too).
        Jobs.waitUntil("the notification", () -> notifications.getActiveNotifications().length > 0);
        // Recorded so the sync below can be shown to post nothing.
        int posted = notifications.getActiveNotifications().length;
        StatusBarNotification shown = notifications.getActiveNotifications()[0];
        Notification notification = shown.getNotification();
        // The tag joins type and id with a colon, so PLATE and n-9 give PLATE:n-9 and every push
        // id gets its own entry.
        assertEquals("PLATE:n-9", shown.getTag());
        // PLATE pushes get their own channel, while other types fall to GENERIC, as
        // aPushOfAnotherTypeIsPostedOnTheGenericChannel shows.
        assertEquals("PLATE", notification.getChannelId());
        // The title is resolved from gcm.n.title_loc_key against the app's strings; no literal
        // title is sent.
        assertEquals("Placa detectada", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("ABC1D23", notification.extras.getString(Notification.EXTRA_TEXT));
        // Robolectric keeps the intent wrapped by the PendingIntent, so its action, extras and
        // flags can be read without firing it.
        Intent click = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("CAMERA_SHORTCUT", click.getAction());
        assertEquals("12", click.getStringExtra("cameraId"));
        // Masking checks that CLEAR_TOP is set, whatever other flags the service adds.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, click.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);

        ((com.fasterxml.jackson.databind.node.ObjectNode) server.users().get(0)).put("pushPanic", false);
        // The server's user now has pushPanic false. A USER_SYNC push makes the app fetch and
        // store that user, which the wait below observes.
        deliver(message("type", "USER_SYNC"));
        Jobs.waitUntil("the synced user", () -> !UserDao.getUser(context).isPushPanic());
        // A sync is silent: the notification count must not change.
        assertEquals(posted, notifications.getActiveNotifications().length);

        // The new-token action with its token extra must end up in the server's device list.
        deliver(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "tok-17"));
        Jobs.waitUntil("the registered token", () -> server.devices().toString().contains("tok-17"));
    }

    /**
     * Returns the posted notification whose tag matches exactly, or null, so waits can look for
     * one push among several.
     */
    private Notification tagged(String tag) {
        for (StatusBarNotification shown : notifications.getActiveNotifications()) {
            if (tag.equals(shown.getTag())) return shown.getNotification();
        }
        return null;
    }

    @Test
    public void eachNotificationOpensWithItsOwnPushData() {
        deliver(message("type", "PLATE", "id", "n-1", "cameraId", "12", "gcm.n.title_loc_key", "PLATE_TITLE",
                "gcm.n.body", "ABC1D23", "gcm.n.click_action", "CAMERA_SHORTCUT"));
        // Waiting for the first push before sending the second makes sure both are posted as
        // separate entries.
        Jobs.waitUntil("the first notification", () -> tagged("PLATE:n-1") != null);
        deliver(message("type", "PLATE", "id", "n-2", "cameraId", "13", "gcm.n.title_loc_key", "PLATE_TITLE",
                "gcm.n.body", "XYZ9K88", "gcm.n.click_action", "CAMERA_SHORTCUT"));
        Jobs.waitUntil("the second notification", () -> tagged("PLATE:n-2") != null);
        // Android matches PendingIntents while ignoring their extras, so two that it judged equal
        // would share extras and both would read 13. Here each click keeps its own cameraId, 12
        // and 13.
        assertEquals("12", shadowOf(tagged("PLATE:n-1").contentIntent).getSavedIntent().getStringExtra("cameraId"));
        assertEquals("13", shadowOf(tagged("PLATE:n-2").contentIntent).getSavedIntent().getStringExtra("cameraId"));
    }

    @Test
    public void aPushOfAnotherTypeIsPostedOnTheGenericChannel() {
        // Type CAMERA_OFFLINE with id n-3 gives the tag CAMERA_OFFLINE:n-3; only the tag and
        // channel are checked.
        deliver(message("type", "CAMERA_OFFLINE", "id", "n-3", "gcm.n.title", "Portaria", "gcm.n.body", "Sem sinal"));
        Jobs.waitUntil("the notification", () -> tagged("CAMERA_OFFLINE:n-3") != null);
        assertEquals("GENERIC", tagged("CAMERA_OFFLINE:n-3").getChannelId());
    }

    @Test
    public void syncWithAnEndedSessionSignsOut() {
        // Every session the server holds is ended, so the sync's request for the user is refused.
        server.expireSessions();
        deliver(message("type", "USER_SYNC"));
        Jobs.waitUntil("the sign-in page", () -> {
            // getNextStartedActivity removes each intent it returns. Every poll consumes one
            // intent, and the wait goes on until the sign-in page is the one popped.
            Intent next = shadowOf(screen).getNextStartedActivity();
            return next != null && AuthActivity.class.getName().equals(next.getComponent().getClassName());
        });
        // Sign-out also clears the stored user.
        assertNull(UserDao.getUser(context));
    }
}
