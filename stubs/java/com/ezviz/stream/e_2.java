// Stand-in for the EZVIZ stream SDK's log helper (not served); hands on to android.util.Log.
package com.ezviz.stream;

import android.util.Log;

public class e_2 {

    public static void a(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void b(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void c(String tag, String msg) {
        Log.d(tag, msg);
    }
}
