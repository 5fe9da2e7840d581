/*
 * Robolectric tests that drive the chat list and conversation screens against a BackendServer
 * started fresh for each test, with a user signed in before each test. Another member's messages
 * are added by writing straight into Firestore's "messages" collection, and the results are read
 * back in two ways: from the rows of whichever RecyclerView the list field currently points at,
 * and from the documents stored in Firestore. Each test must set list before calling rows(),
 * lastRow() or received(). A test does this by opening a conversation, building the list screen or
 * taking a dialog's list.
 */
package com.ellaren.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ellaren.Jobs;
import com.ellaren.grupoft.R;
import com.ellaren.model.ChatGroup;
import com.ellaren.model.ChatMessage;
import com.ellaren.server.BackendServer;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A camera's chat list and the conversation, against the server replacement and the Firestore stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

    /**
     * Group 21, the group that write(21, ...) targets and whose stored messages must carry groupId
     * 21.
     */
    private static final ChatGroup VIZINHANCA = new ChatGroup(21, "Vizinhança Centro", "group-21", "");
    private final Context context = RuntimeEnvironment.getApplication();
    private BackendServer server;
    /**
     * The RecyclerView that the row helpers read. It is reassigned as a test moves from a
     * conversation to its receivers dialog, so it always means the list the test is inspecting
     * right now.
     */
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server, started before signing in and stopped in tearDown, so
        // edits to the server's store never carry over between tests.
        server = Jobs.startServer();
        Jobs.signIn();
    }

    @After
    public void tearDown() {
        Jobs.stop(server);
    }

    /** The rows of the list, laid out. */
    private List<View> rows() {
        // Robolectric lays out nothing by itself. Measuring exactly 480 by 8000 pixels and laying
        // out makes the RecyclerView bind a child for every item that fits in 8000 pixels, so the
        // child count equals the shown row count.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
        List<View> rows = new ArrayList<>();
        // Children come back in layout order, top to bottom, so index 0 is the oldest visible
        // message.
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    private static String text(View row, int id) {
        TextView view = row.findViewById(id);
        // Returns an empty string for a missing or hidden view, so a test can assert "" to mean
        // not shown, such as the sender name on a repeated sender's row.
        return view == null || view.getVisibility() != View.VISIBLE ? "" : view.getText().toString();
    }

    /** Whether the row shows the received status, as the screen's icon-aware text views render it. */
    private boolean received(View row) {
        // Builds a fresh sender row and sets the RECEIVED text through its status view. The
        // expected value then goes through the same rendering as the row's own view instead of
        // being the raw enum text.
        TextView status = (TextView) LayoutInflater.from(list.getContext()).inflate(R.layout.chat_user_sender, list, false)
                .findViewById(R.id.user_reply_status);
        status.setText(ChatMessage.MessageStatus.RECEIVED.text);
        return status.getText().toString().equals(text(row, R.id.user_reply_status));
    }

    private View lastRow() {
        List<View> rows = rows();
        // Null when the list has no children.
        return rows.isEmpty() ? null : rows.get(rows.size() - 1);
    }

    private ChatConversationActivity openConversation(ChatGroup group) {
        Intent intent = new Intent(context, ChatConversationActivity.class).putExtra("CHAT_GROUP", group);
        // setup() runs the activity through create, start and resume, so the screen starts loading
        // at once.
        ChatConversationActivity chat = Robolectric.buildActivity(ChatConversationActivity.class, intent).setup().get();
        list = chat.findViewById(R.id.recycler_view_messages);
        // An enabled send button is taken as the sign that the group's messages have loaded, so
        // rows can be read right after this returns.
        Jobs.waitUntil("the group's messages", () -> chat.findViewById(R.id.btn_send_message).isEnabled());
        return chat;
    }

    /** Another member's message, as the backend writes it to Firestore. */
    private static void write(int groupId, String text) {
        // These fields copy a backend-written message. userId 2 differs from the signed-in user's
        // id 1, which is the userId stored for a sent message, so this one shows as received, with
        // a sender name.
        Map<String, Object> message = new HashMap<>();
        message.put("groupId", groupId);
        message.put("groupTitle", "");
        message.put("whitelabelId", 7);
        message.put("userId", 2);
        message.put("userName", "Bruno Lima");
        message.put("message", text);
        // The current time places the message after every seeded one, so it lands in the last row.
        message.put("timestamp", System.currentTimeMillis());
        // The add is not awaited; callers wait on the screen instead.
        FirebaseFirestore.getInstance().collection("messages").add(message);
    }

    private static QueryDocumentSnapshot stored(String text) {
        // Reads the query's result right after get() without waiting, so the task must already be
        // complete here. Returns the first match, or null when none exists, which is how a failed
        // send is shown never to have been stored.
        for (QueryDocumentSnapshot document : FirebaseFirestore.getInstance().collection("messages")
                .whereEqualTo("message", text).get().getResult()) {
            return document;
        }
        return null;
    }

    private void send(ChatConversationActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.messageEdit)).setText(text);
        // The click reads the EditText's text, so the text has to be set first.
        chat.findViewById(R.id.btn_send_message).performClick();
    }

    @Test
    public void aCamerasChatListShowsThatCamerasGroups() {
        Intent intent = new Intent(context, ChatListActivity.class).putExtra("CAMERA_ID", 12).putExtra("CAMERA_TITLE", "Garagem");
        ChatListActivity chats = Robolectric.buildActivity(ChatListActivity.class, intent).setup().get();
        list = chats.findViewById(R.id.recycler_view_groups);
        // Camera 12 must list exactly one group.
        Jobs.waitUntil("the camera's groups", () -> rows().size() == 1);
        assertEquals("Condomínio Garagem", text(rows().get(0), R.id.title));
        // Its only group opens at once, through the permission check.
        Intent[] next = new Intent[1];
        // An array cell receives the intent because the lambda can only capture effectively final
        // locals. getNextStartedActivity consumes each intent it returns, so the wait keeps
        // polling until the conversation's intent appears.
        Jobs.waitUntil("the conversation", () -> (next[0] = shadowOf(chats).getNextStartedActivity()) != null);
        ChatGroup group = (ChatGroup) next[0].getSerializableExtra("CHAT_GROUP");
        // The group opened for camera 12 is group 22, and it carries the camera's title through to
        // the conversation.
        assertEquals(22, group.getId());
        assertEquals("Garagem", group.getTitleCamera());
    }

    @Test
    public void theConversationShowsMessagesInTimeOrderLiveAndSendsNewOnes() {
        ChatConversationActivity chat = openConversation(VIZINHANCA);
        // The seeded messages show oldest first.
        assertEquals("Bom dia", text(rows().get(0), R.id.text_message));
        assertEquals("Portão fechado", text(rows().get(1), R.id.text_message));
        // The sender's name shows where the sender changes.
        assertEquals("Bruno Lima", text(rows().get(0), R.id.user_received));
        // The second row has the same sender as the first, so its name view is hidden and text()
        // gives "".
        assertEquals("", text(rows().get(1), R.id.user_received));

        write(21, "Alguém viu o carteiro?");
        Jobs.waitUntil("the live message", () -> text(lastRow(), R.id.text_message).equals("Alguém viu o carteiro?"));

        // Counted after the live message has arrived, so only the sent message can change the
        // count.
        int before = rows().size();
        send(chat, "Vi sim, às 10h");
        Jobs.waitUntil("the message received by the other member's phone", () -> received(lastRow()));
        assertEquals("Vi sim, às 10h", text(lastRow(), R.id.text_message));
        // Sending adds exactly one row, so the message's own Firestore document must not appear as
        // a second copy.
        assertEquals(before + 1, rows().size());
        QueryDocumentSnapshot stored = stored("Vi sim, às 10h");
        // Firestore returns whole numbers as Long, hence 1L and 21L.
        assertEquals(1L, stored.get("userId"));
        assertEquals("Ana Souza", stored.get("userName"));
        assertEquals(21L, stored.get("groupId"));
    }

    @Test
    public void aFailedSendIsTappedToResendAndALongPressListsWhoReceivedIt() {
        ChatConversationActivity chat = openConversation(VIZINHANCA);
        // The store's JSON is edited in place. Emptying the first group's userIds makes the next
        // send fail, and the server reads the change without a restart.
        ArrayNode members = ((ObjectNode) server.store().withArray("groups").get(0)).withArray("userIds");
        members.removeAll();
        send(chat, "Portão aberto de novo");
        Jobs.waitUntil("the failed send", () -> !text(lastRow(), R.id.txt_error_send).isEmpty());
        // A failed send both marks the row and shows the error toast.
        assertEquals(context.getString(R.string.error_while_sending_message), ShadowToast.getTextOfLatestToast());
        // The failed message was never written to Firestore.
        assertEquals(null, stored("Portão aberto de novo"));

        // ArrayNode.add returns the same array, so the two calls chain and restore both members.
        members.add(1).add(2);
        // Tapping the failed row resends it, now that the group has members again.
        lastRow().performClick();
        Jobs.waitUntil("the resent message received", () -> received(lastRow()));
        // A successful resend clears or hides the error text.
        assertEquals("", text(lastRow(), R.id.txt_error_send));
        lastRow().performLongClick();
        Jobs.waitUntil("who received it", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.users), shadowOf(dialog).getTitle().toString());
        // From here the row helpers read the dialog's list of receivers instead of the
        // conversation.
        list = dialog.findViewById(R.id.received_chat_message);
        // Exactly one receiver is listed: the other member, and not the sender.
        assertEquals(1, rows().size());
        assertEquals("Bruno Lima", text(rows().get(0), R.id.text1));
        assertTrue(dialog.isShowing());
    }

    @Test
    public void aFailedMessageIsResentOnceAndTheNextOneIsMarkedReceived() {
        ChatConversationActivity chat = openConversation(VIZINHANCA);
        ArrayNode members = ((ObjectNode) server.store().withArray("groups").get(0)).withArray("userIds");
        members.removeAll();
        int before = rows().size();
        send(chat, "Luz da garagem acesa");
        Jobs.waitUntil("the first failed send", () -> !text(lastRow(), R.id.txt_error_send).isEmpty());
        send(chat, "Portão aberto");
        // Both failed sends must show as their own rows before the members are restored.
        Jobs.waitUntil("the second failed send", () -> rows().size() == before + 2 && !text(lastRow(), R.id.txt_error_send).isEmpty());
        members.add(1).add(2);
        // The next message's echo resends the last failed one; the first stays failed above it.
        send(chat, "Alguém aí?");
        Jobs.waitUntil("the resent and the next message received", () -> {
            int received = 0;
            for (View row : rows()) if (received(row)) received++;
            // Exactly two rows are received: the resent second failure and the new message. The
            // first failure stays failed.
            return received == 2;
        });
        int resentRows = 0;
        for (View row : rows()) if (text(row, R.id.text_message).equals("Portão aberto")) resentRows++;
        // The resent message replaces its failed row instead of being added again.
        assertEquals(1, resentRows);
        // Three sends produce three rows in total.
        assertEquals(before + 3, rows().size());
    }

    @Test
    public void theFirstMessageOfAGroupShows() {
        // Group 23 starts with no messages, so this covers the empty list receiving its first live
        // message.
        openConversation(new ChatGroup(23, "Rua das Flores", "group-23", ""));
        assertEquals(0, rows().size());
        write(23, "Primeira mensagem");
        Jobs.waitUntil("the first message", () -> rows().size() == 1);
        assertEquals("Primeira mensagem", text(rows().get(0), R.id.text_message));
    }
}
