/*
 * Static helpers that turn second counts into display strings and map event type codes to timeline
 * colour resources.
 */
package cn.sylato.player.view.timelineview;

import android.content.Context;

import cn.sylato.player.R;
import cn.sylato.util.DateUtil;
import cn.sylato.util.ResourceUtil;

public class TimelineUtils {
    public static String formatToDeviceTime(long timeInSeconds, int timezone, int daylightSaving,
                                             boolean useSimpleFormat) {
        // Seconds are multiplied by 1000 before the DateUtil call, whose time parameter is in
        // milliseconds.
        long timeInMilliseconds = timeInSeconds * 1000;
        return DateUtil.formatToDeviceTimeZoneTime(timeInMilliseconds, timezone, daylightSaving, useSimpleFormat);
    }

    public static String formatToHHMM(long timeInSeconds) {
        // Hours are not wrapped at 24. For example, 90061 s gives 25 hours and 61 s left over,
        // which is 1 minute, so the result is "25:01".
        long hours = timeInSeconds / 3600;
        long minutes = (timeInSeconds % 3600) / 60;

        return String.format("%02d:%02d", hours, minutes);
    }

    public static String formatToHHMMSS(long timeInSeconds) {
        // Same split as formatToHHMM plus a seconds field, so 90061 s gives "25:01:01".
        long hours = timeInSeconds / 3600;
        long minutes = (timeInSeconds % 3600) / 60;
        long seconds = timeInSeconds % 60;

        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    public static int getEventColor(Context context, String eventType) {
        // A switch on a String throws NullPointerException for a null eventType. "d" and "1" share
        // one colour, and any unlisted code gets the fallback colour.
        switch (eventType) {
            case "d":
            case "1":
                return ResourceUtil.getColor(context, R.color.timeline_highlight_v);
            case "3":
                return ResourceUtil.getColor(context, R.color.timeline_highlight_n);
            case "4":
                return ResourceUtil.getColor(context, R.color.timeline_highlight_p);
            default:
                return ResourceUtil.getColor(context, R.color.timeline_highlight_other);
        }
    }
}
