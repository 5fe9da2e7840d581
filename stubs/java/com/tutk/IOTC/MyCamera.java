// Stand-in for the TUTK SDK's MyCamera (not served; a device SDK): the app's link to one of its installed cameras (see
// Device). Connecting opens a session; the AV start logs in with the password, and the camera then reports its stream
// (state 99, with no picture: nothing renders frames here) or a wrong password (5), and answers IO control
// requests. Events reach the listeners on the main thread, in the order the camera sends them. Member names are the
// app's bundled copy's.
package com.tutk.IOTC;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;
import java.util.function.Consumer;

public class MyCamera extends Camera {
    private final String name;
    private final String uid;
    private final String user;
    private final String password;
    private final String uuid = UUID.randomUUID().toString();
    private final Handler events = new Handler(Looper.getMainLooper());
    private int session = -1;
    private boolean channelStarted;

    public MyCamera(String name, String uid, String user, String password) {
        this.name = name;
        this.uid = uid;
        this.user = user;
        this.password = password;
    }

    /** Name. */
    public String g0() {
        return name;
    }

    /** Password. */
    public String h0() {
        return password;
    }

    /** UID. */
    public String i0() {
        return uid;
    }

    /** UUID of this camera object. */
    public String j0() {
        return uuid;
    }

    /** Registers a listener. */
    public boolean P(IRegisterIOTCListener listener) {
        return listeners.add(listener);
    }

    /** Unregisters a listener. */
    public boolean f0(IRegisterIOTCListener listener) {
        return listeners.remove(listener);
    }

    /** Sends an event to the listeners registered when it arrives. */
    private void send(Consumer<IRegisterIOTCListener> event) {
        events.post(() -> {
            for (IRegisterIOTCListener listener : listeners) {
                event.accept(listener);
            }
        });
    }

    /** Connects by UID: the listeners hear "connecting" and then "connected". */
    public void F(String uid) {
        send(listener -> listener.i(this, STATE_CONNECTING));
        Device.of(uid).install();
        session = IOTCAPIs.IOTC_Connect_ByUID(uid);
        send(listener -> listener.i(this, STATE_CONNECTED));
    }

    /** Disconnects. */
    public void G() {
        session = -1;
        channelStarted = false;
    }

    @Override
    public int J() {
        return session;
    }

    /** Whether the session is connected. */
    public boolean N() {
        return session >= 0 && uid.equals(IOTCAPIs.uidOf(session));
    }

    public boolean isConnected() {
        return N();
    }

    /** Whether the AV channel is connected. */
    public boolean O() {
        return channelStarted;
    }

    /** Resumes the open session: the listeners hear its state again. */
    public void R(boolean reconnect) {
        send(listener -> listener.i(this, STATE_CONNECTED));
    }

    /** Starts an AV channel with the view account and password: the stream's state, or a wrong password. */
    public void S(int channel, String account, String password) {
        int result = AVAPIs.avClientStart(session, account.getBytes(), password.getBytes(), 30, new int[]{-1}, channel);
        channelStarted = result >= 0;
        if (channelStarted) {
            send(listener -> listener.G(this, channel, 99));
        } else if (result == AVAPIs.AV_ER_WRONG_PASSWORD) {
            send(listener -> listener.i(this, STATE_WRONG_PASSWORD));
        }
    }

    /** Sends an IO control request over the started AV channel; the camera's replies come back to the listeners. */
    public void Q(int channel, int type, byte[] data) {
        if (channelStarted) {
            Device.of(uid).answer(type, data, (reply, answer) -> send(listener -> listener.j(this, channel, reply, answer)));
        }
    }

    public void T(int channel) {
    }

    public void U(int channel) {
    }

    public void V(int channel) {
    }

    /** Stops the AV channel. */
    public void X(int channel) {
        channelStarted = false;
    }

    public void Z(int channel) {
    }

    public void b0(int channel) {
    }

    public void c0() {
    }

    /** Snapshot of the channel; none without a device. */
    public Bitmap a(int channel) {
        return null;
    }
}
