/*
 * Manages connections to cameras from the TUTK IOTC library. Two static maps, keyed by the camera
 * string and guarded by the class lock, hold one MyCamera and one DeviceInfo per registered camera
 * and are shared by all instances; each instance selects one pair into its camera and deviceInfo
 * fields. The calls fit together as: register through the constructor or connectOnly, then
 * startTutkCamera to attach a CameraConnection session and send setup requests, then stopShow or
 * releaseSession, while stopAllCameras clears the maps for every instance. Most per-camera methods
 * do nothing until both selected fields are set.
 */
package com.alvobex.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import app.camera.CameraConnection;
import com.ellaren.ffmpegcamerite.FFmpegDecoderEllaren;
import com.ellaren.util.BreadcrumbLogger;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.DeviceInfo;
import com.tutk.IOTC.MyCamera;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TutkConnection {
   /**
    * Null until the first registration and again after stopAllCameras.
    */
   private static Map<String, MyCamera> cameras;
   private static Map<String, DeviceInfo> deviceInfos;
   private MyCamera camera;
   private DeviceInfo deviceInfo;
   private Context context;
   /**
    * Session handed to camera.P in startTutkCamera and passed to f0 in releaseSession.
    */
   private CameraConnection session;
   private CameraConnection.CameraCallback streamListener;
   /**
    * Last value returned by camera.O() in stopShow; disconnectCamera returns it as well.
    */
   private boolean showing = false;

   public TutkConnection() {
   }

   public TutkConnection(MyCamera camera, DeviceInfo deviceInfo) {
      this.camera = camera;
      this.deviceInfo = deviceInfo;
   }

   /**
    * Registers under identifier as the map key and keeps the listener for the sessions
    * startTutkCamera creates later.
    */
   public TutkConnection(String key, String identifier, String account, String password, CameraConnection.CameraCallback listener) {
      this.registerCamera(key, identifier, account, password);
      this.streamListener = listener;
   }

   /**
    * Any exception is logged and swallowed, so callers need no handling.
    */
   public static void startCameras() {
      try {
         Camera.K();
      } catch (Exception e) {
         BreadcrumbLogger.logExceptionWithMessage(e, "startMyCameras");
      }

   }

   public static void stopAllCameras() {
      (new Thread(new Runnable() {
         @Override
         public void run() {
            synchronized (TutkConnection.class) {
               if (TutkConnection.cameras != null) {
                  try {
                     TutkConnection.log("stopTutkCameras ");
                     Iterator<String> keys = TutkConnection.cameras.keySet().iterator();

                     while(keys.hasNext()) {
                        String key = keys.next();
                        MyCamera camera = TutkConnection.cameras.get(key);
                        // Null entries are skipped; an exception ends the loop, yet the maps are
                        // still cleared afterwards.
                        if (camera != null) {
                           camera.G();
                        }
                     }
                  } catch (Exception e) {
                     BreadcrumbLogger.logExceptionWithMessage(e, "TutkConnection error to finsh tutkCamera");
                  }
               }

               TutkConnection.cameras = null;
               TutkConnection.deviceInfos = null;
            }

            try {
               TutkConnection.log("stopMyCamera");
               Camera.e0();
            } catch (Exception e) {
               BreadcrumbLogger.logExceptionWithMessage(e, "TutkConnection error uninit MyCamera");
            }

         }
      })).start();
   }

   private static void log(String msg) {
      BreadcrumbLogger.addBreadcrumbWithDetail("TutkConnection", msg);
   }

   /**
    * Creates the maps on first use. An existing key keeps its old camera and record, so new
    * credentials for the same key are ignored.
    */
   private void registerCamera(String uid, String camera, String user, String password) {
      synchronized (TutkConnection.class) {
         if (cameras == null) {
            cameras = new HashMap<>();
         }

         if (deviceInfos == null) {
            deviceInfos = new HashMap<>();
         }

         if (!cameras.containsKey(camera)) {
            MyCamera myCamera = new MyCamera(uid, camera, user, password);
            DeviceInfo info = this.buildDeviceInfo(myCamera);
            cameras.put(camera, myCamera);
            deviceInfos.put(camera, info);
         }
      }
   }

   private DeviceInfo buildDeviceInfo(MyCamera camera) {
      String viewAccount = camera.g0();
      String viewPassword = camera.i0();
      String username = camera.h0();
      // The record always gets id 1 and the same remaining literals; VideoQuality is then set to 4
      // for every camera.
      DeviceInfo info = new DeviceInfo(1L, camera.j0(), viewAccount, viewPassword, "admin", username, "", 3, 0, null);
      info.VideoQuality = 4;
      return info;
   }

   private boolean hasActiveCamera() {
      return this.camera != null && this.deviceInfo != null;
   }

   public void stopPlayback() {
      if (this.hasActiveCamera()) {
         this.camera.T(this.deviceInfo.ChannelIndex);
      }

   }

   /**
    * U is always called on the channel; for a call video is then started, otherwise force makes it
    * call stopPlayback right away.
    */
   public void showVideo(boolean isCall, boolean force) {
      if (this.hasActiveCamera()) {
         log("startShow");
         this.camera.U(this.deviceInfo.ChannelIndex);
         if (!isCall) {
            if (force) {
               this.stopPlayback();
            }
         } else {
            this.startVideo();
         }

      }
   }

   public void startVideo() {
      if (this.hasActiveCamera()) {
         this.camera.V(this.deviceInfo.ChannelIndex);
      }

   }

   public boolean connectCamera(String camera) {
      return this.startTutkCamera(camera, false);
   }

   /**
    * Returns true only when the key is registered and the FFmpeg decoder has loaded; any
    * exception, including one from maps not yet created, is logged and gives false.
    */
   public boolean startTutkCamera(String camera, boolean sound) {
      try {
         if (!Camera.M()) {
            Camera.K();
         }

         // Reports the decoder load error only once, because the SendSentry flag is saved before
         // capturing; it needs setContext to have been called.
         if (!FFmpegDecoderEllaren.isLoaded && this.getContext() != null) {
            SharedPreferences pref = this.context.getSharedPreferences("SendSentry", 0);
            if (!pref.getBoolean("send", false)) {
               SharedPreferences.Editor editor = pref.edit();
               editor.putBoolean("send", true);
               editor.apply();
               BreadcrumbLogger.captureInfo("Error to start ffmpeg", FFmpegDecoderEllaren.loadError);
            }
         }

         boolean known;
         // Check and lookup share the lock, so stopAllCameras cannot clear the maps between them.
         synchronized (TutkConnection.class) {
            known = cameras.containsKey(camera) && FFmpegDecoderEllaren.isLoaded;
            if (known) {
               this.camera = cameras.get(camera);
               this.deviceInfo = deviceInfos.get(camera);
            }
         }
         if (known) {
            log("StartTutkCamera");
            // A fresh session is made on every start, wrapping the listener given to the
            // constructor.
            this.session = new CameraConnection(this.camera, this.deviceInfo, this.streamListener, sound);
            this.camera.P(this.session);
            if (!this.camera.N()) {
               if (this.camera.J() != -1) {
                  this.camera.G();
               }

               this.camera.F(this.deviceInfo.UID);
            } else {
               this.camera.R(false);
            }

            // S receives the account and password stored in the DeviceInfo at registration; nine Q
            // requests with fixed command codes follow.
            this.camera.S(0, this.deviceInfo.View_Account, this.deviceInfo.View_Password);
            this.camera.Q(0, 816, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.a());
            this.camera.Q(0, 928, AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.a());
            this.camera.Q(0, 810, AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.a());
            this.camera.Q(0, 38427, AVIOCTRLDEFs.SMsgAVIoctrlGetEnableAudioReq.a(this.deviceInfo.ChannelIndex));
            this.camera.Q(0, 38432, AVIOCTRLDEFs.SMsgAVIoctrlGetFpsReq.a(this.deviceInfo.ChannelIndex));
            this.camera.Q(0, 38400, AVIOCTRLDEFs.SMsgAVIoctrlGetVideoModeReq.a(this.deviceInfo.ChannelIndex));
            this.camera.Q(0, 882, AVIOCTRLDEFs.SMsgAVIoctrlGetVideoModeReq.a(this.deviceInfo.ChannelIndex));
            this.camera.Q(0, 38404, AVIOCTRLDEFs.SMsgAVIoctrlGetVideoModeReq.a(this.deviceInfo.ChannelIndex));
            this.camera.Q(0, 806, AVIOCTRLDEFs.SMsgAVIoctrlGetMotionDetectReq.a(this.deviceInfo.ChannelIndex));
            return true;
         } else {
            return false;
         }
      } catch (Exception e) {
         BreadcrumbLogger.logExceptionWithMessage(e, "TutkConnection error");
         return false;
      }
   }

   /**
    * Detaches the session only if one exists, then always runs stopShow; X runs only when a record
    * is selected.
    */
   public void releaseSession() {
      if (this.camera != null) {
         if (this.session != null) {
            this.camera.f0(this.session);
         }

         this.session = null;
         this.stopShow();
         if (this.deviceInfo != null) {
            this.camera.X(this.deviceInfo.ChannelIndex);
         }
      }

   }

   public void stopStreaming() {
      if (this.hasActiveCamera()) {
         this.camera.Z(this.deviceInfo.ChannelIndex);
      }

   }

   /**
    * Without an active camera, returns the value kept from an earlier call.
    */
   public boolean stopShow() {
      if (this.hasActiveCamera()) {
         log("stopShow");
         this.showing = this.camera.O();
         this.stopStreaming();
         this.stopVideoStream();
         this.camera.b0(this.deviceInfo.ChannelIndex);
      }

      return this.showing;
   }

   public void stopVideoStream() {
      if (this.hasActiveCamera()) {
         this.camera.c0();
      }

   }

   public Bitmap getSnapshot() {
      // Null when no camera and record are selected.
      return this.hasActiveCamera() ? this.camera.a(this.deviceInfo.ChannelIndex) : null;
   }

   public boolean disconnect() {
      return this.disconnectCamera(false);
   }

   /**
    * Selects the registered pair first so disconnectCamera acts on that camera; an unknown key, or
    * no registration yet, gives false.
    */
   public boolean switchToCamera(String camera, boolean keepConnection) {
      if (cameras != null && cameras.containsKey(camera)) {
         this.camera = cameras.get(camera);
         this.deviceInfo = deviceInfos.get(camera);
         return this.disconnectCamera(keepConnection);
      } else {
         return false;
      }
   }

   /**
    * Returns showing as last recorded by stopShow; with the flag true, removeCamera gets the
    * camera's i0 value and the selection is cleared.
    */
   public boolean disconnectCamera(boolean isDisconnect) {
      if (this.hasActiveCamera()) {
         log("forceDisconnect");
         this.camera.G();
      }

      if (isDisconnect) {
         this.removeCamera(this.getCamera().i0());
      }

      return this.showing;
   }

   public Context getContext() {
      return this.context;
   }

   public CameraConnection.CameraCallback getStreamListener() {
      return this.streamListener;
   }

   public MyCamera getCamera() {
      return this.camera;
   }

   public DeviceInfo getDeviceInfo() {
      return this.deviceInfo;
   }

   /**
    * Registers if needed and selects the pair, but creates no session and sends no requests;
    * returns early when N reports true, and logs rather than throws exceptions.
    */
   public void connectOnly(String uid, String camera, String user, String password) {
      try {
         if (!Camera.M()) {
            Camera.K();
         }

         synchronized (TutkConnection.class) {
            this.registerCamera(uid, camera, user, password);
            this.camera = cameras.get(camera);
            this.deviceInfo = deviceInfos.get(camera);
         }
         if (this.camera.N()) {
            return;
         }

         if (this.camera.J() != -1) {
            this.camera.G();
         }

         this.camera.F(this.deviceInfo.UID);
      } catch (Exception e) {
         BreadcrumbLogger.logExceptionWithMessage(e, "onlyStartConnection");
      }

   }

   /**
    * Drops the entry from the shared camera map and clears this instance's selection, so
    * hasActiveCamera is false afterwards.
    */
   public void removeCamera(String camera) {
      cameras.remove(camera);
      this.camera = null;
      this.deviceInfo = null;
   }

   public void updateDeviceName(String name) {
      // stopShow runs before the Q request carrying the new name.
      this.stopShow();
      if (this.hasActiveCamera()) {
         this.camera.Q(0, 38423, AVIOCTRLDEFs.SMsgAVIoctrlUpdateReq.a(this.deviceInfo.ChannelIndex, name));
      }

   }

   /**
    * Must be set before startTutkCamera for the one-time decoder error report to happen.
    */
   public void setContext(Context context) {
      this.context = context;
   }

   /**
    * Sends one Q request with a fixed command code; skipped without an active camera.
    */
   public void setFrameRate(int frameRate) {
      if (this.hasActiveCamera()) {
         this.camera.Q(0, 38434, AVIOCTRLDEFs.SMsgAVIoctrlSetFpsReq.a(0, frameRate));
      }

   }

   public void enableMotionDetection() {
      if (this.camera != null) {
         this.camera.Q(0, 804, AVIOCTRLDEFs.SMsgAVIoctrlSetMotionDetectReq.a(0, 100));
      }

   }

   public void setVideoMode(int videoMode) {
      if (this.hasActiveCamera()) {
         this.camera.Q(0, 880, AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq.a(this.deviceInfo.ChannelIndex, (byte)videoMode));
      }

   }

   public void setPassword(String pass, String newPass) {
      if (this.hasActiveCamera()) {
         this.camera.Q(0, 818, AVIOCTRLDEFs.SMsgAVIoctrlSetPasswdReq.a(pass, newPass));
      }

   }

   public void setAudioMode(int audioMode) {
      if (this.hasActiveCamera()) {
         this.camera.Q(0, 38429, AVIOCTRLDEFs.SMsgAVIoctrlSetEnableAudioReq.a(0, audioMode));
      }

   }

   public void setMirrored(boolean mirror) {
      if (this.hasActiveCamera()) {
         // The boolean becomes byte 1 or 0 in the video-mode payload; setFlipped does the same
         // with its own command code.
         this.camera.Q(0, 38406, AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq.a(this.deviceInfo.ChannelIndex, (byte)(mirror ? 1 : 0)));
      }

   }

   public void setFlipped(boolean flipped) {
      if (this.hasActiveCamera()) {
         this.camera.Q(0, 38402, AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq.a(this.deviceInfo.ChannelIndex, (byte)(flipped ? 1 : 0)));
      }

   }
}
