package com.ellaren.utils.billing;

/**
 * Exception thrown when a second in-app billing operation is started while a previous
 * asynchronous in-app billing request has not yet completed.
 */
public class IabHelper$IabAsyncInProgressException extends Exception {
}
