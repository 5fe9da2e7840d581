// Stand-in for ExoPlayer's DefaultDataSourceFactory (ExoPlayer is not served; a renderer).
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {
    public final String userAgent;

    public DefaultDataSourceFactory(Context context, String userAgent) {
        // The context is ignored here.
        this.userAgent = userAgent;
    }
}
