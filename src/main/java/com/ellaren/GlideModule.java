/*
 * Configures Glide at startup to log only errors and to keep its disk cache in the app's internal
 * cache directory.
 */
package com.ellaren;

import android.content.Context;
import android.util.Log;

import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;

public class GlideModule extends com.bumptech.glide.module.AppGlideModule {
    @Override
    public void applyOptions(Context context, com.bumptech.glide.GlideBuilder builder) {
        // 300 × 1024 × 1024 = 314,572,800 bytes, computed in int without overflow before widening
        // to long.
        long diskCacheSize = 300 * 1024 * 1024;

        builder.setLogLevel(Log.ERROR);
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, diskCacheSize));

        super.applyOptions(context, builder);
    }
}
