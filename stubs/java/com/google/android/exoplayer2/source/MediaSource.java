// Stand-in for ExoPlayer's MediaSource (ExoPlayer is not served; a renderer).
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
