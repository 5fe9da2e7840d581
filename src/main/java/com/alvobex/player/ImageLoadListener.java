package com.alvobex.player;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.p.q;
import com.bumptech.glide.r.g_2;
import com.bumptech.glide.r.l.i_2;

/**
 * Glide listener for preview loads. On success it drops the cached blur. On failure it falls back
 * to the placeholder or to a blurred copy of the current image.
 */
class ImageLoadListener implements g_2<Drawable> {
    final EllarenPlayer player;
    final Drawable drawable;

    ImageLoadListener(EllarenPlayer player, Drawable drawable) {
        this.player = player;
        this.drawable = drawable;
    }

    @Override
    public boolean g(Drawable resource, Object model, i_2<Drawable> target,
                     com.bumptech.glide.load.a dataSource, boolean isFirstResource) {
        player.previewBitmap = null;
        // Returns false so Glide still sets the image on the target.
        return false;
    }

    @Override
    public boolean e(q e, Object model, i_2<Drawable> target, boolean isFirstResource) {
        player.post(new ImageRefreshTask(this));
        return false;
    }
}
