/*
 * Bare checked exception: no message, no cause, just the default constructor.
 */
package com.ellaren.ui.view.timeline.exceptions;

public class FragmentManagerNotSetException extends Exception {
}
