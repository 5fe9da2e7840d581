package com.ellaren.control.callback;

import com.ellaren.model.PushSettings;

import java.util.Date;

/**
 * The interface Config callback.
 */
public interface ConfigCallback {
    /**
     * On error.
     *
     * @param message the message
     */
    void onError(Object message);

    /**
     * On unauthorized.
     */
    void onUnauthorized();

    /**
     * On settings loaded.
     *
     * @param pushSettings the push settings
     */
    void onSettingsLoaded(PushSettings pushSettings);

    /**
     * On settings updated.
     *
     * @param pushSettings the push settings
     */
    void onSettingsUpdated(PushSettings pushSettings);

    /**
     * The interface Date selection listener.
     */
    interface DateSelectionListener {
        /**
         * On date selected.
         *
         * @param date the date
         */
        void onDateSelected(Date date);
    }
}
