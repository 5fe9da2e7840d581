/*
 * Gives one playback interface over up to three backends: the npcsdk player when useNpc is set, an
 * EZMediaPlayer, and a LiveStreamPlayer. Each call is routed to backends in a fixed order, and
 * that order differs by method. The constructor creates only the LiveStreamPlayer. Work on the
 * media player runs on a single-thread executor. Media player events reach the caller as Handler
 * messages through postMessage: 103 for errors, 134 and 102 for a change in video size, and 133
 * after a stop.
 */
package app.sdk;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;

import app.data.ApiException;
import app.message.MessageData;
import app.message.MessageFactory;
import app.player.stream.EZMediaPlayer;
import app.stream.player.LiveStreamPlayer;
import camera.util.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Player2 implements EZMediaPlayer.PlaybackCallback, EZMediaPlayer.ErrorListener, EZMediaPlayer.InfoListener {

    /**
     * Only setHandler's media-player branch sets this, so postMessage sends messages only in that
     * case.
     */
    private Handler handler;

    private EZMediaPlayer mMediaPlayer;
    private LiveStreamPlayer playback;
    private String deviceSerial;

    private com.ezviz.npcsdk.a npcPlayer;
    private SurfaceHolder surfaceHolder;
    private SurfaceTexture surfaceTexture;

    private boolean useNpc = false;
    private boolean isSound = false;

    /**
     * One thread, so a queued start and a queued stop run in the order they were called.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * If building the stream player fails, playback stays null and the methods that depend on it
     * return false.
     */
    public Player2() {
        try {
            this.playback = new LiveStreamPlayer(null, null);
        } catch (ApiException e) {
            Logger.logStackTrace("EZPlayer", e.fillInStackTrace());
        }
    }

    /**
     * Call this last: it sets the executor to null, and start and stop submit work to it.
     * shutdownNow interrupts a running task and drops the queued ones.
     */
    public void release() {
        if (this.executor != null) {
            this.executor.shutdown();
            this.executor.shutdownNow();
            this.executor = null;
        }

        if (mMediaPlayer != null) {
            this.mMediaPlayer.release();
            // This return means that when a media player exists, the npc player and the stream
            // player are not released.
            return;
        }

        if (npcPlayer != null) {
            this.npcPlayer.l();
            this.npcPlayer = null;
        }

        if (playback != null) {
            this.playback.release();
            this.playback = null;
        }
    }

    /**
     * Returns false only when neither the media player nor the stream player exists.
     */
    public boolean setHandler(final Handler handler) {
        if(mMediaPlayer != null) {
            this.handler = handler;
            return true;
        }
        else if(playback != null){
            playback.setHandler(handler);
            return true;
        }
        else {
            return false;
        }
    }

    public void setDeviceSerial(String serial) {
        if(playback != null) {
            playback.setDeviceSerial(serial);
        }
    }

    public boolean setSurfaceHolder(final SurfaceHolder surfaceHolder) {
        // Returns false only when the same non-null holder is passed again; passing null while the
        // field is already null still goes on to the backends.
        if (this.surfaceHolder == null || surfaceHolder != this.surfaceHolder) {
            this.surfaceHolder = surfaceHolder;
        } else {
            return false;
        }

        if (npcPlayer != null) {
            this.npcPlayer.h(surfaceHolder);
            return true;
        }

        if (mMediaPlayer != null) {
            this.mMediaPlayer.setSurfaceHolder(surfaceHolder);
            return true;
        }

        if (playback != null) {
            playback.setSurfaceHolder(surfaceHolder);
            return true;
        }

        return false;
    }

    public void setMuted(boolean isMuted) {
        if (playback != null) {
            playback.setMuted(isMuted);
        }
    }

    public boolean start() {
        if (useNpc) {
            // Play through the npcsdk player, preferring the surface texture
            npcPlayer = com.ezviz.npcsdk.a.c(this.deviceSerial);
            npcPlayer.j(this.handler);
            if(surfaceTexture != null) {
                npcPlayer.h(surfaceTexture);
            }
            else {
                npcPlayer.h(surfaceHolder);
            }
            npcPlayer.g(this.isSound);
            npcPlayer.k();

            return true;
        } else if (mMediaPlayer != null) {
            // Returns true before playback has begun, because start runs later on the executor;
            // the null check there covers a media player cleared in the meantime.
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    if (mMediaPlayer != null) {
                        mMediaPlayer.setSurfaceHolder(surfaceHolder);
                        mMediaPlayer.start();
                    }
                }
            });
            return true;
        } else if (playback != null) {
            playback.start();
            return true;
        }

        return false;
    }

    public boolean pause() {
        if (playback != null) {
            playback.pause();
            return true;
        }
        return false;
    }

    public boolean resume() {
        if (playback != null) {
            playback.resume();
            return true;
        }
        return false;
    }

    /**
     * When useNpc is set but no npc player exists, this falls through to the other backends.
     */
    public boolean stop() {
        if (useNpc) {
            if (npcPlayer != null) {
                this.npcPlayer.l();
                npcPlayer = null;
                return true;
            }
        }

        if (mMediaPlayer != null) {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    if (mMediaPlayer != null) {
                        mMediaPlayer.stop();
                        // Sends message 133 only after stop has completed on the executor thread.
                        postMessage(133, 0, null);
                    }
                }
            });

            return true;
        } else if (playback != null) {
            playback.stop();
            return true;
        }

        return false;
    }

    /**
     * Prefers the media player's frame, then the stream player's, and returns null when neither
     * exists.
     */
    public Bitmap getBitmap() {
        if (mMediaPlayer != null) {
            return this.mMediaPlayer.captureFrame();
        }

        if (playback == null) {
            return null;
        } else {
            return playback.captureBitmap();
        }
    }

    /**
     * Does nothing when no handler is set; Message.obtain reuses pooled messages.
     */
    protected void postMessage(int what, int arg1, Object obj) {
        if (this.handler != null) {
            Message msg = Message.obtain();
            msg.what = what;
            msg.arg1 = arg1;
            msg.obj = obj;

            this.handler.sendMessage(msg);
        }
    }

    @Override
    public boolean onError(EZMediaPlayer player, EZMediaPlayer.ErrorCode error, int code) {
        Logger.logInfo("EZPlayer", "mediaplayer onError. error is " + error + ", error code is " + code);
        MessageData msg = null;
        // A timeout becomes MessageFactory.create(2, 400034); any other error wraps the player's
        // own code with type 31. Either way, msg.code goes out as arg1 of message 103.
        if (EZMediaPlayer.ErrorCode.MEDIA_ERROR_TIMEOUT == error) {
            msg = MessageFactory.create(2, 400034);
        } else {
            msg = MessageFactory.create(31, code);
        }

        postMessage(103, msg.code, msg);
        return false;
    }

    @Override
    public boolean onInfo(EZMediaPlayer player, EZMediaPlayer.InfoCode info) {
        Logger.logInfo("EZPlayer", "mediaplayer onInfo. info is " + info);
        // At 1920 by 1080 the message 134 carries "1920:1080", and message 102 follows it.
        if (EZMediaPlayer.InfoCode.MEDIA_INFO_VIDEO_SIZE_CHANGED == info) {
            postMessage(134, 0, new StringBuffer().append(player.getVideoWidth()).append(":").append(player.getVideoHeight()).toString());
            postMessage(102, 0, null);
        }
        return true;
    }
}
