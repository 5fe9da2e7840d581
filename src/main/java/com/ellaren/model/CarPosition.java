/*
 * Parses a rectangle given as x, y, width and height ints from a JSON string. Every field starts
 * at 0, so a JSON string that does not parse leaves a zero-sized box at the origin.
 */
package com.ellaren.model;

import com.ellaren.core.view.Utils;
import com.ellaren.util.BreadcrumbLogger;

import java.io.Serializable;

import org.json.JSONObject;

public class CarPosition implements Serializable {
    private int width = 0;
    private int height = 0;
    private int x = 0;
    private int y= 0;

    public CarPosition(){
    }

    public CarPosition(String json) {
        loadFromJson(json);
    }

    private void loadFromJson(String json) {
        try {
            JSONObject position = Utils.stringToJsonObject(json);
            // A null parse result skips every read, and all four fields stay 0.
            if (position != null) {
                x = position.getInt("x");
                y = position.getInt("y");
                width = position.getInt("width");
                height = position.getInt("height");
            }
        } catch (Exception e) {
            // A failure such as a missing key is logged as a warning and not rethrown. Fields read
            // before the failure keep their values; for example, x and y are set while width and
            // height stay 0.
            BreadcrumbLogger.captureWarning("error to get positions plate", e);
        }

    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
