// Stand-in for Play services' LocationCallback (play-services-location is not served).
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
