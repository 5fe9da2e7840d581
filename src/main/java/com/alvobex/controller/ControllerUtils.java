/*
 * Static helpers with no state, shared by the view, player and timeline.
 */
package com.alvobex.controller;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stream and plan helpers shared by the view, the player and the timeline.
 */
public class ControllerUtils {

    public static String getStreamUrl(CameraInfo device) {
        return device.getStreamUrl();
    }

    /**
     * Key of a stream preview image taken at the given time, e.g. 20200131235959.
     */
    public static String formatTimeKey(long timeMillis) {
        // A new formatter on each call, since SimpleDateFormat is not thread-safe. Locale.US keeps
        // ASCII digits, and the default time zone sets the wall-clock value.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(timeMillis));
    }

    /**
     * How many days back the camera's recordings are kept, from its plan.
     */
    public static int getRetentionDays(CameraInfo camera) {
        return toDays(camera.getPlan());
    }

    /**
     * Days of a plan, read from the digits of its name ("7dias" is 7); a plan without digits,
     * such as the live-only "aovivo", keeps none.
     */
    public static int toDays(String plan) {
        // Every non-digit is stripped and the rest joined, so "plan30d" gives 30 and "1a2" gives
        // 12; a null plan has no digits.
        String digits = plan == null ? "" : plan.replaceAll("\\D", "");
        // A digit string beyond int range makes parseInt throw NumberFormatException.
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
