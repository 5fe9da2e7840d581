/*
 * Checked exception without message or cause, built only through its empty constructor.
 */
package com.ellaren.utils.exceptions;

public class NotHasPermissionException extends Exception {

public NotHasPermissionException(){}

}
