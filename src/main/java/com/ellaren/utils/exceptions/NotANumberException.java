/*
 * Checked exception carrying no message or cause; only a no-argument constructor exists.
 */
package com.ellaren.utils.exceptions;

public class NotANumberException extends Exception{

public NotANumberException(){

    }
}
