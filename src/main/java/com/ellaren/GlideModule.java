package com.ellaren;

import android.content.Context;

import com.bumptech.glide.load.p.b0.f_2;

public class GlideModule extends com.bumptech.glide.p.a {
    @Override
    public void b(Context context, com.bumptech.glide.d_2 builder) {
        int logLevel = 6;
        // 300 * 1024 * 1024 = 314,572,800 bytes. It fits in an int before widening to long.
        long diskCacheSize = 300 * 1024 * 1024;

        builder.c(logLevel);
        builder.b(new f_2(context, diskCacheSize));

        super.b(context, builder);
    }
}
