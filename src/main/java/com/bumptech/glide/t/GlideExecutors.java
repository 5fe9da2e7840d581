package com.bumptech.glide.t;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Provides the default {@link Executor}s.
 */
public final class GlideExecutors {
  /**
   * Posting only queues the task. It never runs inline, even when execute is called on the main
   * thread.
   */
  private static final Executor MAIN_THREAD_EXECUTOR =
      new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
          handler.post(command);
        }
      };

  private static final Executor DIRECT_EXECUTOR =
      new Executor() {
        @Override
        public void execute(Runnable command) {
          // The task runs on the caller's thread before execute returns, and its exceptions reach
          // the caller.
          command.run();
        }
      };

  private GlideExecutors() { }

  /**
   * Returns an {@link Executor} that will synchronously run any tasks submitted to it.
   */
  public static Executor directExecutor() {
    return DIRECT_EXECUTOR;
  }

  /**
   * Returns an {@link Executor} that will run any tasks submitted to it on the main thread.
   */
  public static Executor mainThreadExecutor() {
    return MAIN_THREAD_EXECUTOR;
  }
}
