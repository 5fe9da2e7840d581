// Stand-in for ExoPlayer's TrackSelectionArray (ExoPlayer is not served; a renderer).
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
