package com.alvobex.timeline.data;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import com.ellaren.network.ApiRequest;

import m.c_2;
import m.f_2;
import m.y;

import org.json.JSONException;

public class TimelineApi {

    private String baseUrl;
    private Context context;
    private int cacheSize = 50 * 1024 * 1024;

    /**
     * Sets up a 50 MiB cache in the app cache dir with 30-second timeouts; requests below go
     * through ApiRequest.
     */
    public TimelineApi(Context context, String baseUrl) {
        c_2 cache = new c_2(context.getCacheDir(), cacheSize);
        y.a builder = new y.a();
        builder.c(30, TimeUnit.SECONDS);
        builder.J(30, TimeUnit.SECONDS);
        builder.K(30, TimeUnit.SECONDS);
        builder.b(cache);
        builder.a();

        this.context = context;
        this.baseUrl = baseUrl;
    }

    /**
     * Local offset from UTC in minutes at this moment, DST included; e.g. UTC-3 gives -180.
     */
    private Integer getTimezoneOffsetMinutes() {
        Calendar calendar = Calendar.getInstance();
        return calendar.getTimeZone().getOffset(calendar.getTimeInMillis()) / 1000 / 60;
    }

    /**
     * The date goes into the path as yyyy/MM/dd in US locale so digits are always ASCII.
     */
    public void requestTimeline(final int cameraId, Calendar date, final f_2 callback) throws  JSONException{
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
