/*
 * The detail joins module and code with a dash, so module 2 with code 400 gives "2-400"; title and
 * text stay null.
 */
package app.message;

/**
 * Builds the MessageData for an error code of a module (2 = SDK/API, 31 = player).
 */
public class MessageFactory {

    public static MessageData create(int module, int code) {
        MessageData data = new MessageData();
        data.module = module;
        data.code = code;
        data.detail = module + "-" + code;
        return data;
    }
}
