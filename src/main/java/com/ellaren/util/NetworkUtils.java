/*
 * Reports connectivity from the active network given by ConnectivityManager. Each check queries it
 * afresh, and a null active network makes every check false. isOnline accepts only Wi-Fi or
 * mobile, while isConnected accepts any connected network type.
 */
package com.ellaren.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    public static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, so each caller tests
        // for null before use.
        return connectivityManager.getActiveNetworkInfo();
    }

    public static boolean isOnline(Context context) {
        // This queries the active network twice, and a connected Ethernet network does not count
        // here.
        return isWifiConnected(context) || isMobileConnected(context);
    }

    public static boolean isConnected(Context context) {
        NetworkInfo activeNetwork = getActiveNetwork(context);
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public static boolean isMobileConnected(Context context) {
        NetworkInfo activeNetwork = getActiveNetwork(context);
        return activeNetwork != null && activeNetwork.isConnected()
                && activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE;
    }


    public static boolean isWifiConnected(Context context) {
        NetworkInfo activeNetwork = getActiveNetwork(context);
        return activeNetwork != null && activeNetwork.isConnected()
                && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
