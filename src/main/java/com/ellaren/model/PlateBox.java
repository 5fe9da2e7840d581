/*
 * Turns a JSON array of x/y points, given as a string, into the axis-aligned box that encloses
 * them, stored as top-left corner plus width and height. Parsing runs once from the string
 * constructor; all four values can also be set directly.
 */
package com.ellaren.model;

import com.ellaren.core.view.Utils;
import com.ellaren.util.BreadcrumbLogger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlateBox implements Serializable {

    private int width = 0;
    private int height = 0;
    private int x = 0;
    private int y = 0;

    public PlateBox() {

    }

    public PlateBox(String positions) {
        parsePositions(positions);
    }

    /**
     * Example: points (10,20), (50,5), (30,40) sort to x 10,30,50 and y 5,20,40, giving x 10, y 5,
     * width 40, height 35. A null or empty array returns early with all four at zero; a parse
     * error or a point lacking x or y is logged, and since the setters run after the loop, zeros
     * remain.
     */
    private void parsePositions(String positions) {
        List<Integer> propertyX = new ArrayList<>();
        List<Integer> propertyY = new ArrayList<>();
        try {
            JSONArray positionArray = Utils.stringToJsonArray(positions);
            int size = positionArray != null ? positionArray.length() : 0;
            for (int index = 0; index < size; index++) {
                JSONObject value = positionArray.getJSONObject(index);
                propertyX.add(value.getInt("x"));
                propertyY.add(value.getInt("y"));
            }
            if (propertyX.size() == 0 || propertyY.size() == 0) {
                return;
            }
            Collections.sort(propertyX);
            Collections.sort(propertyY);
            setX(propertyX.get(0));
            setY(propertyY.get(0));
            setWidth(Math.abs(propertyX.get(propertyX.size() - 1) - getX()));
            // Indexing the y list by propertyX.size() works because both lists gain one entry per
            // point and so always have equal length.
            setHeight(Math.abs(propertyY.get(propertyX.size() - 1) - getY()));
        } catch (Exception ex) {
            BreadcrumbLogger.captureWarning("error to get positions plate", ex);
        }
    }

    public int getHeight() {
        return this.height;
    }

    public int getWidth() {
        return this.width;
    }

    public int getX() {
        return this.x;
    }

    public int getY() {
        return this.y;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }
}
