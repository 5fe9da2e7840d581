/*
 * Builds, on the first getInstance, the process-wide manager for streaming. Unless
 * Switches.enabled is set, the constructor starts the native STUN and CAS clients. It always sets
 * the stream client manager's debug mode from Config.debugMode, installs an error callback that
 * does nothing, and records the device model. SdkContext.application must be set before the first
 * getInstance, or the constructor throws a NullPointerException. getStream returns the held stream
 * if there is one, and otherwise asks SdkContext.
 */
package app.stream;

import android.os.Build;

import app.config.Config;
import app.config.Switches;
import app.log.params.DeviceParams;
import app.model.parcel.StateHolder;
import app.sdk.SdkContext;
import camera.util.Logger;

import com.ezviz.stream.EZStreamClientManager;
import com.hik.CASClient.CASClient;
import com.hik.stunclient.StunClient;

public class AppManager {
    private static AppManager instance;

    /**
     * Volatile, and read under the instance lock in getStream.
     */
    private volatile StateHolder stream = null;
    private DeviceParams deviceInfo;
    private StunClient stunClient = null;
    private int state = -1;

    private String clientId = "";

    private AppManager() {
        if (!Switches.enabled) {
            this.stunClient = StunClient.a();
            CASClient.a();
            initNative();
        }

        EZStreamClientManager.c(SdkContext.application.getApplicationContext()).l(Config.debugMode);
        EZStreamClientManager.c(SdkContext.application.getApplicationContext()).k(new EZStreamClientManager.b() {
            // The callback body is empty, so errors the stream client manager reports here are
            // dropped.
            @Override
            public void a(int errorCode, String errorDesc) {

            }
        });

        deviceInfo = new DeviceParams();
        deviceInfo.name = Build.MODEL;

    }

    public synchronized static AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }

        return instance;
    }

    /**
     * When this object holds no stream, the result comes from SdkContext.getStream.
     */
    public StateHolder getStream() {
        synchronized (this) {
            if (this.stream != null) {
                return this.stream;
            } else {
                return SdkContext.getInstance().getStream();
            }
        }
    }

    public void initNative() {
        // Each native call has its own try, so a failure in the first does not skip stunInit.
        // UnsatisfiedLinkError is an Error rather than an Exception, which is why it is caught by
        // name.
        try {
            if (!Config.debugMode) {
                // Release builds turn on crash reporting; debug builds turn on log printing
                // instead.
                StunClient.a().initCrashReport();
            } else {
                StunClient.a().setLogPrint(true);
            }
        } catch (UnsatisfiedLinkError e) {
            Logger.logStackTrace("AppManager", e.fillInStackTrace());
        }

        try {
            StunClient.a().stunInit();
        } catch (UnsatisfiedLinkError e) {
            Logger.logStackTrace("AppManager", e.fillInStackTrace());
        }
    }
}
