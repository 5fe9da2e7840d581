/*
 * Declares a single callback that reports whether a validation succeeded.
 */
package com.ellaren.control.callback;

public interface ValidateListener {
    void onValidated(boolean success);
}
