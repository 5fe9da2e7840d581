/*
 * Checked exception with no added state; only the implicit no-argument constructor exists.
 */
package com.ellaren.ui.view.timeline.exceptions;

public class CameraNotSetException extends Exception {
}
