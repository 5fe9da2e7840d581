// Stand-in for the EZVIZ stream SDK's stream client (not served; a device stream SDK): the client of one camera's
// stream (the stand-in's Device; the stream id is its serial). A live preview of a camera on its network starts, and
// after a moment the callback gets the stream's header (type 1) and then its data (type 2) every 40 ms until the preview
// stops; the data hold no picture. A camera off its network gives NO_DEVICE, which the players handle as a stream
// error. The other kinds of stream (recordings, cloud downloads) give NO_DEVICE too: the camera keeps none.
package com.ezviz.stream;

public class c_2 {

    public static final int NO_DEVICE = -1;

    private final String streamId;
    private final Device device;
    private EZStreamCallback callback;
    /** The thread sending the running preview; null while none runs. */
    private Thread preview;

    /** The app opens streams only of the cameras on its list, which are installed. */
    c_2(String streamId) {
        this.streamId = streamId;
        device = Device.of(streamId);
        device.install();
    }

    public synchronized void l(EZStreamCallback callback) {
        this.callback = callback;
    }

    public void n(boolean statusEnabled) {
    }

    /** Starts the live preview. */
    public synchronized int m() {
        if (!device.online()) {
            return NO_DEVICE;
        }
        preview = new Thread(() -> {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                return;
            }
            send(1, device.header());
            while (send(2, new byte[0])) {
                try {
                    Thread.sleep(40);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "EZStream " + streamId);
        preview.start();
        return 0;
    }

    /** Hands data of the running preview to the callback; dropped, and false, once the preview stopped. */
    private synchronized boolean send(int type, byte[] data) {
        if (Thread.currentThread() != preview) {
            return false;
        }
        if (callback != null) {
            callback.onDataCallBack(type, data, data.length);
        }
        return true;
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

    /** Stops the live preview. */
    public synchronized void e() {
        preview = null;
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
    public synchronized void c() {
        preview = null;
        callback = null;
    }
}
