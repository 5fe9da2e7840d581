/*
 * Receives Firebase push messages and token refreshes, and turns message payloads into system
 * notifications. onMessageReceived only rebroadcasts the message inside the app package, while
 * showNotification builds the notification: it may preload an image through a shared Glide
 * RequestManager, then buildNotification fills a NotificationCompat builder and passes it to
 * sendNotification on API 26+ when the message has a type, or to notifyLegacy otherwise. On API
 * 26+, createChannels first runs deleteOldChannels, then registers each missing channel by calling
 * sendNotification with no builder and id -1, which registers a channel without posting.
 * onNewToken stores the token with a sent_to_server flag that becomes true only after
 * DeviceService.registerDevice succeeds.
 */
package com.ellaren.domain.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ellaren.core.view.Utils;
import com.ellaren.database.UserDao;
import com.ellaren.database.WhitelabelDao;
import com.ellaren.model.User;
import com.ellaren.grupoft.R;
import com.ellaren.network.ControllerClient;
import com.ellaren.util.BreadcrumbLogger;
import com.ellaren.util.ViewUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Date;
import java.util.Map;

public class EllarenFirebaseMessagingService extends FirebaseMessagingService{

    /**
     * Created lazily from the first context passed to showNotification and reused by every later
     * call, whatever context that call passes.
     */
    private static RequestManager glideManager;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // setPackage limits delivery to receivers in this app; the whole RemoteMessage travels as
        // a Parcelable extra under NOTIFICATION_DATA, and nothing here displays a notification.
        Intent intent = new Intent("PUSH_NOTIFICATION_RECEIVER");
        intent.setPackage(getPackageName());
        intent.putExtra("NOTIFICATION_DATA", remoteMessage);
        sendBroadcast(intent);
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        try {
            User user = UserDao.getUser(getApplicationContext());
            // The token is saved with sent_to_server false before any network call, so a skipped
            // or failed registration leaves a stored record that the token has not reached the
            // server.
            SharedPreferences preferences = getSharedPreferences("FCM_TOKEN", Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = preferences.edit();
            prefsEditor.putString("token", token);
            prefsEditor.putBoolean("sent_to_server", false);
            prefsEditor.apply();

            // Registration needs a stored user; with no user, or an empty token, the token is only
            // kept locally.
            if (token != null && !token.isEmpty() && user != null) {
                DeviceService.registerDevice(getApplicationContext(), token, new ControllerClient.ResponseCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        // Only this success path sets the flag to true; the error path leaves it
                        // false.
                        SharedPreferences preferences1 = getSharedPreferences("FCM_TOKEN", Context.MODE_PRIVATE);
                        SharedPreferences.Editor prefsEditor1 = preferences1.edit();
                        prefsEditor1.putBoolean("sent_to_server", true);
                        prefsEditor1.apply();
                        BreadcrumbLogger.addBreadcrumb("EllarenFirebaseInstanceIDService success send token");
                    }

                    @Override
                    public void onError(Object response) {
                        BreadcrumbLogger.addBreadcrumb("EllarenFirebaseInstanceIDService: Error to register fireBase Token");
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the id chosen for the notification, or 0 when the message has no notification
     * payload or setup throws. When an image URL is present the notification is built later from a
     * Glide callback, so the id can be returned before anything is posted.
     */
    public static int showNotification(final Context context, final RemoteMessage remoteMessage, final int priority) {
        BreadcrumbLogger.logOnly("Show notification");
        final int notificationId;
        final RemoteMessage.Notification notification = remoteMessage.getNotification();
        if (notification == null) {
            BreadcrumbLogger.logOnly("Notification empty");
            return 0;
        }

        try {
            if (glideManager == null) {
                glideManager = Glide.with(context);
            }
            // The id is picked before the image load starts so both Glide callbacks post under the
            // same id that this method returns.
            notificationId = generateNotificationId();

            // Both Glide outcomes build the notification, the failure with no picture, so a failed
            // download still shows a text-only notification.
            if (remoteMessage.getData().containsKey("imageUrl")) {
                boolean loadingImage = ViewUtils.preloadBitmap(glideManager, remoteMessage.getData().get("imageUrl"), new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object o, Target<Bitmap> target, boolean b) {
                        buildNotification(context, remoteMessage, notification, notificationId, priority, null);
                        // Returning false leaves Glide's own handling of the target in place.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap bitmap, Object o, Target<Bitmap> target, DataSource dataSource, boolean b) {
                        buildNotification(context, remoteMessage, notification, notificationId, priority, bitmap);
                        return false;
                    }
                });

                // When preloadBitmap returns true the listener is left to build the notification;
                // on false the code falls through and builds it now without an image.
                if (loadingImage) {
                    return notificationId;
                }
            }

            buildNotification(context, remoteMessage, notification, notificationId, priority, null);
            return notificationId;
        } catch (Exception ex) {
            // A failure here is logged as a warning and yields the same 0 as an empty payload.
            BreadcrumbLogger.captureWarning("Error to mount notification", ex);
        }
        return 0;
    }

    private static void buildNotification(final Context context,
                                          final RemoteMessage remoteMessage,
                                          final RemoteMessage.Notification notification,
                                          final int notificationId,
                                          final int priority,
                                          final Bitmap image) {
        int currentApi = android.os.Build.VERSION.SDK_INT;
        String keyNotification = null, idNotification = null;
        try {
            // The type chooses the channel and, together with the id, forms the notification tag;
            // either stays null when the data map lacks it or reading fails.
            keyNotification = remoteMessage.getData().get("type");
            idNotification = remoteMessage.getData().get("id");
            BreadcrumbLogger.addBreadcrumbWithDetail("keyNotification", keyNotification);
        } catch (Exception ex) {
            // values that could not be read stay null
        }


        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        Resources res = context.getResources();
        try {
            String strTitle, strBody;
            // The localization key is looked up by name among this package's string resources and
            // formatted with the message's args; when no string has that name, getIdentifier
            // yields 0, getString throws Resources.NotFoundException, and the catch at the end
            // posts nothing.
            if (notification.getTitleLocalizationKey() != null) {
                strTitle = res.getString(getStringResourceId(context, notification.getTitleLocalizationKey()), notification.getTitleLocalizationArgs());
            } else {
                // A missing title or body becomes an empty string rather than null.
                strTitle = (notification.getTitle() != null) ? notification.getTitle() : "";
            }

            if (notification.getBodyLocalizationKey() != null) {
                strBody = res.getString(getStringResourceId(context, notification.getBodyLocalizationKey()), notification.getBodyLocalizationArgs());
            } else {
                strBody = (notification.getBody() != null) ? notification.getBody() : "";
            }

            builder.setSmallIcon(getNotificationIcon());
            builder.setContentTitle(strTitle);
            builder.setContentText(strBody);
            builder.setAutoCancel(true);
            builder.setColor(context.getResources().getColor(R.color.company_bg_color));
            // The light blinks 500 ms on and 5000 ms off in the brand color; on API 26+ the
            // channel's light settings from sendNotification govern instead.
            builder.setLights(context.getResources().getColor(R.color.company_bg_color), 500, 5000);
            // Builder priority applies before API 26; from API 26 on, the channel's importance
            // decides how the notification is shown.
            builder.setPriority(priority);
            // With a picture the bitmap is shown expanded and as the large icon;
            // bigLargeIcon(null) hides the large icon in the expanded view so the picture is not
            // shown twice, and the body becomes the summary line.
            if (image != null) {
                NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                bigPictureStyle.bigPicture(image);
                bigPictureStyle.bigLargeIcon(null);
                bigPictureStyle.setSummaryText(strBody);
                builder.setStyle(bigPictureStyle);
                builder.setLargeIcon(image);
            } else {
                // Without a picture BigTextStyle lets a long body expand beyond one line.
                NotificationCompat.BigTextStyle inboxStyle = new NotificationCompat.BigTextStyle();
                inboxStyle.bigText(strBody);
                builder.setStyle(inboxStyle);
            }

            // The click action string becomes the intent action, and every data entry is copied as
            // a string extra so the opened screen receives the same keys as the push payload.
            if (notification.getClickAction() != null && notification.getClickAction().length() > 0) {
                Intent intent = new Intent(notification.getClickAction());
                // Clear the activities above the click action's target
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (remoteMessage.getData() != null) {
                    for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
                        intent.putExtra(entry.getKey(), entry.getValue());
                    }
                }
                // The notification id as request code gives each notification its own
                // PendingIntent slot, and FLAG_ONE_SHOT lets each be used once.
                PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                builder.setContentIntent(contentIntent);
            }

            // The sound name is resolved as a raw resource of this package and turned into an
            // android.resource URI.
            if (notification.getSound() != null && notification.getSound().length() > 0) {
                Uri sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + getRawResourceId(context, notification.getSound()));
                // On API 26+ with a non-empty type the sound goes to the channel through
                // sendNotification; before API 26, or without a type, notifyLegacy sets it on the
                // builder.
                if (currentApi >= Build.VERSION_CODES.O && !Utils.validateStringEmpty(keyNotification)) {
                    sendNotification(context, builder, sound, idNotification, keyNotification, notificationId, null);
                } else {
                    notifyLegacy(context, builder, sound, idNotification, keyNotification, notificationId);
                }
            } else if (currentApi >= Build.VERSION_CODES.O && !Utils.validateStringEmpty(keyNotification)) {
                sendNotification(context, builder, null, idNotification, keyNotification, notificationId, null);
            } else {
                notifyLegacy(context, builder, null, idNotification, keyNotification, notificationId);
            }
        } catch (Resources.NotFoundException e) {
            BreadcrumbLogger.logExceptionWithMessage(e, "Error to get resources");
        }
    }

