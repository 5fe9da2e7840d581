/*
 * Turns one timeline response into TimelineSegment objects, using Mustache templates that the
 * response itself carries. parse reads the templates from shot_template and video_template, then
 * reads key_map to learn which fields hold the start, finish and shot times and the shot list.
 * These go into fields that parseShots reads, so parseShots only works when called from parse.
 * Each entry of videos becomes a segment labelled by its video template rendered with the entry's
 * flat values. Its shots are rendered with the shot template at the same template_ind.
 */
package com.alvobex.timeline.data;

import com.ellaren.core.view.Utils;
import com.ellaren.utils.exceptions.NotANumberException;

import com.alvobex.timeline.model.TimelineSegment;
import com.alvobex.timeline.model.TimelineShot;

import com.samskivert.mustache.Mustache;
import com.samskivert.mustache.Template;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the timeline API response into timeline segments.
 */
public class TimelineParser {
    private String json;
    /**
     * Indexed by template_ind in parseShots; videoTemplates is indexed the same way in parse.
     */
    private ArrayList<Template> templates;
    private ArrayList<Template> videoTemplates;

    private String startTimeKey;
    private String finishTimeKey;
    private String shotListKey;
    private String shotTimeKey;

    public TimelineParser(String json) {
        this.json = json;
    }

    /**
     * A missing key gives an empty list, an array gives one template per element in order, and any
     * other value is compiled from its text as one template.
     */
    private ArrayList<Template> parseTemplates(JSONObject jsonResult, String key) throws JSONException {
        ArrayList<Template> templates = new ArrayList<Template>();

        if (jsonResult.has(key)) {
            if (Utils.isJsonArray(jsonResult.get(key).toString())) {
                JSONArray templateArray = jsonResult.getJSONArray(key);

                if (templateArray != null) {
                    for (int i = 0; i < templateArray.length(); i++)
                        templates.add(createTemplate(templateArray.get(i).toString()));
                }
            } else {
                templates.add(createTemplate(jsonResult.get(key).toString()));
            }
        }

        return templates;
    }

    /**
     * Collects each top-level value except those Utils.isJsonArray accepts, so nested lists such
     * as a shot list stay out of template params.
     */
    private HashMap<Object, Object> parseParams(JSONObject jsonObject) throws NotANumberException, JSONException {
        Iterator<String> keys = jsonObject.keys();
        HashMap<Object, Object> params = new HashMap<Object, Object>();

        while (keys.hasNext()) {
            Object key = keys.next();

            if (Utils.isJsonArray(jsonObject.get(key.toString()).toString())) {
                continue;
            }

            Object value = jsonObject.get(key.toString());

            // Only a value equal to the string "NaN" matches; in parse the exception skips the
            // whole video entry.
            if (value.equals("NaN")) {
                throw new NotANumberException();
            }

            params.put(key, value);
        }

        return params;
    }

    private Template createTemplate(String templateString) {
        // Example: compiling "{{id}}" and executing it with a map holding id=5 yields "5".
        return Mustache.compiler().compile(templateString);
    }

    /**
     * Entries may be shot objects or arrays of shot objects one level deep, flattened into one
     * list in order. Every shot uses the shot template at index, which must exist in templates. A
     * shot without the time field gets 0, and a NaN in a shot propagates out of parse instead of
     * skipping the shot.
     */
    private ArrayList<TimelineShot> parseShots(JSONArray shotsJsonArray, int index) throws NotANumberException, JSONException {
        ArrayList<TimelineShot> videoSubRecords = new ArrayList<TimelineShot>();

        if (shotsJsonArray != null) {
            for (int j = 0; j < shotsJsonArray.length(); j++) {
                if (Utils.isJsonArray(shotsJsonArray.get(j).toString())) {
                    JSONArray shotsInsideShots = shotsJsonArray.getJSONArray(j);

                    for (int k = 0; k < shotsInsideShots.length(); k++) {
                        JSONObject shotInsideShot = shotsInsideShots.getJSONObject(k);

                        String parsedShotJson = templates.get(index).execute(parseParams(shotInsideShot));
                        TimelineShot timelineShot = new TimelineShot();
                        timelineShot.setContent(parsedShotJson);
                        timelineShot.setTime(shotInsideShot.has(shotTimeKey) ? shotInsideShot.getLong(shotTimeKey) : 0);
                        videoSubRecords.add(timelineShot);
                    }
                } else {
                    JSONObject shotJson = shotsJsonArray.getJSONObject(j);

                    String parsedShotJson = templates.get(index).execute(parseParams(shotJson));
                    TimelineShot timelineShot = new TimelineShot();
                    timelineShot.setContent(parsedShotJson);
                    timelineShot.setTime(shotJson.has(shotTimeKey) ? shotJson.getLong(shotTimeKey) : 0);

                    videoSubRecords.add(timelineShot);
                }
            }
        }

        return videoSubRecords;
    }

    public List<TimelineSegment> parse() throws NotANumberException, JSONException {
        List<TimelineSegment> timelineSegmentList = new ArrayList<>();
        final JSONObject jsonResult = new JSONObject(this.json);

        // An object with no keys gives an empty list before key_map is read; a non-empty response
        // without key_map throws JSONException.
        if (jsonResult.keys().hasNext() == false)
            return timelineSegmentList;

        templates = parseTemplates(jsonResult, "shot_template");
        videoTemplates = parseTemplates(jsonResult, "video_template");

        JSONObject keymap = jsonResult.getJSONObject("key_map");
        startTimeKey = keymap.has("startTime") ? keymap.getString("startTime") : "";
        finishTimeKey = keymap.has("finishTime") ? keymap.getString("finishTime") : "";
        shotTimeKey = keymap.has("shotTime") ? keymap.getString("shotTime") : "";
        shotListKey = keymap.has("shotList") ? keymap.getString("shotList") : "";

        if (jsonResult.has("videos")) {
            JSONArray videosJSON = jsonResult.getJSONArray("videos");

            for (int i = 0; i < videosJSON.length(); i++) {
                JSONObject jo_inside = videosJSON.getJSONObject(i);
                // template_ind defaults to 0 and must be valid in both template lists, or get
                // throws IndexOutOfBoundsException.
                int index = jo_inside.has("template_ind") ? jo_inside.getInt("template_ind") : 0;
                double startTime = jo_inside.has(startTimeKey) ? jo_inside.getDouble(startTimeKey) : 0;
                double finishTime = jo_inside.has(finishTimeKey) ? jo_inside.getDouble(finishTimeKey) : 0;

                HashMap<Object, Object> params;

                // A NaN value drops only this entry; the loop goes on with the next one.
                try {
                    params = parseParams(jo_inside);
                } catch (NotANumberException exception) {
                    continue;
                }

                TimelineSegment timelineSegment = new TimelineSegment();
                if (jo_inside.has(shotListKey))
                    timelineSegment.setRecordings(parseShots(jo_inside.getJSONArray(shotListKey), index));

                timelineSegment.setLabel(videoTemplates.get(index).execute(params));
                timelineSegment.setStartTime(startTime);
                // setTime receives the finish time; a missing start or finish field gives 0.
                timelineSegment.setTime(finishTime);

                timelineSegmentList.add(timelineSegment);
            }
        }

        return timelineSegmentList;
    }
}
