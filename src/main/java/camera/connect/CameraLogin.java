/*
 * Logs in to cameras and runs setup connect attempts through three paths: a TutkConnection player
 * login driven by callbacks, a blocking UID connect, and a UID connect raced against a 5-second
 * timer. connectWithTimeout and stopLogin share loginThread and timeoutTimer, and stopLogin
 * cancels both and stops any pending connect through CameraConnector. loginPlayer and
 * validatePassword each fall back once to the "admin" password before reporting onError.
 */
package camera.connect;

import app.setup.step.SetupStepListener;
import app.device.callback.DeviceCallback;
import app.camera.CameraConnection.CameraCallback;
import com.ellaren.model.Camera2;
import com.ellaren.util.BreadcrumbLogger;
import com.alvobex.player.TutkConnection;

import java.util.Timer;
import java.util.TimerTask;

public class CameraLogin {

    /**
     * Outer thread from connectWithTimeout; the connect runs in an inner thread this field does
     * not reference, so stopping it depends on CameraConnector.stopConnect.
     */
    private Thread loginThread = null;
    /**
     * Whether this is non-null decides whether the inner connect thread reports a result or asks
     * for a retry; only stopLogin sets it back to null.
     */
    private Timer timeoutTimer = null;
    private TutkConnection player;
    private boolean retryAdmin = true;

    /**
     * Stops all camera Login process running in Thread.
     * @return boolean True if login running threads has been stopped, otherwise returns false
     */
    public boolean stopLogin(){
        // Returns true if a thread was interrupted or a timer was cancelled; stopConnect runs
        // first so that a blocked connectByUid can return.
        boolean stopped = false;
        CameraConnector.stopConnect();
        if (loginThread != null && !loginThread.isInterrupted()) {
            loginThread.interrupt();
            stopped = true;
        }
        loginThread = null;
        if(timeoutTimer != null){
            timeoutTimer.cancel();
            timeoutTimer = null;
            stopped = true;
        }
        return stopped;
    }

    /**
     * Each call replaces player with a new TutkConnection, and the outcome arrives later through
     * the callbacks below, not as a return value.
     */
    public void loginPlayer(final Camera2 device, final String password, final DeviceCallback cb) {

        // Read once here because the callbacks use it after this method has returned.
        final String devicePass = device.getDevicePassword();

        player = new TutkConnection(device.getTitle(), device.getStreamName(), device.getDeviceLogin(), password, new CameraCallback() {
            @Override
            public void onConnecting() {
            }

            @Override
            public void onConnected() {

            }

            @Override
            public void onStreamReady() {

            }

            @Override
            public void onReconnectRequested() {

            }

            @Override
            public void onConnectionError(boolean i) {
                player.disconnectCamera(true);
                // retryAdmin is never set back to true, so there is only one retry per
                // CameraLogin: the first error reconnects with the same password, and a second
                // error calls cb.onError.
                if (retryAdmin) {
                    retryAdmin = false;
                    loginPlayer(device, password, cb);
                } else {
                    cb.onError();
                }
            }

            @Override
            public void onMotionDetected(int i) {
                player.setPassword(password, devicePass);
            }

            @Override
            public void onVideoModeChanged(int i) {

            }

            @Override
            public void onUpdateProgress(int i) {

            }

            @Override
            public void onFpsChanged(int i) {

            }

            @Override
            public void onConfigReceived(byte[] buffer) {

            }

            @Override
            public void onDataReceived(byte[] buffer) {

            }

            @Override
            public void onWrongPassword() {
                player.disconnectCamera(true);
                // For example, a wrong "1234" reconnects with "admin", and a wrong "admin" ends
                // with cb.onError.
                if (!password.equals("admin")) {
                    loginPlayer(device, "admin", cb);
                } else {
                    cb.onError();
                }
            }

            @Override
            public void onDeviceInfo(byte[] buffer) {

            }

            @Override
            public void onUpdateResult(byte[] buffer) {

            }

            @Override
            public void onPasswordChanged(boolean changed) {
                if(changed) {
                    cb.onDeviceFound(device);
                } else {
                    cb.onError();
                }
                // The connection is closed after the result is reported, whether or not the
                // password changed.
                player.disconnectCamera(true);
            }

            @Override
            public void setInfraRedEnabled(boolean enabled) {

            }

            @Override
            public void setAudioEnabled(boolean enabled) {

            }

            @Override
            public void setLedWifiEnabled(boolean enabled) {

            }
        });
        player.startTutkCamera(device.getStreamName(), true);
    }

