/*
 * Hosts a video player and a recording timeline inside one layout, and keeps them in step with the
 * camera settings held in cameraParams and with an outer CameraViewListener. Three anonymous
 * listeners do the work: timelineListener turns timeline events into player source changes,
 * playerListener turns player events into timeline scrolling, error screens and chaining to the
 * next record, and tutkListener passes TUTK camera events to an optional outer callback while
 * driving reconnects. The camera type picks the live path: DEFAULT and HIKVISION load a stream URL
 * (P2P or plain), ZOWEE connects through TUTK, INTELBRAS starts monitor playback, and VIDEO plays
 * a single URL with the timeline hidden. The listeners share liveActive, switchingRecord,
 * currentRecord, nextRecord, reconnectCount and liveTimer. Construction finds both child views,
 * setParametersAndInit wires the timeline, initialize configures the player, and finish releases
 * everything.
 */
package com.alvobex.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaCodec;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.ellaren.core.view.Utils;
import com.ellaren.model.TimeSeries;
import com.ellaren.grupoft.R;
import com.ellaren.util.BreadcrumbLogger;
import com.google.android.exoplayer2.ExoPlaybackException;
import app.camera.CameraConnection.CameraCallback;
import com.alvobex.player.BasePlayerListener;
import com.alvobex.player.EllarenPlayer;
import com.alvobex.player.TutkConnection;
import com.alvobex.timeline.Timeline;
import com.alvobex.timeline.callbacks.TimelineListenerAdapter;
import com.alvobex.timeline.model.TimelineSegment;
import com.alvobex.timeline.model.TimelineShot;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class CameraView  extends RelativeLayout {
    private EllarenPlayer player;
    private Timeline timeline;

    /**
     * Filled by getFirstScreenshot from a captured player frame and returned by getScreenshot;
     * null until a capture has been made.
     */
    private Bitmap firstScreenshot;
    /**
     * Optional outer receiver for TUTK events; every relay in tutkListener checks it for null
     * before forwarding.
     */
    private CameraCallback tutkCallback;
    private CameraParameters cameraParams;
    private CameraViewListener listener;
    /**
     * Replaced on every data change; cancelPreload sets it back to null, whether or not it cancels
     * the task.
     */
    private PreviewPreloadTask preloadTask;
    /**
     * A non-null value is what isLiveTimerRunning treats as running, so this field must be nulled
     * once the timer is cancelled.
     */
    private Timer liveTimer;
    /**
     * Segment whose video the player is showing; onProgress searches for the following segment
     * starting from this one.
     */
    private TimelineSegment currentRecord;
    /**
     * Segment appended ahead of time in onProgress; onQualityChanged scrolls the timeline to its
     * start.
     */
    private TimelineSegment nextRecord;
    /**
     * Set in onProgress so the next record is appended only once per near-end window; cleared on
     * live changes, frame callbacks, record selection and quality changes so chaining can happen
     * again.
     */
    private boolean switchingRecord;
    /**
     * Set by the player's onReady and cleared by onStop and stopSmartCameras; for ZOWEE and
     * INTELBRAS, goLive skips reconnecting while this is true unless forced.
     */
    private boolean liveActive;
    /**
     * Last URL handed to setPreviewImage, so the same preview is not loaded twice in a row.
     */
    private String previewUrl;
    /**
     * True when a record should start at its first clip instead of the clip under the timeline's
     * current time; setFullscreen reads it again.
     */
    private boolean useFirstClip = false;

    /**
     * Both flags are passed to playTutkStream; volumeBlocked also sets whether the volume button
     * is enabled.
     */
    private boolean audioMuted = false;
    private boolean volumeBlocked = false;


    /**
     * Time of the last non-null segment seen in onRecordProgress, in the same units as the
     * timeline times; used to size the gap for the ZOWEE offline message.
     */
    private double recordTime = 0;

    /**
     * Counts reconnect attempts; onStreamReady and the final-failure branch of onConnectionError
     * reset it, and reconnect treats values above 5 differently.
     */
    private int reconnectCount = 0;

    /**
     * Reacts to timeline events; most handlers forward to listener without a null check, so
     * setListener must be called before the timeline starts firing.
     */
    private TimelineListenerAdapter timelineListener = new TimelineListenerAdapter() {
        @Override
        public void onLoadStart() {
            listener.onUnauthorized();
        }

        @Override
        public void onLiveChanged(boolean force) {
            logDebug("onGoLive");
            switchingRecord = false;
            if (cameraParams.getType() == CameraParameters.CameraType.DEFAULT || cameraParams.getType() == CameraParameters.CameraType.HIKVISION){
                player.hideLoading();
                if (cameraParams.getDevice().isP2p()) {
                    player.setSourceFromP2PStream(ControllerUtils.getStreamUrl(cameraParams.getDevice()));
                } else {
                    player.setSourceFromLiveStream(ControllerUtils.getStreamUrl(cameraParams.getDevice()));
                }
                return;
            }
            // liveActive keeps repeated live events from reopening a ZOWEE or INTELBRAS connection
            // that is already up.
            if (!liveActive || force) {
                if (cameraParams.getType() == CameraParameters.CameraType.ZOWEE) {
                    logDebug("type zowee");
                    if(force) {
                        logDebug("force reconnection");
                        // A forced reconnect resets the on-screen attempt counter to zero before
                        // connecting.
                        player.showReconnectAttempts(0);
                    }
                    player.hideLoading();
                    player.connectTutk();
                } else if (cameraParams.getType() == CameraParameters.CameraType.INTELBRAS) {
                    logDebug("type intelbras");
                    if(force) {
                        logDebug("force reconnection");
                        // Stopping first makes the following start a fresh restart of monitor
                        // playback rather than a second start.
                        player.stopMonitorPlayback();
                    }
                    player.hideLoading();
                    player.startMonitorPlayback();
                }
            }
        }

        @Override
        public void onLoadEnd() {
            // disableTimeline turns off the timeline, share and download flags and then falls back
            // to live playback before the listener is told.
            disableTimeline();
            listener.onNoPermission();
        }

        @Override
        public void onPlayStart() {
            // Posted so showTimeViews runs on the timeline's message queue rather than inside this
            // callback.
            timeline.post(new Runnable() {
                @Override
                public void run() {
                    timeline.showTimeViews();
                }
            });

            // A start time of 0 means no requested playback moment, so the view starts at the
            // current time and is marked live.
            boolean showLiveButton = cameraParams.getStartTime() == 0;
            long startTime = showLiveButton ?  System.currentTimeMillis() : cameraParams.getStartTime();
            if(showLiveButton){
                timeline.scrollTo(startTime,false, true);
            }else{
                // Two scrolls with different flags: first 600000 ms (ten minutes) before the
                // start, then onto the start itself; for a start of 1,000,000 the first target is
                // 400,000.
                timeline.scrollTo(startTime - 600000,false, true);
                timeline.scrollTo(startTime, true, false);
            }
            timeline.setLive(showLiveButton);
        }

        @Override
        public void onPlayEnd() {
            player.hideAlertTimer();
        }

        @Override
        public void onPositionReset() {
            super.onPositionReset();
            listener.onChatClick();
        }

        @Override
        public void onScreenshotRequested() {
            // The frame is captured before the listener is notified, so getScreenshot already
            // returns it when onScreenshotClick runs.
            getFirstScreenshot();
            listener.onScreenshotClick();
        }

        @Override
        public void onSeekStart() {
            if (listener != null){
                listener.onSeekStart();
            }

        }

        @Override
        public void onRecordChanged(TimelineSegment record, TimelineShot shot, Drawable drawable) {
            // Shows the shot's preview first, then selects the record with playRecordPreview true
            // so playback begins at its first clip.
            player.showPreview(shot.getPreviewUrl(), drawable);
            onRecordSelected(record, true);
        }

        @Override
        public void onRecordsLoaded(List<TimelineSegment> records) {
        }

        @Override
        public void onRecordFocused(TimelineSegment record) {
            // Only a changed, non-null URL replaces the preview image.
            String url = resolvePreviewUrl(record);
            if (url != null) {
                if (!url.equals(previewUrl)) {
                    player.setPreviewImage(url);
                    previewUrl = url;
                }
            }
        }

        @Override
        public void onTimelineReset() {
            listener.onPanicClick();
        }

        @Override
        public void onRecordSelected(TimelineSegment record, boolean playRecordPreview) {
            useFirstClip = playRecordPreview;

            // With no record given, falls back to the closest record of the day; if there is none
            // and playback was pending, the pending flag is cleared and the timeline goes live
            // when no next record exists either.
            if (record == null) {
                record = timeline.getClosestDayRecord();
                if (record == null) {
                    if (cameraParams != null && cameraParams.isPendingRecordPlayback()){
                        TimelineSegment next = timeline.findNextRecord(currentRecord);
                        cameraParams.setPendingRecordPlayback(false);
                        if (next == null) timeline.goLive(true);
                    }
                    return;
                } else {
                    String url = resolvePreviewUrl(record);
                    if (url != null) {
                        if (!url.equals(previewUrl)) {
                            player.setPreviewImage(url);
                            previewUrl = url;
                        }
                    }
                    // In the fallback case the argument is overridden: the first clip is used only
                    // when a preview URL was found.
                    useFirstClip = url != null;
                }
            }

            // Records with clips scroll to the chosen clip's time; records without clips scroll to
            // the record's own start time.
            if (record.getRecordings() != null && !record.getRecordings().isEmpty()) {
                TimelineShot clip = null;
                if (useFirstClip){
                    clip = record.getRecordings().get(0);
                    BreadcrumbLogger.logOnly(timeline.formatTime(clip.getTime()));
                }else {
                    // Returns null only for an empty list, in which case the timeline is not
                    // moved.
                    clip = findClipAtCurrentTime(record.getRecordings());
                }
                if (clip != null){
                    timeline.scrollTo(clip.getTime(),true, true);
                }
            } else {
                timeline.scrollTo(record.getStartTime(),true, true);
            }

            // Leaving live for a recording shuts down the TUTK or monitor session first.
            if (liveActive){
                stopSmartCameras();
            }

            currentRecord = record;
            switchingRecord = false;
            player.setSourceFromVideoURL(record.getLabel());
            player.setVisibilitySpeedVideo(true);
            // The live timer is stopped because, during recorded playback, onProgress moves the
            // timeline instead.
            stopLiveTimer();
        }

        @Override
        public void onMessage(String message) {
            player.showAlertTimer(message);
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
            listener.onAudioClick(isLoading);
        }

        @Override
        public void onRefresh() {
            listener.onSelectDayClick();
        }

        @Override
        public void onRecordProgress(TimelineSegment index, double time) {
            stopLiveTimer();
            player.resetSource();
            if (liveActive){
                stopSmartCameras();
            }
            if (index == null){
                // A pending playback that finds neither a next record nor a day record gives up
                // and returns to live.
                if (cameraParams != null && cameraParams.isPendingRecordPlayback()){
                    TimelineSegment next = timeline.findNextRecord(currentRecord);
                    cameraParams.setPendingRecordPlayback(false);
                    if (next == null && timeline.getClosestDayRecord() == null) {
                        timeline.goLive(true);
                        return;
                    }
                }
                if (cameraParams != null && cameraParams.getType() == CameraParameters.CameraType.ZOWEE){
                    // Integer minutes between the last seen record and now; for recordTime
                    // 10,000,000 and time 7,000,000, delta is 3,000,000 and diff is 50, so the
                    // second argument is true.
                    double delta = recordTime - time;
                    int diff = (int) Math.abs(delta) / 60000;
                    player.showOfflineState(getContext().getResources().getString(R.string.not_has_movement_zowee), diff > 30);
                } else {
                    // Non-ZOWEE cameras just show the offline background when no segment is under
                    // the cursor.
                    player.showOfflineBackground();
                    return;
                }
            } else {
                String url = resolvePreviewUrl(index);
                if (url != null) {
                    if (!url.equals(previewUrl)) {
                        player.setPreviewImage(url);
                        previewUrl = url;
                    }
                }

                // Remembered so a later gap can be measured against it in the ZOWEE branch above.
                recordTime = index.getTime();
            }
        }

        @Override
        public void onDataChanged(Object data) {
            // Accepts either a list or a single segment and copies it into a new list; the
            // listener gets the first segment's clips, and preloading restarts on the full list.
            List<TimelineSegment> mData;
            if (data instanceof List) {
                mData = new ArrayList<>((List<TimelineSegment>) data);
            } else {
                mData = new ArrayList<>();
                mData.add((TimelineSegment) data);
            }
            if (listener != null && !mData.isEmpty()){
                listener.onTimelineLoaded(mData.get(0).getRecordings());
            }

            // Forced cancellation of any running preload before a new one is started for the fresh
            // data.
            cancelPreload(true);
            startPreload(mData);
        }

        @Override
        public void onSaveVideoRequested() {
            listener.onDownloadClick(timeline.getTime());

        }

        @Override
        public void onDragEnd() {
            listener.onTimelineError();
            // The listener is notified before the base adapter handles the drag end.
            super.onDragEnd();
        }
    };

    /**
     * Reacts to player events: errors, buffering, progress, fullscreen and live toggles.
     */
    private BasePlayerListener playerListener = new BasePlayerListener() {
        @Override
        public void onStart() {
            player.onCameraReady();
        }

        @Override
        public void onFrame(Object sender) {
            switchingRecord = false;
            Exception exception = null;
            // Matched by class simple name rather than instanceof, so any sender whose simple name
            // contains ExoPlaybackException takes this path.
            if (sender.getClass().getSimpleName().contains(ExoPlaybackException.class.getSimpleName())) {
                exception = (ExoPlaybackException) sender;
                BreadcrumbLogger.logExceptionWithMessage((ExoPlaybackException) sender,  "Error on exoplayer. Type: " + ((ExoPlaybackException) sender).type);
                try {
                    if (((ExoPlaybackException) sender).type == ExoPlaybackException.TYPE_RENDERER
                            && ((ExoPlaybackException) sender).getRendererException() != null) {
                        // MediaCodec.CodecException exists only from API 21 (Lollipop), hence the
                        // version check before testing the cause.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                                && ((ExoPlaybackException) sender).getRendererException().getCause() instanceof
                                MediaCodec.CodecException) {

                            MediaCodec.CodecException codec = (MediaCodec.CodecException) ((ExoPlaybackException)
                                    sender).getRendererException().getCause();

                            if (!codec.isRecoverable()) {
                                // A diagnostic string containing _1010 selects the video-size
                                // message; any other unrecoverable codec error gets the generic
                                // playback error. Both end handling here.
                                String message = !Utils.validateStringEmpty(codec.getDiagnosticInfo()) &&
                                        codec.getDiagnosticInfo().contains("_1010") ?
                                        getContext().getString(R.string.error_play_video_size) :
                                        getContext().getString(R.string.error_play_video);
                                player.showOfflineMessage(message);
                                return;
                            }
                        }
                    } else if (player.isLiveSource() && ((ExoPlaybackException) sender).type == ExoPlaybackException.TYPE_UNEXPECTED) {
                        String message = getContext().getString(R.string.error_play_video);
                        player.showOfflineMessage(message);
                        return;
                    }
                } catch (Exception e) {
                    // A failure while inspecting the exception is only logged, and handling
                    // continues with the live or recorded branch below.
                    BreadcrumbLogger.captureWarning("Error to get failed execution video", e);
                }
            }

            // For a live source, any error that did not return above pauses, shows loading and
            // reloads the same stream.
            if (player.isLiveSource()) {
                player.pausePlayer();
                player.showLoading(true);
                if (cameraParams.getDevice().isP2p()) {
                    player.setSourceFromP2PStream(ControllerUtils.getStreamUrl(
                            cameraParams.getDevice()));
                } else {
                    player.setSourceFromLiveStream(ControllerUtils.getStreamUrl(
                            cameraParams.getDevice()));
                }
            } else {
                String message = getContext().getString(R.string.error_play_video);
                if (exception != null) {
                    // For recorded video, a source error keeps the generic message, an unexpected
                    // error re-readies the camera and skips the message, and other types show the
                    // generic message.
                    switch (((ExoPlaybackException) exception).type) {
                        case ExoPlaybackException.TYPE_SOURCE:
                            message = getContext().getString(R.string.error_play_video);
                            break;
                        case ExoPlaybackException.TYPE_UNEXPECTED:
                            player.onCameraReady();
                            return;
                        default:
                            break;
                    }
                }
                player.showOfflineMessage(message);
            }
        }

        @Override
        public void onStop() {
            // The live session is considered over, and a library-load error message is shown.
            liveActive = false;
            player.showOfflineMessage(getContext().getString
                    (R.string.error_load_library));
        }

        @Override
        public void onPause() {
            listener.onCollapseClick();
        }

        @Override
        public void setAudioEnabled(boolean enabled) {
            if (listener == null) return;
            listener.onStatusChanged(enabled);
        }

        @Override
        public void onBufferingChanged(boolean ready) {
            BreadcrumbLogger.logOnly("CameraView onPlaying: live: "+ready);
            if (ready){
                startLiveTimer();
            }else if (cameraParams != null && cameraParams.getType() == CameraParameters.CameraType.VIDEO) {
                player.onCameraReady();
                player.setVisibilitySpeedVideo(true);
                ready = true;
            }

            listener.onPlaybackStarted(ready);
        }

        @Override
        public void onConnectionChanged(boolean connected) {
            // A lost connection blocks the volume control until connected again; updateVolumeState
            // applies it.
            volumeBlocked = !connected;
            updateVolumeState();
        }

        @Override
        public void onReady() {
            liveActive = true;
        }

        @Override
        public void onError() {
            if (listener != null){
                listener.onSettingsClick();
            }
        }

        @Override
        public void onClose() {
            listener.onBackClick();
        }

        @Override
        public void onResume() {
            listener.onExpandClick();
        }

        @Override
        public void onProgress(long progress, long currentTime) {
            if (!cameraParams.isTimelineEnabled()) return;
            if (!timeline.isInitialized() || timeline.isScrollerReady()) return;
            // Appends the next record when progress minus currentTime is at most speed times
            // 10000; at speed 2 with progress 60000 and currentTime 45000, 15000 <= 20000 triggers
            // it.
            if (progress - currentTime <= (player.getSpeedVideo() * 10000) && !switchingRecord) {
                switchingRecord = true; // evitar llamadas consecutivas
                nextRecord = timeline.findNextRecord(currentRecord);
                if (nextRecord != null) {
                    // currentRecord advances at append time, so the following search starts from
                    // the appended segment.
                    currentRecord = nextRecord;
                    player.appendVideoSource(nextRecord.getLabel());
                }
            }

            TimelineSegment record = timeline.getCurrentRecord();
            if (record != null) {
                // Timeline time is the current record's start plus the player's position within
                // it.
                timeline.scrollTo(record.getStartTime() + currentTime,true, true);
            }
        }

        @Override
        public void onSeekTo(long progress) {
            if (listener != null){
                listener.onTimeChanged(progress);
            }
        }

        @Override
        public void onEnd() {
            listener.onSpeedClick();
        }

        @Override
        public void onShowChanged(boolean visible, boolean live) {
            if (visible && isLiveTimerRunning()) {
                stopLiveTimer();
            } else if (cameraParams != null && cameraParams.getType() == CameraParameters.CameraType.VIDEO) {
                if (!live){
                    player.hideLoading();
                }
            }
        }

        @Override
        public void setFullscreen(boolean fullscreen) {
            boolean hasTimelineSelection = false;
            if (!fullscreen) {
                TimelineSegment index = timeline.getCurrentRecord();
                if (index != null && index.getRecordings() != null && !index.getRecordings().isEmpty()) {
                    TimelineShot clip = null;
                    if (useFirstClip){
                        clip = index.getRecordings().get(0);
                    }else {
                        clip = findClipAtCurrentTime(index.getRecordings());
                    }

                    if (clip != null) {
                        long delta = (long) (clip.getTime() - index.getStartTime());
                        if (delta > 0) {
                            hasTimelineSelection = true;
                            // If the video is no longer than delta, the next record is selected
                            // instead of seeking past the end; otherwise the player seeks to
                            // delta.
                            if (player.getVideoDuration() <= delta){
                                timelineListener.onRecordSelected(timeline.findNextRecord(index), false);
                                // Overrides the currentRecord that onRecordSelected just set, so
                                // the next search in onProgress starts from index.
                                currentRecord = index;
                            }else{
                                player.seekToPosition(delta);
                            }
                        }
                    }
                }
            }

            // Without a usable selection the player is simply marked ready.
            if (!hasTimelineSelection) {
                player.onCameraReady();
            }
        }

        @Override
        public void onReset() {
            listener.onShareClick();
        }

        @Override
        public void onRetry() {
            if (listener != null && cameraParams.isPlayerOnly()){
                listener.onCameraInfo(cameraParams.getDevice());
            }
        }

        @Override
        public void setMuted(boolean muted) {
            // Only the muted case acts: it goes live and then reapplies the volume state.
            if(muted) {
                goLive();
                updateVolumeState();
            }
        }

        @Override
        public void onQualityChanged(int quality) {
            if (!cameraParams.isTimelineEnabled()) return;
            switchingRecord = false;
            if (nextRecord != null){
                timeline.scrollTo(nextRecord.getStartTime(), true, true);
            }
        }

        @Override
        public void setLooping(boolean looping) {
            if (looping) {
                if (cameraParams.getType() == CameraParameters.CameraType.ZOWEE) {
                    stopSmartCameras();
                    player.connectTutk();
                } else {
                    logDebug("type: " + cameraParams.getType().toString());
                    player.hideLoading();
                    if (cameraParams.getDevice().isP2p()) {
                        player.setSourceFromP2PStream(ControllerUtils.getStreamUrl(
                                cameraParams.getDevice()));
                    } else {
                        player.setSourceFromLiveStream(ControllerUtils.getStreamUrl(
                                cameraParams.getDevice()));
                    }
                }
                if (cameraParams.isTimelineEnabled() && timeline.isInitialized()){
                    timeline.scrollTo(System.currentTimeMillis(),false, true);
                    timeline.setLive(true);
                }
            }
        }

        @Override
        public void setLive(boolean live) {
            onShowChanged(live,false);
        }
    };

    /**
     * Forwards TUTK camera events to tutkCallback when one is set, and adds reconnect, volume and
     * offline handling of its own.
     */
    private CameraCallback tutkListener = new CameraCallback() {
        @Override
        public void onDataReceived(byte[] results) {
            if (getTutkCallback() != null) {
                getTutkCallback().onDataReceived(results);
            }
        }

        @Override
        public void setInfraRedEnabled(boolean infraRedEnabled) {
            if (getTutkCallback() != null) getTutkCallback().setInfraRedEnabled(
                    infraRedEnabled);
        }

        @Override
        public void onDeviceInfo(byte[] results) {
            if (getTutkCallback() != null) getTutkCallback().onDeviceInfo(results);
        }

        @Override
        public void onMotionDetected(int motionOn) {

            // Any value other than 100 asks the connection to turn motion detection on; the event
            // is forwarded either way.
            if (motionOn != 100 && player != null && getTutkConnection() != null) {
                getTutkConnection().enableMotionDetection();
            }

            if (getTutkCallback() != null) {
                getTutkCallback().onMotionDetected(motionOn);
            }
        }

        @Override
        public void onConnectionError(boolean showError) {
            if (getTutkCallback() != null) getTutkCallback().onConnectionError(showError);

            if (player.getTutkConnection() != null && player.getTutkConnection().getCamera() != null
                    && (!player.getTutkConnection().getCamera().isConnected() || showError)) {
                if(showError) reconnectCount++;
                reconnect();
                return;
            }

            stopSmartCameras();
            stopLiveTimer();

            // Reset after giving up so a later manual retry starts counting from zero.
            reconnectCount = 0;
            if (getParameters().getType().equals(CameraParameters.CameraType.ZOWEE)) {
                player.showOfflineMessage(getContext().getResources().getString(R.string.camera_offline_tap_to_try_again));
            } else {
                player.showOfflineBackground();
            }
        }

        @Override
        public void onUpdateProgress(int value) {
            if (getTutkCallback() != null) getTutkCallback().onUpdateProgress(value);
        }

        @Override
        public void onReconnectRequested() {
            // Each explicit request counts toward the limit checked in reconnect.
            reconnectCount++;
            reconnect();
        }

        @Override
        public void setAudioEnabled(boolean audioEnabled) {
            if (getTutkCallback() != null) getTutkCallback().setAudioEnabled(audioEnabled);

            player.setVisibilityBtnVolume(audioEnabled);

            // The volume control is blocked whenever this event arrives; onConnectionChanged later
            // sets it from the connection state.
            audioMuted = !audioEnabled;
            volumeBlocked = true;
            updateVolumeState();
        }

        @Override
        public void setLedWifiEnabled(boolean enabled) {
            if (getTutkCallback() != null) getTutkCallback().setLedWifiEnabled(enabled);
        }

        @Override
        public void onConnected() {
            if (getTutkCallback() != null) getTutkCallback().onConnected();
        }

        @Override
        public void onStreamReady() {
            if (getTutkCallback() != null) getTutkCallback().onStreamReady();
            // Starts the live timer only if none is running, resets the reconnect count and shows
            // the TUTK video view.
            if (!isLiveTimerRunning()){
                startLiveTimer();
            }
            reconnectCount = 0;
            player.showTutkView();
        }

        @Override
        public void onPasswordChanged(boolean success) {
            if (getTutkCallback() != null) getTutkCallback().onPasswordChanged(success);
        }

        @Override
        public void onFpsChanged(int fps) {
            if (getTutkCallback() != null) getTutkCallback().onFpsChanged(fps);
        }

        @Override
        public void onUpdateResult(byte[] results) {
            if (getTutkCallback() != null) getTutkCallback().onUpdateResult(results);
        }

        @Override
        public void onVideoModeChanged(int mode) {
            if (getTutkCallback() != null) getTutkCallback().onVideoModeChanged(mode);
        }

        @Override
        public void onConfigReceived(byte[] data) {
            if (getTutkCallback() != null) getTutkCallback().onConfigReceived(data);
        }

        @Override
        public void onWrongPassword() {
            if (getParameters() != null && getParameters().getDevice() != null &&
                    !getParameters().getDevice().getUser().equals("admin")){
                if(getTutkCallback() != null) getTutkCallback().onWrongPassword();
            }else{
                onConnectionError(false);
                if (getParameters() != null && getParameters().isPasswordProtected() &&
                         getParameters().getType().equals(CameraParameters.CameraType.ZOWEE)) {
                    player.showOfflineMessage(getContext().getResources().getString
                            (R.string.wrong_password));
                }
            }
        }

        @Override
        public void onConnecting() {
            if (getTutkCallback() != null) getTutkCallback().onConnecting();
        }
    };

    /**
     * Both constructors inflate the layout, so player and timeline are set before any other method
     * runs.
     */
    public CameraView(Context context) {
        super(context);
        initializeView(context);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeView(context);
    }

    private void logDebug(String message) {
        BreadcrumbLogger.addBreadcrumbWithDetail("CameraView", message);
    }

    /**
     * Turns off timeline, share and download in the parameters, then on the timeline's queue
     * refreshes panels, resets the scroller, unsubscribes the device and goes live; with the
     * timeline disabled, goLive takes the direct stream path.
     */
    private void disableTimeline() {
        logDebug("disableTimeLine");
        cameraParams.setTimelineEnabled(false);
        cameraParams.setShareDisabled(true);
        cameraParams.setDownloadDisabled(true);
        cameraParams.setDownloadDisabled(true);
        cameraParams.setTimelineEnabled(false);
        cameraParams.setShareDisabled(true);
        cameraParams.setDownloadDisabled(true);
        cameraParams.setDownloadDisabled(true);
        timeline.post(new Runnable() {
            @Override
            public void run() {
                timeline.refreshPanels();
                timeline.resetScroller();
                if (cameraParams != null && cameraParams.getDevice() != null) {
                    setTimelineId(cameraParams.getDevice().getId());
                }
               goLive();
            }
        });
    }

    /**
     * Returns the clip whose time is at or before the timeline time and whose successor is after
     * it, or the last clip if the loop reaches it; for times 100, 200, 300 and a current time of
     * 250 the result is 200, and for 50 it is 300. An empty list gives null.
     */
    private TimelineShot findClipAtCurrentTime(List<TimelineShot> clips) {
        int total = clips.size();
        long currentTime = timeline.getTime().getTimeInMillis();

        for (int i = 0; i < total; i++) {
            TimelineShot item = clips.get(i);
            TimelineShot nextItem = null;
            if (i < total - 1) {
                nextItem = clips.get(i + 1);
            }

            if (nextItem == null) {
                return item;
            } else if (item.getTime() <= currentTime && nextItem.getTime() > currentTime) {
                return item;
            }
        }

        return null;
    }

    /**
     * With clips, uses the preview of the clip at the current time; without clips, builds a JPEG
     * URL from the device stream base, so a base of cam.stream and key K gives cam.stream_K.jpg.
     */
    private String resolvePreviewUrl(TimelineSegment index) {
        if (index.getRecordings() != null && index.getRecordings().size() > 0) {
            TimelineShot clip = findClipAtCurrentTime(index.getRecordings());
            if (clip != null) return clip.getPreviewUrl();
        } else {
            String timeId = ControllerUtils.formatTimeKey((long) index.getTime());
            String streamBase = cameraParams.getDevice().getStreamBase().replace(".stream", "");
            return streamBase + ".stream_" + timeId + ".jpg";
        }

        return null;
    }

    /**
     * Sets the title, buttons and player callback, then prepares the source for the camera type;
     * live playback starts here only when no start time was requested.
     */
    private void initializePlayer() {
        CameraParameters params = cameraParams;
        logDebug("initializePlayer, camera id: " + (params != null ? params.getDevice().getId() : 0));
        player.setCameraTitle(cameraParams.getDevice().getName());
        player.setPlayerCallback(playerListener);
        player.setHasConfigButton(cameraParams.hasConfigButton());
        player.setHasBackButton(cameraParams.hasBackButton());
        player.setHasFullScreenButton(cameraParams.hasFullScreenButton());

        switch (cameraParams.getType()) {
            case ZOWEE:
                logDebug("zowee");
                player.setupTutkCamera(cameraParams, tutkListener);
                player.hideLoading();
                if (cameraParams.getStartTime() == 0){
                    goLive();
                }
                break;
            case INTELBRAS:
                logDebug("hasIntelbras");
                player.setupCameraSource(cameraParams);
                player.hideLoading();
                if (cameraParams.getStartTime() == 0){
                    goLive();
                }
                break;
            default:
                logDebug("default");
                player.setCameraConfig(cameraParams);
                player.hideLoading();
                // VIDEO cameras are excluded from the live-stream branch and load their single URL
                // below with the timeline hidden.
                if (cameraParams.getType() != CameraParameters.CameraType.VIDEO) {
                    if (cameraParams.getStartTime() == 0){
                        if (cameraParams.getDevice().isP2p()) {
                            player.setSourceFromP2PStream(ControllerUtils.getStreamUrl(
                                    cameraParams.getDevice()));
                        } else {
                            player.setSourceFromLiveStream(ControllerUtils.getStreamUrl(
                                    cameraParams.getDevice()));
                        }
                    }
                }

                if(cameraParams.getType() == CameraParameters.CameraType.VIDEO){
                    timeline.setVisibility(View.GONE);
                    player.setSourceFromVideoURL(ControllerUtils.getStreamUrl(cameraParams.getDevice()));
                }
                break;
        }
    }

    /**
     * Attaches timelineListener before loading parameters, so events raised while loading reach
     * this view.
     */
    private void initializeTimeline(boolean updatedParams) {
        logDebug("initializeTimeline");
        timeline.setVisibility(View.VISIBLE);
        timeline.setListener(timelineListener);
        timeline.loadParameters(cameraParams, updatedParams);
    }

    private void initializeView(Context context) {
        logDebug("initializeView");
        inflate(context, R.layout.camera_view, this);
        timeline = findViewById(R.id.timeline);
        player = findViewById(R.id.player);
    }

    /**
     * Ignores null or empty data; when the task finishes, a non-forced cancel drops the reference
     * without calling onCancelled.
     */
    private void startPreload(List<TimelineSegment> data) {
        if (data == null) return;
        if (data.isEmpty()) return;

        preloadTask = new PreviewPreloadTask(
                new PreviewPreloadTask.PreloadListener() {
                    @Override
                    public void onPreloadFinished() {
                        cancelPreload(false);
                    }
                });
        preloadTask.execute(player, cameraParams, data);
    }

    private void startLiveTimer() {
        // Runs only with the timeline enabled; any earlier timer is stopped so that only one timer
        // ticks at a time.
        if (cameraParams == null) return;
        if (!cameraParams.isTimelineEnabled()) return;
        stopLiveTimer();
        logDebug("startLiveTimer");
        liveTimer = new Timer();
        // Ticks every 1000 ms from now on the Timer thread; each tick posts to the timeline, which
        // either follows the current time when live or advances its position by one second.
        liveTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (timeline != null && timeline.isInitialized()) {
                    timeline.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isTimelineLive()) {
                                timeline.scrollTo(new Date().getTime(), false, true);
                            }else {
                                timeline.scrollTo(timeline.getTime().getTimeInMillis() + 1000,
                                        false, true);
                            }
                        }
                    });
                }
            }
        }, 0, 1000);
    }

    private void stopLiveTimer() {
        // When the timeline is disabled, this returns before clearing liveTimer. A timer started
        // before it was disabled is cancelled in finish.
        if (cameraParams == null) return;
        if (!cameraParams.isTimelineEnabled()) return;
        if (isLiveTimerRunning()) {
            logDebug("stopLiveTimer");
            liveTimer.cancel();
            // isLiveTimerRunning only checks for null, so this holds after cancel and purge always
            // runs.
            if (isLiveTimerRunning()) {
                liveTimer.purge();
            }
        }

        liveTimer = null;
    }

    /**
     * Reports only whether the field is set; a cancelled timer still counts as running until
     * stopLiveTimer nulls it.
     */
    private boolean isLiveTimerRunning() {
        if (liveTimer == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Only a forced call invokes onCancelled on the task; errors are logged, and the reference is
     * always cleared.
     */
    private void cancelPreload(boolean forced) {
        try{
            if (preloadTask != null && !preloadTask.isCancelled()) {
                BreadcrumbLogger.addBreadcrumbWithDetail("CameraView", "preLoadPreviewAsynctask stop");
                if(forced){
                    preloadTask.onCancelled();
                }
            }
        }catch (Exception e){
            BreadcrumbLogger.logExceptionWithMessage(e, "CameraView");
        }
        preloadTask = null;
    }

    /**
     * ZOWEE shows the current reconnect count while other types stop monitor playback; either way
     * liveActive is cleared. Requires cameraParams to be set.
     */
    private void stopSmartCameras() {
        if(player != null) {
            logDebug("stopSmartCameras");
            if (cameraParams.getType() == CameraParameters.CameraType.ZOWEE) {
                player.showReconnectAttempts(reconnectCount);
            } else {
                player.stopMonitorPlayback();
            }
            liveActive = false;
        }
    }

    public void clearTimeline(){
        timeline.release();
    }

    public void disableDownloadButton() {
        logDebug("disableButtonDownload");
        cameraParams.setDownloadDisabled(true);
        timeline.post(new Runnable() {
            @Override
            public void run() {
                timeline.refreshPanels();
            }
        });
    }

    /**
     * Ignored when the player is missing.
     */
    public void applyPlayerSettings(TimeSeries timelapseInfo) {
        if (player != null) {
            player.setTimelapseInfo(timelapseInfo);
        }
    }

    /**
     * Cancels preload, then the timer, releases timeline and player, and finally closes ZOWEE or
     * INTELBRAS sessions when parameters exist.
     */
    public void finish() {
        logDebug("finish");
        cancelPreload(true);
        if (isLiveTimerRunning()) {
            // Cancelled directly because stopLiveTimer may return before touching the timer.
            liveTimer.cancel();
        }
        stopLiveTimer();
        if (timeline != null){
            timeline.release();
            logDebug("timeline Finish");
        }

        if (player != null) {
            player.releasePlayer();
            logDebug("player Finish");
        }

        if (cameraParams == null) return;
        if (cameraParams.getType() == CameraParameters.CameraType.ZOWEE ||
                cameraParams.getType() == CameraParameters.CameraType.INTELBRAS) {
            stopSmartCameras();
            logDebug("tutk/intelbras finish");
        }
    }

    public void reconnect() {
        // Tears down the session and TUTK connection before retrying; after more than 5 attempts,
        // say 6, it stops if the player is missing or disconnectTutk returns true, otherwise
        // resets the count and goes live.
        stopSmartCameras();
        if (getTutkConnection() != null) {
            getTutkConnection().disconnect();
        }

        if (reconnectCount > 5) {
            if (player == null || player.disconnectTutk()) return;
            reconnectCount = 0;
        }
        goLive();
    }

    public void goLive() {
        goLiveWithForce(false);
    }

    /**
     * Delegates to the timeline when it is enabled and the view is not player-only; otherwise
     * switches the player directly for the camera type, with force bypassing the liveActive check
     * for ZOWEE and INTELBRAS.
     */
    public void goLiveWithForce(boolean force){
        if (player == null || cameraParams == null) return;
        logDebug("goLive");
        if (cameraParams.isTimelineEnabled() && !cameraParams.isPlayerOnly() && timeline != null){
            timeline.goLive(force);
            return;
        }

        if (cameraParams.getType() == CameraParameters.CameraType.DEFAULT ||
                cameraParams.getType() == CameraParameters.CameraType.HIKVISION) {
            logDebug("type: " + cameraParams.getType().toString());
            player.hideLoading();
            if (cameraParams.getDevice().isP2p()) {
                player.setSourceFromP2PStream(ControllerUtils.getStreamUrl(
                        cameraParams.getDevice()));
            } else {
                player.setSourceFromLiveStream(ControllerUtils.getStreamUrl(
                        cameraParams.getDevice()));
            }
            return;
        }

        if (liveActive && !force) {
            return;
        }

        if (cameraParams.getType() == CameraParameters.CameraType.ZOWEE) {
            logDebug("type zowee");
            if(force){
                logDebug("force reconnection");
                player.showReconnectAttempts(0);
            }

            player.hideLoading();
            player.connectTutk();
        }else if (cameraParams.getType() == CameraParameters.CameraType.INTELBRAS) {
            logDebug("type intelbras");
            if(force) {
                logDebug("force reconnection");
                player.stopMonitorPlayback();
            }
            player.hideLoading();
            player.startMonitorPlayback();
        }
    }

    /**
     * Parameters are replaced before the player is configured from them.
     */
    public void initialize(CameraParameters params) {
        logDebug("initialize");
        cameraParams = params;
        initializePlayer();
    }

    public boolean isTimelineLive(){
        return timeline.isLive();
    }

    public void pause() {
        // ZOWEE and INTELBRAS sessions are closed on pause; other types only pause the player and
        // the timeline socket.
        if (cameraParams == null) return;
        logDebug("pause");
        if (timeline != null) timeline.pauseSocket();
        if (cameraParams.getType() == CameraParameters.CameraType.ZOWEE ||
                cameraParams.getType() == CameraParameters.CameraType.INTELBRAS) {
            stopLiveTimer();
            stopSmartCameras();
            logDebug("tutk finish");
        }
        player.pausePlayer();
    }

    public void resume() {
        if (cameraParams == null) return;
        logDebug("resume");
        if (timeline != null){
            timeline.resumeSocket();
        }

        // A live, non-VIDEO timeline either scrolls ten minutes (600000 ms) past now when
        // initialized or restarts live playback; anything else resumes the player.
        if(timeline != null && timeline.isLive() &&
                cameraParams.getType() != CameraParameters.CameraType.VIDEO){
            if (timeline.isInitialized()){
                BreadcrumbLogger.logOnly("CameraView: timeline goTo");
                timeline.scrollTo(
                        System.currentTimeMillis() + 600000, true,false);
            }else {
                BreadcrumbLogger.logOnly("CameraView: player restarted");
                goLive();
            }
        }else {
            BreadcrumbLogger.logOnly("CameraView: player Resume");
            player.resumePlayback();
        }
    }

    public void showPlayerAndTimeline() {
        player.hideLoading();
        timeline.setVisibility(View.VISIBLE);
    }

    /**
     * Only ZOWEE and INTELBRAS show the highlight, whose action pauses playback, and get the
     * volume button disabled.
     */
    public void showVolumeControls() {
        if (cameraParams.getType() == CameraParameters.CameraType.ZOWEE ||
                cameraParams.getType() == CameraParameters.CameraType.INTELBRAS) {

            timeline.showHighlight(new CameraViewListener.ActionCallback() {
                @Override
                public void onAction() {
                    player.pausePlayback();
                }
            });

            player.setStatusBtnVolume(false);
        }
    }

    /**
     * Player-only parameters skip timeline setup; initialize must still be called to configure the
     * player.
     */
    public void setParametersAndInit(CameraParameters params, boolean updatedParams) {
        cameraParams = params;
        if (!cameraParams.isPlayerOnly()){
            initializeTimeline(updatedParams);
        }
    }

    public Calendar getCurrentPosition() {
        return timeline.getTime();
    }

    /**
     * Only VIDEO cameras report a player position; every other type returns 0.
     */
    public long getCurrentVideoPosition() {
        if(cameraParams.getType() == CameraParameters.CameraType.VIDEO){
            return player.getCurrentPosition();
        }
        return 0;
    }

    public void getFirstScreenshot() {
        firstScreenshot = player.captureFrame();
    }

    public CameraParameters getParameters() {
        return cameraParams;
    }

    public CameraCallback getTutkCallback() {
        return tutkCallback;
    }

    public TutkConnection getTutkConnection() {
        return player.getTutkConnection();
    }

    /**
     * TUTK stream audio is updated only for ZOWEE and INTELBRAS, but the volume button state is
     * set for every type.
     */
    public void updateVolumeState() {
        if (cameraParams.getType() == CameraParameters.CameraType.ZOWEE ||
                cameraParams.getType() == CameraParameters.CameraType.INTELBRAS) {
            player.playTutkStream(audioMuted, volumeBlocked);
        }
        player.setStatusBtnVolume(!volumeBlocked);
    }

    public Bitmap getScreenshot() {
        return firstScreenshot;
    }

    /**
     * Returns false when the timeline is missing.
     */
    public boolean containsTime(double startTime, double endTime) {
        if (timeline != null) return timeline.hasRecordsBetween(startTime, endTime);
        return false;
    }

    /**
     * Passes the device id to the timeline's unsubscribeCamera.
     */
    public void setTimelineId(int device) {
        if (timeline != null) timeline.unsubscribeCamera(device);
    }

    public void updateCameraTitle(String title) {
        logDebug("updateCameraTitle");
        player.setCameraTitle(title);
    }

    /**
     * Socket payloads go to the timeline; any exception is logged and not rethrown.
     */
    public void updateTimeline(JSONObject response) {
        try {
            if (timeline != null) {
                timeline.handleRecordSocket(response);
            }
        } catch (Exception e) {
            BreadcrumbLogger.logExceptionWithMessage(e, "Cameraview, updateTimeline");
        }
    }

    /**
     * Hides the timeline in fullscreen; setFullScreenVideo below changes only the player.
     */
    public void setFullScreen(boolean fullScreen) {
        timeline.setVisibility(fullScreen ? View.GONE : View.VISIBLE);
        player.setFullScreen(fullScreen);
    }

    public void setFullScreenVideo(boolean fullScreen) {
        player.setFullScreen(fullScreen);
    }

    public void setListener(CameraViewListener listener) {
        this.listener = listener;
    }

    /**
     * Only VIDEO parameters are accepted; others are ignored and cameraParams stays unchanged.
     */
    public void setNewVideoUrl(CameraParameters params) {
        if(params.getType() == CameraParameters.CameraType.VIDEO){
            cameraParams = params;
            timeline.setVisibility(View.GONE);
            player.setSourceFromVideoURL(ControllerUtils.getStreamUrl(params.getDevice()));
            player.resumePlayback();
        }
    }

    public void setTutkCallback(CameraCallback tutkCallback) {
        this.tutkCallback = tutkCallback;
    }
}
