/*
 * Hosts one camera or recorded-video view that switches between several playback back ends.
 * ExoPlayer handles recorded progressive video and P2P HLS streams, a MediaPlayer draws other live
 * URLs onto a TextureView, a TUTK Monitor is fed through a TutkConnection, and an SDK renderer
 * (Player2) draws onto a SurfaceView. Callers first call setCameraConfig, directly or through a
 * setup method, which builds the ExoPlayer; they then pick a source with a setSource, connect or
 * start method, and the setSource methods call resetSource before installing the new source. The
 * show methods for preview, loading, error, offline and TUTK views hide the other surfaces before
 * revealing their own. Player and UI events go out through the PlayerListener, and the flags
 * seekInProgress, startPending and seekPending, shared by click handlers, ExoPlayer callbacks and
 * the repeating updaters, decide which events are passed on.
 */
package com.alvobex.player;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.ellaren.GlideRequest;
import com.ellaren.core.view.Utils;
import com.ellaren.grupoft.R;
import com.ellaren.model.TimeSeries;
import com.ellaren.util.BreadcrumbLogger;
import com.ellaren.util.ViewUtils;
import com.ellaren.utils.exceptions.LiveVideoException;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.tutk.IOTC.Monitor;
import com.alvobex.controller.CameraParameters;
import com.alvobex.controller.CameraParameters.CameraType;
import androidx.core.view.GestureDetectorCompat;
import app.camera.CameraConnection.CameraCallback;
import app.device.cloud.CameraSource;
import app.device.cloud.DeviceApi;
import app.device.cloud.DeviceInfoParser;
import app.sdk.Player2;
import app.message.MessageData;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements Player.EventListener itself, so ExoPlayer callbacks arrive on this object once
 * setCameraConfig registers it; many of the overrides below only delegate to the interface
 * defaults or are empty.
 */
public class EllarenPlayer extends RelativeLayout implements Player.EventListener {

    private RelativeLayout container;

    private TextureView mediaTextureView;

    /**
     * Playlist of progressive clips for recorded video: created by setSourceFromVideoURL, extended
     * by appendVideoSource and nulled by resetSource, so appending needs a video URL source set
     * first.
     */
    private ConcatenatingMediaSource concatSource;
    private PlayerView playerView;
    private SimpleExoPlayer exoPlayer;
    /**
     * Used only for live URLs that are not P2P; created in setSourceFromLiveStream and nulled by
     * releaseMediaPlayer, so a non-null value means a live stream is loaded or preparing.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Wraps the media TextureView's SurfaceTexture once it becomes available;
     * attachMediaPlayerListeners hands it to the MediaPlayer.
     */
    private Surface videoSurface;
    /**
     * Package-private, like previewBitmap and cameraConfig, so ImageRefreshTask can read and
     * replace the preview.
     */
    ImageView previewImage;
    private Monitor tutkMonitor;
    private SurfaceView intelbrasView;
    private RelativeLayout controlsLayout;
    private ImageButton backButton, fullScreenButton, configButton;
    private TextView cameraTitleView, alertTimerText;
    private ImageView shareButton;
    private ImageButton volumeButton;
    private Spinner speedSpinner;
    private Button timelineButton;
    private ImageButton pauseButton;
    private View loadingSpinner;
    private RelativeLayout offlineLayout;
    private PinchZoomLayout zoomHandler;
    private TextView connectionCountText;
    private TextView tryAgainText;
    private SeekBar seekBar;
    private TextView positionText;
    private GestureDetectorCompat gestureDetector;
    private TextureTouchHandler videoTouchController;
    /**
     * Blurred copy of the preview used as the offline background; ImageLoadListener clears it when
     * a new preview loads, so the next offline state blurs the fresh image instead of reusing the
     * old one.
     */
    Bitmap previewBitmap;
    private RenderScript renderScript;
    private ScriptIntrinsicBlur blurScript;
    /**
     * Renderer obtained from the SDK login in startMonitorPlayback; stays null when the SDK is not
     * ready or the login returns nothing.
     */
    private Player2 monitorRenderer;
    private CameraSource cameraSource;

    /**
     * Non-null only while the once-a-second seek-bar refresh runs; startPositionTimer uses it as a
     * guard against starting a second timer.
     */
    private Timer positionTimer;
    /**
     * Main-thread handler that runs positionUpdater; both startProgressUpdates and
     * stopProgressUpdates remove all of its callbacks and messages, so anything else posted to it
     * would be dropped too.
     */
    private Handler handler = new Handler();
    private DataSource.Factory dataFactory;
    private TimeSeries timelapseInfo;

    /**
     * Created only by setupTutkCamera; several methods test it for null to choose between the TUTK
     * path and the SDK renderer.
     */
    private TutkConnection tutkConnection;
    /**
     * Set by setCameraConfig; many methods dereference it without a null check, so that call has
     * to come before playback or touch handling.
     */
    CameraParameters cameraConfig;

    /**
     * True for TUTK, SDK renderer, MediaPlayer and HLS sources; resetSource sets it back to false,
     * and positionUpdater reports progress only while it is false.
     */
    private boolean isLiveSource = false;
    /**
     * Raised when a new stream or video is loaded; the next ExoPlayer READY state clears it and
     * calls setFullscreen on the listener.
     */
    private boolean startPending = false;
    /**
     * Raised by seekToPosition; the next READY state clears it, calling onStart when the seek left
     * playback paused.
     */
    private boolean seekPending = false;
    private boolean playWhenReady = false;
    private boolean volumeOn = true;
    /**
     * Rate chosen in the speed spinner; getSpeedVideo turns it into the integer divisor of the
     * progress interval.
     */
    private double speedFactor = 1;
    /**
     * While true, state changes from ExoPlayer are ignored in onPlayerStateChanged(). It is raised before
     * programmatic pauses and seeks, and cleared by positionUpdater once playback is ready and
     * playing.
     */
    private boolean seekInProgress = false;
    /**
     * True between a MediaPlayer onPrepared with a valid video size and releaseMediaPlayer;
     * captureFrame reads the live texture only while it holds.
     */
    private boolean mediaPrepared = false;
    /**
     * Limits the timer-start warning to one report per view instance.
     */
    private boolean timerErrorLogged = false;
    /**
     * Last URL given to setSourceFromLiveStream; setPlaybackState(true) reopens it, because
     * pausing a live stream releases the MediaPlayer.
     */
    private String liveStreamUrl = "";
    /**
     * True while releaseMediaPlayer tears the player down; the live-source paths sleep in
     * one-second steps until it clears.
     */
    private boolean mediaSwitching = false;
    private PlayerListener playerCallback;
    private boolean fullScreen;
    /**
     * Window index last reported, so onPositionDiscontinuity notifies only when the playlist moves
     * to another clip.
     */
    private int currentWindowIndex;

    /**
     * Maps a spinner label to its rate; speedLabels keeps insertion order for the adapter, so
     * index 1 is the "1x" entry selected at start.
     */
    private Map<String, Double> speedOptions = new HashMap<>();
    private List<String> speedLabels = new ArrayList<>();

    /**
     * Views and listeners are wired here, but no ExoPlayer exists until setCameraConfig runs.
     */
    public EllarenPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    // ======================== MESSAGE HANDLING ========================

