// Stand-in for the EZVIZ stream SDK's stream callback (not served): where a stream client hands its data; a callback
// that does not take it (the app's StreamCallbackAdapter) drops it.
package com.ezviz.stream;

public interface EZStreamCallback {

    /** Stream data: the header (type 1), then the stream (type 2). */
    default void onDataCallBack(int dataType, byte[] data, int length) {
    }
}
