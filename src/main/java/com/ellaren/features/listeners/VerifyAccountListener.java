/*
 * Callbacks through which VerifyAccountTask reports a verification.
 */
package com.ellaren.features.listeners;

/**
 * Outcomes of verifying the signed-in account with the server.
 */
public interface VerifyAccountListener {

    /**
     * Any error other than an unauthorized one, passed on as received.
     */
    void onError(Object error);

    void onVerified();

    /**
     * The server refused the account; message is the reason.
     */
    void onFailure(String message);
}
