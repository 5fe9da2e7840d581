/*
 * Shows one chat group's conversation and lets the user send messages to it. The group comes
 * either from a serialized extra or, when opened from a notification, from GroupLoadTask; initChat
 * then sets up the list, the group's preferences, a 5-second connectivity poll and, after
 * authentication, a Firestore snapshot listener on the group's messages. A sent message is
 * appended to the shared `messages` list at once, stamped with the current time, and the listener
 * later finds it by that timestamp to fill it from the server document instead of adding a copy. A
 * failed send marks the message ERROR and keeps it in failedMessage, and the next snapshot resends
 * it. The timer thread, the listener callbacks and the click handlers all read and change
 * `connected`, `messageListener` and `messages`.
 */
package com.ellaren.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.service.notification.StatusBarNotification;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ellaren.EllarenApplication;
import com.ellaren.chat.service.ChatFirebaseService;
import com.ellaren.chat.service.GroupLoadTask;
import com.ellaren.chat.service.GroupUpdateTask;
import com.ellaren.control.callback.AuthCallback;
import com.ellaren.control.callback.ChatListCallback;
import com.ellaren.control.callback.MessageClickListener;
import com.ellaren.core.view.Utils;
import com.ellaren.database.UserDao;
import com.ellaren.database.WhitelabelDao;
import com.ellaren.grupoft.R;
import com.ellaren.model.ChatGroup;
import com.ellaren.model.ChatMessage;
import com.ellaren.model.NamedTimestamp;
import com.ellaren.model.User;
import com.ellaren.ui.adapter.ChatMessageAdapter;
import com.ellaren.ui.adapter.ReceivedUsersAdapter;
import com.ellaren.util.AnalyticsTracker;
import com.ellaren.util.BreadcrumbLogger;
import com.ellaren.util.DialogFactory;
import com.ellaren.util.LinearLayoutManagers;
import com.ellaren.util.NetworkUtils;
import com.ellaren.util.ViewUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ChatConversationActivity extends WhitelabelActivity {
    /**
     * Logged-in user; its id decides which documents count as own messages in the listener, and
     * onCreate leaves the screen if it is null.
     */
    private User userSession;

    /**
     * Backing list of messageAdapter, which is built over this same list, so each in-place change
     * here needs a matching notify call on the adapter or recycler.
     */
    private List<ChatMessage> messages = new ArrayList<>();
    private EditText messageEdit;

    /**
     * Used here only for authenticate, which must succeed before the message listener is started.
     */
    private ChatFirebaseService connectivityMonitor;
    private AnalyticsTracker analytics;
    private ListenerRegistration messageListener;
    /**
     * Stays null until initChat gets the instance; initChat finishes the activity if it is still
     * null.
     */
    private FirebaseFirestore firestore = null;
    private ChatGroup chatGroup;
    /**
     * Last network state seen, seeded in initChat and updated by the watcher; both click handlers
     * refuse to send while it is false.
     */
    private boolean connected;
    private Timer connectionTimer;
    /**
     * Set to true only after a notification-opened group has loaded or failed to load, so that
     * going back from a task-root screen opens the base activity.
     */
    private boolean finishOnBack = false;

    private ChatMessageAdapter messageAdapter;
    /**
     * Holds at most one failed message; a second failure before the next snapshot replaces the
     * first.
     */
    private ChatMessage failedMessage;
    private ImageButton sendButton;

    private RecyclerView recyclerView;
    private SharedPreferences preferences;

    /**
     * Ignores empty text and refuses to send while offline. Otherwise it appends an own message
     * stamped with the current millis, scrolls to it and sends it with that same value, so the
     * echoed document can be matched by findMessageByTimestamp.
     */
    private View.OnClickListener sendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (messageEdit.getText().length() == 0) {
                return;
            }

            BreadcrumbLogger.addBreadcrumb("CHAT_CONVERSATION_ACTIVITY tried to send a message, isInternetError: " + connected);
            if (!connected) {
                if (isActivityActive()) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(ChatConversationActivity.this, R.string.internet_connection_error, Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                return;
            }

            long currentTime = System.currentTimeMillis();

            // The timestamp is the local key for this message; if two local messages share a
            // millisecond, lookups return the first one in the list.
            ChatMessage chatMessage = new ChatMessage();
            chatMessage.setGroupId(chatGroup.getId());
            chatMessage.setVisibleName(false);
            chatMessage.setMyMessage(true);
            chatMessage.setMessage(messageEdit.getText().toString());
            chatMessage.setTimestamp(currentTime);

            // Added before the request completes so the message shows at once; the listener later
            // fills in the server fields.
            messages.add(chatMessage);
            messageAdapter.notifyItemInserted(messages.size() - 1);
            recyclerView.smoothScrollToPosition(messages.indexOf(chatMessage));
            sendMessage(chatMessage, currentTime);

            // Cleared only after the text has been copied into chatMessage.
            messageEdit.setText("");
        }
    };

    private MessageClickListener messageClickListener = new MessageClickListener() {
        @Override
        public void onMessageLongClick(int position) {
            BreadcrumbLogger.addBreadcrumb("CHAT_CONVERSATION_ACTIVITY long click on a message");
            // The bounds check protects against positions that no longer exist after the list was
            // cleared by a listener restart or onDestroy.
            if (messages == null || position < 0 || messages.size() <= position) {
                return;
            }

            showWhoReceived(messages.get(position));
        }

        @Override
        public void onMessageClick(int position) {
            BreadcrumbLogger.addBreadcrumb("CHAT_CONVERSATION_ACTIVITY clicked on a chat message");
            if (messages == null || position < 0 || messages.size() <= position) {
                return;
            }

            ChatMessage chatMessage = messages.get(position);
            // Only messages in ERROR state react to a tap; they are resent in place, keeping their
            // position in the list.
            if (chatMessage.getMessageStatus().equals(ChatMessage.MessageStatus.ERROR.toString())) {
                if (!connected) {
                    Toast.makeText(ChatConversationActivity.this, R.string.internet_connection_error, Toast.LENGTH_SHORT).show();
                } else {
                    resendMessage(chatMessage, false);
                }
            }
        }
    };

    /**
     * Cancels every active notification whose tag splits on ":" into at least two parts with the
     * second equal to the group id, for example tag "x:42" for group 42. getActiveNotifications
     * needs API 23, so older devices skip this. Any exception, such as a non-numeric second part,
     * is logged and ends the loop early.
     */
    private void removeChatNotifications() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                NotificationManager mNotificationManager = (NotificationManager) this.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                if (mNotificationManager == null) {
                    return;
                }

                StatusBarNotification[] notifications = mNotificationManager.getActiveNotifications();
                if (notifications == null || notifications.length <= 0) {
                    return;
                }

                for (int i = 0; i < notifications.length; i++) {
                    String tag = notifications[i].getTag();
                    if (Utils.validateStringEmpty(tag)) {
                     continue;
                    }

                    String[] splitedTag = tag.split(":");
                    if (splitedTag.length < 2 || chatGroup == null) {
                        continue;
                    }

                    if (Integer.parseInt(splitedTag[1]) == chatGroup.getId()) {
                        mNotificationManager.cancel(tag, notifications[i].getId());
                    }
                }
            }
        } catch (Exception exception) {
            BreadcrumbLogger.logExceptionWithMessage(exception, "RemoveNotification");
        }

    }

    /**
     * Returns early when tryLockClick returns true. The message gets a new timestamp and WAITING
     * status, so the server echo is matched by the new time.
     */
    private void resendMessage(ChatMessage chatMessage, boolean isNeedAddToAdapter) {
        if (tryLockClick()) {
            return;
        }

        BreadcrumbLogger.addBreadcrumb("CHAT_CONVERSATION_ACTIVITY resend message");
        long currentTimestamp = System.currentTimeMillis();
        chatMessage.setTimestamp(currentTimestamp);
        chatMessage.setMessageStatus(ChatMessage.MessageStatus.WAITING);
        sendMessageRequest(chatMessage, currentTimestamp, !isNeedAddToAdapter);

        // The listener path passes true: the list was just rebuilt from the snapshot, so the
        // message is moved to the end and the whole list refreshed.
        if (isNeedAddToAdapter) {
            messages.remove(chatMessage);
            messages.add(chatMessage);
            messageAdapter.notifyDataSetChanged();
        }
    }

    private void sendMessage(ChatMessage chatMessage, long currentTimestamp) {
        sendMessageRequest(chatMessage, currentTimestamp, false);
    }

    /**
     * Runs GroupUpdateTask with group id, text and timestamp; the send error callback gets that
     * timestamp back and uses it to find the local message.
     */
    private void sendMessageRequest(ChatMessage chatMessage, long currentTimestamp, boolean isResend) {
        analytics.logTap("chat_send_tap");
        BreadcrumbLogger.addBreadcrumb("CHAT_CONVERSATION_ACTIVITY send message");

        new GroupUpdateTask(this, new ChatListCallback.SendCallback() {
            @Override
            public void onUnauthorized() {
                redirectOnUnauthorized();
            }

            @Override
            public void onMessageSent() {
                // A short unlock after success against 5000 ms after failure means a tap on a
                // failed message is ignored for five seconds.
                unlockClickAfter(100);
                BreadcrumbLogger.addBreadcrumb("CHAT_CONVERSATION_ACTIVITY message sent");
            }

            @Override
            public void onInternetError(boolean isInternetError) {
                // Not necessary implementation
            }

            @Override
            public void onSendError(long timestamp) {
                BreadcrumbLogger.addBreadcrumb("CHAT_CONVERSATION_ACTIVITY error while sending message");
                // The message may be gone if the listener restarted and cleared the list; then
                // only the toast is shown.
                ChatMessage message = findMessageByTimestamp(timestamp);
                if (message != null) {
                    message.setMessageStatus(ChatMessage.MessageStatus.ERROR);
                    // Kept so the next listener snapshot resends it automatically.
                    failedMessage = message;

                    int position = messages.indexOf(message);
                    if (position >= 0) {
                        Utils.MyNotifyDataItemChange(ChatConversationActivity.this, recyclerView, position);
                    }
                }

                Toast.makeText(ChatConversationActivity.this, R.string.error_while_sending_message, Toast.LENGTH_SHORT).show();
                unlockClickAfter(5000);
            }
        }).execute(chatGroup.getId(), chatMessage.getMessage(), currentTimestamp);
    }

    /**
     * Stores a preview of the newest message in the group preferences: own text as is, other
     * users' text prefixed with the sender, e.g. "hi" from user X becomes "X: hi", plus its
     * timestamp.
     */
    private void updateLastGroupMessage() {
        BreadcrumbLogger.addBreadcrumb("CHAT_CONVERSATION_ACTIVITY set last group message");
        if (messages != null && messages.size() > 0) {
            ChatMessage chatMessage = messages.get(messages.size() -1);
            StringBuilder sb = new StringBuilder();
            if (!chatMessage.isMyMessage()){
                sb.append(chatMessage.getUserName());
                sb.append(": ");
            }

            sb.append(chatMessage.getMessage());

            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(EllarenApplication.groupLastMessageKey, sb.toString());
            editor.putLong(EllarenApplication.groupLastTimeStampKey, chatMessage.getTimestamp());
            editor.apply();
        }

        // Runs on every snapshot, so the group's message count stays cleared while the
        // conversation is open.
        if (preferences.contains(EllarenApplication.groupMessageCountKey)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove(EllarenApplication.groupMessageCountKey);
            editor.apply();
        }

        BreadcrumbLogger.addBreadcrumb("CHAT_CONVERSATION_ACTIVITY message added in sharedPreferences");
    }

    /**
     * Title always comes from the group; the subtitle is set only when titleCamera is non-empty.
     */
    private void setupToolbar() {
        BreadcrumbLogger.addBreadcrumb("CHAT_CONVERSATION_ACTIVITY creating toolbar");

        if (getSupportActionBar() == null) {
            return;
        }

        getSupportActionBar().setTitle(chatGroup.getTitle());

        if (chatGroup.getTitleCamera() != null && chatGroup.getTitleCamera().length() > 0) {
            getSupportActionBar().setSubtitle(chatGroup.getTitleCamera());
        }
    }

    /**
     * Lists who received a message by reading the messages/{id}/received subcollection, one
     * NamedTimestamp per document. Local messages whose id is still null are skipped silently.
     */
    private void showWhoReceived(ChatMessage chatMessage) {
        if (chatMessage.getId() == null) {
            return;
        }

        analytics.logAccess("chat_whoReceived_show");
        BreadcrumbLogger.addBreadcrumb("CHAT_CONVERSATION_ACTIVITY start showing who received");
        final ProgressDialog dialog = new ProgressDialog(this, DialogFactory.getDialogTheme());
        dialog.setCancelable(true);
        dialog.setIndeterminate(true);
        dialog.setMessage(getString(R.string.loading));
        dialog.show();

        firestore.collection("messages")
                .document(chatMessage.getId())
                .collection("received")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        BreadcrumbLogger.addBreadcrumb("CHAT_CONVERSATION_ACTIVITY showing who received, task successful: " + task.isSuccessful());
                        // The progress dialog is cancelable; once the user has cancelled it, the
                        // finished query is dropped without showing anything.
                        if (!dialog.isShowing()) {
                            return;
                        }

                        try {
                            dialog.dismiss();
                        } catch (Exception exception) {
                            BreadcrumbLogger.logExceptionWithMessage(exception, "dialog dismiss chatConversationActivity");
                        }

                        if (task.isSuccessful()) {
                            List<NamedTimestamp> timestamps = new ArrayList<>();
                            AlertDialog.Builder dialog = new AlertDialog.Builder(ChatConversationActivity.this, DialogFactory.getDialogTheme());
                            LayoutInflater inflater = getLayoutInflater();
                            View dialogLayout = inflater.inflate(R.layout.dialog_received_chat_message, null);
                            RecyclerView recycler = dialogLayout.findViewById(R.id.received_chat_message);
                            dialog.setView(dialogLayout);
                            dialog.setPositiveButton("OK", null);

                            // An empty result still shows the dialog, with the no-receivers title
                            // and an empty list.
                            if (task.getResult().size() == 0) {
                                dialog.setTitle(R.string.no_received_message);
                            } else {
                                dialog.setTitle(R.string.users);
                                for (DocumentSnapshot documentSnapshot : task.getResult()) {
                                    timestamps.add(new NamedTimestamp(documentSnapshot));
                                }
                            }

                            recycler.setAdapter(new ReceivedUsersAdapter(timestamps));
                            LinearLayoutManager manager = new LinearLayoutManager(ChatConversationActivity.this);
                            manager.setOrientation(LinearLayoutManager.VERTICAL);
                            recycler.setLayoutManager(manager);
                            AlertDialog alert = dialog.create();
                            alert.show();
                        } else {
                            Toast.makeText(ChatConversationActivity.this, R.string.error_title, Toast.LENGTH_SHORT).show();
                        }
                    }
        });
    }

    /**
     * Polls NetworkUtils.isOnline every 5000 ms on a Timer thread, first run at once. Only a
     * change of state acts: going online starts the listener on the UI thread, going offline
     * removes it directly from the timer thread. An existing timer is cancelled first so only one
     * poll runs.
     */
    private void startConnectionWatcher() {
        if (connectionTimer != null) {
            stopConnectionWatcher();
        }

        BreadcrumbLogger.addBreadcrumb("CHAT_CONVERSATION_ACTIVITY started connection watcher");
        connectionTimer = new Timer();
        connectionTimer.schedule(new TimerTask() {
            public void run() {
                try {
                    // The first tick compares with the value seeded in initChat, so it does
                    // nothing unless the state changed in between.
                    boolean currentConnectionState = NetworkUtils.isOnline(ChatConversationActivity.this);
                    if (currentConnectionState != connected) {
                        if (currentConnectionState) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    startMessageListener();
                                }
                            });
                        } else {
                            stopMessageListener();
                        }

                        // connected is updated after the listener switch is made or posted, so the
                        // click handlers read the old state until then.
                        connected = currentConnectionState;
                    }
                } catch (Exception exception) {
                    BreadcrumbLogger.logException(exception);
                }
            }
        }, 0, 5000);
    }

    private void stopConnectionWatcher() {
        BreadcrumbLogger.addBreadcrumb("CHAT_CONVERSATION_ACTIVITY stoped connection watcher");
        if (connectionTimer != null) {
            // After cancel and purge the field is nulled so startConnectionWatcher can tell that
            // no timer is running.
            connectionTimer.cancel();
            connectionTimer.purge();
            connectionTimer = null;
        }
    }

    /**
     * Does nothing while a listener is registered. A new snapshot listener reports every matching
     * document as ADDED in its first snapshot, so the list is cleared first to avoid showing
     * messages twice.
     */
    private void startMessageListener() {
        if (messageListener != null) {
            return;
        }

        BreadcrumbLogger.addBreadcrumb("CHAT_CONVERSATION_ACTIVITY add firestore listener");
        try {
            if (!messages.isEmpty()){
                BreadcrumbLogger.addBreadcrumb("CHAT_CONVERSATION_ACTIVITY chatMessages not is empty");
                messages.clear();
                if (recyclerView != null) {
                    recyclerView.stopScroll();
                    if (recyclerView.getAdapter() != null) {
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                }
            }

            messageListener = firestore.collection("messages")
                    .whereEqualTo("groupId", chatGroup.getId())
                    .orderBy("timestamp")
                    .addSnapshotListener(new EventListener<QuerySnapshot>() {
                        @Override
                        public void onEvent(QuerySnapshot value, FirebaseFirestoreException error) {
                            if (error != null) {
                                BreadcrumbLogger.addBreadcrumb("CHAT_CONVERSATION_ACTIVITY firestore listener error");
                                System.err.println("Listen failed: " + error);
                                return;
                            }

                            if (value == null) {
                                return;
                            }

                            // lastInsertedPosition only records whether anything was appended;
                            // validateScroll also becomes true when a failed message is resent.
                            int lastInsertedPosition = -1;
                            boolean validateScroll = false;

                            for (DocumentChange dc : value.getDocumentChanges()) {
                                Map<String, Object> data = dc.getDocument().getData();
                                // Stops reading changes once the activity is inactive; the steps
                                // after the loop still run.
                                if (!isActivityActive()) {
                                    break;
                                }

                                switch (dc.getType()) {
                                    case ADDED:
                                        // User id of the current last message, 0 for an empty
                                        // list, passed on to the ChatMessage constructor.
                                        int previousMessageId = messages.size() > 0 ? messages.get(messages.size() - 1).getUserId() : 0;
                                        int messageSenderId = (int) (long) data.get("userId");
                                        // After a restart the list is empty, so own messages find
                                        // no local match and are appended like any other.
                                        if (messageSenderId == userSession.getId()) {
                                            // Own messages already shown locally are matched by their timestamp
                                            ChatMessage message = findMessageByTimestamp((Long) data.get("timestamp"));
                                            if (message != null) {
                                                message.readSnapshot(dc.getDocument());
                                                Utils.MyNotifyDataItemChange(ChatConversationActivity.this, recyclerView, messages.indexOf(message));
                                                break;
                                            }
                                        }

                                        messages.add(new ChatMessage(dc.getDocument(), userSession.getId(), previousMessageId));
                                        lastInsertedPosition = messages.size() - 1;
                                        validateScroll = true;
                                        break;
                                    case MODIFIED:
                                        // Only own messages react, and only when "received" is
                                        // true; the lookup is by document id, so a local copy
                                        // matches only once a snapshot has set its id.
                                        int messageUserId = (int) (long) data.get("userId");
                                        if (messageUserId == userSession.getId()) {
                                            if (data.containsKey("received") && (boolean) data.get("received")) {
                                                ChatMessage message = findMessageById(dc.getDocument().getId());
                                                if (message != null) {
                                                    message.setMessageStatus(ChatMessage.MessageStatus.RECEIVED);

                                                    Utils.MyNotifyDataItemChange(ChatConversationActivity.this, recyclerView, messages.indexOf(message));
                                                }
                                            }
                                        }
                                        break;
                                    case REMOVED:
                                        // Deleted documents are ignored and stay in the list until
                                        // the listener is restarted.
                                        break;
                                }
                            }

                            BreadcrumbLogger.addBreadcrumb("CHAT_CONVERSATION_ACTIVITY firestore listener got new records");
                            // Resent after the snapshot is applied, so the failed message moves to
                            // the end, after the messages just loaded.
                            if (failedMessage != null) {
                                BreadcrumbLogger.addBreadcrumb("CHAT_CONVERSATION_ACTIVITY last message error");
                                validateScroll = true;
                                resendMessage(failedMessage, true);
                                failedMessage = null;
                            }

                            updateLastGroupMessage();
                            try {
                                if (lastInsertedPosition != -1) {
                                    BreadcrumbLogger.addBreadcrumb("CHAT_CONVERSATION_ACTIVITY notify recycler data insertd");
                                    // Any append triggers a full refresh rather than per-item
                                    // insert notices.
                                    Utils.MyNotifyDataSetChanged(ChatConversationActivity.this, recyclerView);
                                }

                                if (validateScroll) {
                                    // Scrolls only when the adapter holds more than 10 items and
                                    // the list at least 10; with 12 messages it scrolls to index
                                    // 11. The post lets the refresh lay out first.
                                    if (messageAdapter.getItemCount() > 10) {
                                        final int layoutPosition = messageAdapter.getItemCount() - 1;
                                        final int totalItens = messages.size();
                                        BreadcrumbLogger.addBreadcrumbWithDetail("CHAT_CONVERSATION_ACTIVITY", " need scroll to position: " + layoutPosition + " itens on list: " + totalItens);

                                        if (totalItens >= 10) {
                                            recyclerView.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    recyclerView.scrollToPosition(totalItens -1);
                                                }
                                            });
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                BreadcrumbLogger.captureWarning("Controll warning", error);
                            }

                            // The send button, disabled in onCreate, is enabled only once a
                            // snapshot has arrived.
                            if (isActivityActive()) {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        sendButton.setEnabled(true);
                                    }
                                });
                            }
                        }
                    });
        } catch (Exception exception) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(ChatConversationActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Linear scan; returns the first message with an exactly equal timestamp, or null for an empty
     * list or no match.
     */
    private ChatMessage findMessageByTimestamp(long value) {
        if (messages == null || messages.size() <= 0) {
            return null;
        }

        for (ChatMessage message : messages) {
            if (message.getTimestamp() == value) {
                return message;
            }
        }

        return null;
    }

    private ChatMessage findMessageById(String documentId) {
        BreadcrumbLogger.addBreadcrumb("CHAT_CONVERSATION_ACTIVITY get chat item by id");
        if (messages == null || messages.size() <= 0 || documentId == null) {
            return null;
        }

        for (ChatMessage message : messages) {
            // Calls equals on documentId, so local messages with a null id never match.
            if (documentId.equals(message.getId())) {
                return message;
            }
        }

        return null;
    }

    /**
     * Returns an empty string for an absent key so callers can test with isEmpty.
     */
    private String getRemoteValue(RemoteMessage remoteMessage, String key) {
        if (remoteMessage.getData().containsKey(key)) {
            return remoteMessage.getData().get(key);
        }

        return "";
    }

    /**
     * Called from the timer thread when going offline and from onDestroy; nulling the field lets
     * startMessageListener register again.
     */
    private void stopMessageListener() {
        BreadcrumbLogger.addBreadcrumb("CHAT_CONVERSATION_ACTIVITY removed firestore listener");
        if (messageListener != null) {
            messageListener.remove();
            messageListener = null;
        }
    }

    private void hideKeyboard(final View view) {
        BreadcrumbLogger.addBreadcrumb("CHAT_CONVERSATION_ACTIVITY hide keyboard");
        if (view != null) {
            final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                Handler handler = new Handler();

                // Posted 100 ms later on a Handler bound to the calling thread's looper.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }, 100);
            }
        }
    }

    @Override
    public void onPushMessage(RemoteMessage remoteMessage) {
        if (remoteMessage != null && remoteMessage.getData() != null && remoteMessage.getData().containsKey("type")) {
            switch (remoteMessage.getData().get("type")) {
                case "CHAT_MESSAGE":
                    String sId = getRemoteValue(remoteMessage, "id");
                    if (!sId.isEmpty() && chatGroup != null && Integer.parseInt(sId) != chatGroup.getId() ) {
                        super.dispatchPushMessage(remoteMessage, 2);
                    }

                    break;
                default:
                    super.handlePushMessage(remoteMessage);
                    break;
            }

            return;
        }

        super.handlePushMessage(remoteMessage);
    }

    /**
     * Needs chatGroup to be set. FirebaseApp.getInstance throws IllegalStateException when no
     * default app exists; that case is logged and the code carries on to getting Firestore.
     */
    private void initChat() {
        removeChatNotifications();
        setupToolbar();
        BreadcrumbLogger.addBreadcrumb("CHAT_CONVERSATION_ACTIVITY initialize group id" + chatGroup.getId());
        try {
            if (FirebaseApp.getInstance() == null) {
                FirebaseApp.initializeApp(this);
            }
        } catch (IllegalStateException exception) {
            BreadcrumbLogger.logExceptionWithMessage(exception, "CHAT_CONVERSATION_ACTIVITY");
        }

        try {
            firestore = FirebaseFirestore.getInstance();
        } catch (Exception exception) {
            BreadcrumbLogger.logExceptionWithMessage(exception, "CHAT_CONVERSATION_ACTIVITY");
        }

        if (firestore == null) {
            Toast.makeText(ChatConversationActivity.this, R.string.error_title, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Seeded before the watcher starts so its first tick reacts only to a real change.
        connected = NetworkUtils.isOnline(this);
        messageEdit.requestFocus();
        hideKeyboard(messageEdit);
        LinearLayoutManagers.createLinearManagerWithDivider(this, recyclerView, false);
        messageAdapter = new ChatMessageAdapter(messages, messageClickListener);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(messageAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // When the list's bottom moves up, as when the keyboard opens, it scrolls to the last item
        // after 50 ms.
        recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (bottom < oldBottom) {
                    recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (messageAdapter != null && messageAdapter.getItemCount() > 0) {
                                recyclerView.scrollToPosition(messageAdapter.getItemCount() - 1);
                            }
                        }
                    }, 50);
                }
            }
        });

        // One preferences file per group, named by its id, e.g. "42"; updateLastGroupMessage
        // writes to the same file.
        preferences = getSharedPreferences(String.valueOf(chatGroup.getId()), Context.MODE_PRIVATE);
        if (preferences.contains(EllarenApplication.groupMessageCountKey)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove(EllarenApplication.groupMessageCountKey);
            editor.apply();
            BreadcrumbLogger.addBreadcrumb("CHAT_CONVERSATION_ACTIVITY" + "messages count cleaned");
        }

        // Both the watcher and the auth callback may start the listener; they do so on the UI
        // thread and the null check in startMessageListener keeps it to one registration.
        startConnectionWatcher();
        connectivityMonitor.authenticate(new AuthCallback() {
            @Override
            public void onResult(boolean successful) {
                if (successful && isActivityActive()) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            startMessageListener();
                        }
                    });
                }
            }
        });

        // Registers this group as active; onDestroy clears it again.
        ChatFirebaseService.setActiveGroup(chatGroup);
    }

    /**
     * Builds a partial group from the string extras "id" and "title"; a missing or non-numeric id
     * throws. GroupLoadTask then loads it, and initChat runs only after it succeeds.
     */
    private void loadGroup(Bundle bundle) {
        chatGroup = new ChatGroup();
        chatGroup.setId(Integer.parseInt(bundle.getString("id")));
        chatGroup.setTitle(bundle.getString("title"));

        new GroupLoadTask(this, chatGroup, new ChatListCallback.GroupCallback() {
            @Override
            public void onUnauthorized() {
                redirectOnUnauthorized();
            }

            @Override
            public void onGroupError(String error, ChatGroup group) {
                if (!isActivityActive()) {
                    return;
                }

                BreadcrumbLogger.addBreadcrumb("CHAT_CONVERSATION_ACTIVITY does not has permission");
                Toast.makeText(ChatConversationActivity.this, R.string.not_chat_groups, Toast.LENGTH_SHORT).show();
                // Both paths set finishOnBack before leaving, so a task-root screen falls through
                // to the base activity.
                finishOnBack = true;
                onBackPressed();
            }

            @Override
            public void onGroupLoaded(ChatGroup group) {
                finishOnBack = true;
                initChat();
            }
        }).execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The home item behaves like the back key, including the task-root check.
        if (id == android.R.id.home) {
            BreadcrumbLogger.addBreadcrumb("AbstractAdapter Closed by menu");
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        super.onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // A notification-opened screen with no activity below it finishes and opens the base
        // activity; otherwise RESULT_OK is returned to the caller.
        if (isTaskRoot() && finishOnBack) {
            BreadcrumbLogger.addBreadcrumbWithDetail("CHAT_CONVERSATION_ACTIVITY", " onBackPressed isTaskRoot");
            finish();
            openBaseActivity();
        } else {
            BreadcrumbLogger.addBreadcrumbWithDetail("CHAT_CONVERSATION_ACTIVITY", "onBackPressed setResult");
            setResult(Activity.RESULT_OK);
            super.onBackPressed();
        }
    }

    /**
     * Stops scrolling before clearing the list, then stops the watcher before removing the
     * listener so the timer cannot change the listener again.
     */
    @Override
    protected void onDestroy() {
        ChatFirebaseService.clearActiveGroup();
        if (recyclerView != null) {
            recyclerView.stopScroll();
        }

        if (messages != null) {
            messages.clear();
        }

        stopConnectionWatcher();
        stopMessageListener();
        BreadcrumbLogger.addBreadcrumb("CHAT_CONVERSATION_ACTIVITY destroyed");
        super.onDestroy();
    }

    /**
     * The send button starts disabled until the first snapshot. Missing extras, user or group send
     * the user back at once. A "type" extra marks a notification launch, where the group is known
     * only by id and title.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_conversation);
        ViewUtils.applyStatusBarColor(this, WhitelabelDao.getWhitelabel(this));

        Bundle bundles = getIntent().getExtras();
        if (bundles == null) {
            onBackPressed();
            return;
        }

        connectivityMonitor = new ChatFirebaseService(this);
        analytics = new AnalyticsTracker(this);
        BreadcrumbLogger.setUserContext(getApplicationContext());
        BreadcrumbLogger.addBreadcrumb("CHAT_CONVERSATION_ACTIVITY started");

        sendButton = findViewById(R.id.btn_send_message);
        messageEdit = findViewById(R.id.messageEdit);
        recyclerView = findViewById(R.id.recycler_view_messages);

        sendButton.setEnabled(false);
        sendButton.setOnClickListener(sendClickListener);

        userSession = UserDao.getUser(this);
        if (userSession == null) {
            onBackPressed();
            return;
        }

        if (bundles.get("type") != null) {
            analytics.logAccess("chat_notification_acess");
            BreadcrumbLogger.setScopeFromContext(getApplicationContext());
            BreadcrumbLogger.addBreadcrumbWithDetail("CHAT_CONVERSATION_ACTIVITY", " open for notification: " + bundles.getString("type"));
            loadGroup(bundles);
        } else {
            if (bundles.getSerializable("CHAT_GROUP") == null) {
                onBackPressed();
                return;
            }

            analytics.logAccess("chat_access");
            chatGroup = (ChatGroup) bundles.getSerializable("CHAT_GROUP");
            initChat();
        }
    }

    /**
     * Just delegates; the watcher and listener live from create to destroy, not between pause and
     * resume.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
