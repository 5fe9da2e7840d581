// Stand-in for the Intelbras cameras the EZVIZ SDK reaches (devices, not code to be had): one per serial. It is on a
// network once installed (the app opens streams only of the cameras on its list) or once it heard Wi-Fi credentials
// from the SDK's Wi-Fi configuration (over the air on a device; here a call), and keeps the last ones it heard. Its
// live stream's header carries its picture size, 1280×720; it sends no picture.
package com.ezviz.stream;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class Device {
    private static final Map<String, Device> DEVICES = new HashMap<>();

    private boolean online;
    private String ssid;
    private String password;

    public static synchronized Device of(String serial) {
        return DEVICES.computeIfAbsent(serial, s -> new Device());
    }

    /** The SDK's Wi-Fi configuration: the camera with the serial hears the network's name and password, and joins it. */
    public static void configWifi(String serial, String ssid, String password) {
        Device device = of(serial);
        synchronized (device) {
            device.ssid = ssid;
            device.password = password;
            device.online = true;
        }
    }

    /** The camera is installed, so on its network. */
    synchronized void install() {
        online = true;
    }

    public synchronized boolean online() {
        return online;
    }

    /** The Wi-Fi network it heard last: name and password. */
    public synchronized String[] network() {
        return new String[]{ssid, password};
    }

    /** The live stream's header: width and height. */
    byte[] header() {
        return ByteBuffer.allocate(8).putInt(1280).putInt(720).array();
    }
}
