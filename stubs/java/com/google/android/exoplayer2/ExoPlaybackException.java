// Stand-in for ExoPlayer's ExoPlaybackException (ExoPlayer is not served; a renderer).
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {
    public static final int TYPE_SOURCE = 0;
    public static final int TYPE_RENDERER = 1;
    public static final int TYPE_UNEXPECTED = 2;

    public final int type;

    public ExoPlaybackException(int type, Throwable cause) {
        super(cause);
        this.type = type;
    }

    public Exception getRendererException() {
        // Other types give null here; ExoPlayer throws IllegalStateException.
        return type == TYPE_RENDERER ? (Exception) getCause() : null;
    }
}
