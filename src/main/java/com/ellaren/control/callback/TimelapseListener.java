package com.ellaren.control.callback;

import com.ellaren.model.Video;

/**
 * The interface Timelapse listener.
 */
public interface TimelapseListener {
    /**
     * Position changed.
     *
     * @param index the index
     */
    void onPositionChanged(int index);

    /**
     * Nested listener for picking a video from a timelapse list.
     */
    interface VideoSelectListener {

        /**
         * Select a video on the list.
         *
         * @param video the video
         */
        void onVideoSelected(final Video video);
    }
}
