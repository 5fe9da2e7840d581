// Stand-in for the EZVIZ stream SDK's stream client (not served; a device stream SDK). There is no device to
// stream from, so every start reports NO_DEVICE, which the players handle as a stream error.
package com.ezviz.stream;

public class c_2 {

    public static final int NO_DEVICE = -1;

    public void l(EZStreamCallback callback) {
    }

    public void n(boolean statusEnabled) {
    }

    /** Starts the live preview. */
    public int m() {
        return NO_DEVICE;
    }

    /** Starts a recorded playback. */
    public int f(String startTime, String stopTime, String cloudId) {
        return NO_DEVICE;
    }

    /** Starts a cloud download. */
    public int o(DownloadCloudParam param) {
        return NO_DEVICE;
    }

    /** Starts with the given parameters. */
    public int g(InitParam param) {
        return NO_DEVICE;
    }

    public void e() {
    }

    public void i() {
    }

    public void j() {
    }

    public void k(int port) {
    }

    /** Stream state; -1 when no stream runs. */
    public int h() {
        return -1;
    }

    /** Stream attributes as JSON; none without a stream. */
    public String d() {
        return null;
    }

    /** Releases the client. */
    public void c() {
    }
}
