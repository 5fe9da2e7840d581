/*
 * Callback pair that delivers a loaded Bitmap or signals that loading failed.
 */
package com.ellaren.auth;

import android.graphics.Bitmap;

public interface BitmapListener {
    void onLoaded(Bitmap bitmap);
    void onFailure();
}