    public Handler messageHandler = new Handler() {
        // Receives messages from the SDK renderer, which gets this handler in
        // startMonitorPlayback. Code 102 shows the camera surface and passes the play and volume
        // flags to playTutkStream; 134 parses the two colon-separated numbers of a time string,
        // printing the stack trace if it is malformed; 103 calls onStop on the listener and tears
        // down the renderer; other codes are ignored.
        public void handleMessage(Message message) {
            switch (message.what) {
                case 102:
                    showTutkView();
                    playTutkStream(playWhenReady, volumeOn);
                    break;

                case 134:
                    try {
                        String[] timeParts = ((String) message.obj).split(":");
                        Integer.parseInt(timeParts[0]);
                        Integer.parseInt(timeParts[1]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case 103:
                    MessageData messageData = (MessageData) message.obj;
                    int code = messageData.code;
                    String heading = messageData.title;
                    String msg = messageData.text;
                    String extra = messageData.detail;
                    if (playerCallback != null) {
                        playerCallback.onStop();
                    }
                    stopMonitorPlayback();
                    break;

                default:
            }
        }
    };

    // ======================== LISTENERS ========================

    private OnClickListener retryListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Shared by the retry text and, until the end of initViews replaces it, the offline
            // layout; it calls setMuted on the listener with isLiveSource, and the listener has to
            // be set before any click.
            playerCallback.setMuted(isLiveSource);
        }
    };

