// Stand-in for ExoPlayer's SimpleExoPlayer (ExoPlayer is not served; a renderer). It decodes nothing: a prepared
// source becomes ready and its position runs with the clock; an empty playlist ends and a URI without a scheme
// fails with a source error, each reported to the registered listeners on the main looper.
package com.google.android.exoplayer2;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {
    /**
     * Listener events always run on the main looper here, whatever thread builds the player;
     * ExoPlayer uses the looper of the thread that built it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private MediaSource source;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private long positionMs;
    private long playingSinceMs;
    private float volume = 1f;
    private int videoScalingMode;
    private PlaybackParameters playbackParameters = new PlaybackParameters(1f, 1f);

    private SimpleExoPlayer() {
    }

    public static final class Builder {
        /**
         * The context is ignored here, as nothing is decoded or rendered.
         */
        public Builder(Context context) {
        }

        public SimpleExoPlayer build() {
            return new SimpleExoPlayer();
        }
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void prepare(final MediaSource mediaSource) {
        source = mediaSource;
        positionMs = 0;
        setState(STATE_BUFFERING);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (source != mediaSource) {
                    return;
                }
                Uri uri = firstUri(mediaSource);
                if (uri == null) {
                    setState(STATE_ENDED);
                } else if (uri.getScheme() == null) {
                    ExoPlaybackException error = new ExoPlaybackException(ExoPlaybackException.TYPE_SOURCE,
                            new IOException("Cannot open " + uri));
                    setState(STATE_IDLE);
                    for (Player.EventListener listener : listeners) {
                        listener.onPlayerError(error);
                    }
                } else {
                    setState(STATE_READY);
                }
            }
        });
    }

    private static Uri firstUri(MediaSource mediaSource) {
        if (mediaSource instanceof ConcatenatingMediaSource) {
            ConcatenatingMediaSource playlist = (ConcatenatingMediaSource) mediaSource;
            return playlist.getSize() == 0 ? null : firstUri(playlist.getMediaSource(0));
        }
        return mediaSource instanceof BaseMediaSource ? ((BaseMediaSource) mediaSource).uri : null;
    }

    private void setState(int newState) {
        if (newState == state) {
            return;
        }
        positionMs = getCurrentPosition();
        playingSinceMs = SystemClock.elapsedRealtime();
        state = newState;
        for (Player.EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
            listener.onPlaybackStateChanged(state);
        }
    }

    public void setPlayWhenReady(boolean play) {
        if (play == playWhenReady) {
            return;
        }
        positionMs = getCurrentPosition();
        playingSinceMs = SystemClock.elapsedRealtime();
        playWhenReady = play;
        // onIsPlayingChanged is never sent here, unlike ExoPlayer.
        for (Player.EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
            listener.onPlayWhenReadyChanged(playWhenReady, 1);
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return state;
    }

    /** The stand-in reads no media, so the duration is unknown. */
    public long getDuration() {
        return C.TIME_UNSET;
    }

    public long getCurrentPosition() {
        if (state == STATE_READY && playWhenReady) {
            // The position grows without bound here, since the stub knows no end of the media and
            // never moves from ready to ended by itself.
            return positionMs + (long) ((SystemClock.elapsedRealtime() - playingSinceMs) * playbackParameters.speed);
        }
        return positionMs;
    }

    public int getCurrentWindowIndex() {
        // Always the first item here, as the stub never moves through a playlist.
        return 0;
    }

    public void seekTo(long positionMs) {
        this.positionMs = positionMs;
        playingSinceMs = SystemClock.elapsedRealtime();
        // A seek that is not made while ready only stores the position here and sends no event.
        if (state == STATE_READY) {
            setState(STATE_BUFFERING);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (Player.EventListener listener : listeners) {
                        listener.onSeekProcessed();
                    }
                    setState(STATE_READY);
                }
            });
        }
    }

    public void stop(boolean reset) {
        if (reset) {
            source = null;
            positionMs = 0;
        }
        setState(STATE_IDLE);
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        source = null;
        state = STATE_IDLE;
    }

    public void setVolume(float volume) {
        // Only stored here, as no audio is played.
        this.volume = volume;
    }

    public void setVideoScalingMode(int videoScalingMode) {
        this.videoScalingMode = videoScalingMode;
    }

    public PlaybackParameters getPlaybackParameters() {
        return playbackParameters;
    }

    public void setPlaybackParameters(PlaybackParameters parameters) {
        positionMs = getCurrentPosition();
        playingSinceMs = SystemClock.elapsedRealtime();
        playbackParameters = parameters;
        for (Player.EventListener listener : listeners) {
            listener.onPlaybackParametersChanged(parameters);
        }
    }
}
