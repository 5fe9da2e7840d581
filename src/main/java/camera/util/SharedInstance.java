/*
 * Exposes a static SharedInstance reference through getInstance and declares getSettings returning
 * Settings.
 */
package camera.util;

import camera.core.model.parcel.Settings;

public class SharedInstance {
    private static SharedInstance instance;

    public static SharedInstance getInstance() {
        return instance;
    }

    public Settings getSettings() {
        throw null;
    }
}
