// Stand-in for ExoPlayer's Timeline (ExoPlayer is not served; a renderer).
package com.google.android.exoplayer2;

public abstract class Timeline {
}