    /**
     * Tries to connect to camera with given UID.
     *
     * @param uid_    The camera UID to connect to.
     * @return boolean True if connection was successfully done, otherwise returns false
     * @throws Exception If the connection attempt fails
     */
    public boolean tryConnect(String uid_) throws Exception {
        // Returns true only for a non-negative connect result, after stopping the smart-connection
        // broadcast and any connect; exceptions from connectByUid propagate.
        boolean cancelled = false;
        int error_code = CameraConnector.connectByUid(uid_);
        if (error_code >= 0) {
            CameraConnector.stopSmartConnect();
            CameraConnector.stopConnect();
            cancelled = true;
        }
        return cancelled;
    }

    /**
     * Starts connecting process with the camera with given UID, during setup.
     *
     * @param uid_          The camera UID to connect to.
     * @param setupListener SetupListener
     */
    public void connectWithTimeout(final String uid_, final SetupStepListener setupListener) {

        loginThread = new Thread(new Runnable() {
            @Override
            public void run() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        int err;
                        try {
                            err = CameraConnector.connectByUid(uid_);
                        } catch (Exception e) {
                            BreadcrumbLogger.logException(e);
                            // An exception becomes -27, which takes the same branch as a returned
                            // -27.
                            err = -27;
                        }
                        // The timer task cancels but does not clear the timer, so a result that
                        // arrives after the timeout still lands here: 3 gives setBusy(true), -10
                        // gives onCancel with no setBusy, and any other negative gives
                        // setBusy(false).
                        if (timeoutTimer != null) {
                            timeoutTimer.cancel();
                            if (err == -27) {
                                setupListener.setBusy(false);
                            } else {
                                boolean connected = false;
                                if (err >= 0) {
                                    connected = true;
                                } else if (err == -10) {
                                    setupListener.onCancel();
                                    return;
                                }
                                setupListener.setBusy(connected);
                            }
                        } else {
                            // Reached only when stopLogin cleared the timer before the connect
                            // returned.
                            setupListener.onRetry();
                        }
                    }
                }).start();
            }
        });
        loginThread.start();
        timeoutTimer = new Timer();
        // After 5000 ms, stops the pending connect and reports setBusy(false).
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                CameraConnector.stopConnect();
                setupListener.setBusy(false);
                if (timeoutTimer != null)
                    timeoutTimer.cancel();
            }
        }, 5000);
    }

    /**
     * Runs synchronously; checkAvClient returns false only for a wrong password. In that case a
     * non-admin password is replaced on the device with "admin" and checked again; this recursion
     * ends because the second check already uses "admin".
     */
    public void validatePassword(final Camera2 device, final DeviceCallback cb) throws Exception {

        BreadcrumbLogger.addBreadcrumbWithDetail("SmartCam" + "DeviceName", "validate password");
        if(CameraConnector.checkAvClient(device.getStreamName(), device.getDeviceLogin(), device.getDevicePassword())){
            cb.onDeviceFound(device);
        } else {
            BreadcrumbLogger.addBreadcrumb("SmartCam" + "DeviceName wrong password");
            if (!device.getDevicePassword().equals("admin")) {
                device.setDevicePassword("admin");
                validatePassword(device, cb);
            } else {
                cb.onError();
            }
        }
    }
}
