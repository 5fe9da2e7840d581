// Stand-in for ExoPlayer's BaseMediaSource: here a source of one media URI (ExoPlayer is not served; a renderer).
package com.google.android.exoplayer2.source;

import android.net.Uri;

public abstract class BaseMediaSource implements MediaSource {
    public final Uri uri;

    protected BaseMediaSource(Uri uri) {
        this.uri = uri;
    }
}
