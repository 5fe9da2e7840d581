/*
 * Builds one motion event from a JSON object. It reads the detection area, object type and start
 * and finish times, and several values that arrive as strings are parsed a second time. Boundary
 * boxes are unpacked into BoundingBox objects of four doubles each, kept in input order.
 */
package com.ellaren.model;

import com.ellaren.core.view.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MotionEvent2 implements Serializable {
    private int motionArea;
    private String objectType;
    private long start;
    private long finish;

    public List<BoundingBox> getBoundaryBoxList() {
        return boundaryBoxList;
    }

    private List<BoundingBox> boundaryBoxList;

    /**
     * A null JSON object leaves motionArea at 0, the strings null and boundaryBoxList null.
     */
    public MotionEvent2(JSONObject eventJson) throws JSONException {
        if (eventJson != null) {
            // The area id is a string holding a JSON array, and only its first element is kept. A
            // null parse leaves motionArea at 0.
            JSONArray motionDetectionAreaId = Utils.stringToJsonArray(eventJson.getString("MotionDetectionAreaId"));
            if (motionDetectionAreaId != null) {
                this.motionArea = motionDetectionAreaId.getInt(0);
            }
            this.objectType = eventJson.getString("objectType");
            // Start and finish arrive as strings. A non-numeric value throws NumberFormatException
            // rather than JSONException.
            this.start = Long.parseLong(eventJson.getString("start"));
            this.finish = Long.parseLong(eventJson.getString("finish"));
            boundaryBoxList = new ArrayList<>();
            // The list is created before parsing, so a null boundary array yields an empty list,
            // not null.
            JSONArray boundaryArray = Utils.stringToJsonArray(eventJson.getString("boundary_box"));
            if (boundaryArray != null) {
                for (int i = 0; i < boundaryArray.length(); i++) {
                    // Each element is read as a string and parsed again. The parsed array must be
                    // non-null with at least four numbers, and they fill position0 through
                    // position3 in order.
                    JSONArray bb = Utils.stringToJsonArray(boundaryArray.getString(i));
                    BoundingBox boundingBox = new BoundingBox();
                    boundingBox.position0 = bb.getDouble(0);
                    boundingBox.position1 = bb.getDouble(1);
                    boundingBox.position2 = bb.getDouble(2);
                    boundingBox.position3 = bb.getDouble(3);
                    boundaryBoxList.add(boundingBox);
                }
            }
        }
    }

    /**
     * An inner class whose four values are set only by the enclosing constructor and read through
     * getters.
     */
    public class BoundingBox implements Serializable {
        double position0;
        double position1;
        double position2;
        double position3;

        public double getPosition0() {
            return position0;
        }

        public double getPosition1() {
            return position1;
        }

        public double getPosition2() {
            return position2;
        }

        public double getPosition3() {
            return position3;
        }
    }
}
