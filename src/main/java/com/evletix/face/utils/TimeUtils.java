/*
 * Formats a Date as yyyyMMdd HH:mm:ss, adding back the 1900 year offset and the zero-based month.
 */
package com.evletix.face.utils;

import java.util.Date;

public class TimeUtils {
    public static String get_time_string(Date d) {
        return String.format("%04d%02d%02d %02d:%02d:%02d",
                d.getYear() + 1900, d.getMonth() + 1, d.getDate(),
                d.getHours(), d.getMinutes(), d.getSeconds());
    }

    public static String get_time_string() {
        return get_time_string(new Date());
    }
}
