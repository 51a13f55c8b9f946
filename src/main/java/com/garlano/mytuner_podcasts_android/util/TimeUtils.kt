/*
 * Helpers for second/millisecond conversion and for formatting episode durations and publish
 * dates.
 */
package com.garlano.mytuner_podcasts_android.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TimeUtils {
    fun toMillis(time: Long): Long {
        return time * 1000
    }

    /**
     * Integer division drops the remainder, so 1999 ms becomes 1 s.
     */
    fun toSeconds(time: Long): Long {
        return time / 1000
    }

    fun formatDuration(duration: Int): String {
        // Durations outside 1 to 359999 seconds (under 100 hours) show as zeros; example: 3725
        // gives 01:02:05.
        if (duration <= 0 || duration >= 360000)
            return "00:00:00"

        val seconds = duration % 60
        val minutes = (duration % 3600) / 60
        val hours = duration / 3600
        return String.format("%02d:%02d:%02d", hours, minutes, seconds)
    }

    fun formatPublishDate(publishDate: String): String {
        val oldDate = SimpleDateFormat("EE, dd MMM yyyy HH:mm:ss Z", Locale.US)
        var date: Date? = null
        try {
            // Expects English day and month abbreviations with a numeric zone; a parse failure
            // returns an empty string, and success yields day-month-year joined with dashes.
            date = oldDate.parse(publishDate)
        } catch (e: ParseException) {
            e.printStackTrace()
            return ""
        }

        val newDate = SimpleDateFormat("dd-MM-yyyy", Locale.US)
        return if (date == null)
            ""
        else
            newDate.format(date)
    }
}
