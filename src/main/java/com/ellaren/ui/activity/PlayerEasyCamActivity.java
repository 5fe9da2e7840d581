/*
 * Shows one camera's live or recorded video in a full-screen CameraView and connects the player's
 * callbacks to the app's services. onCreate either reads a serialized Camera2 or builds one from
 * notification or shortcut extras. initPlayer then clears the timeline, startCamera builds
 * CameraParameters from the device's plan and brand, and loadCameraStatus asks PermissionLoader
 * for the user's rights before it reinitialises the view. For ZOWEE and INTELBRAS devices the TUTK
 * callback handles firmware update checks, default-password replacement and forced reconnects. The
 * CameraListener turns player buttons into screenshots, downloads, panic alerts, settings, sharing
 * and chat. Flags such as isLoadingPermissions, isChangingPassword and notificationOpen keep these
 * asynchronous paths from running twice.
 */
package com.ellaren.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ellaren.GlideRequests;
import com.ellaren.GlideApp;
import com.ellaren.control.callback.DeviceInfoListener;
import com.ellaren.control.callback.PanicListener;
import com.ellaren.control.callback.ServiceCallback;
import com.ellaren.chat.service.AnalyticsLogTask;
import com.ellaren.control.service.ChangePasswordTask;
import com.ellaren.chat.service.DeviceInfoTask;
import com.ellaren.chat.service.PermissionLoader;
import com.ellaren.core.view.Utils;
import com.ellaren.auth.BitmapListener;
import com.ellaren.auth.CameraBrand;
import com.ellaren.auth.ResponseStatus;
import com.ellaren.database.CameraDao;
import com.ellaren.database.WhitelabelDao;
import com.ellaren.database.UserDao;
import com.ellaren.model.Camera2;
import com.ellaren.model.User;
import com.ellaren.model.Whitelabel;
import com.ellaren.grupoft.R;
import com.ellaren.ui.view.download.listener.DownloadTaskListener;
import com.ellaren.ui.view.download.task.VideoDownloadTask;
import com.ellaren.util.AnalyticsTracker;
import com.ellaren.util.BreadcrumbLogger;
import com.ellaren.util.DialogFactory;
import com.ellaren.util.ViewUtils;
import com.ellaren.util.PanicTask;
import com.ellaren.util.StringUtils;
import com.ellaren.util.TimeFormatter;
import com.ellaren.videodownload.VideoDownloadDialog;
import com.ellaren.videodownload.listener.DateRangeListener;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.messaging.RemoteMessage;
import com.tutk.IOTC.Packet;
import com.alvobex.controller.CameraInfo;
import com.alvobex.controller.CameraListener;
import com.alvobex.controller.CameraParameters;
import com.alvobex.controller.CameraSession;
import com.alvobex.controller.CameraView;
import com.alvobex.player.TutkConnection;
import com.alvobex.timeline.model.TimelineShot;

import camera.connect.CameraConnector;
import camera.connect.CameraDialogHelper;
import app.camera.CameraConnection;

