/*
 * Wraps another InputStream so that read and skip never throw: an IOException from the wrapped
 * stream is stored for getException, and the call returns -1, or 0 for skip. Callers must check
 * getException after reading, because -1 alone cannot tell end of stream from failure. Instances
 * are recycled through the static POOL: obtain takes one or builds a new one, and release clears
 * it and puts it back.
 */
package com.bumptech.glide.t;

import java.io.IOException;
import java.io.InputStream;
import java.util.Queue;

public class ExceptionCatchingInputStream extends InputStream {
  private static final Queue<ExceptionCatchingInputStream> POOL = k_2.f(0);
  private InputStream wrapped;
  private IOException exception;

  ExceptionCatchingInputStream() {
  }

  public static ExceptionCatchingInputStream obtain(InputStream other) {
    ExceptionCatchingInputStream result;
    // POOL is shared by all callers, so the poll here and the offer in release both lock on it;
    // construction and setup happen outside the lock.
    synchronized (POOL) {
      result = POOL.poll();
    }
    if (result == null) {
      result = new ExceptionCatchingInputStream();
    }
    result.setInputStream(other);
    return result;
  }

  public IOException getException() {
    return exception;
  }

  @Override
  public int available() throws IOException {
    return wrapped.available();
  }

  /**
   * Clears the wrapped {@link InputStream} and any exception and returns the instance to the
   * pool.
   */
  public void release() {
    exception = null;
    wrapped = null;

    synchronized (POOL) {
      POOL.offer(this);
    }
  }

  @Override
  public void close() throws IOException {
    wrapped.close();
  }

  void setInputStream(InputStream toWrap) {
    wrapped = toWrap;
  }

  @Override
  public void mark(int readlimit) {
    wrapped.mark(readlimit);
  }

  @Override
  public boolean markSupported() {
    return wrapped.markSupported();
  }

  @Override
  public int read() {
    int result = -1;
    try {
      result = wrapped.read();
    } catch (IOException e) {
      // The stored exception stays set until release, so a later successful read does not clear
      // it.
      exception = e;
    }
    return result;
  }

  @Override
  public int read(byte[] buffer) {
    int result = -1;
    try {
      result = wrapped.read(buffer);
    } catch (IOException e) {
      exception = e;
    }
    return result;
  }

  @Override
  public int read(byte[] buffer, int byteOffset, int byteCount) {
    int result = -1;
    try {
      result = wrapped.read(buffer, byteOffset, byteCount);
    } catch (IOException e) {
      exception = e;
    }
    return result;
  }

  @Override
  public synchronized void reset() throws IOException {
    wrapped.reset();
  }

  @Override
  public long skip(long byteCount) {
    long result = 0L;
    try {
      result = wrapped.skip(byteCount);
    } catch (IOException e) {
      exception = e;
    }
    return result;
  }
}
