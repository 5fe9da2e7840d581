/*
 * Turns a JSON object into samples, where each key is parsed as a double value and the entry under
 * it as a long time. valueAt looks up a time for a given timestamp and also stores the result in
 * lastValue.
 */
package com.ellaren.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class TimeSeries {
    /**
     * Stays in the reversed key order built by the constructor, which valueAt depends on.
     */
    private List<Sample> samples = new ArrayList();
    /**
     * The result of the most recent valueAt call, or 0 before any call.
     */
    private long lastValue;

    public class Sample {
        private double value;
        private long time;

        public Sample(double value, long time) {
            this.value = value;
            this.time = time;
        }

        public long getTime() {
            return this.time;
        }

        public double getValue() {
            return this.value;
        }
    }

    public TimeSeries(JSONObject json) {

        // A null JSON object leaves the series empty.
        if (json == null) {
            return;
        }
        try {
            Iterator<String> i = json.keys();
            while (i.hasNext()) {
                Sample sample = null;
                String key = i.next();
                try {

                    // A key that is not numeric, or an entry that is not a long, is printed and
                    // skipped.
                    sample = new Sample(Double.parseDouble(key), json.getLong(key));

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (sample != null) {
                    this.samples.add(sample);
                }
            }
            // Reverses the order in which the keys were iterated, so valueAt scans from the last
            // key to the first.
            Collections.reverse(this.samples);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public long getLastValue() {
        return this.lastValue;
    }

    // Time of the first sample whose value the timestamp reaches, else of the last sample.
    public long valueAt(long timestamp) {

        if (this.samples != null) {
            long value = 0;
            boolean found = false;

            Iterator<Sample> i = this.samples.iterator();
            while (i.hasNext()) {
                Sample sample = i.next();
                // For example, with samples (30,300), (20,200), (10,100), a timestamp of 25 skips
                // 30 and matches 20, returning 200.
                if (timestamp >= sample.value) {
                    value = sample.time;
                    found = true;
                    break;
                }
            }
            if (!found) {
                // With no match, such as a timestamp of 5 above, the last sample's time is used,
                // which gives 100. This step needs at least one sample; an empty series throws
                // here.
                value = this.samples.get(this.samples.size() - 1).time;
            }
            // Caches the result so getLastValue can return it without a new lookup.
            this.lastValue = value;
            return value;
        }
        return 0;
    }
}
