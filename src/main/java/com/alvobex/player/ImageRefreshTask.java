/*
 * Runs after a failed preview load to put something usable back in the preview image. ZOWEE
 * cameras get the placeholder the request started with, if any; other cameras get a blurred copy
 * of the current bitmap preview, computed once and kept in previewBitmap.
 */
package com.alvobex.player;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.alvobex.controller.CameraParameters;

class ImageRefreshTask implements Runnable {
    final ImageLoadListener listener;

    ImageRefreshTask(ImageLoadListener listener) {
        this.listener = listener;
    }

    public void run() {
        if (listener.player.cameraConfig.getType() == CameraParameters.CameraType.ZOWEE) {
            if (listener.drawable != null) {
                listener.player.previewImage.setImageDrawable(listener.drawable);
                return;
            }
            return;
        }
        // A blur is made only when none is cached; blurBitmap can return null, and then the image
        // is left unchanged.
        if (listener.player.previewBitmap == null) {
            Drawable drawable = listener.player.previewImage.getDrawable();
            if (drawable != null && (drawable instanceof BitmapDrawable)) {
                listener.player.previewBitmap = listener.player.blurBitmap(((BitmapDrawable) drawable).getBitmap());
            }
        }
        if (listener.player.previewBitmap != null) {
            listener.player.previewImage.setImageBitmap(listener.player.previewBitmap);
        }
    }
}
