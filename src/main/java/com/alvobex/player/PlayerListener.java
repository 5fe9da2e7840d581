/*
 * Declares the callbacks for playback events and settings: start, frames, pause, stop, end,
 * errors, buffering and connection changes, progress as current and duration values, seeks, and
 * full-screen, mute, loop, live and quality.
 */
package com.alvobex.player;

public interface PlayerListener {
   void onStart();

   void onFrame(Object frame);

   void onStop();

   void onPause();

   void setAudioEnabled(boolean enabled);

   void onBufferingChanged(boolean show);

   void onConnectionChanged(boolean show);

   void onReady();

   void onError();

   void onClose();

   void onResume();

   void onProgress(long current, long duration);

   void onSeekTo(long timeMillis);

   void onEnd();

   void onShowChanged(boolean shown, boolean timeout);

   void setFullscreen(boolean enabled);

   void onReset();

   void onRetry();

   void setMuted(boolean enabled);

   void onQualityChanged(int code);

   void setLooping(boolean enabled);

   void setLive(boolean enabled);
}
