/*
 * One no-argument method per failing device state, so a caller reacts to each outcome separately.
 */
package app.device.callback;

/**
 * One outcome per device state the cloud status query can report.
 */
public interface DeviceStatusCallback {

    void onOfflineUnbound();

    void onUnknownError();

    void onOffline();

    void onNotAdded();

    void onNotExist();

    void onWrongFunction();
}
