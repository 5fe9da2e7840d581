/*
 * Gives empty bodies to part of PlayerListener so subclasses override only what they need; it
 * stays abstract because onStop, onPause, onReady, onError and the other callbacks left out must
 * still be implemented.
 */
package com.alvobex.player;

public abstract class BasePlayerListener implements PlayerListener {
   @Override
   public void onStart() {
   }

   @Override
   public void onFrame(Object frame) {
   }

   @Override
   public void onBufferingChanged(boolean show) {
   }

   @Override
   public void onResume() {
   }

   @Override
   public void onProgress(long current, long duration) {
   }

   @Override
   public void onEnd() {
   }

   @Override
   public void setFullscreen(boolean enabled) {
   }

   @Override
   public void onReset() {
   }

   @Override
   public void setMuted(boolean enabled) {
   }

   @Override
   public void onQualityChanged(int code) {
   }

   @Override
   public void setLooping(boolean enabled) {
   }

   @Override
   public void setLive(boolean enabled) {
   }
}
