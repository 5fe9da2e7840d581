// Stand-in for the EZVIZ NPC player SDK (not served; a device stream SDK). There is no device to play from.
package com.ezviz.npcsdk;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.view.SurfaceHolder;

public class a {

    /** Creates a player for the device serial. */
    public static a c(String deviceSerial) {
        return new a();
    }

    public void h(SurfaceHolder holder) {
    }

    public void h(SurfaceTexture texture) {
    }

    public void j(Handler handler) {
    }

    /** Sound on or off. */
    public void g(boolean sound) {
    }

    /** Start; nothing plays without a device. */
    public void k() {
    }

    /** Stop. */
    public void l() {
    }
}
