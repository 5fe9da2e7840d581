// Stand-in for Firestore's Timestamp (firebase-firestore is not served): a point in time stored in a document.
package com.google.firebase;

import java.util.Date;

public class Timestamp {
    private final Date date;

    public Timestamp(Date date) {
        this.date = new Date(date.getTime());
    }

    public Date toDate() {
        return new Date(date.getTime());
    }
}
