/*
 * Lists camera brands. toString returns a constant's text when one was given, as for DEFAULT, and
 * otherwise the constant name, so HIKVISION prints HIKVISION.
 */
package com.ellaren.auth;

public enum CameraBrand {
    ZOWEE,
    INTELBRAS,
    HIKVISION,

    DEFAULT("UNKNOW");

    public final String text;

    private CameraBrand(final String text) {
        this.text = text;
    }

    CameraBrand() {
        this.text = null;
    }

    /* (non-Javadoc)
     * @see java.lang.Enum#toString()
     */
    @Override
    public String toString() {
        return text != null ? text : super.toString();
    }
}
