/*
 * Date helpers: calendar-day differences, fixed date and time text patterns in the China locale,
 * and a short how-long-ago phrase for a past moment.
 */
package com.evsadex.lelestreet.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    /**
     * Calendar days from one date to the other: 2020-01-01 to 2020-01-04 gives 3.
     */
    public static int differentDays(Date from, Date to) {
        // Both dates are first moved to noon of their own day in the default time zone, so the
        // time of day drops out: 23:00 on one day to 01:00 on the next gives 1.
        return (int) ((startOfDay(to) - startOfDay(from)) / (24L * 60 * 60 * 1000));
    }

    private static long startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * yyyy-MM-dd HH:mm:ss
     */
    public static String getDateTimeFromMillisecond(Long millisecond) {
        return format("yyyy-MM-dd HH:mm:ss", millisecond);
    }

    /**
     * yyyy-MM-dd HH:mm
     */
    public static String getDateTimeFromMillisecon4(Long millisecond) {
        return format("yyyy-MM-dd HH:mm", millisecond);
    }

    /**
     * Today as yyyy-MM-dd.
     */
    public static String getDateCurn() {
        return format("yyyy-MM-dd", System.currentTimeMillis());
    }

    /**
     * How long ago, in words: 刚刚, N分钟前, N小时前 or N天前.
     */
    public static String wordTime(Long millisecond) {
        // A moment in the future gives a negative count, which falls under 1 and reads 刚刚; 90
        // minutes gives 90 / 60 = 1, read as 1小时前.
        long minutes = (System.currentTimeMillis() - millisecond) / 60000;
        if (minutes < 1) {
            return "刚刚";
        } else if (minutes < 60) {
            return minutes + "分钟前";
        } else if (minutes < 24 * 60) {
            return minutes / 60 + "小时前";
        }
        return minutes / (24 * 60) + "天前";
    }

    /**
     * A new formatter per call, so no SimpleDateFormat instance is shared between threads.
     */
    private static String format(String pattern, long millisecond) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millisecond));
    }
}
