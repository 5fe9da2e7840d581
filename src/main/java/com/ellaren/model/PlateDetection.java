/*
 * A serializable bundle for one plate detection: image URL, plate text and description, car box,
 * plate box, motion events and a type. Strings start as "", the movement list starts empty, and
 * both position objects stay null until set.
 */
package com.ellaren.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PlateDetection implements Serializable {

    String imageUrl = "";
    String plate = "";
    String plateDescription = "";
    CarPosition carPosition;
    PlateBox platePosition;
    List<MotionEvent2> movementArea = new ArrayList<>();
    String type = "";

    public CarPosition getCarPosition() {
        return carPosition;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Returns the live list, so changes made by the caller alter this detection.
     */
    public List<MotionEvent2> getMovementArea() {
        return movementArea;
    }

    public String getPlate() {
        return plate;
    }

    public String getPlateDescription() {
        return plateDescription;
    }

    public PlateBox getPlatePosition() {
        return platePosition;
    }

    public String getType() {
        return type;
    }

    public void setCarPosition(CarPosition carPosition) {
        this.carPosition = carPosition;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Stores the reference as given, so the list stays shared with the caller and a null can
     * replace the empty default.
     */
    public void setMovementArea(List<MotionEvent2> movementArea) {
        this.movementArea = movementArea;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

    public void setPlateDescription(String plateDescription) {
        this.plateDescription = plateDescription;
    }

    /**
     * A null here is allowed and is also the initial value.
     */
    public void setPlatePosition(PlateBox platePosition) {
        this.platePosition = platePosition;
    }

    public void setType(String type) {
        this.type = type;
    }
}
