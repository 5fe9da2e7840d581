/*
 * Checked exception with just an explicit no-argument constructor, so no message or cause.
 */
package com.ellaren.utils.exceptions;

public class NotHasFirebaseToken extends Exception {

public NotHasFirebaseToken(){}

}
