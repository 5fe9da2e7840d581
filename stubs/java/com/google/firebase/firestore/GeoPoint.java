// Stand-in for Firestore's GeoPoint (firebase-firestore is not served).
package com.google.firebase.firestore;

public class GeoPoint {
    private final double latitude;
    private final double longitude;

    /**
     * No range check here, unlike Firestore's GeoPoint, which throws for a latitude outside
     * -90..90 or a longitude outside -180..180.
     */
    public GeoPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
