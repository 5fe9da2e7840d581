package com.ellaren.control.callback;

/**
 * Receives settings actions: reset, save and credential changes.
 */
public interface SettingsListener {
    /**
     * On reset.
     */
    void onReset();

    /**
     * Save device settings.
     */
    void onSave();

    /**
     * On credentials changed.
     *
     * @param uid         the uid
     * @param user        the user
     * @param pass        the pass
     */
    void onCredentialsChanged(String uid, String user, String pass);
}
