/*
 * Lists response outcomes used as error objects elsewhere; for example, the sign-in and profile
 * tasks pass UNKNOW_ERROR to their listeners.
 */
package com.ellaren.auth;

public enum ResponseStatus {
    SUCCESS,
    BAD_REQUEST,
    UNAUTHORIZED("unauthorized"),
    UNAUTHORIZED1("RETURN_MESSAGE_TOKEN_NOT_FOUND"),
    NO_HAS_PERMISSION, // No tiene permiso para acceder
    SERVER_ERROR_CONNECTION,
    NOT_FOUND, //Item Not Found
    ERROR_NOT_CREATED,
    RESPONSE_FALSE, //return message in response as false
    NOT_LOGGED,
    DISABLED_FOR_USER,
    NOTHING_INTERNET,
    ERROR_DOWNLOAD("RETURN_MESSAGE_ERROR_DOWNLOAD_NO_FILE"),
    PASSWORD_ERROR_WRONG_PASS("RETURN_MESSAGE_INVALID_PASSWORD"),
    USER_NOT_FOUND("RETURN_MESSAGE_MAIL_NOT_REGISTERED"),
    USER_NOT_FOUND2("RETURN_MESSAGE_USER_NOT_FOUND"),
    EMAIL_BEING_USED("RETURN_MESSAGE_MAIL_ALREADY_REGISTERED"),
    UNKNOWN("RETURN_MESSAGE_UNKNOWN"),
    INTERNAL_SERVER_ERROR("Internal Server Error"),
    UNKNOW_ERROR,
    ERROR_ACCESS_MAIN_THREAD("Only the original thread that created a view hierarchy can touch its views."),
    PUBLIC_CAMERA("CANT_SEND_PANIC_ALERT_TO_PUBLIC_CAMERA"),
    USER_NOT_HAS_ACCESS_MOBILE("RETURN_MESSAGE_USER_DOESNT_HAVE_MOBILE_ACCESS"),

    SIGNUP_DISABLED,
    RETURN_MESSAGE_MAIL_ALREADY_REGISTERED_IN_OTHER_WHITELABEL,
    RETURN_MESSAGE_MAIL_ALREADY_REGISTERED,
    DISABLED_USER,
    GENERIC_PASSWORD_REQUIREMENTS,
    RETURN_MESSAGE_LOGIN_FAILED,
    NOTIFY_INVALID_TOKEN,
    RETURN_MESSAGE_PHONE_ALREADY_REGISTERED;


    /**
     * Only the string constructor sets this; the no-argument constructor leaves it null, as for
     * SUCCESS or NOT_FOUND.
     */
    public final String text;

    private ResponseStatus(final String text) {
        this.text = text;
    }

    ResponseStatus() {
        this.text = null;
    }

    /* (non-Javadoc)
     * @see java.lang.Enum#toString()
     */
    @Override
    public String toString() {
        // UNAUTHORIZED prints unauthorized and BAD_REQUEST prints its own name. Enum.valueOf still
        // matches name(), not this text, so valueOf("unauthorized") throws
        // IllegalArgumentException.
        return text != null ? text : super.toString();
    }
}
