package com.ellaren.chat.service;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.ellaren.EllarenApplication;
import com.ellaren.control.callback.AuthCallback;
import com.ellaren.control.callback.ChatListCallback;
import com.ellaren.core.view.Utils;
import com.ellaren.database.ItemDao;
import com.ellaren.database.UserDao;
import com.ellaren.model.ChatGroup;
import com.ellaren.model.User;
import com.ellaren.util.BreadcrumbLogger;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatFirebaseService {

    private static List<GroupMessageListener> messageListeners = new ArrayList<>();
    private static ChatGroup activeGroup;
    private FirebaseAuth auth;
    private HashMap<Integer, SharedPreferences> preferencesByGroup;
    private FirebaseFirestore firestore;
    private List<ChatGroup> groups;
    private User session;
    private Activity activity;
    private List<ListenerRegistration> listenerRegistrations;

    public ChatFirebaseService(Activity activity) {
        this.activity = activity;
        try {
            if (FirebaseApp.getInstance() == null) {
                FirebaseApp.initializeApp(activity);
            }
            auth = FirebaseAuth.getInstance();
            session = UserDao.getUser(activity);
        } catch (Exception e) {
            BreadcrumbLogger.captureWarning("Error to start ChatFirebaseService", e);
        }
    }

    private void authenticateThenListen() {
        authenticate(new AuthCallback() {
            @Override
            public void onResult(boolean totalResult) {
                if (totalResult) {
                    listenForMessages();
                }
            }
        });
    }

    public static void removeMessageListener(GroupMessageListener messageListener) {
        if (messageListeners != null && messageListeners.contains(messageListener))
            messageListeners.remove(messageListener);
    }

    public static void clearActiveGroup() {
        activeGroup = null;
    }


    public static void addMessageListener(GroupMessageListener messageListener) {
        messageListeners.add(messageListener);
    }

    public static void setActiveGroup(ChatGroup value) {
        activeGroup = value;
    }


    private void loadGroups() {
        BreadcrumbLogger.addBreadcrumbWithDetail("ChatFirebaseService", "startFirestoreListener");
        groups = ItemDao.getItems(activity);
        if (groups != null && groups.isEmpty()) {
            new GroupsLoaderTask(activity, new ChatListCallback() {
                @Override
                public void onUnauthorized() {

                }

                @Override
                public void onError(String message) {

                }

                @Override
                public void onLoaded(List<ChatGroup> chatGroups) {
                    groups = chatGroups;
                    ItemDao.saveItems(activity, groups);
                    authenticateThenListen();
                }
            }).execute();
        } else {
            authenticateThenListen();
        }
    }

    private void listenForMessages() {
        long lastTimestamp;
        try {
            BreadcrumbLogger.addBreadcrumbWithDetail("ChatFirebaseService", "startGetMessages");
            listenerRegistrations = new ArrayList<>();
            for (ChatGroup group : groups) {
                SharedPreferences sharedPreferences = activity.getSharedPreferences(String.valueOf(group.getId()), Context.MODE_PRIVATE);
                preferencesByGroup.put(group.id, sharedPreferences);
                lastTimestamp = sharedPreferences.getLong(EllarenApplication.groupLastTimeStampKey, 0);
                ListenerRegistration registration =
                        firestore.collection("messages")
                                .whereEqualTo("groupId", group.getId())
                                .whereGreaterThan("timestamp", lastTimestamp)
                                .orderBy("timestamp")
                                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                                    @Override
                                    public void onEvent(QuerySnapshot value, FirebaseFirestoreException e) {
                                        int unread;
                                        long timestamp = 0L;
                                        String message = "";

                                        if (e != null) {
                                            BreadcrumbLogger.addBreadcrumb(" firestore listener error");
                                            return;
                                        }
                                        if (value == null) {
                                            return;
                                        }
                                        int groupId = 0;
                                        int newMessages = 0;
                                        for (DocumentChange change : value.getDocumentChanges()) {
                                            Map<String, Object> map = change.getDocument().getData();
                                            switch (change.getType()) {
                                                case ADDED:
                                                    ++newMessages;
                                                    groupId = (int) (long) change.getDocument().getData().get("groupId");
                                                    if (activeGroup == null || activeGroup.getId() != groupId) {
                                                        // Only notify user if is not watching the group messages
                                                        int userId = (int) (long) map.get("userId");
                                                        if (userId == session.getId()) {
                                                            message = "";
                                                        } else {
                                                            message = change.getDocument().getData().get("userName") + ": ";
                                                        }
                                                        message += change.getDocument().getData().get("message");
                                                        timestamp = (long) change.getDocument().getData().get("timestamp");
                                                    } else {
                                                        groupId = 0;
                                                    }
                                                    break;

                                                case MODIFIED:
                                                    {
                                                        // The author of an edit is read but not acted on
                                                        int editorId = (int) (long) map.get("userId");
                                                        session.getId();
                                                    }
                                                    break;
                                                case REMOVED:
                                                    break;
                                            }
                                        }
                                        if (groupId != 0) {
                                            SharedPreferences account = preferencesByGroup.get(groupId);
                                            unread = account.getInt(EllarenApplication.groupMessageCountKey, 0);
                                            unread += newMessages;

                                            SharedPreferences.Editor e1 = account.edit();

                                            e1.putString(EllarenApplication.groupLastMessageKey, message);
                                            e1.putLong(EllarenApplication.groupLastTimeStampKey, timestamp);
                                            e1.putInt(EllarenApplication.groupMessageCountKey, unread);
                                            e1.apply();

                                            for (GroupMessageListener message2 : messageListeners) {
                                                message2.onNewMessages(groupId);
                                            }
                                        }
                                    }
                                });
                listenerRegistrations.add(registration);
            }
        } catch (Exception e) {
            BreadcrumbLogger.logExceptionWithMessage(e, "startFirestore");
        }
    }

    public void disconnect() {
        BreadcrumbLogger.addBreadcrumbWithDetail("ChatFirebaseService", "disconnectFirebase");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FirebaseAuth.getInstance().signOut();
                    if (listenerRegistrations != null) {
                        for (ListenerRegistration reg : listenerRegistrations) {
                            reg.remove();
                        }
                    }
                } catch (Exception e) {
                    BreadcrumbLogger.logException(e);
                }
                listenerRegistrations = null;
            }
        }).start();

    }


    public void authenticate(final AuthCallback callback) {
        try {
            if (!Utils.validateStringEmpty(session.getFirebaseAuth())) {
                if (auth == null) return;
                auth.signInWithCustomToken(session.getFirebaseAuth())
                        .addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
                            @Override
                            public void onComplete(Task<AuthResult> task) {
                                if (callback != null) {
                                    BreadcrumbLogger.logOnly("mauthsing: " + task.isSuccessful());
                                    callback.onResult(task.isSuccessful());
                                    if (task.getException() != null) {
                                        BreadcrumbLogger.captureWarning("mAuth", task.getException());
                                    }
                                }
                            }
                        });
            } else if (callback != null) {
                callback.onResult(true);
            }
        } catch (Exception e) {
            if (callback != null) callback.onResult(false);
            BreadcrumbLogger.captureWarning("mAuth", e);
        }

    }
    public void startFirestore() {
        try {
            firestore = FirebaseFirestore.getInstance();
        } catch (Exception e) {
            BreadcrumbLogger.logExceptionWithMessage(e, "ChatService");
        }
        if (firestore == null) return;
        preferencesByGroup = new HashMap<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadGroups();
            }
        }).start();
    }


    public interface GroupMessageListener {
        public void onNewMessages(int groupId);
    }


}
