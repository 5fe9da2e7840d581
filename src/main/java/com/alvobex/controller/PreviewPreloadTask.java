/*
 * On a background thread, walks every recording of every segment and queues a Glide load for each
 * preview URL, so later requests hit the cache. The listener hears on the UI thread when the walk
 * ends, including after the early return for a missing request manager, but not after
 * cancellation.
 */
package com.alvobex.controller;

import android.os.AsyncTask;

import com.alvobex.player.EllarenPlayer;
import com.alvobex.timeline.model.TimelineSegment;
import com.alvobex.timeline.model.TimelineShot;
import com.ellaren.GlideRequests;

import java.util.List;

/**
 * Fetches the preview images of the given records into the image cache, so the player can show
 * them at once while the user scrolls. Parameters: the player, the CameraParameters and the
 * List of TimelineSegment.
 */
public class PreviewPreloadTask extends AsyncTask<Object, Void, Void> {

    public interface PreloadListener {
        void onPreloadFinished();
    }

    private final PreloadListener listener;

    public PreviewPreloadTask(PreloadListener listener) {
        this.listener = listener;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Void doInBackground(Object... params) {
        // Parameters are read by position, so a wrong order fails the casts; the player at index 0
        // is not read.
        GlideRequests requestManager = ((CameraParameters) params[1]).getRequestManager();
        if (requestManager == null) {
            return null;
        }
        for (TimelineSegment segment : (List<TimelineSegment>) params[2]) {
            if (segment.getRecordings() == null) {
                continue;
            }
            for (TimelineShot shot : segment.getRecordings()) {
                // Checked before each load, so a cancel stops the walk within one preview.
                if (isCancelled()) {
                    return null;
                }
                // submit() starts the load without a target, so the image only lands in the cache.
                requestManager.load(shot.getPreviewUrl()).submit();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        listener.onPreloadFinished();
    }

    @Override
    public void onCancelled() {
        cancel(true);
    }
}
