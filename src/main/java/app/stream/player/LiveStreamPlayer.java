/*
 * Wraps the inherited media player for one device's live view. setDeviceSerial opens the source,
 * start, pause, resume and stop drive playback, and the player's callbacks become handler
 * messages. start clears the stopped flag and stop sets it. pause and resume only stop and restart
 * the media player, without posting 133 or touching the flag.
 */
package app.stream.player;

import com.ezviz.stream.InitParam;

import app.data.ApiException;
import app.message.MessageData;

/**
 * The live view of one device: opens the device's stream and reports to the handler 102 when it
 * plays, 103 with the MessageData on an error, 134 with "width:height" on a size change and 133
 * once stopped.
 */
public class LiveStreamPlayer extends StreamPlayer {

    private boolean muted;

    public LiveStreamPlayer(StreamParams config, InitParam initParam) throws ApiException {
        super(config);
        this.config = config;
        this.initParam = initParam;
    }

    public void setDeviceSerial(String deviceSerial) {
        mediaPlayer.openSource(deviceSerial, false);
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void start() {
        stopped = false;
        mediaPlayer.start();
    }

    public void pause() {
        mediaPlayer.stop();
    }

    public void resume() {
        mediaPlayer.start();
    }

    public void stop() {
        mediaPlayer.stop();
        // 133 is posted before stopped is set to true.
        postMessage(133, 0, null);
        stopped = true;
    }

    @Override
    protected void onPlaySuccess() {
        postMessage(102, 0, null);
    }

    @Override
    protected void onPlayError(MessageData message) {
        // The error code rides as the first integer argument, so code 400 posts (103, 400,
        // message).
        postMessage(103, message.code, message);
    }

    @Override
    protected void onVideoSizeChanged(int width, int height) {
        // A 1280 by 720 frame posts "1280:720".
        postMessage(134, 0, width + ":" + height);
    }

    @Override
    public boolean isReady() {
        return mediaPlayer != null;
    }
}
