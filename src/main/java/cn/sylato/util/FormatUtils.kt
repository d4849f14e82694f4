package cn.sylato.util

import java.util.Locale

/** Texts for times of day and distances. */
object FormatUtils {

    /** "HH:mm", both parts two digits: 7 and 5 give "07:05". */
    @JvmStatic
    fun formatTime(hour: Int, minute: Int): String = String.format(Locale.US, "%02d:%02d", hour, minute)

    /**
     * A distance for people to read: whole metres below one kilometre ("850m"), else kilometres
     * with one decimal ("1.2km").
     */
    @JvmStatic
    fun formatMetersToDistance(meters: Double): String =
        if (meters < 1000) String.format(Locale.US, "%dm", Math.round(meters))
        else String.format(Locale.US, "%.1fkm", meters / 1000)
}
