// Stand-in for ExoPlayer's TrackGroupArray (ExoPlayer is not served; a renderer).
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}
