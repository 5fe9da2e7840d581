/*
 * Builds the timeline URL for one camera and one day and sends it as a GET through ApiRequest,
 * passing the caller's okhttp Callback along. The path carries the camera id, the device's UTC
 * offset in minutes and the date as yyyy/MM/dd.
 */
package com.alvobex.timeline.data;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import com.ellaren.network.ApiRequest;

import okhttp3.Cache;
import okhttp3.Callback;
import okhttp3.OkHttpClient;

import org.json.JSONException;

public class TimelineApi {

    private String baseUrl;
    private Context context;
    /**
     * 50 * 1024 * 1024 = 52,428,800 bytes.
     */
    private int cacheSize = 50 * 1024 * 1024;

    public TimelineApi(Context context, String baseUrl) {
        Cache cache = new Cache(context.getCacheDir(), cacheSize);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);
        builder.cache(cache);
        builder.build();

        this.context = context;
        this.baseUrl = baseUrl;
    }

    private Integer getTimezoneOffsetMinutes() {
        Calendar calendar = Calendar.getInstance();
        // getOffset(millis) includes daylight saving at that instant: UTC+2 gives 7,200,000 ms /
        // 1000 / 60 = 120 and UTC-3 gives -180. The offset is for the present moment, not the
        // requested date.
        return calendar.getTimeZone().getOffset(calendar.getTimeInMillis()) / 1000 / 60;
    }

    public void requestTimeline(final int cameraId, Calendar date, final Callback callback) throws  JSONException{
        // Locale.US keeps ASCII digits whatever the device locale; the date is formatted in the
        // default time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.US);

        //prepare url
        String url = baseUrl + "/api/mobile/v3/cameras/timeline/" + cameraId + "/" + getTimezoneOffsetMinutes() + "/" + simpleDateFormat.format(date.getTime()) + "?record";

        //send request
        ApiRequest.sendRequest(
                context,
                url,
                null,
                ApiRequest.HttpMethod.GET,
                callback);
    }

}
