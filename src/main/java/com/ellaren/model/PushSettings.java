/*
 * Push notification toggles read from and written to JSON by Jackson. There are no database
 * annotations, so the class is not stored in a table. The five toggles are independent booleans:
 * the getters never combine pushAllEnable with the others.
 */
package com.ellaren.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PushSettings {

    @JsonProperty("pushAllEnable")
    private boolean pushAllEnable;
    @JsonProperty("pushMovement")
    private boolean pushMovement;
    @JsonProperty("pushNeural")
    private boolean pushNeural;
    @JsonProperty("pushPanic")
    private boolean pushPanic;
    @JsonProperty("pushStatus")
    private boolean pushStatus;

    /**
     * The id and pushSound arguments are accepted but dropped, since no field holds them; only the
     * other five flags are copied.
     */
    public PushSettings(int id, boolean pushPanic, boolean pushMovement, boolean pushStatus, boolean pushSound, boolean pushNeural, boolean pushAllEnable) {
        this.pushPanic = pushPanic;
        this.pushMovement = pushMovement;
        this.pushStatus = pushStatus;
        this.pushNeural = pushNeural;
        this.pushAllEnable = pushAllEnable;
    }

    /**
     * Turns every toggle on. Jackson builds instances through this constructor and then sets only
     * the keys it finds, so {"pushPanic":false} gives panic off and the other four on.
     */
    public PushSettings() {
        this.pushPanic = true;
        this.pushMovement = true;
        this.pushStatus = true;
        this.pushNeural = true;
        this.pushAllEnable = true;
    }

    /**
     * Returns only its own flag; isPushPanic can still be true while pushAllEnable is false.
     */
    public boolean isPushAllEnable() {
        return pushAllEnable;
    }

    public boolean isPushMovement() {
        return pushMovement;
    }

    public boolean isPushNeural() {
        return pushNeural;
    }

    public boolean isPushPanic() {
        return pushPanic;
    }

    public boolean isPushStatus() {
        return pushStatus;

    }

    // the id is not stored
    public void setId(int id) {}

    public void setPushAllEnable(boolean pushAllEnable) {
        this.pushAllEnable = pushAllEnable;
    }

    public void setPushMovement(boolean pushMovement) {
        this.pushMovement = pushMovement;
    }

    public void setPushNeural(boolean pushNeural) {
        this.pushNeural = pushNeural;
    }

    public void setPushPanic(boolean pushPanic) {
        this.pushPanic = pushPanic;
    }

    public void setPushStatus(boolean pushStatus) {
        this.pushStatus = pushStatus;
    }
}
