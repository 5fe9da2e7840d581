/*
 * Formats an epoch-millisecond time with a SimpleDateFormat pattern, using the default locale and
 * time zone.
 */
package camera.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeFormatter {
    public static String formatTime(long timeUTC,String template){
        Date dBegin = new Date();
        dBegin.setTime(timeUTC);
        SimpleDateFormat formatBegin = new SimpleDateFormat(template);
        return formatBegin.format(dBegin);
    }
}
