/*
 * Implements EZStreamCallback with an empty body and adds no behaviour.
 */
package app.stream.callback;

import com.ezviz.stream.EZStreamCallback;

public class StreamCallbackAdapter implements EZStreamCallback {
}
