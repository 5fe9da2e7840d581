package com.ellaren.utils.billing;

/** Exception thrown when something went wrong with in-app billing */
public class IabException extends Exception {
    /**
     * Package-private and never set here, so this field stays null unless same-package code
     * assigns it.
     */
    IabResult mResult;
}
