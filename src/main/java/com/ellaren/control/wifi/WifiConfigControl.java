/*
 * Sends Wi-Fi credentials to a camera during setup and reports the outcome through a
 * WifiConfigListener. configureWifi starts the vendor SDK. For ZOWEE it begins smart connect, then
 * a scan timer that polls tryConnect and a 31 s timeout timer. For INTELBRAS it registers the
 * device with its serial and the credentials. stopTimers is the shared synchronized finish: it
 * stops the SDK, and only the call that finds a timer still set gets true, so onConfigured fires
 * once, whichever timer wins.
 */
package com.ellaren.control.wifi;

import android.app.Activity;

import com.ellaren.auth.CameraBrand;
import com.ellaren.control.callback.WifiConfigListener;
import com.ellaren.model.Camera2;
import com.ellaren.smartcam.setup.SetupFragment;
import com.ellaren.util.BreadcrumbLogger;

import app.device.callback.ActionCallback;
import app.device.cloud.CameraSource;
import app.device.cloud.DeviceApi;
import app.device.cloud.DeviceInfoParser;
import camera.connect.CameraConnector;
import camera.connect.CameraLogin;

import java.util.Timer;
import java.util.TimerTask;

public class WifiConfigControl extends SetupFragment {

    //region fields

    private Camera2 device;
    /**
     * Created on the first scan tick and reused by later ones.
     */
    private CameraLogin zoweeWifi;
    /**
     * The timers are non-null only while an attempt is running; stopTimers nulls both.
     */
    protected Timer scanTimer;
    protected Timer rebootTimer;
    WifiConfigListener wifiListener;

    //endregion

    //region methods

    /**
     * Start wifi check based on vendor type.
     */
    private void startWifiCheck() {
        scanTimer = new Timer();
        // First try after 2000 ms, then every 10000 ms with fixed delay, so quick tries run at
        // about 2, 12 and 22 s before the 31 s timeout.
        scanTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                boolean wifiSuccess = false;
                try {
                    if (getVendor() == CameraBrand.ZOWEE) {
                        if(zoweeWifi == null ){
                            zoweeWifi = new CameraLogin();
                        }
                        // Under any other vendor wifiSuccess stays false, so the scan never ends
                        // the attempt on its own.
                        wifiSuccess = zoweeWifi.tryConnect(device.getStreamName());
                    }
                    // stopTimers is evaluated only after a success, so a failed try keeps polling.
                    if (wifiSuccess && stopTimers()) {
                        wifiListener.onConfigured(true);
                    }
                } catch (Exception e) {
                    // Any exception ends the attempt as failed, and reports it only if this call
                    // stopped the timers.
                    BreadcrumbLogger.logExceptionWithMessage(e, "checkConfigure wifi");
                    if (stopTimers()) {
                        wifiListener.onConfigured(false);
                    }
                }
            }
        }, 2000, 10000);
    }


    /***
     * Stop timers and disconnect sdks depending on the vendor type
     * @return if the timers were stopped
     */
    protected synchronized boolean stopTimers() {
        if (getVendor() == CameraBrand.ZOWEE) {
            CameraConnector.stopSmartConnect();
            CameraConnector.stopConnect();
        } else if (getVendor() == CameraBrand.INTELBRAS){
            DeviceApi.logoutSdk();
        }
        // The SDK is stopped before this check, so every call stops it, but only the first call
        // after the timers start returns true.
        if (rebootTimer == null && scanTimer == null) {
            return false;
        }
        if (rebootTimer != null) {
            rebootTimer.cancel();
        }
        if (scanTimer != null) {
            scanTimer.cancel();
        }
        rebootTimer = null;
        scanTimer = null;
        return true;
    }

    /***
     * Start wifi configuration. Applies the rigt wifi to vendor given the vendor type.
     *
     * @param activity
     * @param device
     * @param listener
     */
    public void configureWifi(Activity activity, Camera2 device, WifiConfigListener listener) {
        this.device = device;
        this.wifiListener = listener;
        if (getVendor() == CameraBrand.ZOWEE) {
            try {
                // A missing native library surfaces as UnsatisfiedLinkError; it is reported
                // through onError and no timers start.
                CameraConnector.startSmartConnect(device.getWifiSsid(), device.getWifiPassword());
            } catch (UnsatisfiedLinkError e) {
                BreadcrumbLogger.logExceptionWithMessage(e, "configureWifi");
                listener.onError();
                return;
            }
            startWifiCheck();
            startRebootTimeout();
        } else if (getVendor() == CameraBrand.INTELBRAS) {
            CameraSource cameraSource = DeviceInfoParser.parse(device.getStreamName());
            if (cameraSource == null) {
                listener.onError();
                return;
            }
            // INTELBRAS starts no timers here; an SDK failure is reported and ends the setup.
            final boolean[] failed = new boolean[1];
            // failed only catches a failure delivered before addDeviceWithKey returns; a later
            // failure reaches onError after onStarted.
            DeviceApi.addDeviceWithKey(activity, cameraSource.getSerial(), device.getWifiSsid(), device.getWifiPassword(), new ActionCallback() {
                @Override
                public void onFailure() {
                    failed[0] = true;
                    listener.onError();
                }
            });
            if (failed[0]) {
                return;
            }
        }
        // Reached for ZOWEE after the timers start, for INTELBRAS when no immediate failure
        // occurred, and for any other vendor with nothing started.
        listener.onStarted();
    }

    /**
     * Start reboot timeout for the given vendor type
     */
    public void startRebootTimeout() {
        rebootTimer = new Timer();
        rebootTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Quits when a scan already finished the attempt or the activity is gone;
                // otherwise this call to stopTimers claimed the result.
                if (!stopTimers() || getActivity() == null || getActivity().isFinishing())
                    return;
                if (getVendor() == CameraBrand.ZOWEE) {
                    CameraConnector.stopSmartConnect();
                    CameraConnector.stopConnect();
                } else if (getVendor() == CameraBrand.INTELBRAS) {
                    DeviceApi.logoutSdk();
                    wifiListener.onConfigured(true);
                    //Intelbras always reports success on timeout.
                    return;
                }
                // ZOWEE and any other vendor report failure on timeout.
                wifiListener.onConfigured(false);
            }
        }, 31000);
    }
    //endregion
}
