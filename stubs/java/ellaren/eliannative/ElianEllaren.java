// Stand-in for the Elian smart-connection library (not served; native, broadcasts Wi-Fi credentials to a device).
// Loads fine; while it broadcasts, the cameras in setup within reach take the credentials and join the network
// (the TUTK stand-in's Device).
package ellaren.eliannative;

import com.tutk.IOTC.Device;

public class ElianEllaren {

    public static boolean loaded = true;
    public static Throwable loadError;

    public void initSmartConnection() {
    }

    /**
     * The credentials are ignored; the real library broadcasts them.
     */
    public void startSmartConnection(String ssid, String password, String authMode) {
        Device.broadcast(true);
    }

    public void stopSmartConnection() {
        Device.broadcast(false);
    }
}
