/*
 * Runs as a bound and started Android service that receives fused location fixes and writes each
 * fix's coordinates, with the current time, to one Firestore document per user. onCreate builds
 * the provider client, callback and request, so it must run before clients call
 * startLocationUpdates or stopLocationUpdates through the binder from LocalBinder. While clients
 * are bound the service stays in the background. When the last client unbinds while updates are
 * active, outside a configuration change, it moves to the foreground with an ongoing notification.
 * Binding again takes it out of the foreground.
 */
package com.ellaren.domain.broadcasts;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Location;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.ellaren.database.UserDao;
import com.ellaren.model.User;
import com.ellaren.grupoft.R;
import com.ellaren.util.BreadcrumbLogger;
import com.ellaren.ui.activity.BaseActivity;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.GeoPoint;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class GpsService extends Service {

    /**
     * Used by both startForeground and notify, so each refresh replaces the same ongoing
     * notification instead of adding a new one.
     */
    private static final int NOTIFICATION_ID = 12345678;

    private static final String NOTIFICATION_CHANNEL_ID = "gps_channel";

    private static final String TAG = GpsService.class.getSimpleName();

    private NotificationManager notificationManager;
    private final IBinder binder = new LocalBinder();
    /**
     * Set by onConfigurationChanged and cleared on bind and rebind; onUnbind reads it so that an
     * unbind caused by a configuration change does not promote the service to the foreground.
     */
    private boolean isChangingConfiguration = false;

    /**
     * Runs on a HandlerThread started in onCreate; onDestroy clears its pending callbacks and
     * messages.
     */
    private Handler handler;

    private FusedLocationProviderClient fusedLocationClient;
    private LocationCallback locationCallback;
    private LocationRequest locationRequest;
    /**
     * Filled once in onCreate from the provider's cached fix, if one exists.
     */
    private Location lastLocation;

    /**
     * True from startLocationUpdates until a successful stopLocationUpdates; onUnbind reads it to
     * decide whether to go foreground.
     */
    private boolean requestingUpdates = false;

    private SharedPreferences preferences;
    /**
     * Both this field and userId are filled lazily in sendLocationToFirestore and kept for later
     * fixes.
     */
    private FirebaseFirestore firestore = null;
    private String userId = null;


    /**
     * Interval and fastest interval both come from the stored setting; with the default of 10000
     * ms, fixes are requested every 10000 ms and accepted as often as every 5000 ms.
     */
    private void createLocationRequest() {
        locationRequest = new LocationRequest();

        locationRequest.setInterval(getUpdateInterval());

        locationRequest.setFastestInterval(getUpdateInterval() / 2);

        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    private void requestLastLocation() {
        try {
            fusedLocationClient.getLastLocation()
                    .addOnCompleteListener(new OnCompleteListener<Location>() {
                        @Override
                        public void onComplete(Task<Location> task) {
                            if (task.isSuccessful() && task.getResult() != null) {
                                lastLocation = task.getResult();
                            } else {
                                // A persisted flag limits the warning report to the first failure,
                                // while the toast and the log entry repeat on every failure.
                                SharedPreferences preferences = getApplicationContext().getSharedPreferences("ERROR_GPS", Context.MODE_PRIVATE);
                                if (!preferences.getBoolean("ERROR_GET_LAST", false)) {
                                    BreadcrumbLogger.captureWarning("Error to send location", new Exception("no has localization"));
                                    preferences.edit().putBoolean("ERROR_GET_LAST", true).apply();
                                }
                                Toast.makeText(GpsService.this, R.string.error_do_retry, Toast.LENGTH_SHORT).show();
                                Log.w(TAG, "Failed to get location.");
                            }
                        }
                    });
        } catch (SecurityException unlikely) {
            // Thrown when location permission is missing; only logged, so lastLocation stays null.
            Log.e(TAG, "Lost location permission." + unlikely);
        }
    }

    private Notification buildNotification() {
        Intent intent = new Intent(this, GpsService.class);

        intent.putExtra("com.ellaren.domain.broadcasts.started_from_notification", true);

        // Tapping the notification opens BaseActivity; FLAG_IMMUTABLE keeps the intent from being
        // changed by whoever fires it.
        PendingIntent notificationPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, BaseActivity.class), PendingIntent.FLAG_IMMUTABLE);
        Resources resources = getApplicationContext().getResources();
        NotificationCompat.Builder compatBuilder = new NotificationCompat.Builder(this);
        compatBuilder.setContentText(resources.getString(R.string.get_localization));
        compatBuilder.setOngoing(true);
        // Value 1 is NotificationCompat's high priority, which only applies on versions without
        // notification channels.
        compatBuilder.setPriority(1);
        compatBuilder.setSmallIcon(R.drawable.ic_notification);
        compatBuilder.setWhen(System.currentTimeMillis());

        // On O and later the notification must name a channel; onCreate creates that channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            compatBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
        }

        return compatBuilder.build();
    }

    /**
     * Returns the interval in milliseconds stored under "timer_sender", or 10000 if none is
     * stored; the preferences object is loaded on the first call and cached in the field.
     */
    private int getUpdateInterval() {
        if (preferences == null) {
            preferences = getApplicationContext().getSharedPreferences("timer_controller", Context.MODE_PRIVATE);
        }
        return preferences.getInt("timer_sender", 10000);
    }

    private void handleLocation(Location location) {
        // The notification is refreshed, with a new timestamp, only while the service is in the
        // foreground, so no notification is posted while clients are bound.
        if (isServiceRunningForeground(this))
            notificationManager.notify(NOTIFICATION_ID, buildNotification());

        sendLocationToFirestore(location);
    }

    private void sendLocationToFirestore(Location location) {
        if (location == null)
            return;

        try {
            if (firestore == null)
                firestore = FirebaseFirestore.getInstance();

            // If no user is stored yet, the fix is dropped and the lookup is tried again on the
            // next fix, because userId stays null.
            if (userId == null) {
                User user = UserDao.getUser(this);
                if (user == null)
                    return;
                userId = String.valueOf(user.id);
            }

            Map<String, Object> map = new HashMap<>();
            GeoPoint geoPoint = new GeoPoint(location.getLatitude(), location.getLongitude());
            map.put("last_position_date", new Timestamp(new Date()));
            map.put("location", geoPoint);
            BreadcrumbLogger.logOnly("Enviando map " + map.toString());
            // set replaces the whole document, so it holds only the latest position and time. The
            // returned task is not observed, so only exceptions thrown while the call is being
            // built reach the catch.
            firestore
                    .collection("positions")
                    .document(userId)
                    .set(map);
        } catch (Exception ex) {
            SharedPreferences preferences = getApplicationContext().getSharedPreferences("ERROR_FIREBASE", Context.MODE_PRIVATE);
            // As with the location warning, the persisted flag means only the first failure is
            // reported.
            if (!preferences.getBoolean("ERROR_SENDER", false)) {
                BreadcrumbLogger.captureWarning("Error to send location", ex);
                preferences.edit().putBoolean("ERROR_SENDER", true).apply();
            }
        }
    }

    /**
     * Removes location updates and stops the service. A {@link SecurityException} is only logged.
     */
    public void stopLocationUpdates() {
        BreadcrumbLogger.logOnly("Removing location updates");
        try {
            // The flag is cleared and the service stopped only when removal succeeds; on a
            // SecurityException the flag is set to true, so onUnbind can still promote the
            // service.
            fusedLocationClient.removeLocationUpdates(locationCallback);
            requestingUpdates = false;
            stopSelf();
        } catch (SecurityException unlikely) {
            requestingUpdates = true;
            BreadcrumbLogger.captureWarning("Lost location permission. Could not remove updates. ", unlikely);
        }
    }

    /**
     * Makes a request for location updates. A {@link SecurityException} is only logged.
     */
    public void startLocationUpdates() {
        BreadcrumbLogger.logOnly("Requesting location updates");
        requestingUpdates = true;
        // Starting the service by intent keeps it alive after all clients unbind; this is what
        // lets onUnbind turn it into a foreground service instead of letting it be destroyed.
        GpsService.this.startService(new Intent(getApplicationContext(), GpsService.class));

        try {
            // Callbacks are delivered on the looper of the thread that calls this method.
            fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback,
                    Looper.myLooper());
        } catch (SecurityException unlikely) {
            // Cleared on failure so that onUnbind does not go foreground for updates that were
            // never registered.
            requestingUpdates = false;
            BreadcrumbLogger.captureWarning("Lost location permission. Could not request updates. ", unlikely);
        }
    }

    /**
     * Returns true if this is a foreground service.
     *
     * @param context The {@link Context}.
     */
    public boolean isServiceRunningForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Scans the running services for an entry with this class's name and reports whether that
        // entry is in the foreground; it returns false when no entry matches.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (getClass().getName().equals(service.service.getClassName())) {
                if (service.foreground) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Called when a client binds with this service. The service ceases to be a
     * foreground service when that happens.
     */
    @Override
    public IBinder onBind(Intent intent) {
        BreadcrumbLogger.logOnly("in onBind()");
        // Passing true also removes the ongoing notification.
        stopForeground(true);
        isChangingConfiguration = false;
        return binder;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        isChangingConfiguration = true;
    }

    @Override
    public void onCreate() {
        // The client, callback and request are created here, before any bound client can reach
        // startLocationUpdates.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                // When a result holds several fixes, only the newest one is handled.
                Location location = locationResult.getLastLocation();
                handleLocation(location);
            }
        };

        createLocationRequest();
        requestLastLocation();

        HandlerThread threadSender = new HandlerThread(TAG);
        threadSender.start();

        this.handler = new Handler(threadSender.getLooper());
        this.notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.app_name);
            // Passing a null sound makes the channel silent, so repeated notify calls for each fix
            // make no sound.
            NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.setSound(null, null);

            notificationManager.createNotificationChannel(mChannel);
        }
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
    }


    @Override
    public void onRebind(Intent intent) {
        // A client binds once again with this service; the service ceases to be a
        // foreground service when that happens.
        BreadcrumbLogger.logOnly("in onRebind()");
        stopForeground(true);
        isChangingConfiguration = false;
        super.onRebind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        BreadcrumbLogger.logOnly("Service started");
        // A start intent carrying this extra stops the updates and the service; any other start
        // leaves the current state unchanged. START_NOT_STICKY keeps the system from recreating
        // the service after its process is killed.
        boolean startedFromNotification = intent.getBooleanExtra("com.ellaren.domain.broadcasts.started_from_notification",
                false);
        if (startedFromNotification) {
            stopLocationUpdates();
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        BreadcrumbLogger.logOnly("Last client unbound from service");
        // Promotes the service only when updates are active and the unbind is not part of a
        // configuration change.
        if (!isChangingConfiguration && requestingUpdates) {
            BreadcrumbLogger.logOnly("Starting foreground service");

            startForeground(NOTIFICATION_ID, buildNotification());
        }
        // Returning true makes the system call onRebind, not onBind, when a client binds again.
        return true;
    }

    /**
     * Binder giving bound clients access to this service.
     */
    public class LocalBinder extends Binder {
        public GpsService getService() {
            return GpsService.this;
        }
    }

}
