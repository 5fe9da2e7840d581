/*
 * Describes one row of a camera settings list: the camera it belongs to, its title and optional
 * subtitle, flags for enabled, selected, checked, header display and expansion, plus a free
 * position and payload. Each constructor presets a different mix of these flags for a kind of row;
 * afterwards only title, subtitle, position, payload, checked, selected, enabled and showHeader
 * can be changed through setters.
 */
package com.ellaren.model;

public class CameraSetting {

    private boolean enabled;
    /**
     * Zero unless setPosition is called; no constructor assigns it.
     */
    private int position;
    private int cameraId;
    private String title;
    private String subtitle;
    /**
     * Untyped extra data attached by the caller; no constructor sets it, so it is null until
     * setPayload runs.
     */
    private Object payload;
    private boolean visible;
    private boolean expanded;
    private boolean showHeader;
    private boolean checked;
    private boolean selected;

    /**
     * Leaves every flag false, both strings and payload null, and the id and position zero.
     */
    public CameraSetting() {

    }

    /**
     * A switch row, enabled, switched on or off by isSelected; hidden and collapsed.
     */
    public CameraSetting(int cameraId, String title, boolean isSelected, boolean isChecked) {
        this.cameraId = cameraId;
        this.title = title;
        this.showHeader = true;
        this.enabled = true;
        this.selected = isSelected;
        this.visible = false;
        this.expanded = false;
        this.checked = isChecked;
    }

    /**
     * Same as the four-argument form, except the caller picks enabled.
     */
    public CameraSetting(int cameraId, String title, boolean isSelected, boolean isEnabled, boolean isChecked) {
        this.cameraId = cameraId;
        this.title = title;
        this.selected = isSelected;
        this.showHeader = true;
        this.enabled = isEnabled;
        this.visible = false;
        this.expanded = false;
        this.checked = isChecked;
    }

    /**
     * Header row whose header display and expansion are chosen by the caller; it always starts
     * disabled, and this is the only constructor that can make expanded true, since expanded has
     * no setter.
     */
    public CameraSetting(int cameraId, String title, boolean showHeader, boolean isSelected, boolean expanded, boolean isChecked) {
        this.cameraId = cameraId;
        this.title = title;
        this.selected = isSelected;
        this.showHeader = showHeader;
        this.enabled = false;
        this.visible = false;
        this.expanded = expanded;
        this.checked = isChecked;
    }

    /**
     * Two-line row: always selected and disabled, and showHeader stays false because this
     * constructor does not set it, unlike the three above.
     */
    public CameraSetting(int cameraId, String title, String subtitle, boolean isChecked) {
        this.cameraId = cameraId;
        this.title = title;
        this.subtitle = subtitle;
        this.selected = true;
        this.visible = false;
        this.expanded = false;
        this.checked = isChecked;
        this.enabled = false;
    }

    public int getCameraId() {
        return this.cameraId;
    }

    public String getTitle() {
        return this.title;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public int getPosition() {
        return this.position;
    }

    public Object getPayload() {
        return this.payload;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public boolean isExpanded() {
        return this.expanded;
    }

    public boolean isShowHeader() {
        return this.showHeader;
    }

    public boolean isChecked() {
        return this.checked;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
    }
}