import org.parceler.Parcels;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class PlayerEasyCamActivity extends WhitelabelActivity {

    /**
     * Set in onStart and cleared in onStop unless EasycamSettingsActivity.isOpen is true, so it
     * stays true while the settings screen opened from here is in front.
     */
    public static boolean isOnScreen;
    public static int instanceCount;

    // Permissions requested at runtime (storage to save screenshots, microphone for audio)
    private static String[] storagePermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private static String[] audioPermissions = new String[]{
            Manifest.permission.RECORD_AUDIO
    };

    //Device to show on player
    private Camera2 device = null;

    //UI components
    private ImageView timelineErrorImage;
    /**
     * Timeline overlay views looked up in onCreate; setTimelineLoading, setTimelineError and
     * setLivePlanView switch their visibility among loading, error with countdown, and plan or
     * permission messages.
     */
    private ProgressBar timelineProgressBar;
    private RelativeLayout timelineStatusLayout;
    private ImageView messageImage;
    private TextView loadingTextView;
    private TextView topMessage;
    private TextView downMessage;
    private LinearLayout timelineMessageLayout;
    /**
     * Held so onPause can dismiss it and onDownloadGranted can close it; it is null whenever no
     * download dialog is showing.
     */
    private VideoDownloadDialog downloadDialog;

    //Control components from video control layout
    private CameraView cameraView;
    /**
     * Copied from cameraView.getTutkConnection() in onDeviceInfo and forceReconnect; the update
     * dialog's confirm button and the post-update reconnect both use this copy, so it must be set
     * before an update starts.
     */
    private TutkConnection player;

    /**
     * Set in startCamera when the device plan equals the live-only plan string. It turns the
     * timeline off in buildCameraConfig and makes timeline errors and permission failures skip the
     * retry countdown.
     */
    private boolean isLive;
    /**
     * Guards changePassword so only one ChangePasswordTask runs at a time; cleared on error or on
     * a successful Camera2 result.
     */
    private boolean isChangingPassword = false;
    /**
     * Set when the retry countdown starts and cleared when PermissionLoader answers, so repeated
     * timeline errors during one countdown start no second timer.
     */
    private boolean isLoadingPermissions = false;

    //Firmware update variables
    private CameraDialogHelper updateDialog;
    /**
     * Both are written only by onActivityResult for an OK result of request 1003 that carries
     * data; otherwise they are reset to false and null.
     */
    private boolean hasConfigResult = false;
    private Intent configResultIntent = null;
    /**
     * Firmware version read from the device-info packet; it is compared with updateVersion to
     * decide on the update prompt and replaced by updateVersion after an update or a settings
     * result of RESULT_FIRST_USER.
     */
    private String currentVersion = "";
    /**
     * Filled only from the first usable server answer in onDeviceInfo; while it is non-empty,
     * later answers are ignored.
     */
    private String updateAddress = "";
    private String updateVersion = "";

    //User session variables
    private User session;

    //Camera factory
    private String factory;

    /**
     * True between onResume and onPause; the firmware update dialog is offered only while it is
     * true.
     */
    private boolean resumed;
    /**
     * Start time from the launching extras, 0 when absent; buildCameraConfig sends it only when
     * the timeline is enabled.
     */
    private long startTimeMillis = 0L;
    /**
     * Retry timer created by startLoadingCountdown; each run replaces the previous reference.
     */
    private CountDownTimer countDownTimer = null;

    //Avoid open notification two times
    private boolean notificationOpen = false;
    /**
     * Ensures the notification detail screen opens at most once per activity, even though
     * loadCameraStatus can run again after each countdown.
     */
    private boolean notificationShown = false;
    /**
     * True when launched with the CAMERA_SHORTCUT action; such launches use the bundle path and do
     * not create a new shortcut in startCamera.
     */
    private boolean fromShortcut = false;
    /**
     * Set by loadFromNotification; it sets the pending record playback flag in the parameters and
     * changes back navigation when this is the task root.
     */
    private boolean fromNotification = false;

    private GlideRequests glideRequests;
    private AnalyticsTracker analytics;
    /**
     * Created once on the first owner device-info packet, so the server version lookup runs at
     * most once per activity.
     */
    private DeviceInfoTask deviceInfoTask;

    /**
     * Without extras the activity cancels at once. A launch with no type extra and not from a
     * shortcut opens the serialized device directly, and a missing device falls back to the
     * DEFAULT brand. Every other launch, including the shortcut action, goes through
     * loadFromNotification. The overlay views are looked up before either path because initPlayer
     * and loadCameraStatus change them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        BreadcrumbLogger.addBreadcrumb("PlayerEasycamActivty  created");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_easycam);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        hideSystemUi();
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        analytics = new AnalyticsTracker(this);
        BreadcrumbLogger.setScopeFromContext(getApplicationContext());
        glideRequests = GlideApp.with(this);
        updateDialog = new CameraDialogHelper(this);
        cameraView = findViewById(R.id.cameraView);
        session = UserDao.getUser(getApplicationContext());

        timelineMessageLayout = findViewById(R.id.layout_message_timeline);
        timelineStatusLayout = findViewById(R.id.layout_message_timeline_status);
        timelineProgressBar = findViewById(R.id.timeline_progress_bar);
        loadingTextView = findViewById(R.id.txt_loading_top_message);
        timelineErrorImage = findViewById(R.id.img_timeline_error);
        messageImage = findViewById(R.id.img_message);
        topMessage = findViewById(R.id.txt_top_message);
        downMessage = findViewById(R.id.txt_down_message);

        fromShortcut = getIntent().getAction() != null && getIntent().getAction().equals("CAMERA_SHORTCUT");
        if (extras.getString("type") == null && !fromShortcut) {
            device = (Camera2) extras.getSerializable("MYEASYCAMDEVICE");
            if (device != null) {
                factory = device.getFactory();
            } else {
                factory = CameraBrand.DEFAULT.toString();
            }
            // For ZOWEE devices TutkConnection.startCameras runs before initPlayer creates the
            // player.
            if (factory.equals(CameraBrand.ZOWEE.toString())) {
                TutkConnection.startCameras();
            }
            analytics.logAccess("cam_access");
            startTimeMillis = extras.getLong("TIMESTARTNOTIFICATION", 0L);
            initPlayer();
            return;
        }
        analytics.logAccess("cam_notification_access");
        BreadcrumbLogger.setUserContext(getApplicationContext());
        BreadcrumbLogger.addBreadcrumbWithDetail("PlayerEasycamActivty ", " open for notification: " + extras.getString("type"));
        loadFromNotification(extras);
    }

    /**
     * Applies immersive sticky full screen. It is called again on resume and after dialogs close
     * or downloads start, so the system bars hide again after those interruptions.
     */
    private void hideSystemUi() {
        if (isActivityActive() && getWindow() != null && getWindow().getDecorView() != null) {
            // Immersive sticky full screen
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    /**
     * Both flags are set before the screen opens: notificationShown stops loadCameraStatus from
     * opening it again, and notificationOpen makes onPlaybackStarted pause the video until request
     * 1005 returns.
     */
    private void showNotificationInform() {
        notificationOpen = true;
        notificationShown = true;
        Intent intent = new Intent(this, NotificationInformActivity.class);
        intent.putExtra("MYEASYCAMDEVICE", device);
        startActivityForResult(intent, 1005);
    }

    /**
     * Pauses the stream and discards the download dialog, so the next showDownload builds a new
     * one. Clearing resumed stops the firmware update prompt from appearing while the activity is
     * in the background.
     */
    @Override
    protected void onPause() {
        super.onPause();
        cameraView.pause();
        if (downloadDialog != null) {
            downloadDialog.dismiss();
            downloadDialog = null;
        }
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideSystemUi();
        cameraView.resume();
        device.getRemoteId();
        resumed = true;
    }

    @Override
    protected void onStart() {
        isOnScreen = true;
        super.onStart();
    }

    @Override
    protected void onStop() {
        if (!EasycamSettingsActivity.isOpen) {
            isOnScreen = false;
        }
        super.onStop();
    }

    /**
     * Stops pending Glide loads, closes any update progress dialog and finishes the CameraView.
     * Each step is null-checked because onCreate can finish early without extras, before these
     * fields are set.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        BreadcrumbLogger.addBreadcrumb("PlayerEasycamActivty  destroyed");
        if (glideRequests != null) {
            glideRequests.pauseRequests();
        }
        if (updateDialog != null) {
            updateDialog.dismissProgressDialog(true, false);
        }
        if (cameraView != null) {
            BreadcrumbLogger.addBreadcrumb("PlayerEasycamActivty  cameraView finish");
            cameraView.finish();
        }
        resumed = false;
    }

    /**
     * Portrait turns the player's full-screen mode off and restores the plan overlay; any other
     * orientation turns it on and hides the overlay through enterFullScreen.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            cameraView.setFullScreen(false);
            exitFullScreen();
        } else {
            cameraView.setFullScreen(true);
            enterFullScreen();
        }
    }

    /**
     * In landscape, back only rotates the screen to portrait. When the activity was opened from a
     * notification and is the task's only activity, it finishes and calls openBaseActivity so back
     * does not leave the app. Otherwise it returns RESULT_OK to the caller.
     */
    @Override
    public void onBackPressed() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            exitFullScreen();
        } else if (isTaskRoot() && fromNotification) {
            BreadcrumbLogger.addBreadcrumbWithDetail("PlayerEasycamActivty ", "onBackPressed openNotification");
            finish();
            openBaseActivity();
        } else {
            BreadcrumbLogger.addBreadcrumbWithDetail("PlayerEasycamActivty ", "onBackPressed");
            setResult(RESULT_OK);
            super.onBackPressed();
        }
    }

    /**
     * Up navigation calls the superclass back handling directly, so it skips the landscape
     * rotation and the notification handling in onBackPressed.
     */
    @Override
    public boolean onSupportNavigateUp() {
        super.onBackPressed();
        return true;
    }

    /**
     * Whether the logged user owns the camera
     */
    private boolean isCameraOwner() {
        // checkUpdate always returns false, so the answer comes from device.isOwner() alone. This
        // result gates the firmware check, the password change and the owner flag passed to the
        // settings screens.
        return device.isOwner() || checkUpdate(false);
    }

    /**
     * Installed on the CameraView by buildCameraConfig only for ZOWEE and INTELBRAS devices. It
     * handles firmware update checks and progress, replacement of the default password, and
     * recovery from a wrong password; the empty methods leave those events unhandled here.
     */
    private CameraConnection.CameraCallback tutkCallback = new CameraConnection.CameraCallback() {
        @Override
        public void onConfigReceived(byte[] data) {
            if (data == null) {
                return;
            }
            // The byte at index 4 is logged as the start status, so a non-null packet must hold at
            // least five bytes.
            BreadcrumbLogger.log("FIRMWARE - UPDATE STARTED: " + String.valueOf(data[4]));
            BreadcrumbLogger.addBreadcrumb("FIRMWARE - UPDATE STARTED: " + String.valueOf(data[4]));
        }

        @Override
        public void setLedWifiEnabled(boolean enabled) {

        }

        @Override
        public void onDeviceInfo(byte[] data) {
            // If user is authorized, check for firmware update
            if (data != null && isCameraOwner()) {
                if (cameraView != null) {
                    player = cameraView.getTutkConnection();
                }
                if (player == null) {
                    return;
                }
                // The first 16 bytes are the serial number sent to the server. The packet and
                // offset 32 go through Packet.a and ipToString to give currentVersion, which is
                // later compared with the server's version.
                byte[] snBytes = new byte[16];
                System.arraycopy(data, 0, snBytes, 0, 16);
                String SN = StringUtils.bytesToString(snBytes);
                currentVersion = CameraDialogHelper.ipToString(Packet.a(data, 32));
                // Only the first owner packet creates and runs the task; later packets reach this
                // point but query nothing.
                if (deviceInfoTask == null) {
                    deviceInfoTask = new DeviceInfoTask(getApplicationContext(), new DeviceInfoListener() {
                        @Override
                        public void onDeviceInfo(String sn, final String version, final String address) {
                            if (!Utils.activityIsActive(PlayerEasyCamActivity.this)) {
                                return;
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Skips an empty version or the literal string null, and keeps
                                    // only the first answer. The dialog appears only when the
                                    // server version differs from currentVersion, the activity is
                                    // resumed and not finishing.
                                    if (version.length() != 0 && !version.equals("null")) {
                                        if (updateAddress.length() == 0) {
                                            updateAddress = address;
                                            updateVersion = version;
                                            checkUpdate(true);
                                            if (!updateVersion.equals(currentVersion) && resumed) {
                                                BreadcrumbLogger.addBreadcrumb("PlayerEasycamActivty  exist update from device");
                                                if (!PlayerEasyCamActivity.this.isFinishing() && updateDialog != null) {
                                                    updateDialog.showUpdateDialogWithCallbacks(updateVersion,
                                                            new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    analytics.logAccess("cam_update_tap");
                                                                    BreadcrumbLogger.addBreadcrumb("PlayerEasycamActivty  start update easycam");
                                                                    // Starts the firmware update by passing the server's
                                                                    // update address to player.updateDeviceName;
                                                                    // progress then arrives in onUpdateProgress and the
                                                                    // outcome in onUpdateResult.
                                                                    player.updateDeviceName(updateAddress);
                                                                }
                                                            }, new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    // The decline button only restores immersive mode,
                                                                    // which the dialog interrupted.
                                                                    runOnUiThread(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            hideSystemUi();
                                                                        }
                                                                    });
                                                                }
                                                            }
                                                    );
                                                }
                                            }
                                        }
                                    }
                                }
                            });
                        }

                        @Override
                        public void onUnauthorized() {
                            PlayerEasyCamActivity.this.redirectOnUnauthorized();
                        }
                    });
                    deviceInfoTask.execute(SN);
                }
            }
        }

        @Override
        public void onConnected() {
            // Only authorized user can change camera password
            if (isCameraOwner() && device != null) {
                // An owner whose device still uses the default password gets a new one through
                // changePassword as soon as the connection is up.
                if (device.getDevicePassword().equals("admin")) {
                    changePassword();
                }
            }
        }

        @Override
        public void onConnectionError(boolean failed) {

        }

        @Override
        public void onUpdateProgress(int progress) {
            // The first progress report turns the indeterminate dialog into a determinate one. At
            // 100 the dialog switches to the install message. Reports that arrive with no dialog
            // showing are only logged.
            if (updateDialog.progressDialog != null && updateDialog.progressDialog.isShowing()) {
                if (updateDialog.progressDialog.isIndeterminate()) {
                    updateDialog.showProgress(getString(R.string.update_camera), false, false);
                }
                updateDialog.progressDialog.setProgress(progress);
                if (progress == 100) {
                    updateDialog.showProgress(getString(R.string.install_new_version), true, false);
                }
            }
            BreadcrumbLogger.log("FIRMWARE - UPDATE PROGRESS STATUS: " + String.valueOf(progress));
            BreadcrumbLogger.addBreadcrumb("FIRMWARE - UPDATE PROGRESS STATUS: " + String.valueOf(progress));
        }

        @Override
        public void onReconnectRequested() {

        }

        @Override
        public void onMotionDetected(int motion) {

        }

        @Override
        public void setInfraRedEnabled(boolean enabled) {

        }

        @Override
        public void setAudioEnabled(boolean enabled) {

        }

        @Override
        public void onConnecting() {

        }

        @Override
        public void onPasswordChanged(boolean success) {
            // When a password change fails, the device returns to the default password and
            // changePassword retries; the isChangingPassword guard drops the retry if a change is
            // still in progress.
            if (!success) {
                device.setDevicePassword("admin");
                changePassword();
            }
        }

        @Override
        public void onVideoModeChanged(int quality) {

        }

        @Override
        public void onUpdateResult(byte[] data) {
            // A null result closes the progress dialog with the second flag set to true, the same
            // call used below for a negative status code.
            if (data == null) {
                if (updateDialog.progressDialog != null && updateDialog.progressDialog.isShowing()) {
                    updateDialog.dismissProgressDialog(true, true);
                }
            } else {
                byte status = data[4];
                BreadcrumbLogger.addBreadcrumb("PlayerEasycamActivty  firmware update finished, code: " + String.valueOf(status));
                BreadcrumbLogger.log("FIRMWARE - UPDATE FINISHED: " + String.valueOf(status));
                if (updateDialog.progressDialog != null && updateDialog.progressDialog.isShowing()) {
                    updateDialog.dismissProgressDialog(true, false);
                    // A non-negative status at index 4 means the transfer succeeded. A dialog
                    // shows the finish message, and after 3 seconds a timer thread tries
                    // connectByUid with the camera's id. Only the UI parts run through
                    // runOnUiThread.
                    if (status >= 0) {
                        updateDialog.showProgressDialog(getString(R.string.finish_update),
                                0, true, false).show();
                        new Timer().schedule(new TimerTask() {
                            @Override
                            public void run() {
                                cancel();
                                int success = -1;
                                try {
                                    if (player.getCamera() != null) {
                                        success = CameraConnector.connectByUid(player.getCamera().i0());
                                    }
                                } catch (Exception ex) {
                                    // Any exception during the reconnection attempt finishes the
                                    // activity on the UI thread, and no result dialog is shown.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            finish();
                                        }
                                    });
                                    return;
                                }
                                final int finalSuccess = success;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateDialog.dismissProgressDialog(true, false);
                                        AlertDialog.Builder finishAlet = new AlertDialog.Builder(PlayerEasyCamActivity.this,
                                                DialogFactory.getDialogTheme());
                                        // The new version counts as current whatever the
                                        // reconnection result, so the settings screen later
                                        // receives updateVersion as the installed version.
                                        currentVersion = updateVersion;
                                        // A result of 0 or more reconnects the view and closing
                                        // the dialog keeps the player open. A negative result
                                        // reports the camera offline, and closing that dialog
                                        // finishes the activity.
                                        if (finalSuccess >= 0) {
                                            BreadcrumbLogger.addBreadcrumb("PlayerEasycamActivty  update finish");
                                            finishAlet.setMessage(getString(R.string.ended_update));
                                            finishAlet.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    hideSystemUi();
                                                }
                                            });
                                            if (cameraView != null) {
                                                cameraView.reconnect();
                                            }
                                        } else {
                                            BreadcrumbLogger.addBreadcrumb("PlayerEasycamActivty  update finish camera offline");
                                            finishAlet.setMessage(getString(R.string.offline_camera));
                                            finishAlet.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    finish();
                                                }
                                            });
                                        }
                                        finishAlet.setCancelable(false);
                                        finishAlet.show();
                                    }
                                });
                            }
                        }, 3000L);
                    } else {
                        updateDialog.dismissProgressDialog(true, true);
                    }
                }
            }
        }

        @Override
        public void onFpsChanged(int level) {

        }

        @Override
        public void onDataReceived(byte[] data) {

        }

        @Override
        public void onWrongPassword() {
            // Falls back to the default password and reconnects with it. If the view has no
            // TutkConnection yet, forceReconnect returns false and the view's own callback
            // receives onConnectionError(true) instead.
            if (!device.getDevicePassword().equals("admin")) {
                device.setDevicePassword("admin");
            }
            if (!forceReconnect() && cameraView.getTutkCallback() != null) {
                cameraView.getTutkCallback().onConnectionError(true);
            }
        }

        @Override
        public void onStreamReady() {

        }
    };

    /**
     * Receives the CameraView's button taps and playback events; startCamera sets it on the view
     * before initialize.
     */
    private CameraListener cameraListener = new CameraListener() {
        @Override
        public void onUnauthorized() {
            redirectOnUnauthorized();
        }

        @Override
        public void onNoPermission() {
            // The toast is posted to the UI thread and only while the activity is still active.
            if (checkActivityActive("PlayerEasycamActivty  notHasPermission")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(PlayerEasyCamActivity.this, R.string.not_has_permission,
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

        @Override
        public void onSettingsClick() {
            analytics.logAccess("cam_config_tap");
            BreadcrumbLogger.addBreadcrumb("PlayerEasycamActivty  startactivity EasycamSettingsActivity");
            Bundle bundle = new Bundle();
            Intent intent;
            // ZOWEE devices open EasycamSettingsActivity with the camera stored in CameraDao and
            // the firmware versions and update address. Other brands open CameraConfigActivity
            // with the id, name and owner flag wrapped by Parcels. Both use request code 1003,
            // which onActivityResult checks.
            if (factory.equals(CameraBrand.ZOWEE.toString())) {
                intent = new Intent(PlayerEasyCamActivity.this, EasycamSettingsActivity.class);
                bundle.putSerializable("MYEASYCAMDEVICE",
                        CameraDao.getCameraById(PlayerEasyCamActivity.this, device.getRemoteId()));
                bundle.putString("MYVERSION", currentVersion);
                bundle.putString("MYVERSIONUPDATE", updateVersion);
                bundle.putString("MYADDRESSUPDATE", updateAddress);
                bundle.putBoolean("IS_CAMERA_OWNER", isCameraOwner());
            } else {
                intent = new Intent(PlayerEasyCamActivity.this, CameraConfigActivity.class);
                intent.putExtra("camera_id", Parcels.wrap(Integer.valueOf(device.getRemoteId())));
                intent.putExtra("camera_name", Parcels.wrap(device.getTitle()));
                intent.putExtra("camera_owner", Parcels.wrap(Boolean.valueOf(isCameraOwner())));
            }
            // For non-ZOWEE brands the bundle is empty, so this adds nothing to their intent.
            intent.putExtras(bundle);
            PlayerEasyCamActivity.this.startActivityForResult(intent, 1003);
        }

        @Override
        public void onStatusChanged(boolean enabled) {

        }

        @Override
        public void onPlaybackStarted(boolean started) {
            // While the notification detail screen is open, playback that starts behind it is
            // paused; onActivityResult clears notificationOpen when request 1005 returns.
            if (started && notificationOpen) {
                cameraView.pause();
            }
        }

        @Override
        public void onScreenshotClick() {
            // Runtime permissions are only needed from Marshmallow on
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    ContextCompat.checkSelfPermission(PlayerEasyCamActivity.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                            PackageManager.PERMISSION_GRANTED) {
                requestPermissions(storagePermissions, 1001);
            } else {
                takeScreenshot();
            }
        }

        @Override
        public void onSelectDayClick() {
            if (analytics != null) {
                analytics.logTap("cam_selectDay_tap");
            }
        }

        @Override
        public void onSpeedClick() {
            analytics.logTap("cam_speed_tap");
            hideSystemUi();
            // Passes the tap on to the listener's inherited behaviour after logging it and hiding
            // the system bars.
            super.onSpeedClick();
        }

        @Override
        public void onShareClick() {
            if (!isActivityActive()) return;
            // tryLockClick returns true while an earlier tap still holds the lock; the lock is
            // released one second after SharedCameraActivity starts, with request code 1050.
            if (tryLockClick()) return;
            PlayerEasyCamActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(PlayerEasyCamActivity.this, SharedCameraActivity.class);
                    intent.putExtra("id_camera", device.getRemoteId());
                    startActivityForResult(intent, 1050);
                    unlockClickAfter(1000);
                }
            });
        }

        @Override
        public void onExpandClick() {
            analytics.logTap("cam_expand_tap");
            // Forces sensor landscape; the resulting configuration change calls enterFullScreen
            // through onConfigurationChanged.
            PlayerEasyCamActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            exitFullScreen();
        }

        @Override
        public void onPanicClick() {
            requestLocation();
        }

        @Override
        public void onTimeChanged(long millis) {

        }

        @Override
        public void onCollapseClick() {
            // Forces portrait, then after 5 seconds hands orientation back to the sensor. Without
            // that reset the screen would stay locked in portrait, and turning the phone would not
            // reach landscape again.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            }, 5 * 1000L);
            enterFullScreen();
        }

        @Override
        public void onAudioClick(final boolean enabled) {
            analytics.logTap("cam_audio_tap");
            // Enabling audio on Android 6 or later needs RECORD_AUDIO. If it is missing, request
            // 1002 is made and no controls are shown; a refusal gets a toast in
            // onRequestPermissionsResult. Disabling audio only refreshes the volume state.
            if (enabled) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                        ContextCompat.checkSelfPermission(PlayerEasyCamActivity.this,
                                Manifest.permission.RECORD_AUDIO) !=
                                PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(audioPermissions, 1002);
                } else {
                    cameraView.showVolumeControls();
                }
            } else {
                cameraView.updateVolumeState();
            }
        }

        @Override
        public void onChatClick() {
            analytics.logAccess("cam_chat_tap");
            Intent intent = new Intent(PlayerEasyCamActivity.this, ChatListActivity.class);
            intent.putExtra("CAMERA_ID", device.getRemoteId());
            intent.putExtra("CAMERA_TITLE", device.getTitle());
            startActivity(intent);
        }

        @Override
        public void onBackClick() {
            onBackPressed();
        }

        @Override
        public void onTimelineError() {
            // Live-plan cameras show no timeline, so their timeline errors are ignored; for other
            // plans the countdown retries loading permissions.
            if (isLive) return;
            startLoadingCountdown();
        }

        @Override
        public void onTimelineLoaded(final List<TimelineShot> list) {
            try {
                if (!isActivityActive()) {
                    return;
                }
                // Only ZOWEE timelines are used here. If the device has no last shot yet, the
                // first shot's preview URL becomes its thumbnail and is stored through
                // CameraDao.addCamera. Any exception is caught and ignored.
                if (!factory.equals(CameraBrand.ZOWEE.toString())) {
                    return;
                }

                PlayerEasyCamActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Use the first timeline shot as thumbnail when the camera has none
                        if (device != null && Utils.validateStringEmpty(device.getLastShot())) {
                            if (list != null && !list.isEmpty()) {
                                device.setLastShot(list.get(0).getPreviewUrl());
                                CameraDao.addCamera(PlayerEasyCamActivity.this, device);
                            }
                        }
                    }
                });

            } catch (Exception ex) {
            }
        }

        @Override
        public void onDownloadClick(Calendar time) {
            showDownload(time);
        }

        @Override
        public void onCameraInfo(CameraInfo info) {

        }
    };

    /**
     * Show download dialog to user choose a time range to download.
     *
     * @param selectedTime The time selected by the user in timeline
     */
    private void showDownload(Calendar selectedTime) {
        // Needs an active activity and a free click lock; the lock is released 2 seconds after the
        // dialog is shown, whether showing succeeded or not.
        if (!isActivityActive()) {
            return;
        }
        if (tryLockClick()) {
            return;
        }
        analytics.logAccess("cam_download_tap");
        DateRangeListener.DownloadListener listener = new DateRangeListener.DownloadListener() {
            @Override
            public void onDownloadCancelled() {
                BreadcrumbLogger.addBreadcrumb("PlayerEasycamActivty  download canceled");
                hideSystemUi();
            }

            @Override
            public void onDownloadRequested(String title, Calendar start, Calendar end) {
                // A range the loaded timeline does not cover gets a not-found toast and no
                // download task.
                if (!cameraView.containsTime(start.getTimeInMillis(), end.getTimeInMillis())) {
                    BreadcrumbLogger.addBreadcrumb("PlayerEasycamActivty  not has video to download");
                    if (!isActivityActive()) {
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(PlayerEasyCamActivity.this, R.string.video_file_not_found,
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
                BreadcrumbLogger.addBreadcrumb("PlayerEasycamActivty  download selected");
                hideSystemUi();
                // The task receives the application context, the camera id, the title and the
                // range as epoch milliseconds; each listener callback posts its UI work through
                // runOnUiThread.
                new VideoDownloadTask(new DownloadTaskListener() {
                    @Override
                    public void onUnauthorized() {
                        redirectOnUnauthorized();
                    }

                    @Override
                    public void onPermissionLost(final String message) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                BreadcrumbLogger.addBreadcrumbWithDetail("PlayerEasycamActivty ", " lost permission " + message);
                                // Losing the download right disables the player's download button
                                // and shows the server message.
                                cameraView.disableDownloadButton();
                                Toast.makeText(PlayerEasyCamActivity.this, message, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onDownloadGranted() {
                        if (!isActivityActive()) {
                            return;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                BreadcrumbLogger.addBreadcrumbWithDetail("PlayerEasycamActivty ", " download granted");
                                if (getResources() != null) {
                                    Toast.makeText(PlayerEasyCamActivity.this,
                                            getResources().getString(R.string.video_file_saved),
                                            Toast.LENGTH_SHORT).show();
                                }
                                if (downloadDialog != null) {
                                    downloadDialog.dismiss();
                                }
                                // Cleared even if the dialog was already gone, so onPause and
                                // later taps see no stale dialog.
                                downloadDialog = null;
                                if (analytics != null) {
                                    analytics.logAccess("createRec_created");
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(final String message) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                BreadcrumbLogger.addBreadcrumbWithDetail("PlayerEasycamActivty ", " download error " + message);
                                Toast.makeText(PlayerEasyCamActivity.this, message, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }).execute(getApplicationContext(), Integer.valueOf(device.getRemoteId()), title,
                        Long.valueOf(start.getTimeInMillis()), Long.valueOf(end.getTimeInMillis()));
            }
        };
        Resources resources = getResources();
        downloadDialog = VideoDownloadDialog.newInstance(selectedTime, resources.getString(R.string.save_video),
                resources.getString(R.string.start_date),
                resources.getString(R.string.end_date),
                resources.getString(R.string.ok),
                resources.getString(R.string.cancel_uppercase),
                resources.getString(R.string.before),
                resources.getString(R.string.next),
                resources.getString(R.string.empty_edit_text), 10, true, listener);
        downloadDialog.setCancelable(false);
        try {
            BreadcrumbLogger.addBreadcrumb("PlayerEasycamActivty  start view download");
            // FragmentManager can throw when the state is already saved; the exception is ignored
            // and the click lock below still expires.
            downloadDialog.show(getSupportFragmentManager(), "Download");
        } catch (Exception ex) {
        }
        unlockClickAfter(2000);
    }

    /**
     * Loads the user's permissions for the camera and starts the player when they arrive
     */
    private void loadCameraStatus() {
        // Until the permissions arrive, live-plan cameras show the live message and other plans
        // show the loading overlay.
        if (isLive) {
            setLivePlanView(isLive, device.isHasTimeline());
        } else {
            hideControls();
            setTimelineLoading(true);
        }
        new PermissionLoader(this, new PermissionLoader.PermissionCallback() {
            @Override
            public void onLoaded(Camera2 camera) {
                // A successful load clears the overlays and the isLoadingPermissions guard, then
                // reinitialises the view with freshly built parameters so changed rights apply.
                hideControls();
                isLoadingPermissions = false;
                if (cameraView != null) {
                    cameraView.setParametersAndInit(buildCameraConfig(fromNotification), true);
                }
                if (isLive) {
                    setLivePlanView(isLive, camera.isHasTimeline());
                }
                // The detail screen opens at most once per activity, and only for PLATE or
                // OBJECT_DETECTION notifications that carry an image URL.
                if (!notificationShown && camera.getCameraNotification() != null
                        && (camera.getCameraNotification().getType().equals("PLATE")
                        || camera.getCameraNotification().getType().equals("OBJECT_DETECTION"))
                        && !Utils.validateStringEmpty(camera.getCameraNotification().getImageUrl())) {
                    showNotificationInform();
                }
            }

            @Override
            public void onFailure(Object failure) {
                if (!checkActivityActive("PlayerEasycamActivty  notHasPermission")) {
                    return;
                }
                // An unauthorized failure redirects through the superclass and leaves
                // isLoadingPermissions unchanged.
                if (Utils.isUnauthorized(failure)) {
                    PlayerEasyCamActivity.super.redirectOnUnauthorized();
                    return;
                }
                isLoadingPermissions = false;
                if (isLive) return;
                // Server or network errors, and any failure for the owner, start the retry
                // countdown. Any other failure means the user may not view the camera, so a
                // non-cancelable dialog sends them back.
                if (Utils.isServerError(failure) || Utils.isInternetError(failure) || device.isOwner()) {
                    startLoadingCountdown();
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog.Builder alert = new AlertDialog.Builder(PlayerEasyCamActivity.this,
                                    DialogFactory.getDialogTheme());
                            alert.setMessage(R.string.not_has_permission_view_camera);
                            alert.setNeutralButton(R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(final DialogInterface dialog,
                                                            final int button) {
                                            onBackPressed();
                                        }
                                    }
                            );
                            alert.setCancelable(false);
                            alert.show();
                            hideControls();
                        }
                    });
                }
            }
        }).loadPermissions(device);
    }

    /**
     * Runs ChangePasswordTask for the current device unless one is already running.
     */
    private void changePassword() {
        if (isChangingPassword) {
            return;
        }
        BreadcrumbLogger.log("Iniciou a troca de senha");
        isChangingPassword = true;
        new ChangePasswordTask(this, device, new ServiceCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result instanceof Camera2) {
                    // The device returned by the task replaces the field and carries the new
                    // password that forceReconnect uses.
                    device = (Camera2) result;
                    forceReconnect();
                    isChangingPassword = false;
                }
            }

            @Override
            public void onError(String error) {
                isChangingPassword = false;
            }

            @Override
            public void onUnauthorized() {
                redirectOnUnauthorized();
            }
        });
    }

    /**
     * Returns false when the view has no TutkConnection, and nothing else happens. Otherwise it
     * switches the connection to the device stream, connects with the current login and password,
     * and asks the view to reconnect.
     */
    private boolean forceReconnect() {
        BreadcrumbLogger.log("For\u00e7ando a descone\u00e7ao");
        TutkConnection tutkConnection = cameraView.getTutkConnection();
        player = tutkConnection;
        if (tutkConnection == null) {
            return false;
        }
        tutkConnection.switchToCamera(device.getStreamName(), true);
        BreadcrumbLogger.log("Inicializando objetos");
        player.connectOnly(device.getTitle(), device.getStreamName(), device.getDeviceLogin(), device.getDevicePassword());
        if (cameraView != null) {
            BreadcrumbLogger.log("Forcando a recone\u00e7ao");
            cameraView.reconnect();
        }
        return true;
    }

    private CameraParameters buildCameraConfig(boolean openedFromNotification) {
        // Maps the factory string to the player's camera type, so a factory equal to the HIKVISION
        // brand name becomes HIKVISION, and any unknown factory, including the DEFAULT brand,
        // becomes DEFAULT.
        CameraParameters.CameraType brand = factory.equals(CameraBrand.ZOWEE.toString()) ? CameraParameters.CameraType.ZOWEE
                : factory.equals(CameraBrand.INTELBRAS.toString()) ? CameraParameters.CameraType.INTELBRAS
                : factory.equals(CameraBrand.HIKVISION.toString()) ? CameraParameters.CameraType.HIKVISION
                : CameraParameters.CameraType.DEFAULT;
        CameraParameters parameters = new CameraParameters();
        parameters.setServerUrl("https://app.example");
        parameters.setRequestManager(glideRequests);
        parameters.setType(brand);
        // The timeline needs a non-live plan and a device with timeline. When the timeline is off,
        // download is disabled, the second setRecordingEnabled call sets recording to false, and
        // the start time sent is 0.
        parameters.setTimelineEnabled(!isLive && device.isHasTimeline());
        parameters.setConfigButton(true);
        parameters.setBackButton(true);
        parameters.setFullScreenButton(true);
        parameters.setRecordingEnabled(device.isHasDownload());
        parameters.setAlertVisible(WhitelabelDao.hasCustomTheme(getApplicationContext()) && !device.isPublicCamera());
        parameters.setChatVisible(true);
        parameters.setShareDisabled(true);
        parameters.setRecordingEnabled(parameters.isTimelineEnabled() && device.isHasDownload());
        parameters.setDownloadDisabled(!parameters.isTimelineEnabled());
        parameters.setStartTime(parameters.isTimelineEnabled() ? startTimeMillis : 0L);
        parameters.setPendingRecordPlayback(openedFromNotification);
        CameraInfo info;
        // ZOWEE and INTELBRAS devices connect with the device login and password and get
        // hold-to-talk. Other brands use the stream URL with the session token and no password.
        if (!factory.equals(CameraBrand.ZOWEE.toString()) && !factory.equals(CameraBrand.INTELBRAS.toString())) {
            parameters.setPasswordProtected(false);
            info = new CameraInfo(device.getRemoteId(), device.getStreamName(), device.getTitle(), device.isSound(),
                    device.getStreamUrl(), device.getPlan(), device.getStreamUrl(), session.getToken());
        } else {
            parameters.setPasswordProtected(true);
            // Hold-to-talk speaks to the device, so only the TUTK brands offer it.
            parameters.setTalkEnabled(true);
            // Each build registers tutkCallback again, so rebuilding parameters in
            // loadCameraStatus or the countdown keeps TUTK events arriving here.
            cameraView.setTutkCallback(tutkCallback);
            info = new CameraInfo(device.getRemoteId(), device.getStreamName(), device.getTitle(), false,
                    device.getStreamUrl(), device.getPlan(), null, device.getDeviceLogin(), device.getDevicePassword());
        }
        parameters.setDevice(info);
        // Requires a logged-in session and a stored whitelabel (the company), because its colors are
        // passed to the player.
        Whitelabel company = WhitelabelDao.getWhitelabel(getApplicationContext());
        // The session and the stored whitelabel must both exist, since their id, token and colors
        // are read without null checks.
        parameters.setSession(new CameraSession(session.getId(), session.getToken(),
                company.getMobileColorPrimary(), company.mobileHeader));
        return parameters;
    }

    /**
     * Returns false for any value of notify, so callers see no update from it.
     */
    private boolean checkUpdate(boolean notify) {
        return false;
    }

    /**
     * On Android 6 or later the user's location opt-in needs both fine and coarse location
     * granted; below that the opt-in alone decides. No permission is requested here, so a missing
     * grant sends the panic without coordinates.
     */
    private boolean canUseLocation() {
        boolean locationEnabled = session.isAllowSendLocation();
        if (locationEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                locationEnabled = true;
            } else {
                locationEnabled = false;
            }
        }
        return locationEnabled;
    }

    /**
     * Hides both the loading state and the error state of the timeline overlay.
     */
    private void hideControls() {
        setTimelineLoading(false);
        setTimelineError(false);
    }

    private void loadFromNotification(Bundle bundle) {
        // The brand defaults to ZOWEE when the bundle has no factory. populateFromBundle fills the
        // device and returns the start time used by the timeline.
        factory = bundle.getString("factory", CameraBrand.ZOWEE.toString());
        device = new Camera2();
        startTimeMillis = device.populateFromBundle(bundle);
        device.setFactory(factory);
        // Ownership means the notification's userId equals the session user; userId must be a
        // numeric string, or parseInt throws.
        device.setOwner(session != null && session.getId() == Integer.parseInt(bundle.getString("userId")));
        fromNotification = true;
        initPlayer();
    }

    /**
     * Does nothing when the activity is inactive or a countdown is already waiting for
     * permissions.
     */
    private void startLoadingCountdown() {
        if (!isActivityActive()) {
            return;
        }
        if (isLoadingPermissions) {
            return;
        }
        isLoadingPermissions = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The device is shown disabled, configurable only by its owner, and the view is
                // initialised with these parameters while the retry is pending.
                device.setEnabled(false);
                device.setCanConfigure(isCameraOwner());
                if (cameraView != null) {
                    cameraView.setParametersAndInit(buildCameraConfig(fromNotification), false);
                }
                hideControls();
                setTimelineError(true);
                // Seven seconds with one-second ticks: the text counts down from 5, and once
                // secondsLeft falls below zero further ticks change nothing. When the timer
                // finishes, loadCameraStatus reloads the permissions, which clears
                // isLoadingPermissions.
                countDownTimer = new CountDownTimer(7000L, 1000L) {
                    private int secondsLeft = 5;

                    @Override
                    public void onFinish() {
                        loadCameraStatus();
                    }

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (secondsLeft >= 0) {
                            loadingTextView.setText(getString(R.string.error_loading_timeline,
                                    String.valueOf(secondsLeft--)));
                        }
                    }
                };
                countDownTimer.start();
            }
        });
    }

    /**
     * Latitude and longitude may both be null when no location is available. The device id and
     * session token are sent with them.
     */
    private void sendPanic(String latitude, String longitude) {
        BreadcrumbLogger.addBreadcrumb("Panic send");
        if (!Utils.activityIsActive(this)) {
            return;
        }
        analytics.logTap("cam_panic_tap");
        new PanicTask(new PanicListener() {
            @Override
            public void onUnauthorized() {
                redirectOnUnauthorized();
            }

            @Override
            public void onFailure(Object failure) {
                BreadcrumbLogger.addBreadcrumb("Panic failed");
                if (!Utils.activityIsActive(PlayerEasyCamActivity.this)) {
                    return;
                }
                final String message = Utils.getMessageString(failure);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int messageId;
                        // The three statuses DISABLED_FOR_USER, NO_HAS_PERMISSION and
                        // PUBLIC_CAMERA show the purchase message; any other failure shows the
                        // unknown-error message.
                        if (!message.equals(ResponseStatus.DISABLED_FOR_USER.toString())
                                && !message.equals(ResponseStatus.NO_HAS_PERMISSION.toString())
                                && !message.equals(ResponseStatus.PUBLIC_CAMERA.toString())) {
                            messageId = R.string.panic_alert_unknow_error;
                        } else {
                            messageId = R.string.panic_alert_buy;
                        }
                        String text = getResources().getString(messageId);
                        Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                        toast.show();
                    }
                });
            }

            @Override
            public void onSuccess() {
                BreadcrumbLogger.addBreadcrumb("Panic spread");
                if (!Utils.activityIsActive(PlayerEasyCamActivity.this)) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(getApplicationContext(),
                                getString(R.string.panic_alert_sent), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                        toast.show();
                    }
                });
            }
        }).execute(getApplicationContext(), Integer.valueOf(device.getRemoteId()), session.getToken(), latitude, longitude);
    }

    /**
     * Hiding also hides the message layout. Showing resets the text to the loading message and
     * shows the spinner, but leaves the message layout as it was.
     */
    private void setTimelineLoading(boolean loading) {
        if (!loading) {
            timelineMessageLayout.setVisibility(View.GONE);
            loadingTextView.setVisibility(View.GONE);
            timelineStatusLayout.setVisibility(View.GONE);
            timelineProgressBar.setVisibility(View.INVISIBLE);
            return;
        }
        loadingTextView.setText(R.string.loading_timeline);
        loadingTextView.setVisibility(View.VISIBLE);
        timelineProgressBar.setVisibility(View.VISIBLE);
        timelineStatusLayout.setVisibility(View.VISIBLE);
    }

    /**
     * For example, live false with the timeline allowed hides both the image and the message
     * layout. A live plan shows the cloud message, and a refused timeline shows the locker
     * message.
     */
    private void setLivePlanView(boolean live, boolean timelineAllowed) {
        hideControls();
        if (timelineMessageLayout == null) {
            return;
        }
        if (live) {
            topMessage.setText(R.string.live_plan);
            downMessage.setText(R.string.live_plan_description);
            messageImage.setImageResource(R.drawable.vector_cloud);
        } else if (!timelineAllowed) {
            topMessage.setText(R.string.not_has_permission);
            downMessage.setText(R.string.lost_permission_timeline);
            messageImage.setImageResource(R.drawable.vector_locker);
        }
        messageImage.setVisibility(!live && timelineAllowed ? View.GONE : View.VISIBLE);
        timelineMessageLayout.setVisibility(live || !timelineAllowed ? View.VISIBLE : View.GONE);
    }

    /**
     * Showing sets the warning image and starts the text at 5, which matches the first value the
     * countdown writes.
     */
    private void setTimelineError(boolean show) {
        int visibility;
        if (!show) {
            visibility = View.GONE;
            timelineMessageLayout.setVisibility(View.GONE);
            loadingTextView.setVisibility(View.GONE);
            timelineErrorImage.setVisibility(View.GONE);
        } else {
            timelineErrorImage.setImageResource(R.drawable.vector_warning);
            visibility = View.VISIBLE;
            timelineErrorImage.setVisibility(View.VISIBLE);
            loadingTextView.setText(getString(R.string.error_loading_timeline, "5"));
            loadingTextView.setVisibility(View.VISIBLE);
        }
        timelineStatusLayout.setVisibility(visibility);
    }

    /**
     * Keeps the screen on, switches the window to full screen, and hides the plan overlay by
     * treating the camera as non-live with the timeline allowed.
     */
    private void enterFullScreen() {
        if (getWindow() != null && isActivityActive()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setLivePlanView(false, true);
                }
            });
        }
    }

    /**
     * Leaves full screen and rebuilds the plan overlay from isLive and the view's current timeline
     * setting; that part runs only once the view has parameters.
     */
    private void exitFullScreen() {
        if (getWindow() != null && isActivityActive()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (cameraView != null && cameraView.getParameters() != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setLivePlanView(isLive, cameraView.getParameters().isTimelineEnabled());
                    }
                });
            }
        }
    }

    private void showSnackbar(int messageId) {
        Snackbar.make(findViewById(android.R.id.content), messageId, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * startCamera must run before loadCameraStatus, since it sets isLive and initializes the view
     * that loadCameraStatus reconfigures.
     */
    private void initPlayer() {
        cameraView.clearTimeline();
        startCamera(fromNotification);
        loadCameraStatus();
    }

    private void startCamera(boolean openedFromNotification) {
        if (!isActivityActive()) {
            return;
        }
        // Launcher shortcuts exist from Android 7.1 on. A shortcut is created with the last shot
        // as its icon, or with the placeholder when that image fails to load; launches from a
        // shortcut skip this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 && !fromShortcut) {
            ViewUtils.loadBitmapCallback(glideRequests, device.getLastShot(), DiskCacheStrategy.ALL, new BitmapListener() {
                @Override
                public void onFailure() {
                    createCameraShortcut(device, R.mipmap.placeholder_camera, PlayerEasyCamActivity.class);
                }

                @Override
                public void onLoaded(Bitmap bitmap) {
                    createCameraShortcut(device, bitmap, PlayerEasyCamActivity.class);
                }
            });
        }
        BreadcrumbLogger.addBreadcrumbWithDetail("PlayerEasycamActivty ", " startCamera: " + device.getRemoteId() + " Factory: " + device.getFactory());
        hideSystemUi();
        // The plan string decides live mode before buildCameraConfig, because the timeline setting
        // there depends on isLive.
        isLive = device.getPlan().equals("aovivo");
        CameraParameters parameters = buildCameraConfig(openedFromNotification);
        if (isLive) {
            setLivePlanView(isLive, device.isHasTimeline());
        }
        // The shortcut and parameter setup may take long enough for the activity to stop being
        // active; in that case it finishes instead of initializing the view.
        if (!isActivityActive()) {
            finish();
            return;
        }
        cameraView.setListener(cameraListener);
        cameraView.initialize(parameters);
    }

    /**
     * Protected by the click lock, which is released 100 milliseconds after the attempt.
     */
    private void takeScreenshot() {
        if (tryLockClick()) {
            return;
        }
        analytics.logTap("cam_shot_tap");
        BreadcrumbLogger.addBreadcrumb("PlayerEasycamActivty  take camera screenshot");
        try {
            String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()
                    + "/" + getString(R.string.app_name) + "/moments";
            File directory = new File(path);
            // The folder is created under public Downloads when it is missing; a folder that
            // cannot be created, or a null frame, reports failure.
            boolean directoryReady = directory.exists() && directory.isDirectory() || directory.mkdirs();
            Bitmap bitmap = cameraView.getScreenshot();
            if (directoryReady && bitmap != null) {
                String cameraName = device.getTitle();
                long currentTimeMillis;
                // The file timestamp is the current time for live video, or the timeline position
                // during playback.
                if (cameraView.isTimelineLive()) {
                    currentTimeMillis = System.currentTimeMillis();
                } else {
                    currentTimeMillis = cameraView.getCurrentPosition().getTimeInMillis();
                }
                String time = TimeFormatter.formatDateTime(currentTimeMillis);
                new AnalyticsLogTask(getApplicationContext(), AnalyticsLogTask.EventSource.CAMERA)
                        .execute(Integer.valueOf(device.getRemoteId()), AnalyticsLogTask.EventType.PRINT_SCREEN,
                                Long.valueOf(currentTimeMillis));
                String fileName = StringUtils.toFileName(cameraName + "-" + time);
                String filePath = directory + "/" + fileName + ".png";
                FileOutputStream stream = new FileOutputStream(filePath);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                ContentValues values = new ContentValues();
                values.put("datetaken", Long.valueOf(System.currentTimeMillis()));
                values.put("mime_type", "image/png");
                values.put("_data", filePath);
                // Registers the file in MediaStore by path so it appears among the device images;
                // any IO or provider exception lands in the catch and reports failure.
                getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                stream.flush();
                stream.close();
                showSnackbar(R.string.successfully_captured_image);
            } else {
                showSnackbar(R.string.failed_to_capture_image);
            }
        } catch (Exception ex) {
            BreadcrumbLogger.addBreadcrumbWithDetail("PlayerEasycamActivty ", " takeScreenShot error");
            showSnackbar(R.string.failed_to_capture_image);
        }
        unlockClickAfter(100);
    }

    @Override
    public void onPushMessage(RemoteMessage message) {
        // Messages with a type are filtered below; messages without a type go to
        // handlePushMessage.
        if (message != null && message.getData() != null && message.getData().containsKey("type")) {
            String type = message.getData().get("type");
            switch (type) {
                case "CAMERA_MOVEMENT":
                case "CAMERA_MOVEMENT_ZOWEE":
                case "CAMERA_STATUS": {
                    String id = getDataValue(message, "id");
                    // Notifications of other cameras are shown
                    if (!id.isEmpty() && device != null && Integer.parseInt(id) != device.getRemoteId()) {
                        break;
                    }
                    if (cameraView != null && !cameraView.isTimelineLive()) {
                        break;
                    }
                    return;
                }
                // Timeline record messages are never dispatched. Data for this camera updates the
                // timeline, and data for another camera passes that camera's id to setTimelineId;
                // malformed data is only logged.
                case "cameraTimelineDataRecord":
                    try {
                        String data = getDataValue(message, "data");
                        if (Utils.validateStringEmpty(data)) {
                            return;
                        }
                        JSONObject object = new JSONObject(data);
                        int cameraId = object.getInt("id");
                        if (device != null && cameraId == device.getRemoteId()) {
                            cameraView.updateTimeline(object);
                            return;
                        }
                        if (cameraView != null) {
                            cameraView.setTimelineId(cameraId);
                        }
                        return;
                    } catch (Exception ex) {
                        BreadcrumbLogger.logException(ex);
                        return;
                    }
                default:
                    break;
            }
            // Every other type reaches the superclass dispatcher with the value 2.
            super.dispatchPushMessage(message, 2);
        } else {
            super.handlePushMessage(message);
        }
    }

    protected String getDataValue(RemoteMessage message, String key) {
        // A missing key yields an empty string, which the callers treat as not present.
        return message.getData().containsKey(key) ? message.getData().get(key) : "";
    }

    /**
     * Uses the last known location when location is allowed. A null location or a failed lookup
     * still sends the panic, without coordinates.
     */
    public void requestLocation() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (canUseLocation()) {
                    LocationServices.getFusedLocationProviderClient(PlayerEasyCamActivity.this).getLastLocation()
                            .addOnSuccessListener(PlayerEasyCamActivity.this, new OnSuccessListener<Location>() {
                                @Override
                                public void onSuccess(Location location) {
                                    String latitude = null;
                                    String longitude;
                                    if (location != null) {
                                        latitude = String.valueOf(location.getLatitude());
                                        longitude = String.valueOf(location.getLongitude());
                                    } else {
                                        longitude = null;
                                    }
                                    sendPanic(latitude, longitude);
                                }
                            }).addOnFailureListener(PlayerEasyCamActivity.this, new OnFailureListener() {
                                @Override
                                public void onFailure(Exception ex) {
                                    ex.printStackTrace();
                                    sendPanic(null, null);
                                }
                            });
                } else {
                    sendPanic(null, null);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean isConfigResult = false;
        if (resultCode != RESULT_CANCELED && factory.equals("")) {
            BreadcrumbLogger.addBreadcrumb("PlayerEasycamActivty  onResult configuration");
            if (requestCode == 1003 && resultCode == RESULT_OK && data != null) {
                isConfigResult = true;
            }
            hasConfigResult = isConfigResult;
            configResultIntent = isConfigResult ? data : null;
            // RESULT_FIRST_USER means the device is now on updateVersion. A settings result that
            // carries a device updates the title shown in the player.
            if (resultCode == RESULT_FIRST_USER) {
                currentVersion = updateVersion;
            } else if (configResultIntent != null && configResultIntent.hasExtra("MYEASYCAMDEVICE")) {
                Camera2 camera = (Camera2) configResultIntent.getSerializableExtra("MYEASYCAMDEVICE");
                if (camera != null) {
                    cameraView.updateCameraTitle(camera.getTitle());
                }
            }
        } else if (resultCode == 1800) {
            redirectOnUnauthorized();
        } else if (requestCode == 1005) {
            notificationOpen = false;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request 1001 takes the screenshot when storage is granted and shows a toast otherwise.
        // For request 1002 only a refusal gets a toast, and a grant shows no volume controls here.
        if (requestCode != 1001) {
            if (requestCode == 1002 && grantResults.length > 0
                    && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, getString(R.string.permission_required), Toast.LENGTH_LONG).show();
            }
        } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            takeScreenshot();
        } else {
            Toast.makeText(this, getString(R.string.permission_required), Toast.LENGTH_LONG).show();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
