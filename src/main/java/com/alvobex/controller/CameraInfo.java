/*
 * Final identity of a camera plus a mutable login, P2P flag and a timelapse mode that only
 * subclasses set. The token constructor fits a token-authenticated stream. The user and password
 * constructor delegates with a null token and then fills the credentials. PlaybackInfo reuses the
 * same fields for a recorded video.
 */
package com.alvobex.controller;

/**
 * The device a CameraView plays: a live camera (stream URL or TUTK credentials) or, through
 * PlaybackInfo, a recorded video.
 */
public class CameraInfo {
    private final int id;
    /**
     * The camera's stream name: the TUTK UID of a ZOWEE camera, the device code of an INTELBRAS one.
     */
    private final String uid;
    private final String name;
    private final boolean hasAudio;
    /**
     * Base of the stream ("…/name.stream"); timeline previews are "<base>_<time key>.jpg".
     */
    private final String url;
    private final String plan;
    private final String streamUrl;
    private final String token;
    private String user;
    private String password;
    /**
     * False until setP2p is called.
     */
    private boolean p2p;
    /**
     * Protected and without a setter, so it stays null unless a subclass such as PlaybackInfo
     * assigns it.
     */
    protected String timelapseMode;

    public CameraInfo(int id, String uid, String name, boolean hasAudio, String url, String plan,
                      String streamUrl, String token) {
        this.id = id;
        this.uid = uid;
        this.name = name;
        this.hasAudio = hasAudio;
        this.url = url;
        this.plan = plan;
        this.streamUrl = streamUrl;
        this.token = token;
    }

    public CameraInfo(int id, String uid, String name, boolean hasAudio, String url, String plan,
                      String streamUrl, String user, String password) {
        // Chaining with a null token keeps every final field assigned in one constructor.
        this(id, uid, name, hasAudio, url, plan, streamUrl, null);
        this.user = user;
        this.password = password;
    }

    public int getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    public String getPlan() {
        return plan;
    }

    public String getStreamBase() {
        return url;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    /**
     * True when the live stream is HLS played through ExoPlayer instead of MediaPlayer.
     */
    public boolean isP2p() {
        return p2p;
    }

    public void setP2p(boolean p2p) {
        this.p2p = p2p;
    }

    public String getTimelapseMode() {
        return timelapseMode;
    }
}
