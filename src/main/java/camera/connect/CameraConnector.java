package camera.connect;

import android.os.Handler;
import android.util.Log;

import ellaren.eliannative.ElianEllaren;

import com.ellaren.utils.exceptions.SentryException;
import com.ellaren.util.BreadcrumbLogger;
import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IOTCAPIs;

/**
 * Wrapper class for IOTC and AV APIs connectivity methods, which makes easier to use them.
 * */

public class CameraConnector {

    /**
     * Only true while IOTC_Connect_ByUID is blocking, so stopConnect calls IOTC_Connect_Stop only
     * during a live attempt.
     */
    private static boolean connecting = false;
    private static ElianEllaren smartConnection;

    public static void stopConnect() {
        if (connecting) {
            IOTCAPIs.IOTC_Connect_Stop();
        }
        connecting = false;
    }

    /**
     * Connects to a camera using its UID
     *
     * @param uid The unique identifier of the camera to connect to
     * @return int Connection status code: a non-negative number means successful connection, otherwise is an unsuccessful one.
     * @throws Exception If the connection attempt fails
     */
    public static int connectByUid(String uid) throws Exception {
        int ret;
        // Initializes the camera layer first if it is not yet ready, so the connect call does not
        // run uninitialized.
        if (!Camera.M()) {
            Camera.K();
        }
        // Set around the blocking call so stopConnect from another thread can interrupt it.
        connecting = true;
        ret = IOTCAPIs.IOTC_Connect_ByUID(uid);
        connecting = false;
        Log.i("retorno", "values: " + ret);
        return ret;
    }

    /**
     * Starts the smart connection broadcasting the network SSID and password; it is stopped after 30 seconds.
     *
     * @param netSsid Network SSID
     * @param netPass Network password
     */
    public static void startSmartConnect(String netSsid, String netPass) {
        if (smartConnection == null) {
            smartConnection = new ElianEllaren();
        }
        // A failed native load is reported and rethrown as a link error instead of calling into
        // the missing library.
        if (!ElianEllaren.loaded) {
            BreadcrumbLogger.captureWarning("Error loading ELIAN", new SentryException(ElianEllaren.loadError));
            throw new UnsatisfiedLinkError(ElianEllaren.loadError.getMessage());
        }
        smartConnection.initSmartConnection();
        smartConnection.startSmartConnection(netSsid, netPass, "0");
        // Auto-stop after 30 seconds; if stopSmartConnect already cleared the field, the delayed
        // task does nothing. The Handler binds to the calling thread's looper, so this must run on
        // a looper thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (smartConnection == null) {
                    return;
                }
                smartConnection.stopSmartConnection();
            }
        }, 30000L);
    }

    /**
     * Stop the smart connection process.
     */
    public static void stopSmartConnect() {
        if (smartConnection != null) {
            smartConnection.stopSmartConnection();
            smartConnection = null;
        }
    }

    /**
     * Checks whether the credentials are valid for a specific camera.
     *
     * @param uid      The camera UID to check credentials for.
     * @param username Device user name used for connection
     * @param password Device password used for connection
     * @return boolean True if connection was successful, otherwise returns false.
     * @throws Exception If the AV module is not available
     */
    public static boolean checkAvClient(String uid, String username, String password) throws Exception {
        int result;
        if (!AVAPIs.a) {
            throw new Exception(AVAPIs.b);
        } else {
            // The third value passed is a 30 second timeout; the returned handle is stopped right
            // away, so only the login result is kept.
            int sid = connectByUid(uid);
            result = AVAPIs.avClientStart(sid, username.getBytes(), password.getBytes(), 30, new int[]{-1}, 0);
            AVAPIs.avClientStop(result);
            if (sid >= 0) {
                IOTCAPIs.IOTC_Session_Close(sid);
            }
            // Only a wrong password counts as bad credentials; any other failure, such as a
            // timeout, still returns true.
            return result != AVAPIs.AV_ER_WRONG_PASSWORD;
        }
    }

}
