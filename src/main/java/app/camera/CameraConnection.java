/*
 * Receives connection-state, IO-control, metadata and frame callbacks from the IOTC library for
 * one camera and drops those from other cameras; two of the callbacks also check the channel. Each
 * accepted callback becomes an int event code plus a Bundle. The event goes through a Handler
 * built on the constructing thread's looper, or straight to dispatchEvent when the handler is
 * disabled. dispatchEvent switches on the code, pulls flags or numbers out of the payload bytes,
 * and calls the matching CameraCallback method. streamStarted is the only state the events share:
 * code 99 sets it, and the connecting, connected and error codes clear it.
 */
package app.camera;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.DeviceInfo;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.MyCamera;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.St_SInfo;

/**
 * Overrides the listener callbacks i, G, x, j and H below, each of which checks the camera
 * reference before doing anything; H has an empty body.
 */
public class CameraConnection implements IRegisterIOTCListener {

    /**
     * True between a 99 event and the next connecting, connected or error event; the error path
     * hands the current value to the listener before clearing it.
     */
    private boolean streamStarted;
    private MyCamera camera;
    private DeviceInfo deviceInfo;
    /**
     * May be null; every dispatch branch checks it before calling, so with no listener events go
     * only to logMessage.
     */
    private CameraCallback listener;
    /**
     * Null when disabled, and then events are handled synchronously on whatever thread invoked the
     * library callback.
     */
    private Handler handler;


    /**
     * Leaves every field null and streamStarted false; with a null listener no event reaches any
     * callback.
     */
    public CameraConnection() {

    }

    public CameraConnection(MyCamera camera, DeviceInfo deviceInfo, CameraCallback listener, boolean disableHandler) {

        this.camera = camera;
        this.deviceInfo = deviceInfo;
        this.listener = listener;
        // new Handler(Callback) binds to the calling thread's Looper, so unless disableHandler is
        // true this constructor must run on a thread that has one; handlerCallback is already set
        // here because field initializers run before the constructor body.
        handler = disableHandler ? null : new Handler(handlerCallback);

    }

