/*
 * Checked exception created either bare or wrapping a lower-level cause.
 */
package com.ellaren.utils.exceptions;

public class LiveVideoException extends Exception {

    public LiveVideoException(){}

    public LiveVideoException(Throwable t){
        super(t);
    }
}
