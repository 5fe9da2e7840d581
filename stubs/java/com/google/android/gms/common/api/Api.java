// Stand-in for Play services' Api token (play-services-base is not served; it needs the Play services host).
package com.google.android.gms.common.api;

public final class Api {
}
