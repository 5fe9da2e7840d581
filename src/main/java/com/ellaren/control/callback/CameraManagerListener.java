package com.ellaren.control.callback;

import com.ellaren.model.Video;

import java.util.ArrayList;

/**
 * Interface to call UI components after camera manager things
 */
public interface CameraManagerListener extends Callback{
    /**
     * On video selected from the list.
     *
     * @param video the video
     */
    void onVideoSelected(Video video);

    /**
     * On videos loaded.
     *
     * @param videos the videos
     */
    void onVideosLoaded(ArrayList<Video> videos);
}
