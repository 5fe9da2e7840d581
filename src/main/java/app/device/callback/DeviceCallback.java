/*
 * Callback for device cloud requests: success, error, or a found device.
 */
package app.device.callback;

import com.ellaren.model.Camera2;

public interface DeviceCallback {

    void onSuccess();

    void onError();

    void onDeviceFound(Camera2 device);

}
