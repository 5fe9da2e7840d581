package com.ellaren.control.callback;

/**
 * Receives settings actions: open the password change, hide the editor and show it with edits.
 */
public interface SettingsListener {
    /**
     * Opens the password change.
     */
    void openChangePassword();

    /**
     * Hides the editor (nothing changed).
     */
    void hideEditor();

    /**
     * Shows the editor with the edited values.
     *
     * @param name        the name
     * @param email       the email
     * @param nickname    the nickname
     */
    void showEditor(String name, String email, String nickname);
}
