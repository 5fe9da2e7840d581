// Stand-in for ExoPlayer's PlaybackParameters (ExoPlayer is not served; a renderer).
package com.google.android.exoplayer2;

public final class PlaybackParameters {
    public final float speed;
    public final float pitch;

    public PlaybackParameters(float speed, float pitch) {
        // Zero or negative values pass here; ExoPlayer rejects them.
        this.speed = speed;
        this.pitch = pitch;
    }
}
