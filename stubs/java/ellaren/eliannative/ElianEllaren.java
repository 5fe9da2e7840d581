// Stand-in for the Elian smart-connection library (not served; native, broadcasts Wi-Fi credentials to a device).
// Loads fine; with no device in reach the broadcast goes nowhere.
package ellaren.eliannative;

public class ElianEllaren {

    public static boolean loaded = true;
    public static Throwable loadError;

    public void initSmartConnection() {
    }

    public void startSmartConnection(String ssid, String password, String authMode) {
    }

    public void stopSmartConnection() {
    }
}
