/*
 * Reads a name and a timestamp from a Firestore document snapshot. Each timestamp must be present
 * and stored as a number, because it is cast to long and unboxed.
 */
package com.ellaren.model;

import com.google.firebase.firestore.DocumentSnapshot;

import java.util.Map;

public class NamedTimestamp {
    private String name;
    private long timestamp;

    public NamedTimestamp(DocumentSnapshot snapshot) {
        Map<String, Object> data = snapshot.getData();
        this.name = (String) data.get("name");
        this.timestamp = (long) data.get("timestamp");
    }

    public String getName() {
        return this.name;
    }

    public long getTimestamp() {
        return this.timestamp;
    }
}
