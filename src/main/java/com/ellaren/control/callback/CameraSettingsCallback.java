package com.ellaren.control.callback;

/**
 * Reports the result of renaming a camera; failures carry an untyped message.
 */
public interface CameraSettingsCallback extends BaseListener {
    /**
     * On success.
     *
     * @param newName the new name
     */
    void onNameChanged(String newName);

    /**
     * On failure.
     *
     * @param messageResource the message resource
     */
    void onFailure(Object messageResource);
}
