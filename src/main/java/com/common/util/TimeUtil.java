/*
 * Formats the current time for refresh labels, gives the current Unix time in seconds, and turns a
 * seconds timestamp into a relative message label. formatTime(String) parses the text and passes
 * it, with the current calendar, to the package-private formatTime(long, Calendar). That method
 * picks a pattern by comparing the timestamp's day and year with now. All formatting builds a new
 * SimpleDateFormat per call, in the default locale and time zone.
 */
package com.common.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具：刷新列表的"最后更新"时间、消息时间的显示、当前时间戳（秒）
 */
public class TimeUtil {

    private static final String LABEL_PATTERN = "MM-dd HH:mm";

    /**
     * 当前时间，作为下拉刷新头部的最后更新时间，如 "05-21 14:30"
     */
    public static String getCurrentTime() {
        // A new formatter is built on each call, because SimpleDateFormat instances are not
        // thread-safe.
        return new SimpleDateFormat(LABEL_PATTERN, Locale.getDefault()).format(new Date());
    }

    // The list screens name the same label in several ways; all give getCurrentTime().
    public static String getCurrentTimeText() {
        return getCurrentTime();
    }

    public static String getCurrentTimeString() {
        return getCurrentTime();
    }

    public static String getCurrentDateTime() {
        return getCurrentTime();
    }

    public static String currentTimeLabel() {
        return getCurrentTime();
    }

    public static String getLastUpdatedTime() {
        return getCurrentTime();
    }

    public static String getNow() {
        return getCurrentTime();
    }

    public static String getNowText() {
        return getCurrentTime();
    }

    public static String getNowTime() {
        return getCurrentTime();
    }

    /**
     * 当前时间戳，单位秒（消息发送时间、好友请求时间）
     */
    public static int now() {
        // Milliseconds are divided by 1000 and truncated, then narrowed to int.
        return (int) (System.currentTimeMillis() / 1000L);
    }

    /**
     * 消息时间显示，参数为秒级时间戳的文本：今天 "HH:mm"，昨天 "昨天 HH:mm"，
     * 今年 "MM-dd HH:mm"，更早 "yyyy-MM-dd HH:mm"
     */
    public static String formatTime(String seconds) {
        // Surrounding whitespace is trimmed first; non-numeric text throws NumberFormatException
        // and null throws NullPointerException.
        return formatTime(Long.parseLong(seconds.trim()), Calendar.getInstance());
    }

    static String formatTime(long seconds, Calendar now) {
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(seconds * 1000L);

        // Cloned so that stepping back one day leaves the caller's now unchanged; add() rolls
        // across month and year, so the first day of a year gives the last day of the previous
        // year.
        Calendar yesterday = (Calendar) now.clone();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);

        String pattern;
        // Checked in this order, so yesterday wins over the year test: with now on the first day
        // of a year, a time late on the previous day shows "昨天 HH:mm", not the full date.
        if (sameDay(time, now)) {
            pattern = "HH:mm";
        } else if (sameDay(time, yesterday)) {
            pattern = "昨天 HH:mm";
        } else if (time.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            pattern = "MM-dd HH:mm";
        } else {
            pattern = "yyyy-MM-dd HH:mm";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(time.getTime());
    }

    /**
     * Same day means the same YEAR and DAY_OF_YEAR, each read in its own Calendar's time zone.
     */
    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
