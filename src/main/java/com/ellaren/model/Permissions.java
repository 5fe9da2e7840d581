/*
 * Per-user feature flags, stored by ORMLite in the permissions table and read from JSON by Jackson
 * through each field's @JsonProperty key. Only canSendPersonalPanic uses a snake_case key. Every
 * flag is a primitive boolean, so a key missing from the JSON leaves it false. canSeePanic,
 * canUsePanic and canSeeMotionAlert have setters but no getters here, so readers use their public
 * fields.
 */
package com.ellaren.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import app.db.Dao;

@DatabaseTable(tableName = "permissions")
public class Permissions extends Dao<Permissions> {

    /**
     * Generated primary key _id, assigned by the database on insert.
     */
    @DatabaseField(canBeNull = false, columnName = "_id", generatedId = true)
    public int id;

    /**
     * With no columnName given, ORMLite names each column after its field. The column is therefore
     * canSeeTimeLine, while the JSON key is canSeeTimeline with a lowercase l.
     */
    @JsonProperty("canSeeTimeline")
    @DatabaseField()
    public boolean canSeeTimeLine;

    @JsonProperty("canSeeDownload")
    @DatabaseField()
    public boolean canSeeDownload;

    @JsonProperty("canSeePanic")
    @DatabaseField()
    public boolean canSeePanic;

    @JsonProperty("can_send_personal_panic")
    @DatabaseField()
    public boolean canSendPersonalPanic;

    @JsonProperty("canUsePanic")
    @DatabaseField()
    public boolean canUsePanic;

    @JsonProperty("canSeeMotionAlert")
    @DatabaseField()
    public boolean canSeeMotionAlert;

    public Permissions() {
        super(Permissions.class);
    }

    public boolean isCanSeeDownload() {
        return canSeeDownload;
    }

    public boolean isCanSeeTimeLine() {
        return canSeeTimeLine;
    }

    public boolean isCanSendPersonalPanic() {
        return canSendPersonalPanic;
    }

    public void setCanSeeDownload(boolean canSeeDownload) {
        this.canSeeDownload = canSeeDownload;
    }

    public void setCanSeeMotionAlert(boolean canSeeMotionAlert) {
        this.canSeeMotionAlert = canSeeMotionAlert;
    }

    public void setCanSeePanic(boolean canSeePanic) {
        this.canSeePanic = canSeePanic;
    }

    public void setCanSeeTimeLine(boolean canSeeTimeLine) {
        this.canSeeTimeLine = canSeeTimeLine;
    }

    public void setCanSendPersonalPanic(boolean canSendPersonalPanic) {
        this.canSendPersonalPanic = canSendPersonalPanic;
    }

    public void setCanUsePanic(boolean canUsePanic) {
        this.canUsePanic = canUsePanic;
    }
}
