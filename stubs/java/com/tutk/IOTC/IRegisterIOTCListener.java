// Stand-in for the TUTK IOTC SDK's listener interface (not served; a device SDK). Member names are the app's bundled copy's.
package com.tutk.IOTC;

import android.graphics.Bitmap;

/**
 * Empty here; the SDK's class carries the session's details.
 */
public interface IRegisterIOTCListener {
    /** Session state of the connection (1 connecting, 2 connected, other codes failures). */
    void i(Camera camera, int state);

    /** State of an AV channel. */
    void G(Camera camera, int avChannel, int result);

    /** A decoded frame. */
    void x(Camera camera, int avChannel, Bitmap bitmap);

    /** An IO control reply of the given type. */
    void j(Camera camera, int avChannel, int type, byte[] data);

    /** Frame statistics. */
    void H(Camera camera, int avChannel, long bitRate, int frameRate, int onlineCount, int frameCount,
           int incompleteFrameCount);
}