    /**
     * Posts through NotificationManagerCompat; the sound, when given, is set on the builder, and
     * an id of -1 skips posting, matching the sentinel that sendNotification uses.
     */
    private static void notifyLegacy(Context context, NotificationCompat.Builder builder, Uri sound, String id, String type, int notificationId) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        if (sound != null) {
            builder.setSound(sound);
        }

        if (notificationId != -1) {
            // The tag is set only when both id and type are non-empty, as in "PLATE:42" for type
            // PLATE and id 42; a later notification with the same tag and id replaces this one.
            String tag = buildOptionalTag(id, type);
            boolean emptyTag = Utils.validateStringEmpty(tag);
            Notification notification = builder.build();

            if (!emptyTag) {
                notificationManager.notify(tag, notificationId, notification);
            } else {
                notificationManager.notify(notificationId, notification);
            }
        }
    }

    /**
     * Because an app cannot change a channel's sound once the channel exists, deleteOldChannels
     * runs first so that channels it removes are recreated below with the current sound and
     * settings. Each channel is registered only when the system does not already have it.
     */
    public static void createChannels(Context context) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            deleteOldChannels(context);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager == null) {
                return;
            }

            String group = "MOVEMENT";
            // The group is created on every call; creating it again with the same id only updates
            // its name.
            notificationManager.createNotificationChannelGroup(new NotificationChannelGroup(group, context.getResources().getString(R.string.notification_movement)));

            if (notificationManager.getNotificationChannel("CAMERA_PANIC") == null) {
                // CAMERA_PANIC and CAMERA_MOVEMENT use the raw alarm sound; the other channels use
                // the default notification sound.
                Uri uriAlarm = Uri.parse("android.resource://" + context.getPackageName() + "/" + getRawResourceId(context, "alarm"));
                sendNotification(context, null, uriAlarm, null, "CAMERA_PANIC", -1, null);
            }

            if (notificationManager.getNotificationChannel("CHAT_MESSAGE") == null) {
                BreadcrumbLogger.addBreadcrumb("channel message empty");
                sendNotification(context, null, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), null, "CHAT_MESSAGE", -1, null);
            }

            if (notificationManager.getNotificationChannel("CAMERA_MOVEMENT") == null) {
                BreadcrumbLogger.addBreadcrumb("channel movement empty");
                Uri uriAlarm = Uri.parse("android.resource://" + context.getPackageName() + "/" + getRawResourceId(context, "alarm"));
                // Only the two movement channels are placed in the MOVEMENT group.
                sendNotification(context, null, uriAlarm, null, "CAMERA_MOVEMENT", -1, group);
            }

            // This channel is registered only when WhitelabelDao.hasFeatureX returns true for the
            // context.
            if (notificationManager.getNotificationChannel("CAMERA_MOVEMENT_ZOWEE") == null && WhitelabelDao.hasFeatureX(context)) {
                BreadcrumbLogger.addBreadcrumb("channel movement zowee empty");
                sendNotification(context, null, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), null, "CAMERA_MOVEMENT_ZOWEE", -1, group);
            }

            if (notificationManager.getNotificationChannel("OBJECT_DETECTION") == null) {
                BreadcrumbLogger.addBreadcrumb("channel detection empty");
                sendNotification(context, null, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), null, "OBJECT_DETECTION", -1, null);
            }

            if (notificationManager.getNotificationChannel("HIGH_VELOCITY") == null) {
                BreadcrumbLogger.addBreadcrumb("channel velocity empty");
                sendNotification(context, null, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), null, "HIGH_VELOCITY", -1, null);
            }

            if (notificationManager.getNotificationChannel("CAMERA_STATUS") == null) {
                BreadcrumbLogger.addBreadcrumb("channel status empty");
                sendNotification(context, null, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), null, "CAMERA_STATUS", -1, null);
            }

            if (notificationManager.getNotificationChannel("PLATE") == null) {
                BreadcrumbLogger.addBreadcrumb("channel plate empty");
                sendNotification(context, null, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), null, "PLATE", -1, null);
            }

            if (notificationManager.getNotificationChannel("CAMERA_TIMELAPSE") == null) {
                BreadcrumbLogger.addBreadcrumb("channel timelapse");
                sendNotification(context, null, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), null, "CAMERA_TIMELAPSE", -1, null);
            }

            if (notificationManager.getNotificationChannel("CAMERA_DOWNLOAD") == null) {
                BreadcrumbLogger.addBreadcrumb("channel download");
                sendNotification(context, null, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), null, "CAMERA_DOWNLOAD", -1, null);
            }

            if (notificationManager.getNotificationChannel("FACIAL") == null) {
                BreadcrumbLogger.addBreadcrumb("channel facial");
                sendNotification(context, null, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), null, "FACIAL", -1, null);
            }

            if (notificationManager.getNotificationChannel("PERSON_DETECTION") == null) {
                BreadcrumbLogger.addBreadcrumb("channel person");
                sendNotification(context, null, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), null, "PERSON_DETECTION", -1, null);
            }

            // GENERIC also serves as the fallback channel for any type that createChannelForType
            // does not list.
            if (notificationManager.getNotificationChannel("GENERIC") == null) {
                BreadcrumbLogger.addBreadcrumb("channel generic empty");
                sendNotification(context, null, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), null, "GENERIC", -1, null);
            }
        }
    }

    /**
     * Runs once per marker value: after a full pass it stores 7 under CONTROLLER in
     * DELETE_NOTIFICATION, and any other stored value, including the default 0, triggers a new
     * pass, so the check and the write must change together.
     */
    private static void deleteOldChannels(Context context) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            SharedPreferences preferences = context.getSharedPreferences("DELETE_NOTIFICATION", Context.MODE_PRIVATE);
            if (preferences != null && preferences.getInt("CONTROLLER", 0) == 7) {
                return;
            }

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager == null) {
                return;
            }

            // Deleting the group also deletes the channels in it, so the grouped channel checks
            // below may find nothing; a failure is logged and the pass continues.
            try {
                notificationManager.deleteNotificationChannelGroup("MOVEMENT");
            } catch (Exception ex) {
                BreadcrumbLogger.logExceptionWithMessage(ex, "Erro on delete group movement");
            }

            // Each channel is deleted only when it exists, and deleteChannel logs failures, so one
            // failed deletion does not stop the rest.
            if (notificationManager.getNotificationChannel("CAMERA_PANIC") != null) {
                deleteChannel(notificationManager, "CAMERA_PANIC");
            }

            if (notificationManager.getNotificationChannel("CHAT_MESSAGE") != null) {
                BreadcrumbLogger.addBreadcrumb("channel message not empty");
                deleteChannel(notificationManager, "CHAT_MESSAGE");
            }

            if (notificationManager.getNotificationChannel("OBJECT_DETECTION") != null) {
                BreadcrumbLogger.addBreadcrumb("channel detection not empty");
                deleteChannel(notificationManager, "OBJECT_DETECTION");
            }

            if (notificationManager.getNotificationChannel("HIGH_VELOCITY") != null) {
                BreadcrumbLogger.addBreadcrumb("channel velocity not empty");
                deleteChannel(notificationManager, "HIGH_VELOCITY");
            }

            if (notificationManager.getNotificationChannel("CAMERA_STATUS") != null) {
                BreadcrumbLogger.addBreadcrumb("channel status not empty");
                deleteChannel(notificationManager, "CAMERA_STATUS");
            }

            if (notificationManager.getNotificationChannel("PLATE") != null) {
                BreadcrumbLogger.addBreadcrumb("channel plate not empty");
                deleteChannel(notificationManager, "PLATE");
            }

            if (notificationManager.getNotificationChannel("GENERIC") != null) {
                BreadcrumbLogger.addBreadcrumb("channel generic not empty");
                deleteChannel(notificationManager, "GENERIC");
            }

            if (notificationManager.getNotificationChannel("CAMERA_MOVEMENT") != null) {
                BreadcrumbLogger.addBreadcrumb("channel movement not empty");
                deleteChannel(notificationManager, "CAMERA_MOVEMENT");
            }

            if (notificationManager.getNotificationChannel("CAMERA_MOVEMENT_ZOWEE") != null) {
                BreadcrumbLogger.addBreadcrumb("channel movement zowee not empty");
                deleteChannel(notificationManager, "CAMERA_MOVEMENT_ZOWEE");
            }

            if (notificationManager.getNotificationChannel("CAMERA_TIMELAPSE") != null) {
                BreadcrumbLogger.addBreadcrumb("channel timelapse not empty");
                deleteChannel(notificationManager, "CAMERA_TIMELAPSE");
            }

            if (notificationManager.getNotificationChannel("CAMERA_DOWNLOAD") != null) {
                BreadcrumbLogger.addBreadcrumb("channel download not empty");
                deleteChannel(notificationManager, "CAMERA_DOWNLOAD");
            }

            if (notificationManager.getNotificationChannel("FACIAL") != null) {
                BreadcrumbLogger.addBreadcrumb("channel facil not empty");
                deleteChannel(notificationManager, "FACIAL");
            }

            if (notificationManager.getNotificationChannel("PERSON_DETECTION") != null) {
                BreadcrumbLogger.addBreadcrumb("channel person not empty");
                deleteChannel(notificationManager, "PERSON_DETECTION");
            }

            // The marker is written only after every deletion has been attempted; apply stores it
            // asynchronously.
            if (preferences != null) {
                SharedPreferences.Editor prefsEditor1 = preferences.edit();
                prefsEditor1.putInt("CONTROLLER", 7);
                prefsEditor1.apply();
            }
        }
    }

    /**
     * A null manager is ignored and any exception is logged, so callers can delete in sequence
     * without their own error handling.
     */
    public static void deleteChannel(NotificationManager notificationManager, String id) {
        if (notificationManager == null) {
            return;
        }

        try {
            notificationManager.deleteNotificationChannel(id);
        } catch (Exception ex) {
            BreadcrumbLogger.logExceptionWithMessage(ex, "Error on DeleteNotification");
        }
    }

    /**
     * Drops the first four digits of the millisecond clock and parses the rest: 1234567890123
     * becomes "567890123", which is 567890123. With a 13-digit clock value the result stays below
     * 10^9 and fits in an int; the remaining digits wrap roughly every eleven and a half days, and
     * two calls in the same millisecond get the same id.
     */
    private static int generateNotificationId() {
        long time = new Date().getTime();
        String tmpStr = String.valueOf(time);
        return Integer.parseInt(tmpStr.substring(4));
    }

    private static int getNotificationIcon() {
        return R.drawable.ic_notification;
    }

    /**
     * Maps a notification type to its channel id, display name and importance; only CAMERA_PANIC
     * gets high importance and any unlisted type falls to GENERIC. The type must not be null,
     * because a switch on a null string throws.
     */
    public static NotificationChannel createChannelForType(Context context, NotificationManager notificationManager, String type) {
        switch (type) {
            case "CAMERA_PANIC":
                return getOrCreateChannel(notificationManager, "CAMERA_PANIC", context.getResources().getString(R.string.notification_panic), NotificationManager.IMPORTANCE_HIGH);
            case "CAMERA_STATUS":
                return getOrCreateChannel(notificationManager, "CAMERA_STATUS", context.getResources().getString(R.string.notification_status), NotificationManager.IMPORTANCE_DEFAULT);
            case "HIGH_VELOCITY":
                return getOrCreateChannel(notificationManager, "HIGH_VELOCITY", context.getResources().getString(R.string.notification_velocity), NotificationManager.IMPORTANCE_DEFAULT);
            case "OBJECT_DETECTION":
                return getOrCreateChannel(notificationManager, "OBJECT_DETECTION", context.getResources().getString(R.string.notification_detection), NotificationManager.IMPORTANCE_DEFAULT);
            case "CHAT_MESSAGE":
                return getOrCreateChannel(notificationManager, "CHAT_MESSAGE", context.getResources().getString(R.string.notification_message), NotificationManager.IMPORTANCE_DEFAULT);
            case "CAMERA_MOVEMENT":
                return getOrCreateChannel(notificationManager, "CAMERA_MOVEMENT", context.getResources().getString(R.string.cameras), NotificationManager.IMPORTANCE_DEFAULT);
            case "CAMERA_MOVEMENT_ZOWEE":
                return getOrCreateChannel(notificationManager, "CAMERA_MOVEMENT_ZOWEE", context.getResources().getString(R.string.notification_movement_zowee), NotificationManager.IMPORTANCE_DEFAULT);
            case "FACIAL":
                return getOrCreateChannel(notificationManager, "FACIAL", context.getResources().getString(R.string.notification_facial), NotificationManager.IMPORTANCE_DEFAULT);
            case "PERSON_DETECTION":
                return getOrCreateChannel(notificationManager, "PERSON_DETECTION", context.getResources().getString(R.string.notification_person), NotificationManager.IMPORTANCE_DEFAULT);
            case "PLATE":
                return getOrCreateChannel(notificationManager, "PLATE", context.getResources().getString(R.string.notification_status), NotificationManager.IMPORTANCE_DEFAULT);
            case "CAMERA_TIMELAPSE":
                return getOrCreateChannel(notificationManager, "CAMERA_TIMELAPSE", context.getResources().getString(R.string.notification_time_lapse), NotificationManager.IMPORTANCE_DEFAULT);
            case "CAMERA_DOWNLOAD":
                return getOrCreateChannel(notificationManager, "CAMERA_DOWNLOAD", context.getResources().getString(R.string.notification_video_download), NotificationManager.IMPORTANCE_DEFAULT);
        }
        return getOrCreateChannel(notificationManager, "GENERIC", context.getResources().getString(R.string.notification_default), NotificationManager.IMPORTANCE_DEFAULT);
    }

    /**
     * Returns the channel the system already has, or a new unregistered one that reaches the
     * system only when sendNotification calls createNotificationChannel; a null manager gives
     * null, which makes sendNotification return early.
     */
    public static NotificationChannel getOrCreateChannel(NotificationManager notificationManager, String channelId, String channelName, int importance) {
        if (notificationManager == null) {
            return null;
        }

        NotificationChannel notificationChannel = notificationManager.getNotificationChannel(channelId);
        if (notificationChannel == null) {
            BreadcrumbLogger.addBreadcrumb("create channel: " + channelName);
            notificationChannel = new NotificationChannel(channelId, channelName, importance);
        }

        return notificationChannel;
    }

    /**
     * getIdentifier returns 0 when no raw resource has that name.
     */
    public static int getRawResourceId(Context context, String soundName) {
        return context.getResources().getIdentifier(soundName, "raw", context.getPackageName());
    }

    /**
     * getIdentifier returns 0 when no string resource has that name.
     */
    public static int getStringResourceId(Context context, String stringName) {
        return context.getResources().getIdentifier(stringName, "string", context.getPackageName());
    }

    /**
     * Returns null unless both values are non-empty, which makes callers post without a tag.
     */
    private static String buildOptionalTag(String id, String type) {
        return (Utils.validateStringEmpty(id) || Utils.validateStringEmpty(type)) ? null : buildTag(id, type);
    }

    /**
     * For id "42" and type "PLATE" the tag is "PLATE:42".
     */
    public static String buildTag(String id, String type) {
        return type + ":" + id;
    }

    /**
     * With a null builder or an id of -1 it only registers the channel, as createChannels does;
     * otherwise it also points the builder at the channel and posts. Sound, visibility, lights and
     * vibration are set on every call, but for a channel the system already has,
     * createNotificationChannel keeps the existing sound and behaviour settings.
     */
    public static void sendNotification(Context context,
                                        NotificationCompat.Builder builder,
                                        Uri sound,
                                        String id,
                                        String channelId,
                                        int notificationId,
                                        String group) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = createChannelForType(context, notificationManager, channelId);

            if (notificationChannel == null) {
                return;
            }

            // The group is applied only when given, so channels created without one stay outside
            // MOVEMENT.
            if (!Utils.validateStringEmpty(group)) {
                notificationChannel.setGroup(group);
            }

            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                    .build();

            // A null sound falls back to the default notification sound, so every channel created
            // here plays a sound.
            notificationChannel.setSound((sound != null) ? sound : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), audioAttributes);
            notificationChannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            notificationChannel.setLightColor(context.getResources().getColor(R.color.company_bg_color));
            notificationChannel.enableLights(true);
            notificationChannel.enableVibration(true);

            if (builder != null) {
                // The channel id must be on the builder before build() so the posted notification
                // lands in this channel.
                builder.setChannelId(notificationChannel.getId());
            }
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
                // An id of -1 means register only; the tag follows the same rule as in
                // notifyLegacy.
                if (builder != null && notificationId != -1) {
                    String tag = buildOptionalTag(id, channelId);
                    if (!Utils.validateStringEmpty(tag)) {
                        notificationManager.notify(tag, notificationId, builder.build());
                    } else {
                        notificationManager.notify(notificationId, builder.build());
                    }
                }
            }
        }
    }
}
