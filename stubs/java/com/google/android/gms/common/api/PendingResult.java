// Stand-in for Play services' PendingResult (play-services-base is not served): holds a result that is already there.
package com.google.android.gms.common.api;

public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        // Runs the callback at once, inside this call.
        callback.onResult(result);
    }
}
