// Stand-in for the TUTK SDK's Monitor view (not served; a device SDK): shows the attached camera's frames, of
// which there are none here. Member names are the app's bundled copy's.
package com.tutk.IOTC;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class Monitor extends View {
    private float maxZoom = 1f;
    private Camera camera;
    private int channel;

    public Monitor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    /** Attaches a camera channel. */
    public void d(Camera camera, int channel) {
        this.camera = camera;
        this.channel = channel;
    }

    /** Detaches the camera. */
    public void e() {
        camera = null;
    }
}
