/*
 * A Jackson-bound group of cameras with a remote id, title and type. Title defaults to "" and type
 * to 0 when the JSON leaves them out.
 */
package com.ellaren.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;

public class CameraGroup implements Serializable {

    public ArrayList<Camera2> getCameras() {
        return cameras;
    }

    public String getTitle() {
        return title;
    }

    @JsonProperty("id")
    public int remoteId;

    @JsonProperty("title")
    public String title = "";

    @JsonProperty("type")
    public int type = 0;

    /**
     * This field has no annotation, so Jackson binds it through getCameras and setCameras under
     * the name "cameras". It stays null until that happens.
     */
    ArrayList<Camera2> cameras;

    public void setCameras(ArrayList<Camera2> cameras) {
        this.cameras = cameras;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }
}
