/*
 * Maps a recorded video onto CameraInfo's fields, with no audio, plan or token.
 */
package com.alvobex.controller;

/**
 * A recorded video played by a CameraView of type VIDEO: its URL is played as the stream and its
 * type tells an auto-timelapse from a user recording.
 */
public class PlaybackInfo extends CameraInfo {

    public PlaybackInfo(int id, String streamName, String title, String videoUrl, String shot, String typeVideo) {
        // The shot image becomes the stream base and the video URL the stream URL; with a null
        // plan, ControllerUtils.getRetentionDays gives 0.
        super(id, streamName, title, false, shot, null, videoUrl, null);
        this.timelapseMode = typeVideo;
    }
}
