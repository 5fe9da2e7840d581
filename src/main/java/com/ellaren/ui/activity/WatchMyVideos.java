/*
 * Plays one recorded video in a CameraView and lists it, together with the same camera's timelapse
 * videos, in a RecyclerView under the player. The video arrives either as a serialized extra or,
 * after a notification, as string extras that are parsed and then synced with CameraSyncTask
 * before playback. playVideo is the central path: it builds the player parameters, starts or
 * switches the player, registers the download receiver and rebuilds the playlist. Header actions
 * use tryLockClick and unlockClickAfter to block repeated taps. Downloads need storage permission
 * and a successful server log before DownloadManager is used.
 */
package com.ellaren.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.MediaColumns;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ellaren.GlideRequests;
import com.ellaren.GlideApp;
import com.ellaren.recycler.holder.VideoHeaderViewHolder;
import com.ellaren.control.callback.CameraDetailListener;
import com.ellaren.control.callback.ResultCallback2;
import com.ellaren.control.callback.TimelapseListener;
import com.ellaren.chat.service.AnalyticsLogTask;
import com.ellaren.chat.service.CameraSyncTask;
import com.ellaren.chat.service.PermissionLoader;
import com.ellaren.core.view.Utils;
import com.ellaren.auth.InformDownloader;
import com.ellaren.app.tasks.CameraDetailLoader;
import com.ellaren.database.UserDao;
import com.ellaren.model.Camera2;
import com.ellaren.model.TimeSeries;
import com.ellaren.model.User;
import com.ellaren.model.Video;
import com.ellaren.model.VideoCamera;
import com.ellaren.grupoft.R;
import com.ellaren.ui.adapter.EmptyRecyclerView;
import com.ellaren.ui.adapter.media.TimelineAdapter;
import com.ellaren.util.AnalyticsTracker;
import com.ellaren.util.BreadcrumbLogger;
import com.ellaren.util.DialogFactory;
import com.ellaren.util.LinearLayoutManagers;
import com.ellaren.util.StickyHeaderDecoration;
import com.ellaren.util.StringUtils;
import com.ellaren.util.TimeFormatter;
import com.alvobex.controller.CameraParameters;
import com.alvobex.controller.CameraView;
import com.alvobex.controller.CameraViewListener;
import com.alvobex.controller.PlaybackInfo;
import com.alvobex.controller.UserCredentials;
import com.alvobex.timeline.model.TimelineShot;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class WatchMyVideos extends WhitelabelActivity {

    /**
     * Request code for the storage request made before a download; onRequestPermissionsResult
     * continues with sendDownloadLog only when every result is granted.
     */
    final static int REQUEST_PERMISSION_CODE = 1000;
    /**
     * Request code for the storage request made before a screenshot; a granted first result
     * continues with takeScreenshot.
     */
    final static int REQUEST_SCREENSHOT_PERMISSION_CODE = 1001;

    /**
     * Package-private so RenameSuccessRunnable can set the new title on the player.
     */
    CameraView cameraView;
    private EmptyRecyclerView recyclerView;
    private Camera2 currentCamera;
    private User accountInfo;
    private GlideRequests imageLoader;
    private DownloadManager downloadManager;
    private BroadcastReceiver downloadReceiver;
    /**
     * Id returned by the last enqueue in downloadVideo; the completion receiver reads the status
     * of this id.
     */
    private long downloadId;
    /**
     * Timelapse videos passed by the caller; null when none were passed, as on the notification
     * path. Only entries of the current video's camera go into the playlist.
     */
    ArrayList<Video> timelapseVideos;
    /**
     * Number of timelapse rows added to the playlist; passed with the current video id to the
     * adapter's setColumns.
     */
    private int timelapseCount;
    private AnalyticsTracker analyticsTracker;

    /**
     * Extra keys read by loadVideoFromBundle. Every value is read as a string, and numeric ones
     * are parsed there.
     */
    private String keyCameraId = "cId";
    private String keyCameraTitle = "cTitle";
    private String keyStreamName = "cStreamName";
    private String keyCameraSlug = "cSlug";
    private String keyVideoId = "dId";
    private String keyVideoTitle = "dTitle";
    private String keyVideoType = "dType";
    private String keyVideoStatus = "dStatus";
    private String keyVideoStart = "dStart";
    private String keyVideoFinish = "dFinish";
    private String keyVideoCreatedDate = "dCreatedDate";
    private String keyVideoUrl = "dURL";
    private String keyVideoShotUrl = "dShotURL";

    /**
     * Set once notification extras parse to valid ids; onBackPressed then treats a task-root
     * launch differently.
     */
    private boolean openedFromNotification = false;
    /**
     * True when the current video's type equals the auto-timelapse mode; onResume then does not
     * resume the player.
     */
    private boolean isTimelapse = false;
    /**
     * Lets only the first download failure be captured by BreadcrumbLogger; the error toast still
     * shows each time.
     */
    private boolean showDownloadError = true;

    /**
     * Adapter data. After playVideo, index 0 holds the current video. When timelapses exist it is
     * followed by a section title, stored as a boxed string resource id, and by the matching Video
     * rows.
     */
    ArrayList<Object> playlistItems = new ArrayList<>();
    /**
     * Download target used by downloadVideo. The file name is the title plus the URL's extension,
     * placed in the public Downloads folder; the subfolder is set only below Android Q.
     */
    private String downloadFileName = "";
    private String downloadDirectory = Environment.DIRECTORY_DOWNLOADS;
    private String downloadSubDirectory = "";
    /**
     * Both storage permissions are always requested together; the download result needs all of
     * them granted, while the screenshot result checks only the first.
     */
    private static String[] storagePermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * The video being played. switchToVideo replaces it with a copy, and the rename classes read
     * and update it.
     */
    Video currentVideo;
    /**
     * Player callbacks. Most are no-ops; a time change opens the live timeline, and expand and
     * collapse drive the orientation.
     */
    CameraViewListener cameraViewListener = new CameraViewListener() {
        @Override
        public void onPlaybackStarted(boolean started) {
        }

        @Override
        public void onTimeChanged(long milliseconds) {
            // A true result means a tap is already being handled, so the timeline is not opened
            // twice; openTimeline's callbacks release the lock after one second.
            if (tryLockClick()) {
                return;
            }
            openTimeline(milliseconds);
        }

        @Override
        public void onTimelineLoaded(List<TimelineShot> list) {
        }

        public void onVideoChanged(PlaybackInfo params) {
        }

        @Override
        public void onUnauthorized() {
            redirectOnUnauthorized();
        }

        @Override
        public void onNoPermission() {
            Toast.makeText(WatchMyVideos.this, R.string.not_has_permission, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onStatusChanged(boolean isPlay) {
            if (isPlay) {
                if (analyticsTracker == null) {
                    return;
                }
                analyticsTracker.logTap("rec_play_tap");
            } else {
                if (analyticsTracker == null) {
                    return;
                }
                analyticsTracker.logTap("rec_pause_tap");
            }
        }

        public void onHomeChanged(boolean isHome) {
        }

        @Override
        public void onSpeedClick() {
            super.onSpeedClick();
            if (analyticsTracker != null) {
                analyticsTracker.logTap("rec_speed_tap");
            }
        }

        public void onVideoFinished() {
        }

        @Override
        public void onExpandClick() {
            analyticsTracker.logTap("rec_expand_tap");
            // Sensor landscape allows either landscape side; the rotation then reaches
            // onConfigurationChanged, which switches the window to fullscreen.
            WatchMyVideos.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        @Override
        public void onCollapseClick() {
            // Forcing portrait collapses the player right away. After five seconds the orientation
            // follows the sensor again, so turning the device can rotate the screen once more.
            WatchMyVideos.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            (new Handler()).postDelayed(new Runnable() {
                public void run() {
                    WatchMyVideos.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            }, 5000);
        }

        @Override
        public void onBackClick() {
            WatchMyVideos.this.onBackPressed();
        }
    };
    /**
     * Actions from the playlist header row. Apart from the first call in onPrintClick, the work is
     * posted with runOnUiThread so that it runs on the main thread.
     */
    private VideoHeaderViewHolder.VideoActionListener recordingActionListener = new VideoHeaderViewHolder.VideoActionListener() {
        @Override
        public void onShareClick() {
            WatchMyVideos.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WatchMyVideos.this.shareVideo();
                }
            });
        }

        @Override
        public void onThumbnailClick() {
            WatchMyVideos.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (tryLockClick()) {
                        return;
                    }
                    showEditTitleDialog();
                }
            });
        }

        @Override
        public void onPrintClick() {
            // getFirstScreenshot runs before the permission check and whatever its result; the
            // bitmap that gets saved is read later in takeScreenshot.
            if (cameraView != null) {
                cameraView.getFirstScreenshot();
            }
            WatchMyVideos.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Below Android M permissions are granted at install, so only newer versions
                    // can take the request branch; its answer arrives in
                    // onRequestPermissionsResult under the screenshot code.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                            ContextCompat.checkSelfPermission(WatchMyVideos.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(storagePermissions, REQUEST_SCREENSHOT_PERMISSION_CODE);
                    } else {
                        takeScreenshot();
                    }
                }
            });
        }

        @Override
        public void onDownloadClick() {
            WatchMyVideos.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // When permission is missing, the request is sent and the flow continues from
                    // onRequestPermissionsResult instead of here.
                    if (ensureStoragePermission(REQUEST_PERMISSION_CODE)) {
                        sendDownloadLog();
                    }
                }
            });
        }
    };

    /**
     * Marks the current video in the adapter. It returns quietly until both an adapter and a
     * current video exist, as on the first refreshVideoList call from onCreate, where no video is
     * set yet.
     */
    private void selectCurrentVideo() {
        if (recyclerView == null
                || recyclerView.getAdapter() == null
                || currentVideo == null
        ) {
            return;
        }
        ((TimelineAdapter) recyclerView.getAdapter()).setColumns(currentVideo.getId(), timelapseCount);
    }

    private void setListHidden(boolean hide) {
        this.recyclerView.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    private void enterFullscreen() {
        // The force-not-fullscreen flag is cleared so it cannot override fullscreen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        this.setListHidden(true);
    }

    /**
     * Keep-screen-on stays set in both states; only the fullscreen flags and the list's visibility
     * change between them.
     */
    private void exitFullscreen() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setListHidden(false);
    }

    /**
     * Builds the rename dialog with one field prefilled with the current title. Button handling is
     * attached on show by RenameDialogShowListener, which starts the rename chain. The click lock
     * taken in onThumbnailClick is released one second later, whether or not the dialog is still
     * open.
     */
    private void showEditTitleDialog() {
        this.analyticsTracker.logTap("rec_edit_tap");

        AlertDialog.Builder builder = DialogFactory.createAlertDialog(WatchMyVideos.this, R.string.change_camera_title);

        LinearLayout layout = DialogFactory.createVerticalLayout(WatchMyVideos.this);

        final EditText text = DialogFactory.createEditText(WatchMyVideos.this, currentVideo.getTitle(), R.string.new_title, new int[]{24, 24, 24, 24});
        layout.addView(text);
        builder.setView(layout);

        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new RenameDialogShowListener(WatchMyVideos.this, text, dialog));

        dialog.show();

        unlockClickAfter(1000);
    }

    /**
     * Package-private because RenameSuccessRunnable calls it after a rename. The first call builds
     * the layout manager, the adapter over playlistItems and the sticky header decoration. Later
     * calls only reselect the current video and notify the adapter of changes. onCreate makes the
     * first call while playlistItems is still empty.
     */
    final void refreshVideoList() {
        if (recyclerView.getAdapter() == null) {

            LinearLayoutManagers.createLinearManagerWithDivider(this, recyclerView, true);

            TimelineAdapter adapter = new TimelineAdapter(this, playlistItems, this.getScreenWidth(),
                    imageLoader, new TimelapseListener.VideoSelectListener() {
                @Override
                public void onVideoSelected(Video video) {
                    switchToVideo(video);
                }
            }, recordingActionListener
            );
            this.recyclerView.setAdapter(adapter);
            RecyclerView list = this.recyclerView;
            list.addItemDecoration(new StickyHeaderDecoration(list, adapter));

            selectCurrentVideo();

        } else {
            selectCurrentVideo();
            Utils.MyNotifyDataSetChanged(this, recyclerView);
        }
    }

    /**
     * First load: false makes playVideo initialize the player instead of swapping its video.
     */
    private void loadCurrentVideo() {
        playVideo(false);
    }

    /**
     * Shared by the first load and switchToVideo. With no video the activity finishes; with no
     * stored user it redirects as unauthorized before the player is touched.
     */
    private void playVideo(boolean changeVideoUrl) {
        if (currentVideo == null) {
            finish();
            return;
        }

        // Compares the type string with the auto-timelapse enum's toString.
        isTimelapse = !Utils.validateStringEmpty(currentVideo.getTypeVideo()) && currentVideo.getTypeVideo().equals(CameraParameters.TimelapseMode.AUTO_TIMELAPSE.toString());

        CameraParameters params = new CameraParameters();
        params.setServerUrl("https://portal.example");
        params.setType(CameraParameters.CameraType.VIDEO);
        params.setTimelineEnabled(false);
        params.setTalkEnabled(false);
        params.setShareDisabled(false);
        params.setDownloadDisabled(false);
        params.setFullScreenButton(true);
        params.setStartTime(currentVideo.getStart());
        params.setTimelineEnabled(false);
        params.setCalendarDisabled(true);

        // The user is read from storage at play time, not taken from accountInfo, so the token is
        // the one stored now.
        User userAux = UserDao.getUser(this);
        if (userAux == null) {
            redirectOnUnauthorized();
            return;
        }

        params.setDevice(new PlaybackInfo(currentVideo.getId(),
                currentVideo.getCamera().getStreamName(),
                currentVideo.getTitle(), currentVideo.getVideoUrl(), currentVideo.getShot(), currentVideo.getTypeVideo()));
        params.setCredentials(new UserCredentials(userAux.getId(), userAux.getToken(), null, null));

        this.cameraView.setListener(this.cameraViewListener);
        // false initializes the view; true, from switchToVideo, calls setNewVideoUrl on the view
        // that is already initialized.
        if (!changeVideoUrl) {
            this.cameraView.initialize(params);
        } else {
            this.cameraView.setNewVideoUrl(params);
        }

        // Called on every play; registerDownloadReceiver returns early after the first
        // registration.
        registerDownloadReceiver();

        // load the camera's time series for auto timelapse videos
        if (isTimelapse) {
            // onSuccess stores the camera detail and posts the time series to the player through
            // runOnUiThread. This is the only assignment of currentCamera, which openTimeline
            // later uses.
            CameraDetailLoader cameraDetailLoader = new CameraDetailLoader(this, new CameraDetailListener() {
                @Override
                public void onError(Object data) {
                }

                @Override
                public void onUnauthorized() {
                    redirectOnUnauthorized();
                }

                @Override
                public void onSuccess(TimeSeries timeSeries, Camera2 cameraDetail) {
                    if (!isActivityActive()) {
                        return;
                    }

                    if (timeSeries != null && cameraDetail != null) {
                        currentCamera = cameraDetail;
                        WatchMyVideos.this.runOnUiThread(new Runnable() {
                            public void run() {
                                if (cameraView != null) {
                                    cameraView.applyPlayerSettings(timeSeries);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onNotPermitted() {
                }
            });

            cameraDetailLoader.fetchCamera(currentVideo.getId());
        }

        // The first play builds the whole list. For example, three timelapses of which two are
        // from this camera give [video, header id, t1, t2] and a timelapseCount of 2. If none
        // match, the header is still added and the count is 0. Later plays only replace index 0,
        // so the timelapse section is kept.
        if (playlistItems.size() == 0) {
            final Video videoAux = currentVideo;
            playlistItems.add(videoAux);
            if (timelapseVideos != null && !timelapseVideos.isEmpty()) {
                timelapseCount = 0;
                playlistItems.add(Integer.valueOf(R.string.more_daily));
                for (Video aux : timelapseVideos) {
                    if (aux.getCamera().getId() == currentVideo.getCamera().getId()) {
                        aux.setItemList(true);
                        playlistItems.add(aux);
                        timelapseCount++;
                    }
                }
            }
        } else {
            // Removing and then inserting at 0 replaces the head while the timelapse rows keep
            // their positions.
            playlistItems.remove(0);
            playlistItems.add(0, currentVideo);
        }

        refreshVideoList();
    }

    /**
     * Saves the current frame as a PNG in Downloads under the app name's moments folder. The file
     * is named by the slugified title and the frame's wall-clock time, and it is registered with
     * the media store. Any exception leads to the failure toast. When the lock was obtained, it is
     * released 100 ms later.
     */
    private void takeScreenshot() {
        if (tryLockClick()) {
            return;
        }

        this.analyticsTracker.logTap("rec_shot_tap");

        BreadcrumbLogger.addBreadcrumb("WatchMyVideos take video screenshot");
        Toast.makeText(this, R.string.wait_capturing_image, Toast.LENGTH_SHORT).show();

        try {
            File mPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + getString(R.string.app_name) + "/moments");
            // Continues when the folder exists or can be created; if a plain file sits at that
            // path, mkdirs fails and the failure toast shows.
            if ((mPath.exists() && mPath.isDirectory()) || mPath.mkdirs()) {
                String cameraTitle = currentVideo.getTitle();
                // The frame time is the video start plus the playback position; for example a
                // start of 1,000,000 ms and a position of 30,000 ms format the instant 1,030,000
                // ms.
                String time = TimeFormatter.formatDateTime(currentVideo.getStart() + cameraView.getCurrentVideoPosition());
                AnalyticsLogTask logTask = new AnalyticsLogTask(this.getApplicationContext(), AnalyticsLogTask.EventSource.CAMERA);
                logTask.execute(currentVideo.getId(), AnalyticsLogTask.EventType.PRINT_SCREEN, time);
                cameraTitle = StringUtils.slugify(cameraTitle + "-" + time);
                String imageCapturePath = mPath + "/" + cameraTitle + ".png";
                FileOutputStream out = new FileOutputStream(imageCapturePath);
                Bitmap bmp = cameraView.getScreenshot();
                bmp.compress(Bitmap.CompressFormat.PNG, 100 /*ignored for PNG*/, out);
                ContentValues values = new ContentValues();
                values.put(ImageColumns.DATE_TAKEN, System.currentTimeMillis());
                values.put(ImageColumns.MIME_TYPE, "image/png");
                values.put(MediaColumns.DATA, imageCapturePath);
                // The media store row points at the saved file through the DATA column, with the
                // capture time and PNG type.
                getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                out.flush();
                out.close();
                Toast.makeText(this, R.string.successfully_captured_image, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, R.string.failed_to_capture_image, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Log.e("WatchCameraActivity", "Failed to capture image");
            Toast.makeText(this, R.string.failed_to_capture_image, Toast.LENGTH_SHORT).show();
        }

        unlockClickAfter(100);
    }

    /**
     * Does nothing when the tapped video is already current. Otherwise it plays a copy of that
     * video, so the list row's item flag stays as it is.
     */
    private void switchToVideo(Video video) {
        if (currentVideo.getId() != video.getId()) {
            if (tryLockClick()) {
                return;
            }
            // cria um novo objeto indepdendente de lista para não trocar seu status de isItem no seu objeto
            Video newVideo = new Video();
            newVideo.setId(video.getId());
            newVideo.setTitle(video.getTitle());
            newVideo.setDescription(video.getDescription());
            newVideo.setToken(video.getToken());
            newVideo.setShot(video.getShot());
            newVideo.setStart(video.getStart());
            newVideo.setFinish(video.getFinish());
            newVideo.setCamera(video.getCamera());
            newVideo.setStatus(video.getStatus());
            newVideo.setCreatedDate(video.getCreatedDate());
            newVideo.setVideoUrl(video.getVideoUrl());
            newVideo.setShotUrl(video.getShotUrl());
            newVideo.setTypeVideo(video.getTypeVideo());
            newVideo.setItemList(false);

            this.currentVideo = newVideo;
            playVideo(true);

            // Keeps the click lock for two seconds after the switch starts.
            unlockClickAfter(2000);
        }
    }

    private void registerDownloadReceiver() {
        // the receiver reads the latest download id, so one registration is enough
        if (downloadReceiver != null) {
            return;
        }
        BreadcrumbLogger.addBreadcrumbWithDetail("WatchMyVideos", " Configure downloadManager");
        // On each completion broadcast it queries DownloadManager for downloadId and reports
        // success or failure on the UI thread.
        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                BreadcrumbLogger.logOnly("terminou o download");
                // downloadManager is only set by downloadVideo, so a broadcast that comes before
                // any download started here is ignored.
                if (!isActivityActive() || downloadManager == null) {
                    return;
                }

                BreadcrumbLogger.logOnly("atividade nao e nula");
                intent.getAction();
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                Cursor c = downloadManager.query(query);
                // If the download is no longer known, there is no row to read and nothing to report.
                if (!c.moveToFirst()) {
                    c.close();
                    return;
                }
                int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                int reason = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));
                // Any status other than successful counts as a failure, including pending, running
                // and paused.
                switch (status) {
                    case DownloadManager.STATUS_SUCCESSFUL:
                        BreadcrumbLogger.addBreadcrumb("WatchMyVideos download video mobile success");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showDownloadComplete();
                            }
                        });
                        break;
                    default:
                        BreadcrumbLogger.addBreadcrumb("WatchMyVideos download video mobile error");
                        // Reason codes not listed below, such as the paused reasons, leave the
                        // message empty.
                        String msg = "";
                        switch (reason) {
                            case DownloadManager.ERROR_CANNOT_RESUME:
                                msg = "ERROR_CANNOT_RESUME";
                                break;
                            case DownloadManager.ERROR_DEVICE_NOT_FOUND:
                                msg = "ERROR_DEVICE_NOT_FOUND";
                                break;
                            case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
                                msg = "ERROR_FILE_ALREADY_EXISTS";
                                break;
                            case DownloadManager.ERROR_FILE_ERROR:
                                msg = "ERROR_FILE_ERROR";
                                break;
                            case DownloadManager.ERROR_HTTP_DATA_ERROR:
                                msg = "ERROR_HTTP_DATA_ERROR";
                                break;
                            case DownloadManager.ERROR_INSUFFICIENT_SPACE:
                                msg = "ERROR_INSUFFICIENT_SPACE";
                                break;
                            case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
                                msg = "ERROR_TOO_MANY_REDIRECTS";
                                break;
                            case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
                                msg = "ERROR_UNHANDLED_HTTP_CODE";
                                break;
                            case DownloadManager.ERROR_UNKNOWN:
                                msg = "ERROR_UNKNOWN";
                                break;
                        }
                        if (showDownloadError) {
                            showDownloadError = false;
                            BreadcrumbLogger.captureFatal("Error to download : Status = " + status, new Exception(msg));
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showErrorMessage(R.string.error_download);
                            }
                        });
                }
            }
        };
        registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * Toasts the message only while the activity is active and releases the click lock two seconds
     * later; it ends download attempts that fail.
     */
    private void showErrorMessage(int message) {
        if (!isActivityActive()) {
            return;
        }
        BreadcrumbLogger.addBreadcrumbWithDetail("WatchMyVideos", "Error on download");
        Toast.makeText(WatchMyVideos.this, message, Toast.LENGTH_SHORT).show();
        unlockClickAfter(2000);
    }

    private void showDownloadComplete() {
        if (!isActivityActive()) {
            return;
        }
        BreadcrumbLogger.addBreadcrumbWithDetail("WatchMyVideos", "finish download");
        Toast.makeText(this, R.string.open_download, Toast.LENGTH_SHORT).show();
        unlockClickAfter(2000);
    }

    /**
     * Reached only after the server accepted the download log. The click lock taken in
     * sendDownloadLog is released two seconds later, while the transfer itself goes on in
     * DownloadManager.
     */
    private void startDownload() {
        if (!isActivityActive()) {
            return;
        }

        Toast.makeText(this, R.string.init_download, Toast.LENGTH_SHORT).show();
        downloadVideo(currentVideo.getVideoUrl(), currentVideo.getTitle());
        unlockClickAfter(2000);
    }

    /**
     * Rebuilds the video from string extras. Missing numeric keys default to "0" and parse to 0,
     * and missing text keys default to an empty string, except the title, which has no default. A
     * zero video or camera id finishes the activity. A non-numeric value throws
     * NumberFormatException, which the catch logs before it finishes the activity.
     */
    private void loadVideoFromBundle(Bundle extras) {
        try {
            // cria objeto cameraVideo
            VideoCamera cameraVideo = new VideoCamera();
            this.currentVideo = new Video();
            cameraVideo.setId(Integer.parseInt(extras.getString(keyCameraId, "0")));
            cameraVideo.setTitle(extras.getString(keyCameraTitle, ""));
            cameraVideo.setStreamName(extras.getString(keyStreamName, ""));
            cameraVideo.setSlug(extras.getString(keyCameraSlug, ""));
            currentVideo.setCamera(cameraVideo);

            // add dados restantes
            currentVideo.setToken("");
            currentVideo.setId(Integer.parseInt(extras.getString(keyVideoId, "0")));
            currentVideo.setTitle(extras.getString(keyVideoTitle));
            currentVideo.setTypeVideo(extras.getString(keyVideoType, ""));
            currentVideo.setStatus(Integer.parseInt(extras.getString(keyVideoStatus, "0")));
            currentVideo.setStart(Long.parseLong(extras.getString(keyVideoStart, "0")));
            currentVideo.setFinish(Long.parseLong(extras.getString(keyVideoFinish, "0")));
            currentVideo.setCreatedDate(extras.getString(keyVideoCreatedDate, ""));
            currentVideo.setVideoUrl(extras.getString(keyVideoUrl, ""));
            currentVideo.setShotUrl(extras.getString(keyVideoShotUrl, ""));

            if (currentVideo.getId() == 0 || currentVideo.getCamera().getId() == 0) {
                finish();
                return;
            }

            // accountInfo is set in onCreate before this runs. Playback starts only after
            // CameraSyncTask succeeds; if it fails, the activity finishes.
            openedFromNotification = true;
            if (accountInfo != null) {
                CameraSyncTask cameraSync = new CameraSyncTask(new ResultCallback2() {
                    @Override
                    public void onSuccess() {
                        WatchMyVideos.this.runOnUiThread(
                                new Runnable() {
                                    public void run() {
                                        loadCurrentVideo();
                                    }
                                }
                        );
                    }

                    @Override
                    public void onFailure(Object error) {
                        WatchMyVideos.this.finish();
                    }

                    @Override
                    public void onUnauthorized(String code) {
                        redirectOnUnauthorized();
                    }
                });
                cameraSync.execute(this);
            } else {
                redirectOnUnauthorized();
                return;
            }
        } catch (Exception e) {
            BreadcrumbLogger.logException(e);
            finish();
        }
    }

    /**
     * Reports the download to the server through InformDownloader before anything is saved; only
     * onSuccess goes on to startDownload. The click lock taken here is released two seconds later
     * by showErrorMessage or by startDownload.
     */
    private void sendDownloadLog() {
        if (tryLockClick()) {
            return;
        }

        BreadcrumbLogger.addBreadcrumbWithDetail("WatchMyVideos", "Send Log Download");
        InformDownloader downloadLogger;
        downloadLogger = new InformDownloader(this, currentVideo.getId(), new InformDownloader.InformDownloadCallback() {
            @Override
            public void onError(Object error) {
                WatchMyVideos.this.runOnUiThread(new Runnable() {
                    public void run() {
                        showErrorMessage(R.string.connection_error_simple);
                    }
                });
            }

            @Override
            public void onUnauthorized() {
                redirectOnUnauthorized();
            }

            @Override
            public void onNoPermission() {
                WatchMyVideos.this.runOnUiThread(new Runnable() {
                    public void run() {
                        showErrorMessage(R.string.not_has_permission);
                    }
                });
            }

            @Override
            public void onSuccess() {
                WatchMyVideos.this.runOnUiThread(new Runnable() {
                    public void run() {
                        BreadcrumbLogger.addBreadcrumbWithDetail("WatchMyVideos", "onSuccess");
                        startDownload();
                    }
                });
            }
        });
    }

    /**
     * Sends the video URL as plain text through the system chooser and logs the share with the
     * video id and start time.
     */
    public void shareVideo() {
        if (tryLockClick()) {
            return;
        }

        this.analyticsTracker.logTap("rec_share_tap");

        BreadcrumbLogger.addBreadcrumbWithDetail("WatchMyVideos", "Share video");
        String url = "";
        String shareName = "";
        int videoId = 0;
        long videoStart = 0;
        if (currentVideo != null) {
            url = currentVideo.getVideoUrl();
            shareName = getResources().getString(R.string.share_video);
            videoId = currentVideo.getId();
            videoStart = currentVideo.getStart();
        }

        // With no current video, or a video with an empty URL, there is nothing to share and
        // nothing is logged.
        if (url.length() == 0) {
            return;
        }

        // create intent
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT, url);
        share.setType("text/plain");
        startActivityForResult(Intent.createChooser(share, shareName), 5050);

        AnalyticsLogTask logTask = new AnalyticsLogTask(this, AnalyticsLogTask.EventSource.CAMERA);
        logTask.execute(videoId, AnalyticsLogTask.EventType.SHARE, videoStart);
        unlockClickAfter(1000);
    }


    /**
     * Checks the user's permission for currentCamera and, once loaded, opens the player for that
     * camera at the tapped timestamp. Both callbacks release the click lock after one second.
     */
    public void openTimeline(final long timestamp) {
        PermissionLoader permissionLoader = new PermissionLoader(this, new PermissionLoader.PermissionCallback() {

            @Override
            public void onLoaded(Camera2 camera) {
                analyticsTracker.logTap("rec_timeline_tap");
                unlockClickAfter(1000);
                WatchMyVideos.this.runOnUiThread(new Runnable() {
                    public void run() {
                        startPlayer(WatchMyVideos.this, currentCamera, timestamp, true);
                    }
                });
            }

            @Override
            public void onFailure(Object error) {
                unlockClickAfter(1000);
                // Unauthorized errors redirect before the active check; other failures show a
                // toast only while the activity is still active.
                if (Utils.isUnauthorized(error)) {
                    WatchMyVideos.super.redirectOnUnauthorized();
                    return;
                } else if (!checkActivityActive("doNotHasPermission")) {
                    return;
                }

                runOnUiThread(new Runnable() {
                    public void run() {
                        BreadcrumbLogger.addBreadcrumbWithDetail("WatchMyVideos", " notHasPermission");
                        Toast.makeText(WatchMyVideos.this, R.string.not_permission_view_camera, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        // call verify permissions
        permissionLoader.loadPermissions(currentCamera);
    }

    /**
     * Returns true when writing is already allowed. Otherwise it requests both storage permissions
     * with the given code and returns false, and the caller continues in
     * onRequestPermissionsResult.
     */
    public boolean ensureStoragePermission(int code) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            BreadcrumbLogger.addBreadcrumb("WatchMyVideos permission external_storage requested");
            requestPermissions(storagePermissions, code);
            return false;
        }
        return true;
    }

    /**
     * In landscape, back leaves fullscreen by forcing portrait instead of closing the screen. A
     * notification launch that is the task's root has no activity below it, so it finishes and
     * opens the base activity. Any other case sets RESULT_OK for the caller.
     */
    @Override
    public void onBackPressed() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            exitFullscreen();
        } else {
            if (isTaskRoot() && openedFromNotification) {
                finish();
                openBaseActivity();
            } else {
                setResult(Activity.RESULT_OK);
                super.onBackPressed();
            }
        }
    }

    /**
     * Reads the orientation from the current resources. Portrait restores the normal layout; any
     * other orientation makes the player and window fullscreen.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            cameraView.setFullScreenVideo(false);
            exitFullscreen();
        } else {
            cameraView.setFullScreenVideo(true);
            enterFullscreen();
        }
    }

    /**
     * With no extras the activity finishes at once. A "type" extra marks a notification launch,
     * which goes through loadVideoFromBundle. Otherwise the video and the timelapse list come as
     * serialized extras and play immediately.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_watch_my_videos);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        BreadcrumbLogger.addBreadcrumbWithDetail("WatchMyVideos", " created");

        this.analyticsTracker = new AnalyticsTracker(this);

        this.cameraView = findViewById(R.id.my_video_view);
        this.recyclerView = findViewById(R.id.recycler_list);

        final Intent intent = this.getIntent();
        Bundle extras = intent.getExtras();
        if (null == extras) {
            this.finish();
            return;
        }

        this.imageLoader = GlideApp.with(this);

        // Builds the adapter over the still empty playlist; playVideo fills the list later and
        // calls this again.
        this.refreshVideoList();

        // Read before loadVideoFromBundle, which uses it to choose between syncing and
        // redirecting.
        accountInfo = UserDao.getUser(this);

        // check if open from notification
        if (extras.getString("type") != null) {
            this.analyticsTracker.logAccess("rec_notification_acess");

            BreadcrumbLogger.setScopeFromContext(getApplicationContext());
            BreadcrumbLogger.addBreadcrumbWithDetail("WatchMyVideos", " open for notification: " + extras.getString("type"));

            loadVideoFromBundle(extras);
        } else {
            // recover objeto editado na lista de videos
            this.currentVideo = (Video) this.getIntent().getSerializableExtra("video");

            // recebe lista de timelapses
            try {
                // If the cast fails, the exception is logged and timelapseVideos stays null, so
                // the playlist shows only the current video.
                this.timelapseVideos = (ArrayList<Video>) this.getIntent().getSerializableExtra("listTimelapse");
            } catch (Exception e) {
                BreadcrumbLogger.logExceptionWithMessage(e, "WatchMyVideos");
            }

            // A missing "video" extra leaves currentVideo null, and playVideo then finishes the
            // activity.
            loadCurrentVideo();

            this.analyticsTracker.logAccess("rec_access");
        }
    }

    @Override
    protected void onDestroy() {
        BreadcrumbLogger.addBreadcrumbWithDetail("WatchMyVideos", " destroy");
        super.onDestroy();

        this.cameraView.finish();

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so the call is wrapped in try.
        try {
            if (downloadReceiver != null) {
                unregisterReceiver(downloadReceiver);
            }
        } catch (Exception error) {
            BreadcrumbLogger.logExceptionWithMessage(error, "onDestroy: WatchMyVideos");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        this.cameraView.pause();
    }

    /**
     * The screenshot case needs only the first result granted; the download case needs every
     * result granted. An empty result array, as from a cancelled request, shows a toast for the
     * screenshot and does nothing for the download.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case REQUEST_SCREENSHOT_PERMISSION_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takeScreenshot();
                } else {
                    Toast.makeText(this, R.string.permission_required, Toast.LENGTH_SHORT).show();
                }
                break;

            case REQUEST_PERMISSION_CODE:
                if (grantResults.length > 0) {
                    boolean permissionGranted = true;
                    for (int result : grantResults) {
                        if (result != PackageManager.PERMISSION_GRANTED) {
                            permissionGranted = false;
                        }
                    }
                    BreadcrumbLogger.addBreadcrumb("WatchMyVideos permission external_storage: " + String.valueOf(permissionGranted));

                    if (permissionGranted) {
                        // This callback already runs on the main thread, so runOnUiThread runs
                        // sendDownloadLog immediately.
                        this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                sendDownloadLog();
                            }
                        });
                    }
                }
                break;
        }
    }

    /**
     * Timelapse videos are not resumed automatically on return; other videos are.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!this.isTimelapse) {
            this.cameraView.resume();
        }
    }

    /**
     * Enqueues the video with DownloadManager in the public Downloads folder and keeps the
     * returned id for the receiver. Only IllegalStateException is caught;
     * setDestinationInExternalPublicDir throws it when the external folder cannot be used.
     */
    public void downloadVideo(String url, String name) {
        try {
            if (!isActivityActive()) {
                return;
            }
            this.analyticsTracker.logTap("rec_save_tap");

            this.downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            if (this.downloadManager == null) {
                BreadcrumbLogger.captureWarning("WatchMyVideos Problem to initiate download", new IllegalStateException());
                showErrorMessage(R.string.error_download);
                return;
            }

            // The extension is taken from the last dot in the URL's last path segment. For
            // example, "x.com/a/b.mp4" with name "Trip" gives "Trip.mp4". With no dot there, no
            // extension is added.
            String lastSegment = Uri.parse(url).getLastPathSegment();
            int dot = lastSegment == null ? -1 : lastSegment.lastIndexOf(".");
            downloadFileName = name + (dot >= 0 ? lastSegment.substring(dot) : "");
            // From Android Q on, the file goes straight into Downloads. Below Q it goes into a
            // videos folder under one named after the app. The field keeps its last value between
            // calls.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                downloadSubDirectory = File.separator + getString(R.string.app_name) + File.separator + "videos";
            }

            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setDestinationInExternalPublicDir(downloadDirectory + downloadSubDirectory, downloadFileName);
            // The id overwrites any earlier one, and the completion receiver looks only at this
            // latest id.
            downloadId = this.downloadManager.enqueue(request);

            BreadcrumbLogger.addBreadcrumb("WatchMyVideosDownloading video to mobile");
        } catch (IllegalStateException error) {
            showErrorMessage(R.string.error_download);
            if (showDownloadError) {
                showDownloadError = false;
                BreadcrumbLogger.captureWarning("WatchMyVideos Error to get download", error);
            }
        }
    }
}
