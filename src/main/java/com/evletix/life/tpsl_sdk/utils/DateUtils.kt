/*
 * Converts between epoch milliseconds and local-time strings in the yyyy-MM-dd HH:mm:ss pattern,
 * and formats a count of seconds as a HH:mm:ss countdown.
 */
package com.evletix.life.tpsl_sdk.utils

import android.annotation.SuppressLint
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Date

object DateUtils {
    // Date string to timestamp
    @SuppressLint("SimpleDateFormat")
    fun date2Timestamp(date: String): Long {
        return try {
            // parse with a ParsePosition returns null on bad input instead of throwing; reading
            // .time on that null throws, and the catch turns it into 0.
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date, ParsePosition(0)).time
        } catch (e: Exception) {
            0
        }
    }

    // Timestamp to date string
    @SuppressLint("SimpleDateFormat")
    fun timestamp2Date(timeStamp: Long): String {
        return SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(timeStamp))
    }

    /**
     * time is in seconds and hours are not wrapped, e.g. 90061 gives 25:01:01.
     */
    fun time2CountDown(time: Long): String {
        val second = time % 60
        val minute = time / 60 % 60
        val hour = time / 3600

        val s = if (second < 10) {
            "0$second"
        } else {
            second.toString()
        }
        val m = if (minute < 10) {
            "0$minute"
        } else {
            minute.toString()
        }
        val h = if (hour < 10) {
            "0$hour"
        } else {
            hour.toString()
        }

        return "$h:$m:$s"
    }
}
