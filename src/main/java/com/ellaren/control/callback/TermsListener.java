package com.ellaren.control.callback;

/**
 * The interface Terms listener.
 */
public interface TermsListener extends Callback {
    /**
     * On accept.
     */
    void onAccept();

    /**
     * On link clicked.
     *
     * @param url the url
     */
    void onLinkClicked(String url);
}
