package com.ellaren.control.callback;

import com.ellaren.model.Video;

import java.util.ArrayList;

/**
 * Interface to call UI components after camera manager things
 */
public interface CameraManagerListener extends BaseListener{
    /**
     * On error.
     *
     * @param error the error feedback
     */
    void onError(Object error);

    /**
     * On not permitted.
     */
    void onNotPermitted();

    /**
     * On video removed from the list.
     *
     * @param video the video
     */
    void onVideoRemoved(Video video);

    /**
     * On videos loaded.
     *
     * @param videos the videos
     */
    void onVideosLoaded(ArrayList<Video> videos);
}
