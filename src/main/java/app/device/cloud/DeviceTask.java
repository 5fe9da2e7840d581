/*
 * Runs device status checks on a background thread and adds devices parsed from a camera's stream
 * name. startWork starts a DeviceCheckRunnable, cancelWork interrupts it, and connectDevice hands
 * the parsed serial and code to DeviceApi.addDevice, passing the original device on when it is
 * found.
 */
package app.device.cloud;

import android.app.Activity;

import app.device.callback.DeviceCallback;
import app.setup.step.SetupStepListener;
import com.ellaren.model.Camera2;

public class DeviceTask {

    public Thread workerThread = null;

    /**
     * Returns true only when a thread existed and was not already interrupted; the reference is
     * cleared either way, so a second call returns false.
     */
    public boolean cancelWork() {
        boolean couldCancel = false;
        if (workerThread != null && !workerThread.isInterrupted()) {
            workerThread.interrupt();
            couldCancel = true;
        }
        workerThread = null;
        return couldCancel;
    }

    public void startWork(CameraSource deviceSource, SetupStepListener checkResult) {
        // Overwrites workerThread, so a later cancelWork reaches only the newest thread.
        workerThread = new Thread(new DeviceCheckRunnable(this, deviceSource, checkResult));
        workerThread.start();
    }

    // Parses the device's stream name and, when it is valid, adds the device by its serial
    // and validation code.
    public void connectDevice(final Activity activity, Camera2 device,
                              final DeviceCallback callback) {
        // When parse returns null, for example when the stream name lacks four fields, the
        // callback is never called.
        CameraSource deviceInfo = DeviceInfoParser.parse(device.getStreamName());
        if (deviceInfo != null) {
            DeviceApi.addDevice(activity, deviceInfo.getSerial(), deviceInfo.getValidateCode(),
                    new DeviceCallback() {
                        @Override
                        public void onSuccess() {
                            callback.onSuccess();
                        }

                        @Override
                        public void onError() {
                            callback.onError();
                        }

                        // The cloud names no device, so the one being added is handed on.
                        @Override
                        public void onDeviceFound(Camera2 found) {
                            callback.onDeviceFound(device);
                        }
                    });
        }
    }

}
