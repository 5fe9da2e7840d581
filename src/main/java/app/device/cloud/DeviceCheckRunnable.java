/*
 * Runs one device status check for the source's serial on a worker thread, routing each result to
 * the setup listener through StatusCallback.
 */
package app.device.cloud;

import app.setup.step.SetupStepListener;

class DeviceCheckRunnable implements Runnable {

    final CameraSource source;
    final SetupStepListener listener;

    DeviceCheckRunnable(DeviceTask task, CameraSource deviceSource, SetupStepListener checkResult) {
        this.source = deviceSource;
        this.listener = checkResult;
    }

    @Override
    public void run() {
        DeviceApi.checkDeviceStatus(source.getSerial(), new StatusCallback(this));
    }
}
