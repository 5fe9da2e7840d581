package com.ellaren.control.callback;

/**
 * Result callback with a String result, an error object and a completion event.
 */
public interface ResultCallback2 {
    void onResult(String result);
    void onError(Object message);
    void onComplete();
}
