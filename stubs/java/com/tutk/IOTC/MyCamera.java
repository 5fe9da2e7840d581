// Stand-in for the TUTK SDK's MyCamera (not served; a device SDK). No device answers: connecting reports a failed
// session, snapshots are null and IO control requests go nowhere. Member names are the app's bundled copy's.
package com.tutk.IOTC;

import android.graphics.Bitmap;

import java.util.UUID;

public class MyCamera extends Camera {
    private final String name;
    private final String uid;
    private final String user;
    private final String password;
    private final String uuid = UUID.randomUUID().toString();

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

    /** Connects by UID: no device answers, so the listeners hear "connecting" and then a failed session. */
    public void F(String uid) {
        for (IRegisterIOTCListener listener : listeners) {
            listener.i(this, STATE_CONNECTING);
        }
        for (IRegisterIOTCListener listener : listeners) {
            listener.i(this, STATE_CONNECT_FAILED);
        }
    }

    /** Disconnects. */
    public void G() {
    }

    /** Whether the session is connected. */
    public boolean N() {
        return false;
    }

    public boolean isConnected() {
        return N();
    }

    /** Whether the AV channel is connected. */
    public boolean O() {
        return false;
    }

    public void R(boolean reconnect) {
    }

    /** Starts an AV channel with the view account and password (user is the default account). */
    public void S(int channel, String account, String password) {
    }

    /** Sends an IO control request. */
    public void Q(int channel, int type, byte[] data) {
    }

    public void T(int channel) {
    }

    public void U(int channel) {
    }

    public void V(int channel) {
    }

    public void X(int channel) {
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
