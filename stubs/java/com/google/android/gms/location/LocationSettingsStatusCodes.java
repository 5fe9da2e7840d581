// Stand-in for Play services' LocationSettingsStatusCodes (play-services-location is not served).
package com.google.android.gms.location;

import com.google.android.gms.common.api.CommonStatusCodes;

public class LocationSettingsStatusCodes extends CommonStatusCodes {
}
