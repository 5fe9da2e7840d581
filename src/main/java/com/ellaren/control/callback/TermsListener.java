package com.ellaren.control.callback;

/**
 * The interface Terms listener.
 */
public interface TermsListener {
    /**
     * On terms loaded.
     *
     * @param terms the terms text
     */
    void onTermsLoaded(String terms);

    /**
     * On terms accepted.
     */
    void onTermsAccepted();

    void onUnauthorized();

    void onNoPermission();

    void onError(Object error);
}
