/*
 * Callbacks for the phone sign-in steps: one set for requesting the SMS code, and a nested set for
 * resending and checking it.
 */
package com.ellaren.data.remote;

/**
 * Outcomes of asking the sign-in service to send the SMS code.
 */
public interface PhoneAuthCallback {

    void onSmsSent();

    void onError(Object error);

    void onCanceled();

    void onFinished();

    /**
     * Outcomes of sending the code again or checking it.
     */
    interface CodeCallback {

        /**
         * Called by PhoneAuthService.validateCode when the server accepts the code.
         */
        void onCodeValidated();

        void onError(Object error);

        void onFinished();

        void onCodeSent();

        void onCanceled();
    }
}
