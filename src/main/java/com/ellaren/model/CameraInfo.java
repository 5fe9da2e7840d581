/*
 * Holds a camera's index, label and enabled flag behind getters and setters; until set they read
 * as 0, null and false.
 */
package com.ellaren.model;

public class CameraInfo {

    private int index;

    private String label;

    private boolean enabled;

    public String getLabel() {
        return label;
    }

    public int getIndex() {
        return index;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setFlag(boolean value) {

    }

    public void setIndex(int value) {
        this.index = value;
    }

    public void setHint(String value) {

    }
}
