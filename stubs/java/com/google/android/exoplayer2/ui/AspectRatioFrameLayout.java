// Stand-in for ExoPlayer's AspectRatioFrameLayout (ExoPlayer is not served; a renderer).
package com.google.android.exoplayer2.ui;

public final class AspectRatioFrameLayout {
    public static final int RESIZE_MODE_FIT = 0;

    private AspectRatioFrameLayout() {
    }
}
