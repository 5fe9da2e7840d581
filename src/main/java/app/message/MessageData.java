/*
 * Plain mutable fields with no logic; MessageFactory fills module, code and detail and leaves
 * title and text null.
 */
package app.message;

/**
 * Error reported by the device SDK and its players: the module that failed, its code and the
 * texts shown for it.
 */
public class MessageData {
    public int module;
    public int code;
    public String title;
    public String text;
    public String detail;
}
