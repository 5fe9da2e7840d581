/*
 * Checked exception offering three constructors: empty, with a message, or wrapping a cause.
 */
package com.ellaren.utils.exceptions;

/**
 * Exception used in Sentry logging.
 */
public class SentryException extends Exception {

    public SentryException(){}

    public SentryException(String string){super(string);}

    public SentryException(Throwable throwable){super(throwable);}
}