    /**
     * Turns a queued message back into its code and Bundle; returning false lets the Handler also
     * run its own handleMessage afterwards.
     */
    private Handler.Callback handlerCallback = new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            dispatchEvent(msg.what, msg.getData());
            return false;
        }
    };

    /**
     * Bundle getters return 0 or null for keys the caller did not put, so state events from i
     * arrive with data null, and frame events from x also have uid null and msid 0.
     */
    private void dispatchEvent(int what, Bundle bundle) {
        Bundle my_bundle = bundle;
        my_bundle.getInt("avChannel");
        String uid = my_bundle.getString("uid");
        my_bundle.getInt("channelIndex");
        byte[] data = my_bundle.getByteArray("data");
        int connectionMgt = my_bundle.getInt("msid");
        St_SInfo info = new St_SInfo();
        IOTCAPIs.IOTC_Session_Check(connectionMgt, info);

        // Connection states and IO control message types
        switch (what) {
            case 2:
                // Also reset on code 1, so a fresh connection starts with no stream recorded.
                streamStarted = false;
                logMessage("TutkConnection: connected");
                if (listener != null) {
                    listener.onConnected();
                }
                break;

            case 38401:
                // True only when index 4 exists and equals 1; a null or shorter payload gives
                // false. Example: {0,0,0,0,1} enables, {0,0,0,0,2} does not. The infrared and
                // audio branches below use the same rule.
                boolean enableWifiLed = data != null && data.length > 4 && data[4] == 1;
                logMessage("TutkConnection: Led wifi on - " + enableWifiLed);
                if (listener != null) {
                    listener.setLedWifiEnabled(enableWifiLed);
                }
                break;

            case 38405:
                boolean enableInfraRed = data != null && data.length > 4 && data[4] == 1;
                logMessage("TutkConnection: InfraRed enable - " + enableInfraRed);
                if (listener != null) {
                    listener.setInfraRedEnabled(enableInfraRed);
                }
                break;

            case 38428:
                boolean enable = data != null && data.length > 4 && data[4] == 1;
                logMessage("TutkConnection: Audio enable - " + enable);
                if (listener != null) {
                    listener.setAudioEnabled(enable);
                }
                break;

            case 1:
                streamStarted = false;
                logMessage("TutkConnection: connecting");
                if (listener != null) {
                    listener.onConnecting();
                }
                break;
            case 5:
                logMessage("TutkConnection: wrongPassword");
                if (listener != null) {
                    listener.onWrongPassword();
                }
                break;
            // All six codes share one path; the listener receives streamStarted before it is
            // cleared, so it can tell an error during streaming from one during setup.
            case -20016:
            case -20015:
            case 3:
            case 4:
            case 6:
            case 8:
                logMessage("TutkConnection: error to connecting : " + what);
                if (listener != null) {
                    listener.onConnectionError(streamStarted);
                }
                streamStarted = false;
                break;
            case 20012:
                logMessage("TutkConnection: force reconnection");
                if (listener != null) {
                    listener.onReconnectRequested();
                }
                break;
            // x raises this for every matching frame, so this runs once per frame and
            // onStreamReady is called repeatedly while video flows.
            case 99:
                streamStarted = true;
                if (listener != null) {
                    listener.onStreamReady();
                }
                break;

            // The listener gets the raw array first; the results of Packet.a at offsets 32, 40 and
            // 44 go only into a log string, with the value from 32 shown dotted by intToIp.
            case 817:
                if (listener != null) {
                    listener.onDeviceInfo(data);
                }
                if (data != null) {
                    int deviceCount = Packet.a(data, 40);
                    int freeDisk = Packet.a(data, 44);
                    int cameraVersion = Packet.a(data, 32);
                    String camverStr = intToIp(cameraVersion);
                    String info3 = "Camera information: UID - " + uid + "- * - " + "Camera Version: " + camverStr + " - * - Total Disk: " + deviceCount + " - * - Free Disk: " + freeDisk;
                    logMessage("TutkConnection: " + info3);
                }
                break;

            case 819:
                // True only when the first byte is 0; a null payload counts as not changed.
                boolean passwordChanged = data != null && data[0] == 0;
                logMessage("TutkConnection: changed password: " + passwordChanged);
                if (listener != null) {
                    listener.onPasswordChanged(passwordChanged);
                }
                break;

            case 883:
                // Java bytes are signed, so a byte of 200 at index 4 arrives as -56; a null or
                // short payload gives 0.
                int videoMode = data != null && data.length > 4 ? data[4] : 0;
                logMessage("TutkConnection: videoMode - " + videoMode);
                if (listener != null) {
                    listener.onVideoModeChanged(videoMode);
                }
                break;

            case 38433:
                // Falls back to 15 when the payload is null or has no index 4.
                int fps = data != null && data.length > 4 ? data[4] : 15;

                logMessage("TutkConnection: fps range - " + fps);
                if (listener != null) {
                    listener.onFpsChanged(fps);
                }
                // falls through to the audio error log
            case -20012:
                logMessage("TutkConnection: error on audio");
                break;

            case 807: {
                // Reports -1 when there is no payload, otherwise the result of Packet.a at offset
                // 4.
                int motion = data != null ? Packet.a(data, 4) : -1;
                logMessage("TutkConnection: motionDetection - " + motion);
                if (listener != null) {
                    listener.onMotionDetected(motion);
                }
                break;
            }

            case 38425: {
                // Same index-4 rule as the video mode: a null or short payload reports 0.
                int progress = data != null && data.length > 4 ? data[4] : 0;
                logMessage("TutkConnection: update Progress - " + progress);
                if (listener != null) {
                    listener.onUpdateProgress(progress);
                }
                break;
            }

            // The payload is passed on unparsed and may be null, as in the two branches after this
            // one.
            case 38426: {
                if (listener != null) {
                    listener.onUpdateResult(data);
                }
                break;
            }

            case 38424:
                if (listener != null) {
                    listener.onConfigReceived(data);
                }
                break;

            case 897:
                if (listener != null) {
                    listener.onDataReceived(data);
                }
                break;
        }
    }

    @Override
    public void i(Camera camera, int state) {
        // Reference comparison; only the wrapped camera's events pass, and no channel is checked
        // here.
        if (this.camera == camera) {

            Bundle bundle = new Bundle();
            bundle.putString("uid", deviceInfo.UID);
            bundle.putInt("channelIndex", deviceInfo.ChannelIndex);
            bundle.putInt("msid", this.camera.J());

            // With a handler the event is queued and handled later on the handler's thread;
            // without one it is handled before this method returns.
            if (handler != null) {
                Message msg = handler.obtainMessage();
                msg.what = state;
                msg.setData(bundle);
                handler.sendMessage(msg);
            } else {

                dispatchEvent(state, bundle);

            }

        }
    }

    @Override
    public void G(Camera camera, int avChannel, int result) {
        // Requires both the same camera object and the channel index taken from deviceInfo.
        if (this.camera == camera && avChannel == deviceInfo.ChannelIndex) {


            Bundle bundle = new Bundle();
            bundle.putInt("avChannel", avChannel);
            bundle.putString("uid", deviceInfo.UID);
            bundle.putInt("channelIndex", deviceInfo.ChannelIndex);
            bundle.putInt("msid", this.camera.J());

            if (handler != null) {
                Message msg = handler.obtainMessage();
                msg.what = result;
                msg.setData(bundle);
                handler.sendMessage(msg);
            } else {
                dispatchEvent(result, bundle);
            }
        }
    }

    @Override
    public void x(Camera camera, int avChannel, Bitmap bmp) {
        // The bitmap is not forwarded; each matching frame becomes one 99 event whose Bundle holds
        // only the channel.
        if (this.camera == camera && avChannel == deviceInfo.ChannelIndex) {

            Bundle bundle = new Bundle();
            bundle.putInt("avChannel", avChannel);

            if (handler != null) {
                Message msg = handler.obtainMessage();
                msg.what = 99;
                msg.setData(bundle);
                handler.sendMessage(msg);
            } else {
                dispatchEvent(99, bundle);
            }

        }
    }

    @Override
    public void j(Camera camera, int avChannel, int metaDataType, byte[] data) {
        // Matches on camera only, so metadata from any channel of that camera is dispatched, with
        // the payload stored under data.
        if (this.camera == camera) {

            Bundle bundle = new Bundle();
            bundle.putInt("avChannel", avChannel);
            bundle.putByteArray("data", data);
            bundle.putString("uid", deviceInfo.UID);
            bundle.putInt("channelIndex", deviceInfo.ChannelIndex);
            bundle.putInt("msid", this.camera.J());

            if (handler != null) {
                Message msg = handler.obtainMessage();
                // The metadata type is used directly as the event code, sharing one switch with
                // the state codes from i and the result codes from G.
                msg.what = metaDataType;
                msg.setData(bundle);
                handler.sendMessage(msg);
            } else {
                dispatchEvent(metaDataType, bundle);
            }

        }
    }

    /**
     * Statistics callback; all its arguments are ignored.
     */
    @Override
    public void H(Camera camera, int avChannel, long bitRate, int frameRate, int onlineCount, int frameCount, int incompleteFrameCount) {

    }

    /**
     * Metodo para reconhecer a versao do firmware
     */

    public String intToIp(int i) {
        byte[] bit = new byte[4];
        StringBuffer sb = new StringBuffer();

        /*
         *这里是把每字节都按高低顺序放到bit[]字节数组中 256 =2**8
         ***/
        bit[3] = (byte) (i);              //取最低字节
        bit[2] = (byte) (i >>> 8);        //取次低字节
        bit[1] = (byte) (i >>> 16);       //取次高字节
        bit[0] = (byte) (i >>> 24);      //取最高字节
        // & 0xff turns each signed byte back into 0..255, so a byte of -1 prints as 255.
        sb.append(bit[0] & 0xff).append('.');

        sb.append(bit[1] & 0xff).append('.');
        sb.append(bit[2] & 0xff).append('.');
        sb.append(bit[3] & 0xff);
        return sb.toString();
    }

    public void logMessage(String msg) {
        // Logging is disabled.
    }


    /**
     * Implemented by the owner of the connection; dispatchEvent calls every method here, on the
     * handler's thread when a handler exists.
     */
    public interface CameraCallback {
        void onConfigReceived(byte[] data);

        void setInfraRedEnabled(boolean enable);

        void onDeviceInfo(byte[] data);

        void onMotionDetected(int motion);

        void onConnectionError(boolean streamStarted);

        void onUpdateProgress(int progress);

        void onReconnectRequested();

        void setAudioEnabled(boolean enable);

        void setLedWifiEnabled(boolean enable);

        void onConnected();

        void onStreamReady();

        void onPasswordChanged(boolean changed);

        void onFpsChanged(int fps);

        void onUpdateResult(byte[] data);

        void onVideoModeChanged(int videoMode);

        void onDataReceived(byte[] data);

        void onWrongPassword();

        void onConnecting();
    }
}
