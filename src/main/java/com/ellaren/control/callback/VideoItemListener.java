package com.ellaren.control.callback;

import com.ellaren.model.Video;

/**
 * The interface Video item listener.
 */
public interface VideoItemListener {
    /**
     * On item click.
     *
     * @param position the position
     */
    void onItemClick(int position);

    /**
     * On item long click.
     *
     * @param position the position
     */
    void onItemLongClick(int position);

    /**
     * The interface Listener.
     */
    interface Listener {
        /**
         * On video click.
         *
         * @param video the video
         */
        void onVideoClick(Video video);

        /**
         * On video checked.
         *
         * @param video   the video
         * @param checked the checked
         */
        void onVideoChecked(Video video, boolean checked);
    }
}
