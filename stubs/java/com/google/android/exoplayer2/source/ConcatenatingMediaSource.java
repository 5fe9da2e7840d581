// Stand-in for ExoPlayer's ConcatenatingMediaSource, a playlist of sources (ExoPlayer is not served; a renderer).
package com.google.android.exoplayer2.source;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ConcatenatingMediaSource implements MediaSource {
    final List<MediaSource> sources = new CopyOnWriteArrayList<>();

    public ConcatenatingMediaSource(MediaSource... sources) {
        for (MediaSource source : sources) {
            this.sources.add(source);
        }
    }

    public synchronized void addMediaSource(MediaSource source) {
        // Once the player has read the list, later changes here reach it no more, unlike
        // ExoPlayer.
        sources.add(source);
    }

    public synchronized MediaSource removeMediaSource(int index) {
        return sources.remove(index);
    }

    public synchronized int getSize() {
        return sources.size();
    }

    public synchronized MediaSource getMediaSource(int index) {
        return sources.get(index);
    }
}
