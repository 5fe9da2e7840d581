/*
 * Mutable bag of settings the screen fills before a CameraView starts: the camera and its type,
 * the image loader, the server, the session and credentials, the start time, and a set of flags.
 * Every flag starts false except dateShown, which starts true. Flags named ...Disabled are
 * negative, so their default leaves those controls on. Getters and setters only read and write
 * their field.
 */
package com.alvobex.controller;

import com.ellaren.GlideRequests;

/**
 * Settings of one CameraView session: which camera and path to play, where the timeline comes
 * from, and which controls the player and the timeline bars offer.
 */
public class CameraParameters {

    /**
     * A new instance reports DEFAULT until setType is called; VIDEO is the type for playing a
     * recorded PlaybackInfo.
     */
    public enum CameraType {
        DEFAULT, HIKVISION, ZOWEE, INTELBRAS, VIDEO
    }

    /**
     * Kind of a recorded video, compared with Video.getTypeVideo() by name.
     */
    public enum TimelapseMode {
        AUTO_TIMELAPSE, USER_RECORD
    }

    /**
     * Starts as DEFAULT, so getType returns null only after setType(null).
     */
    private CameraType type = CameraType.DEFAULT;
    /**
     * Null until setDevice is called; holds a PlaybackInfo when a recorded video is played.
     */
    private CameraInfo device;
    /**
     * While null, PreviewPreloadTask returns before loading any preview.
     */
    private GlideRequests requestManager;
    private String serverUrl;
    private CameraSession session;
    private UserCredentials credentials;
    /**
     * 0 opens live; any other value is the epoch milliseconds to start playback at.
     */
    private long startTime;
    /**
     * Both start false, so a fresh instance shows no timeline and allows no recording until they
     * are enabled.
     */
    private boolean timelineEnabled;
    private boolean recordingEnabled;
    /**
     * These four read in the negative: false, the default, keeps download, share, calendar and
     * go-live available.
     */
    private boolean downloadDisabled;
    private boolean shareDisabled;
    private boolean calendarDisabled;
    private boolean goLiveDisabled;
    /**
     * The only flag that starts true, so the date shows unless a caller turns it off.
     */
    private boolean dateShown = true;
    /**
     * Alert and chat each keep visibility and disabling in separate flags; setting one leaves the
     * other untouched.
     */
    private boolean alertVisible;
    private boolean alertDisabled;
    private boolean chatVisible;
    private boolean chatDisabled;
    private boolean talkEnabled;
    private boolean pendingRecordPlayback;
    private boolean passwordProtected;
    private boolean pinned;
    private boolean surfaceOnly;
    private boolean landscape;
    private boolean configButton;
    /**
     * The three button flags start false, so a fresh instance requests none of the config, back or
     * full-screen buttons.
     */
    private boolean backButton;
    private boolean fullScreenButton;
    private boolean playerOnly;
    private boolean released;
    private boolean subscribed;

    public CameraType getType() {
        return type;
    }

    public void setType(CameraType type) {
        this.type = type;
    }

    public CameraInfo getDevice() {
        return device;
    }

    public void setDevice(CameraInfo device) {
        this.device = device;
    }

    public GlideRequests getRequestManager() {
        return requestManager;
    }

    public void setRequestManager(GlideRequests requestManager) {
        this.requestManager = requestManager;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public void setSession(CameraSession session) {
        this.session = session;
    }

    public void setCredentials(UserCredentials credentials) {
        this.credentials = credentials;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * 0 selects live and any other value is a playback start, so 0 can never stand for the epoch
     * instant itself.
     */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public boolean isTimelineEnabled() {
        return timelineEnabled;
    }

    public void setTimelineEnabled(boolean timelineEnabled) {
        this.timelineEnabled = timelineEnabled;
    }

    public boolean isRecordingEnabled() {
        return recordingEnabled;
    }

    public void setRecordingEnabled(boolean recordingEnabled) {
        this.recordingEnabled = recordingEnabled;
    }

    public boolean isDownloadDisabled() {
        return downloadDisabled;
    }

    public void setDownloadDisabled(boolean downloadDisabled) {
        this.downloadDisabled = downloadDisabled;
    }

    public boolean canShare() {
        // Inverts the stored flag: true by default, false after setShareDisabled(true).
        return !shareDisabled;
    }

    public void setShareDisabled(boolean shareDisabled) {
        this.shareDisabled = shareDisabled;
    }

    public boolean isCalendarDisabled() {
        return calendarDisabled;
    }

    public void setCalendarDisabled(boolean calendarDisabled) {
        this.calendarDisabled = calendarDisabled;
    }

    public boolean isGoLiveDisabled() {
        return goLiveDisabled;
    }

    public void setGoLiveDisabled(boolean goLiveDisabled) {
        this.goLiveDisabled = goLiveDisabled;
    }

    public boolean isDateShown() {
        return dateShown;
    }

    public void setDateShown(boolean dateShown) {
        this.dateShown = dateShown;
    }

    public boolean isAlertVisible() {
        return alertVisible;
    }

    public void setAlertVisible(boolean alertVisible) {
        this.alertVisible = alertVisible;
    }

    public boolean isAlertDisabled() {
        return alertDisabled;
    }

    public void setAlertDisabled(boolean alertDisabled) {
        this.alertDisabled = alertDisabled;
    }

    public boolean isChatVisible() {
        return chatVisible;
    }

    public void setChatVisible(boolean chatVisible) {
        this.chatVisible = chatVisible;
    }

    public boolean isChatDisabled() {
        return chatDisabled;
    }

    public void setChatDisabled(boolean chatDisabled) {
        this.chatDisabled = chatDisabled;
    }

    public boolean isTalkEnabled() {
        return talkEnabled;
    }

    public void setTalkEnabled(boolean talkEnabled) {
        this.talkEnabled = talkEnabled;
    }

    public boolean isPendingRecordPlayback() {
        return pendingRecordPlayback;
    }

    public void setPendingRecordPlayback(boolean pendingRecordPlayback) {
        this.pendingRecordPlayback = pendingRecordPlayback;
    }

    public boolean isPasswordProtected() {
        return passwordProtected;
    }

    public void setPasswordProtected(boolean passwordProtected) {
        this.passwordProtected = passwordProtected;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public boolean isSurfaceOnly() {
        return surfaceOnly;
    }

    public void setSurfaceOnly(boolean surfaceOnly) {
        this.surfaceOnly = surfaceOnly;
    }

    public boolean isLandscape() {
        return landscape;
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    public boolean hasConfigButton() {
        return configButton;
    }

    public void setConfigButton(boolean configButton) {
        this.configButton = configButton;
    }

    public boolean hasBackButton() {
        return backButton;
    }

    public void setBackButton(boolean backButton) {
        this.backButton = backButton;
    }

    public boolean hasFullScreenButton() {
        return fullScreenButton;
    }

    public void setFullScreenButton(boolean fullScreenButton) {
        this.fullScreenButton = fullScreenButton;
    }

    public boolean isPlayerOnly() {
        return playerOnly;
    }

    public void setPlayerOnly(boolean playerOnly) {
        this.playerOnly = playerOnly;
    }

    public void setReleased(boolean released) {
        this.released = released;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }
}
