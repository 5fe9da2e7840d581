/*
 * Maps each device status onto a setup step listener call: offline and unbound to onStart, unknown
 * error to onFailure, offline to onSuccess, not added or wrong function to setBusy(true), and not
 * existing to onCancel.
 */
package app.device.cloud;

import app.device.callback.DeviceStatusCallback;

class StatusCallback implements DeviceStatusCallback {

    final DeviceCheckRunnable runnable;

    StatusCallback(DeviceCheckRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onOfflineUnbound() {
        runnable.listener.onStart();
    }

    @Override
    public void onUnknownError() {
        runnable.listener.onFailure();
    }

    @Override
    public void onOffline() {
        runnable.listener.onSuccess();
    }

    @Override
    public void onNotAdded() {
        runnable.listener.setBusy(true);
    }

    @Override
    public void onNotExist() {
        runnable.listener.onCancel();
    }

    @Override
    public void onWrongFunction() {
        runnable.listener.setBusy(true);
    }

}
