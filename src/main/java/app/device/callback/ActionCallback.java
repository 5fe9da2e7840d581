/*
 * Callback that reports only failure of a device action, through one method.
 */
package app.device.callback;

public interface ActionCallback {

    void onFailure();

}
