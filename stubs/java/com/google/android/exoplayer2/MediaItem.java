// Stand-in for ExoPlayer's MediaItem (ExoPlayer is not served; a renderer).
package com.google.android.exoplayer2;

public final class MediaItem {
}