    private OnClickListener backListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            playerCallback.onClose();
        }
    };

    private OnClickListener fullScreenListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each click flips the flag and resets any pan or zoom on the video. Leaving
            // fullscreen calls onPause on the listener and entering calls onResume, each with its
            // matching icon.
            fullScreen = !fullScreen;
            if (videoTouchController != null) {
                videoTouchController.resetTransform();
            }
            if (!fullScreen) {
                playerCallback.onPause();
                fullScreenButton.setBackgroundResource(R.drawable.ic_fullscreen);
            } else {
                playerCallback.onResume();
                fullScreenButton.setBackgroundResource(R.drawable.ic_fullscreen_exit);
            }
        }
    };

    private AdapterView.OnItemSelectedListener speedSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Labels come from speedLabels, so each one has a rate in speedOptions. exoPlayer may
            // still be null before setCameraConfig, which setPlayBackParameters tolerates.
            if (parent != null && speedOptions != null) {
                String title = parent.getItemAtPosition(position).toString();
                speedFactor = speedOptions.get(title);
            }
            setPlayBackParameters(speedFactor);
            playerCallback.onEnd();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            playerCallback.onEnd();
        }
    };

    private OnClickListener controlsToggleListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            toggleControls();
        }
    };

    private OnClickListener timelineListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Pauses with seekInProgress raised so the resulting state change is ignored, then
            // asks the listener to seek to the last value of the timelapse series; it needs
            // timelapseInfo from setTimelapseInfo.
            if (timelineButton.getVisibility() == View.VISIBLE) {
                seekInProgress = true;
                setPlaybackState(false);
                playerCallback.onSeekTo(timelapseInfo.getLastValue());
            }
        }
    };

    private OnClickListener volumeListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The volume does not change here: the inverse of volumeOn is reported to
            // onConnectionChanged, and the icon and volume change only when setStatusBtnVolume is
            // called.
            if (volumeButton.isEnabled()) {
                playerCallback.onConnectionChanged(!volumeOn);
            }
        }
    };

    private OnClickListener configListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            playerCallback.onError();
        }
    };

    private OnClickListener shareListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            playerCallback.onReset();
        }
    };

    private OnClickListener playerClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            toggleControls();
        }
    };

    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Feeds each touch to the texture pan handler, the pinch-zoom handler and the gesture
            // detector, in that order. It always returns true, consuming the event, so taps reach
            // the detector and not click listeners.
            if (videoTouchController != null) {
                videoTouchController.onTouchEvent(v, event);
            }
            if (zoomHandler != null) {
                zoomHandler.onTouch(v, event);
            }
            gestureDetector.onTouchEvent(event);
            return true;
        }
    };

    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            // The event passed to onSingleTapConfirmed is the tap's down event, so onRetry is
            // called on each confirmed tap when a listener is set; the controls toggle only for
            // configs that are not pinned.
            if (event.getAction() == MotionEvent.ACTION_DOWN && playerCallback != null) {
                playerCallback.onRetry();
            }
            if (cameraConfig != null && !cameraConfig.isPinned()) {
                toggleControls();
            }
            return super.onSingleTapConfirmed(event);
        }
    };

    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags seek: the programmatic setProgress in updatePositionLabel arrives
            // with fromUser false and is skipped, which avoids a seek loop. seekInProgress stays
            // raised until positionUpdater sees playback ready and playing.
            if (fromUser && exoPlayer != null) {
                seekInProgress = true;
                seekToPosition(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // If the surface appears after setSourceFromLiveStream created the MediaPlayer, the
            // surface and listeners are attached here; otherwise setSourceFromLiveStream attaches
            // them itself when the view already has a size.
            videoSurface = new Surface(surface);
            if (mediaPlayer != null) {
                attachMediaPlayerListeners();
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Returning false leaves releasing the SurfaceTexture to the caller, and videoSurface
            // still wraps it.
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };

    // ======================== SPEED HELPERS ========================

    private void addSpeedOption(String name, double speed) {
        // Keeps the map and the ordered label list in step; a repeated name would replace the rate
        // but add a second label.
        speedOptions.put(name, speed);
        speedLabels.add(name);
    }

    // ======================== PROGRESS UPDATES ========================

    private Runnable positionUpdater = new Runnable() {
        @Override
        public void run() {
            // Reports duration and position every 500 ms divided by getSpeedVideo, e.g. every 250
            // ms at 2x, while a non-live ExoPlayer is ready and playing. Reaching that state is
            // also what clears seekInProgress. The loop reposts itself unconditionally, so it runs
            // until stopProgressUpdates clears the handler, and it needs exoPlayer built.
            if (!isLiveSource && exoPlayer.getPlaybackState() == Player.STATE_READY && exoPlayer.getPlayWhenReady()) {
                seekInProgress = false;
                playerCallback.onProgress(exoPlayer.getDuration(), exoPlayer.getCurrentPosition());
            }
            handler.postDelayed(this, 500 / getSpeedVideo());
        }
    };

    private void startProgressUpdates() {
        if (handler == null) {
            return;
        }
        // Removing pending callbacks first keeps a single positionUpdater loop, since each seek
        // calls this again.
        handler.removeCallbacksAndMessages(null);
        handler.post(positionUpdater);
    }

    private void stopProgressUpdates() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    // ======================== UI VISIBILITY ========================

    private void toggleControls() {
        // For VIDEO cameras the controls double as a pause screen: showing them pauses a playing
        // video and hiding them resumes a paused one, each with seekInProgress raised so the
        // change is not reported. For other cameras that are not pinned, the controls hide again 3
        // seconds after they appear.
        boolean isVideo = cameraConfig != null && cameraConfig.getType().equals(CameraType.VIDEO);
        // Visibility changes only when the 250 ms fade ends, so a second call during a fade-in
        // still sees GONE and fades in again.
        if (controlsLayout.getVisibility() == View.GONE) {
            if (isVideo && exoPlayer.getPlayWhenReady()) {
                seekInProgress = true;
                setPlaybackState(false);
            }
            controlsLayout.animate().alpha(1f).setDuration(250L)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            controlsLayout.setVisibility(View.VISIBLE);
                            if (!cameraConfig.isPinned() && !isVideo) {
                                postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Rechecks visibility because the controls may have been
                                        // hidden during those 3 seconds; toggling again would
                                        // reopen them.
                                        if (controlsLayout.getVisibility() == View.VISIBLE) {
                                            toggleControls();
                                        }
                                    }
                                }, 3000L);
                            }
                        }
                    });
        } else {
            if (isVideo && !exoPlayer.getPlayWhenReady()) {
                seekInProgress = true;
                setPlaybackState(true);
            }
            controlsLayout.animate().alpha(0f).setDuration(250L)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            controlsLayout.setVisibility(View.GONE);
                        }
                    });
        }
    }

    private void updatePositionLabel(boolean forceUpdate) {
        // && binds tighter than ||, so forceUpdate alone is enough; otherwise the bar must be
        // visible and playback requested.
        if (seekBar.getVisibility() == View.VISIBLE && exoPlayer.getPlayWhenReady() || forceUpdate) {
            int duration = (int) exoPlayer.getDuration();
            int position = (int) exoPlayer.getCurrentPosition();
            seekBar.setMax(duration);
            seekBar.setProgress(position);

            Date valueDate = null;
            // For AUTO_TIMELAPSE devices the label shows the timelapse value at the current
            // position, and nothing is redrawn until setTimelapseInfo has supplied the series.
            // Otherwise the label is the start time plus the position, e.g. a start of 1,000,000
            // ms and a position of 5,000 ms give 1,005,000 ms. That branch needs cameraConfig set.
            if (cameraConfig != null
                    && cameraConfig.getDevice() != null
                    && !Utils.validateStringEmpty(cameraConfig.getDevice().getTimelapseMode())
                    && cameraConfig.getDevice().getTimelapseMode()
                            .equals(CameraParameters.TimelapseMode.AUTO_TIMELAPSE.toString())) {
                if (timelapseInfo == null) {
                    return;
                }
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(timelapseInfo.valueAt(getCurrentPosition()));
                valueDate = calendar.getTime();
            } else {
                long timestamp = cameraConfig.getStartTime() + position;
                valueDate = new Date(timestamp);
            }
            if (valueDate != null) {
                DateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
                positionText.setText(format.format(valueDate));
            }
        }
    }

    // ======================== BLUR ========================

    final Bitmap blurBitmap(Bitmap input) {
        // Shrinks the image to a fifth of each side before the radius-4 blur, e.g. 1280x720
        // becomes 256x144, which makes the blur cheaper. A side under 3 pixels rounds to 0 (2 x
        // 0.2 = 0.4), the scaling throws, and like any other failure this returns null. The small
        // copy is recycled in finally.
        Bitmap smallBitmap = null;
        try {
            int scaledWidth = Math.round(input.getWidth() * 0.2f);
            int scaledHeight = Math.round(input.getHeight() * 0.2f);
            smallBitmap = Bitmap.createScaledBitmap(input, scaledWidth, scaledHeight, false);
            Bitmap output = Bitmap.createBitmap(smallBitmap);

            Allocation inputAlloc = Allocation.createFromBitmap(renderScript, smallBitmap);
            Allocation outputAlloc = Allocation.createFromBitmap(renderScript, output);

            blurScript.setInput(inputAlloc);
            blurScript.forEach(outputAlloc);
            outputAlloc.copyTo(output);
            return output;
        } catch (Exception e) {
            return null;
        } finally {
            if (smallBitmap != null && !smallBitmap.isRecycled()) {
                smallBitmap.recycle();
            }
        }
    }

    private void initViews(Context context) {
        // Inflates the layout and binds the views. The offline layout first gets retryListener and
        // is overwritten at the end by a controls toggle; the RenderScript blur is built once per
        // view.
        inflate(context, R.layout.ellaren_player, this);

        container = findViewById(R.id.container);
        playerView = findViewById(R.id.playerView);
        previewImage = findViewById(R.id.videoPreview);
        offlineLayout = findViewById(R.id.cameraOffOrOffline);
        loadingSpinner = findViewById(R.id.loadingSpinner);
        tryAgainText = findViewById(R.id.tryAgainError);
        tutkMonitor = findViewById(R.id.tutkPlayer);
        alertTimerText = findViewById(R.id.txtAlertTimer);
        connectionCountText = findViewById(R.id.txt_count_try_connection);
        intelbrasView = findViewById(R.id.intelbras_player);
        mediaTextureView = findViewById(R.id.media_player_view);

        controlsLayout = findViewById(R.id.playerControls);
        backButton = controlsLayout.findViewById(R.id.backBtn);
        fullScreenButton = controlsLayout.findViewById(R.id.fullScreenBtn);
        configButton = controlsLayout.findViewById(R.id.configButton);
        cameraTitleView = controlsLayout.findViewById(R.id.cameraTitle);
        shareButton = controlsLayout.findViewById(R.id.share_camera);
        volumeButton = controlsLayout.findViewById(R.id.volume_btn);
        speedSpinner = controlsLayout.findViewById(R.id.txt_speed_video);
        timelineButton = controlsLayout.findViewById(R.id.btn_see_timeline);
        pauseButton = controlsLayout.findViewById(R.id.btn_pause);
        seekBar = controlsLayout.findViewById(R.id.seekbar_video_position);
        positionText = findViewById(R.id.display_video_position);

        gestureDetector = new GestureDetectorCompat(getContext(), gestureListener);

        container.setOnClickListener(null);
        container.setOnTouchListener(touchListener);
        intelbrasView.setOnTouchListener(touchListener);
        mediaTextureView.setOnTouchListener(touchListener);
        tutkMonitor.setOnClickListener(playerClickListener);

        tryAgainText.setOnClickListener(retryListener);
        offlineLayout.setOnClickListener(retryListener);
        backButton.setOnClickListener(backListener);
        fullScreenButton.setOnClickListener(fullScreenListener);
        configButton.setOnClickListener(configListener);
        shareButton.setOnClickListener(shareListener);
        volumeButton.setOnClickListener(volumeListener);
        timelineButton.setOnClickListener(timelineListener);
        pauseButton.setOnClickListener(controlsToggleListener);

        renderScript = RenderScript.create(context);
        blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        blurScript.setRadius(4f);

        addSpeedOption("0.5x", 0.5);
        addSpeedOption("1x", 1.0);
        addSpeedOption("2x", 2.0);

        ArrayAdapter<String> speedAdapter = new ArrayAdapter<>(
                getContext(), android.R.layout.simple_spinner_item, speedLabels);
        speedAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        speedSpinner.setAdapter(speedAdapter);
        // Index 1 is "1x", matching the initial speedFactor of 1.
        speedSpinner.setSelection(1);
        speedSpinner.setOnItemSelectedListener(speedSelectedListener);

        offlineLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pinned configs never toggle controls from the offline layout, and nothing
                // happens before a config is set.
                if (cameraConfig == null || cameraConfig.isPinned()) {
                    return;
                }
                toggleControls();
            }
        });
    }

    // ======================== PUBLIC API: CALLBACKS ========================

    public void setPlayerCallback(PlayerListener callback) {
        // Many listeners call this callback without a null check, so it has to be set before the
        // view receives clicks or playback events.
        playerCallback = callback;
    }

    public long getCurrentPosition() {
        return exoPlayer != null ? exoPlayer.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return exoPlayer != null ? exoPlayer.getDuration() : 0;
    }

    public int getSpeedVideo() {
        // Integer divisor for the progress interval: rates above 1 truncate to an int, e.g. 2.0
        // gives 2, while 0.5, 1 and every ZOWEE camera give 1.
        if (speedFactor > 1 && cameraConfig != null && cameraConfig.getType() != CameraType.ZOWEE) {
            return (int) speedFactor;
        }
        return 1;
    }

    public TutkConnection getTutkConnection() {
        return tutkConnection;
    }

    public long getVideoDuration() {
        // Unlike getDuration, this has no null guard and needs the ExoPlayer built by
        // setCameraConfig.
        return exoPlayer.getDuration();
    }

    public void appendVideoSource(String url) {
        // Adds another progressive clip to the playlist built by setSourceFromVideoURL;
        // concatSource is null before that call and after resetSource.
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataFactory).createMediaSource(Uri.parse(url));
        concatSource.addMediaSource(mediaSource);
    }

    // ======================== ALERT TIMER ========================

    public void showAlertTimer(String text) {
        alertTimerText.setVisibility(VISIBLE);
        alertTimerText.setText(text);
    }

    public void hideAlertTimer() {
        alertTimerText.setVisibility(GONE);
        alertTimerText.setText("");
    }

    // ======================== INITIALIZATION ========================

    public void setCameraConfig(final CameraParameters config) {
        // Has to run before any source is set. Each call builds a new ExoPlayer and data source
        // factory, chooses which buttons show for the camera type, and shows the controls, hiding
        // them again after 3 seconds unless the config is pinned.
        cameraConfig = config;
        if (!config.isPinned()) {
            controlsLayout.setBackgroundColor(Color.parseColor("#65000000"));
        }

        if (config.getType() == CameraType.VIDEO) {
            shareButton.setVisibility(GONE);
            // The timeline button shows only for VIDEO cameras whose device reports AUTO_TIMELAPSE
            // mode; an empty mode or a null device hides it.
            if (config.getDevice() == null || Utils.validateStringEmpty(config.getDevice().getTimelapseMode())) {
                timelineButton.setVisibility(GONE);
            } else {
                timelineButton.setVisibility(
                        config.getDevice().getTimelapseMode()
                                .equals(CameraParameters.TimelapseMode.AUTO_TIMELAPSE.toString())
                                ? VISIBLE : GONE);
            }
        } else {
            shareButton.setVisibility(cameraConfig.canShare() ? VISIBLE : GONE);
            timelineButton.setVisibility(GONE);
        }

        volumeButton.setVisibility(cameraConfig.getType() == CameraType.ZOWEE ? VISIBLE : GONE);

        exoPlayer = new SimpleExoPlayer.Builder(getContext()).build();
        exoPlayer.addListener(this);

        playerView.setPlayer(exoPlayer);
        playerView.setUseController(false);
        playerView.setControllerAutoShow(false);
        playerView.setControllerHideOnTouch(true);
        // The built-in controller is disabled by setUseController(false), so these controller
        // settings have no visible effect; the view draws its own controls.
        playerView.setControllerShowTimeoutMs(-1);
        playerView.setShutterBackgroundColor(Color.TRANSPARENT);

        if (config.isLandscape()) {
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
            exoPlayer.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
        }

        toggleControls();

        if (!config.isPinned()) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    toggleControls();
                }
            }, 3000L);
        }

        // The factory is needed by appendVideoSource and by the setSource methods that feed
        // ExoPlayer.
        dataFactory = new DefaultDataSourceFactory(getContext(),
                Util.getUserAgent(getContext(), "StreamViewer"));

        if (config.getType() == CameraType.ZOWEE) {
            tutkMonitor.setMaxZoom(3.0f);
        }

        if (!config.isSurfaceOnly() && videoTouchController == null) {
            // The pan handler casts ExoPlayer's video surface to TextureView, so unless the config
            // is surface-only, playerView must use a texture surface or this cast throws.
            videoTouchController = new TextureTouchHandler((TextureView) playerView.getVideoSurfaceView());
        }

        if (!config.isSurfaceOnly() && zoomHandler == null) {
            // Pinch zoom attaches to the SDK SurfaceView for INTELBRAS cameras and to the
            // MediaPlayer texture otherwise; both handlers are created once per view.
            zoomHandler = config.getType() == CameraType.INTELBRAS
                    ? new PinchZoomLayout(getContext(), intelbrasView)
                    : new PinchZoomLayout(getContext(), mediaTextureView);
        }
    }

    // ======================== PLAYBACK STATE ========================

    private void setPlaybackState(boolean play) {
        // Playing restarts from 0 when a video with a visible pause button has reached its end,
        // e.g. a position of 60,000 ms in a 60,000 ms clip. Non-P2P live sources restart by
        // reopening liveStreamUrl, because pausing released the MediaPlayer; every other source
        // toggles ExoPlayer's playWhenReady. setAudioEnabled on the listener follows the play flag
        // either way.
        if (play) {
            if (pauseButton != null && pauseButton.getVisibility() == View.VISIBLE) {
                if (getDuration() > 0 && getCurrentPosition() >= getDuration()) {
                    seekToPosition(0L);
                }
                pauseButton.setBackgroundResource(R.drawable.ic_pause);
            }
            // This branch needs cameraConfig and its device whenever the source is live.
            if (isLiveSource() && !cameraConfig.getDevice().isP2p()) {
                if (mediaPlayer == null) {
                    try {
                        while (mediaSwitching) {
                            Thread.sleep(1000);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    setSourceFromLiveStream(liveStreamUrl);
                }
            } else {
                exoPlayer.setPlayWhenReady(true);
            }
        } else {
            if (exoPlayer != null) {
                exoPlayer.setPlayWhenReady(false);
            }
            if (mediaPlayer != null) {
                releaseMediaPlayer();
            }
            if (pauseButton != null && pauseButton.getVisibility() == View.VISIBLE) {
                pauseButton.setBackgroundResource(R.drawable.ic_play);
            }
        }
        if (playerCallback != null) {
            playerCallback.setAudioEnabled(play);
        }
    }

    // ======================== VIEW VISIBILITY ========================

    private void showOverlayVisibility(boolean showOffline) {
        // Hides the preview, loading and retry indicators and all four playback surfaces, leaving
        // at most the offline layout visible.
        previewImage.setVisibility(GONE);
        playerView.setVisibility(GONE);
        loadingSpinner.setVisibility(GONE);
        connectionCountText.setVisibility(GONE);
        tryAgainText.setVisibility(GONE);
        tutkMonitor.setVisibility(GONE);
        intelbrasView.setVisibility(GONE);
        mediaTextureView.setVisibility(GONE);
        offlineLayout.setVisibility(showOffline ? VISIBLE : GONE);
    }

    private void setPlayBackParameters(double speed) {
        if (exoPlayer != null) {
            // Changes only the speed and keeps the current pitch; it does nothing until
            // setCameraConfig has built the player.
            PlaybackParameters params = new PlaybackParameters((float) speed, exoPlayer.getPlaybackParameters().pitch);
            exoPlayer.setPlaybackParameters(params);
        }
    }

    // ======================== POSITION TIMER ========================

    private void startPositionTimer() {
        // Starts at most one timer, and only while the seek bar is showing. The task ticks every
        // second on the Timer's own thread and posts updatePositionLabel back to the view's
        // thread, because views may only be touched there. User seeking is enabled here, on the
        // first start.
        if (seekBar.getVisibility() != View.VISIBLE || positionTimer != null) {
            return;
        }

        seekBar.setOnSeekBarChangeListener(seekBarListener);

        try {
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            updatePositionLabel(false);
                        }
                    });
                }
            };
            positionTimer = new Timer();
            positionTimer.scheduleAtFixedRate(task, 0L, 1000L);
        } catch (Exception e) {
            if (!timerErrorLogged) {
                BreadcrumbLogger.captureWarning("Error to get position", e);
                timerErrorLogged = true;
            }
        }
    }

    // ======================== MEDIA PLAYER LIFECYCLE ========================

    private void attachMediaPlayerListeners() {
        // Can run twice for one player, from setSourceFromLiveStream and from the surface
        // callback; both calls set the same listeners, and the surface is passed only once it
        // exists.
        if (videoSurface != null) {
            mediaPlayer.setSurface(videoSurface);
        }

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                previewImage.setVisibility(GONE);
                playerView.setVisibility(GONE);
                seekBar.setVisibility(GONE);
                positionText.setVisibility(GONE);
                pauseButton.setVisibility(GONE);

                int mediaWidth = mp.getVideoWidth();
                // A prepared stream with no video size counts as a failure, e.g. audio only, and
                // shows the retry text instead of playing.
                if (mediaWidth <= 0 || mp.getVideoHeight() <= 0) {
                    showPlaybackError();
                } else {
                    mediaPrepared = true;
                    mp.start();
                    playerCallback.setFullscreen(isLiveSource);
                    startPositionTimer();
                    playerCallback.onBufferingChanged(isLiveSource);
                }
            }
        });

        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Errors are reported as a new generic Exception; returning false lets MediaPlayer
                // go on to its completion listener, and none is set here.
                playerCallback.onFrame(new Exception());
                return false;
            }
        });
    }

    private void releaseMediaPlayer() {
        if (mediaPlayer == null) {
            return;
        }
        // mediaSwitching stays raised during the teardown so the live-source paths wait instead of
        // reusing the player. Listeners are cleared before stop and release, so no prepared or
        // error callback reaches the view during teardown.
        mediaSwitching = true;
        mediaPrepared = false;

        mediaPlayer.setOnErrorListener(null);
        mediaPlayer.setOnPreparedListener(null);
        mediaPlayer.stop();
        mediaPlayer.release();

        mediaTextureView.setSurfaceTextureListener(null);
        mediaTextureView.setVisibility(GONE);
        mediaTextureView.refreshDrawableState();

        mediaPlayer = null;
        mediaSwitching = false;
    }

    public void onCameraReady() {
        if (videoTouchController != null) {
            videoTouchController.resetTransform();
        }
        // Only DEFAULT cameras are set to play here; the others only get their indicators hidden.
        // startProgressUpdates needs exoPlayer built.
        boolean isDefaultCamera = cameraConfig.getType() == CameraType.DEFAULT;
        if (isDefaultCamera) {
            exoPlayer.setPlayWhenReady(true);
        }
        offlineLayout.setVisibility(GONE);
        loadingSpinner.setVisibility(GONE);
        connectionCountText.setVisibility(GONE);
        tryAgainText.setVisibility(GONE);
        tutkMonitor.setVisibility(GONE);
        intelbrasView.setVisibility(GONE);

        startProgressUpdates();
    }

    // ======================== EXOPLAYER LISTENER ========================

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Events are dropped entirely while seekInProgress is raised, so a pause or seek made by
        // this class does not bounce back to the listener.
        if (seekInProgress) {
            return;
        }

        switch (playbackState) {
            case Player.STATE_IDLE:
            case Player.STATE_BUFFERING:
                playerCallback.setLive(isLiveSource);
                break;

            // On a VIDEO camera the end toggles the controls, which shows them when they were
            // hidden.
            case Player.STATE_ENDED:
                if (cameraConfig != null && cameraConfig.getType() == CameraType.VIDEO) {
                    toggleControls();
                }
                playerCallback.onShowChanged(isLiveSource, true);
                break;

            case Player.STATE_READY:
                // A pending start takes priority. Otherwise a pending seek is cleared, calling
                // onStart when it left playback paused, or silently for VIDEO cameras.
                if (startPending) {
                    startPending = false;
                    playerCallback.setFullscreen(isLiveSource);
                } else if (seekPending && !playWhenReady) {
                    seekPending = false;
                    playerCallback.onStart();
                } else if (seekPending && cameraConfig.getType() == CameraType.VIDEO) {
                    seekPending = false;
                }

                // While playing, the ExoPlayer view shows and, for VIDEO cameras only, the seek
                // bar, position text and pause button appear and the one-second timer starts; when
                // paused, the bar and text hide and the timer stops.
                if (playWhenReady) {
                    int visibility = cameraConfig.getType() == CameraType.VIDEO ? View.VISIBLE : View.GONE;
                    previewImage.setVisibility(GONE);
                    playerView.setVisibility(VISIBLE);
                    mediaTextureView.setVisibility(GONE);
                    seekBar.setVisibility(visibility);
                    positionText.setVisibility(visibility);
                    playerCallback.onBufferingChanged(isLiveSource);
                    pauseButton.setVisibility(visibility);
                    startPositionTimer();
                } else {
                    seekBar.setVisibility(GONE);
                    positionText.setVisibility(GONE);
                    playerCallback.setLive(isLiveSource);
                    stopPositionTimer();
                }
                break;

            default:
                break;
        }
    }

    // ======================== SOURCE MANAGEMENT ========================

    public void showTutkView() {
        // Hides the ExoPlayer and MediaPlayer surfaces and the indicators. Then the TUTK monitor
        // shows for ZOWEE, or the SDK surface for INTELBRAS; other types leave those two views as
        // they were, and without a device the method stops after hiding.
        playerView.setVisibility(GONE);
        offlineLayout.setVisibility(GONE);
        previewImage.setVisibility(GONE);
        loadingSpinner.setVisibility(GONE);
        tryAgainText.setVisibility(GONE);
        connectionCountText.setVisibility(GONE);
        mediaTextureView.setVisibility(GONE);

        if (cameraConfig == null || cameraConfig.getDevice() == null) {
            return;
        }

        boolean isZowee = cameraConfig.getType() == CameraType.ZOWEE;
        boolean isIntelbras = cameraConfig.getType() == CameraType.INTELBRAS;

        if (isZowee) {
            intelbrasView.setVisibility(GONE);
            tutkMonitor.setVisibility(VISIBLE);
        } else if (isIntelbras) {
            tutkMonitor.setVisibility(GONE);
            intelbrasView.setVisibility(VISIBLE);
        }
    }

    public void applyCameraSetting(String rotation) {
        // Passes the rotation string to ViewUtils.cacheImageFile with the config's request
        // manager; nothing happens without both.
        if (cameraConfig != null && cameraConfig.getRequestManager() != null) {
            ViewUtils.cacheImageFile(cameraConfig.getRequestManager(), rotation);
        }
    }

    public void resumePlayback() {
        // After starting playback, ZOWEE and INTELBRAS cameras also get setLooping called on the
        // listener with isLiveSource.
        setPlaybackState(true);
        boolean hasZoweeOrIntelbras = cameraConfig.getType() == CameraType.ZOWEE
                || cameraConfig.getType() == CameraType.INTELBRAS;
        if (hasZoweeOrIntelbras) {
            BreadcrumbLogger.logOnly("EllarenPlayer: resume hasZowee");
            playerCallback.setLooping(isLiveSource);
        }
    }

    public void seekToPosition(long positionMs) {
        // Marks the seek pending so the next READY state can report it, redraws the bar at once
        // with forceUpdate, and restarts the progress loop.
        exoPlayer.seekTo(positionMs);
        seekPending = true;
        updatePositionLabel(true);
        startProgressUpdates();
    }

    @Override
    public void onMediaItemTransition(MediaItem mediaItem, int reason) {
        Player.EventListener.super.onMediaItemTransition(mediaItem, reason);
    }

    public void showPreview(String imageUrl, Drawable placeholder) {
        // Releases any live MediaPlayer and shows only the preview image, then loads imageUrl into
        // it, bypassing Glide's memory cache.
        releaseMediaPlayer();

        previewImage.setVisibility(VISIBLE);
        playerView.setVisibility(GONE);
        offlineLayout.setVisibility(GONE);
        loadingSpinner.setVisibility(GONE);
        connectionCountText.setVisibility(GONE);
        tryAgainText.setVisibility(GONE);
        tutkMonitor.setVisibility(GONE);
        intelbrasView.setVisibility(GONE);
        mediaTextureView.setVisibility(GONE);

        if (cameraConfig == null || cameraConfig.getRequestManager() == null) {
            return;
        }

        GlideRequest<Drawable> requestBuilder = cameraConfig.getRequestManager()
                .load(imageUrl)
                .skipMemoryCache(true)
                .disableAnimations();

        // Without a given placeholder, the image already on screen is reused so the old frame
        // stays up while the new one loads. A recycled bitmap is rejected because drawing it would
        // throw.
        if (placeholder == null) {
            placeholder = previewImage.getDrawable();
        }

        boolean validPlaceholder = (placeholder instanceof BitmapDrawable
                && !((BitmapDrawable) placeholder).getBitmap().isRecycled())
                || placeholder instanceof TransitionDrawable;

        if (validPlaceholder) {
            requestBuilder = requestBuilder.placeholder(placeholder);
        }

        // On success ImageLoadListener clears the cached blur; on failure it posts an
        // ImageRefreshTask that may restore this placeholder.
        requestBuilder.listener(new ImageLoadListener(this, placeholder)).into(previewImage);
    }

    public void setSourceFromTutk() {
        BreadcrumbLogger.logOnly("EllarenPlayer: setSourceFromTutkCamera");
        // Stops ExoPlayer first and marks the source live. The connection then gets the current
        // play and volume flags, and the monitor gets its camera and channel index.
        resetSource();
        isLiveSource = true;

        if (tutkConnection != null) {
            tutkConnection.showVideo(playWhenReady, volumeOn);
            tutkMonitor.d(tutkConnection.getCamera(), tutkConnection.getDeviceInfo().ChannelIndex);
        }
    }

    public void showOfflineBackground() {
        showOverlayVisibility(true);

        // A cached bitmap was already blurred when it was made, so it is used directly and the
        // text hidden.
        if (previewBitmap != null) {
            Drawable bgDrawable = new BitmapDrawable(getResources(), previewBitmap);
            offlineLayout.setBackground(bgDrawable);
            offlineLayout.findViewById(R.id.cameraOffOrOfflineText).setVisibility(GONE);
        } else {
            Drawable previewDrawable = previewImage.getDrawable();
            // Without a bitmap preview, only the offline text is shown.
            if (previewDrawable == null || !(previewDrawable instanceof BitmapDrawable)) {
                offlineLayout.findViewById(R.id.cameraOffOrOfflineText).setVisibility(VISIBLE);
                return;
            }
            // ZOWEE previews are used as they are; others are blurred once and cached in
            // previewBitmap, so later calls skip the blur until ImageLoadListener clears it.
            if (cameraConfig.getType() != CameraType.ZOWEE) {
                Bitmap original = ((BitmapDrawable) previewDrawable).getBitmap();
                previewBitmap = blurBitmap(original);
                offlineLayout.setBackground(new BitmapDrawable(getResources(), previewBitmap));
            } else {
                offlineLayout.setBackground(previewDrawable);
            }
            offlineLayout.findViewById(R.id.cameraOffOrOfflineText).setVisibility(GONE);
        }
    }

    public void showOfflineMessage(String message) {
        showOverlayVisibility(true);
        TextView messageText = offlineLayout.findViewById(R.id.cameraOffOrOfflineText);
        // Keeps whatever background the offline layout already has and only replaces its text.
        messageText.setText(message);
    }

    public void hideLoading() {
        showLoading(false);
    }

    public void showLoading(boolean keepPlayer) {
        // With keepPlayer true the ExoPlayer view stays visible under the spinner, so the last
        // frame remains. The speed spinner is hidden in both cases.
        if (!keepPlayer) {
            playerView.setVisibility(GONE);
        }
        previewImage.setVisibility(GONE);
        offlineLayout.setVisibility(GONE);
        tryAgainText.setVisibility(GONE);
        tutkMonitor.setVisibility(GONE);
        loadingSpinner.setVisibility(VISIBLE);
        intelbrasView.setVisibility(GONE);
        mediaTextureView.setVisibility(GONE);
        setVisibilitySpeedVideo(false);
    }

    public void showPlaybackError() {
        playerView.setVisibility(GONE);
        previewImage.setVisibility(GONE);
        offlineLayout.setVisibility(GONE);
        loadingSpinner.setVisibility(GONE);
        connectionCountText.setVisibility(GONE);
        tutkMonitor.setVisibility(GONE);
        intelbrasView.setVisibility(GONE);
        mediaTextureView.setVisibility(GONE);
        // Leaves only the retry text, whose click goes to retryListener.
        tryAgainText.setVisibility(VISIBLE);
        setVisibilitySpeedVideo(false);
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        Player.EventListener.super.onPlayWhenReadyChanged(playWhenReady, reason);
    }

    public void startMonitorPlayback() {
        // Needs cameraSource from setupCameraSource; without it nothing happens.
        if (cameraSource == null) {
            return;
        }
        // A ready SDK logs in to the device for its renderer; without a renderer the connection
        // fails.
        if (DeviceApi.initialized && DeviceApi.getSdkInstance() != null) {
            monitorRenderer = DeviceApi.getSdkInstance().login(cameraSource.getSerial(), 1);
        }
        if (monitorRenderer == null) {
            if (playerCallback != null) {
                playerCallback.onStop();
            }
            return;
        }
        // The handler is set before start, so messages from the renderer reach messageHandler from
        // the start.
        monitorRenderer.setHandler(messageHandler);
        intelbrasView.setVisibility(VISIBLE);
        monitorRenderer.setSurfaceHolder(intelbrasView.getHolder());
        monitorRenderer.setDeviceSerial(cameraSource.getSerial());
        isLiveSource = true;
        monitorRenderer.start();
    }

    public void pausePlayback() {
        // With a TUTK connection this calls stopStreaming and then startVideo on it; otherwise it
        // mutes the SDK renderer, if one exists.
        if (tutkConnection != null) {
            tutkConnection.stopStreaming();
            tutkConnection.startVideo();
        } else if (monitorRenderer != null) {
            monitorRenderer.setMuted(true);
        }
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
    }

    public void connectTutk() {
        // Runs only with a connection, a config and a device. A successful connectCamera with the
        // device UID switches the source to TUTK and calls onReady; a failed one calls onStop.
        if (getTutkConnection() != null && cameraConfig != null && cameraConfig.getDevice() != null) {
            getTutkConnection().setContext(getContext());
            if (getTutkConnection().connectCamera(cameraConfig.getDevice().getUid())) {
                setSourceFromTutk();
                if (playerCallback != null) {
                    playerCallback.onReady();
                }
            } else if (playerCallback != null) {
                playerCallback.onStop();
            }
        }
    }

    public void resetSource() {
        // Clears the live flag, drops the playlist, stops and resets ExoPlayer, and ends the
        // progress loop. The MediaPlayer, TUTK and SDK sources are handled by their own methods,
        // not here.
        isLiveSource = false;
        if (concatSource != null && concatSource.getSize() > 0) {
            for (int i = 0; i < concatSource.getSize(); i++) {
                concatSource.removeMediaSource(i);
            }
        }
        concatSource = null;
        if (exoPlayer != null) {
            exoPlayer.stop(true);
            exoPlayer.setPlayWhenReady(false);
        }
        stopProgressUpdates();
    }

    public void stopMonitorPlayback() {
        if (monitorRenderer == null) {
            return;
        }
        // Calls resume, stop and release on the renderer in that order, and hides its surface in
        // between.
        monitorRenderer.resume();
        monitorRenderer.stop();
        intelbrasView.setVisibility(GONE);
        monitorRenderer.release();
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        Player.EventListener.super.onIsPlayingChanged(isPlaying);
    }

    public void playTutkStream(boolean playWhenReady, boolean volumeOn) {
        // With a connection, the video stream is stopped first; then streaming stops when playing,
        // volume on or the source is not live, and playback stops otherwise. Without a connection
        // the SDK renderer is unmuted.
        if (tutkConnection != null) {
            tutkConnection.stopVideoStream();
            if (playWhenReady || volumeOn || !isLiveSource()) {
                tutkConnection.stopStreaming();
            } else {
                tutkConnection.stopPlayback();
            }
        } else if (monitorRenderer != null) {
            monitorRenderer.setMuted(false);
        }
    }

    public void stopPositionTimer() {
        // Nulling the field lets startPositionTimer create a fresh Timer later, since a cancelled
        // Timer cannot be scheduled again.
        if (positionTimer == null) {
            return;
        }
        try {
            positionTimer.cancel();
            positionTimer.purge();
            positionTimer = null;
        } catch (Exception e) {
            BreadcrumbLogger.logException(e);
        }
    }

    public void showReconnectAttempts(int attemptCount) {
        // Releases any TUTK session and hides the monitor before showing the count.
        if (getTutkConnection() != null) {
            getTutkConnection().releaseSession();
        }
        tutkMonitor.e();
        tutkMonitor.setVisibility(GONE);
        // The count shows only for attempts 1 to 5; e.g. 0 or 6 leaves the previous text and
        // visibility as they were.
        if (attemptCount > 0 && attemptCount <= 5) {
            connectionCountText.setVisibility(VISIBLE);
            String reconnectMessage = getContext().getResources()
                    .getString(R.string.timeline_try_reconnect, attemptCount);
            connectionCountText.setText(reconnectMessage);
        }
    }

    public Bitmap captureFrame() {
        // Picks the frame source by back end: for live ZOWEE and INTELBRAS cameras the TUTK
        // snapshot or the SDK bitmap, otherwise the MediaPlayer texture once prepared, and
        // otherwise ExoPlayer's surface, which must be a TextureView for the cast.
        boolean hasZoweeOrIntelbras = isLiveSource()
                && (cameraConfig.getType() == CameraType.ZOWEE
                || cameraConfig.getType() == CameraType.INTELBRAS);

        if (hasZoweeOrIntelbras) {
            if (tutkConnection != null) {
                return tutkConnection.getSnapshot();
            } else if (monitorRenderer != null) {
                return monitorRenderer.getBitmap();
            }
            return null;
        } else if (isLiveSource() && mediaPrepared) {
            return mediaTextureView != null ? mediaTextureView.getBitmap() : null;
        } else if (playerView.getVideoSurfaceView() != null) {
            return ((TextureView) playerView.getVideoSurfaceView()).getBitmap();
        }
        return null;
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int reason) {
    }

    @Override
    public void onIsLoadingChanged(boolean isLoading) {
        Player.EventListener.super.onIsLoadingChanged(isLoading);
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        Player.EventListener.super.onPlaybackStateChanged(state);
    }

    @Override
    public void onPositionDiscontinuity(int windowIndex) {
        // Notifies onQualityChanged only when the window index changes, e.g. moving from clip 0 to
        // clip 1 of concatSource; seeks within a clip keep the index and are ignored.
        if (currentWindowIndex != exoPlayer.getCurrentWindowIndex()) {
            currentWindowIndex = exoPlayer.getCurrentWindowIndex();
            playerCallback.onQualityChanged(exoPlayer.getCurrentWindowIndex());
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // Errors are forwarded only while playback was requested, so failures on a paused player
        // are not reported.
        if (exoPlayer.getPlayWhenReady()) {
            playerCallback.onFrame(error);
        }
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        Player.EventListener.super.onShuffleModeEnabledChanged(shuffleModeEnabled);
    }

    @Override
    public void onSeekProcessed() {
        Player.EventListener.super.onSeekProcessed();
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
        Player.EventListener.super.onTimelineChanged(timeline, reason);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        Player.EventListener.super.onTimelineChanged(timeline, manifest, reason);
    }

    @Override
    public void onRepeatModeChanged(int shuffleModeEnabled) {
        Player.EventListener.super.onRepeatModeChanged(shuffleModeEnabled);
    }

    @Override
    public void onLoadingChanged(boolean isPlaying) {
        Player.EventListener.super.onLoadingChanged(isPlaying);
    }

    public void setupTutkCamera(CameraParameters config, CameraCallback callback) {
        // Builds the TUTK connection from the device's UID, passed twice, and its user and
        // password, then applies the config; config.getDevice() must be non-null.
        tutkConnection = new TutkConnection(
                config.getDevice().getUid(),
                config.getDevice().getUid(),
                config.getDevice().getUser(),
                config.getDevice().getPassword(),
                callback
        );
        setCameraConfig(config);
    }

    public void setupCameraSource(CameraParameters config) {
        // Parses the device UID into the cameraSource that startMonitorPlayback needs; without a
        // device, cameraSource keeps its earlier value.
        if (config.getDevice() != null) {
            cameraSource = DeviceInfoParser.parse(config.getDevice().getUid());
        }
        setCameraConfig(config);
    }

    public void setCameraTitle(String title) {
        if (cameraTitleView != null) {
            cameraTitleView.setText(title);
        }
    }

    public void setFullScreen(boolean isFullScreen) {
        // Sets the icon without calling the listener, unlike the fullscreen button's own click.
        fullScreen = isFullScreen;
        if (!fullScreen) {
            fullScreenButton.setBackgroundResource(R.drawable.ic_fullscreen);
        } else {
            fullScreenButton.setBackgroundResource(R.drawable.ic_fullscreen_exit);
        }
    }

    public void setHasBackButton(boolean visible) {
        backButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setHasConfigButton(boolean visible) {
        // Hiding uses INVISIBLE and also zeroes the layout size, so the button takes no space.
        configButton.setVisibility(visible ? VISIBLE : INVISIBLE);
        if (!visible) {
            configButton.getLayoutParams().height = 0;
            configButton.getLayoutParams().width = 0;
        }
    }

    public void setHasFullScreenButton(boolean visible) {
        fullScreenButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setPreviewImage(String imageUrl) {
        showPreview(imageUrl, null);
    }

    public void setSourceFromLiveStream(String url) {
        // Plays a live URL with MediaPlayer onto the texture view: it remembers the URL for later
        // resumes, reuses or creates the player, and prepares it asynchronously so onPrepared can
        // start it. startPending is raised as for the ExoPlayer sources.
        resetSource();
        isLiveSource = true;
        startPending = true;
        seekPending = false;
        liveStreamUrl = url;

        offlineLayout.setVisibility(GONE);
        tryAgainText.setVisibility(GONE);

        // waits until a running MediaPlayer release has finished
        try {
            while (mediaSwitching) {
                Thread.sleep(1000);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            } else {
                mediaPlayer.reset();
            }
            mediaTextureView.setSurfaceTextureListener(surfaceListener);
            mediaTextureView.setVisibility(VISIBLE);

            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();

            // A laid-out texture view is taken to already have its SurfaceTexture, so the
            // listeners are attached now; otherwise surfaceListener attaches them when the surface
            // appears.
            if (mediaTextureView.getWidth() > 0 && mediaTextureView.getHeight() > 0) {
                attachMediaPlayerListeners();
            }
        } catch (Exception e) {
            // The "send" flag is kept in SharedPreferences, so the warning is reported at most
            // once for the app's stored data, while every failure still goes to onFrame.
            final SharedPreferences prefs = getContext().getSharedPreferences("ErrorLive", Context.MODE_PRIVATE);
            boolean hasSentError = prefs.getBoolean("send", false);
            if (!hasSentError) {
                BreadcrumbLogger.captureWarning("Error to start live video", new LiveVideoException(e));
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("send", true);
                editor.apply();
            }
            playerCallback.onFrame(e);
        }
    }

    public void setSourceFromP2PStream(final String url) {
        if (exoPlayer == null) {
            return;
        }
        resetSource();
        isLiveSource = true;
        startPending = true;
        seekPending = false;

        offlineLayout.setVisibility(GONE);
        previewImage.setVisibility(GONE);
        tryAgainText.setVisibility(GONE);

        // P2P live streams play as HLS through ExoPlayer and always restart at normal speed, with
        // the spinner reset to "1x".
        HlsMediaSource mediaSource = new HlsMediaSource.Factory(dataFactory).createMediaSource(Uri.parse(url));
        exoPlayer.prepare(mediaSource);
        exoPlayer.setPlayWhenReady(true);

        if (speedSpinner != null) {
            speedSpinner.setSelection(1);
        }
        setPlayBackParameters(1.0);
    }

    public void setSourceFromVideoURL(String url) {
        // Empty URLs are ignored, and so are calls made before setCameraConfig has built the
        // player.
        if (Utils.validateStringEmpty(url) || exoPlayer == null) {
            return;
        }

        BreadcrumbLogger.logOnly("UrlVideo: " + url);

        resetSource();
        isLiveSource = false;
        startPending = true;
        seekPending = false;

        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataFactory).createMediaSource(Uri.parse(url));

        // A fresh playlist holds the clip so later appendVideoSource calls can extend it.
        concatSource = new ConcatenatingMediaSource();
        concatSource.addMediaSource(mediaSource);

        // The index is stored before the source is set, so onPositionDiscontinuity() reports only later window changes.
        currentWindowIndex = exoPlayer.getCurrentWindowIndex();
        exoPlayer.prepare(concatSource);
        exoPlayer.setPlayWhenReady(true);
    }

    public void setStatusBtnVolume(boolean isOn) {
        // Updates the icon, the volumeOn flag later passed to the TUTK calls, and the ExoPlayer
        // volume, 1 or 0.
        volumeButton.setBackgroundResource(isOn ? R.drawable.ic_volume : R.drawable.ic_volume_off);
        volumeOn = isOn;
        if (exoPlayer != null) {
            exoPlayer.setVolume(isOn ? 1.0f : 0.0f);
        }
    }

    public void setTimelapseInfo(TimeSeries info) {
        // The button is enabled only if setCameraConfig made it visible; the series is stored
        // either way.
        if (timelineButton != null && timelineButton.getVisibility() == VISIBLE) {
            timelineButton.setText(R.string.see_video);
            timelineButton.setEnabled(true);
            findViewById(R.id.img_see_timeline).setVisibility(VISIBLE);
        }
        timelapseInfo = info;
    }

    public void releasePlayer() {
        // Stops the timer, resets and releases ExoPlayer, then releases the MediaPlayer; before
        // setCameraConfig only the timer is stopped.
        stopPositionTimer();
        if (exoPlayer == null) {
            return;
        }
        resetSource();
        exoPlayer.release();
        releaseMediaPlayer();
    }

    public boolean disconnectTutk() {
        // Returns whether a session was released: false when there is no connection or it has no
        // stream listener.
        if (getTutkConnection() == null || getTutkConnection().getStreamListener() == null) {
            return false;
        }
        getTutkConnection().releaseSession();
        return true;
    }

    public void setVisibilityBtnVolume(boolean isVisible) {
        // The volume button can show only for ZOWEE cameras.
        volumeButton.setVisibility(cameraConfig.getType() == CameraType.ZOWEE && isVisible ? VISIBLE : GONE);
    }

    public void setVisibilitySpeedVideo(boolean isVisible) {
        speedSpinner.setVisibility(isVisible ? VISIBLE : GONE);
    }

    @Override
    public void onExperimentalOffloadSchedulingEnabledChanged(boolean shuffleModeEnabled) {
    }

    public boolean isLiveSource() {
        return isLiveSource;
    }

    public void showOfflineState(String label, boolean showOffline) {
        // With showOffline false, only the offline layout is hidden and the other views are left
        // alone. With true the rest is hidden, a bitmap preview is used as the background without
        // blur, and the label is set.
        offlineLayout.setVisibility(showOffline ? VISIBLE : GONE);

        if (!showOffline) {
            return;
        }

        showOverlayVisibility(showOffline);

        Drawable previewDrawable = previewImage.getDrawable();
        if (previewDrawable != null && previewDrawable instanceof BitmapDrawable) {
            offlineLayout.setBackground(previewDrawable);
        }

        TextView messageText = offlineLayout.findViewById(R.id.cameraOffOrOfflineText);
        messageText.setText(label);
    }

    public void pausePlayer() {
        // Takes the same pause path as the buttons: stops ExoPlayer, releases any MediaPlayer and
        // reports audio off.
        setPlaybackState(false);
    }
}
