/*
 * Base class a screen extends to hear about a CameraView: timeline loading and failures, taps on
 * the controls, and playback changes. Each method has an empty body rather than being abstract, so
 * adding a callback here does not break existing listeners, and an event a screen does not
 * override is ignored.
 */
package com.alvobex.controller;

import com.alvobex.timeline.model.TimelineShot;

import java.util.Calendar;
import java.util.List;

/**
 * Events a CameraView reports to its screen. Every callback is empty here, so a screen overrides
 * only the ones it handles.
 */
public abstract class CameraViewListener {

    /**
     * Called when an action the view started (such as talk) is under way.
     */
    public interface ActionCallback {
        /**
         * Single abstract method, so a lambda can stand in for it.
         */
        void onAction();
    }

    /** The timeline request was refused with 401. */
    public void onUnauthorized() {
    }

    /** The timeline request was refused with 403; the timeline is disabled and the view goes live. */
    public void onNoPermission() {
    }

    /** The timeline records could not be fetched. */
    public void onTimelineError() {
    }

    /** Records arrived; the shots of the first one. */
    public void onTimelineLoaded(List<TimelineShot> shots) {
    }

    /** The user moves the timeline. */
    public void onSeekStart() {
    }

    /**
     * Like the other undocumented click callbacks below, it carries no data, so the overriding
     * screen must already hold whatever state the tap needs.
     */
    public void onSelectDayClick() {
    }

    /** Save video was tapped at the given timeline time. */
    public void onDownloadClick(Calendar time) {
    }

    /** Screenshot was tapped; CameraView.getScreenshot() holds the frame. */
    public void onScreenshotClick() {
    }

    /** The alert button was held until its countdown ended. */
    public void onPanicClick() {
    }

    /** The talk button was pressed (true) or released (false). */
    public void onAudioClick(boolean enabled) {
    }

    public void onChatClick() {
    }

    /** The video became visible. */
    public void onPlaybackStarted(boolean started) {
    }

    /** Playback was resumed (true) or paused (false). */
    public void onStatusChanged(boolean enabled) {
    }

    /** "See timeline" was tapped on a timelapse video, with the sample time in milliseconds. */
    public void onTimeChanged(long millis) {
    }

    public void onSpeedClick() {
    }

    public void onExpandClick() {
    }

    public void onCollapseClick() {
    }

    public void onBackClick() {
    }

    public void onSettingsClick() {
    }

    public void onShareClick() {
    }

    /** A player-only view was tapped. */
    public void onCameraInfo(CameraInfo info) {
    }
}
