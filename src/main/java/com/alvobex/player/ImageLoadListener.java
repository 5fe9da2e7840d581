/*
 * Handles Glide callbacks for the player's preview image. A successful load discards the player's
 * cached blurred bitmap so the next offline state blurs the new image; a failed load posts an
 * ImageRefreshTask to the player's view thread. Both return false, so Glide still applies its
 * default handling.
 */
package com.alvobex.player;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

class ImageLoadListener implements RequestListener<Drawable> {
    final EllarenPlayer player;
    final Drawable drawable;

    ImageLoadListener(EllarenPlayer player, Drawable drawable) {
        this.player = player;
        this.drawable = drawable;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                     DataSource dataSource, boolean isFirstResource) {
        player.previewBitmap = null;
        return false;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        player.post(new ImageRefreshTask(this));
        return false;
    }
}
