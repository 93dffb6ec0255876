/*
 * Formats second counts as clock text, and milliseconds by a format the caller gives.
 */
package vas.master.vpn.vasmaster.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    /**
     * Seconds as "HH:mm:ss"; hours go past 24 rather than wrapping.
     */
    public static String getLeftTime(long seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        // e.g. 90061 s gives "25:01:01"; negative input shows "00:00:00".
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    public static String getLeftTime(float seconds) {
        // The cast drops the fraction, so 59.9 shows "00:00:59".
        return getLeftTime((long) seconds);
    }

    public static String milliseconds2String(long milliseconds, SimpleDateFormat format) {
        return format.format(new Date(milliseconds));
    }
}
