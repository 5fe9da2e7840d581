// Stand-in for ExoPlayer's Util (ExoPlayer is not served; a renderer).
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.os.Build;

public final class Util {
    private Util() {
    }

    public static String getUserAgent(Context context, String applicationName) {
        // Leaves out the app version and library name that ExoPlayer adds.
        return applicationName + " (Linux;Android " + Build.VERSION.RELEASE + ")";
    }
}
