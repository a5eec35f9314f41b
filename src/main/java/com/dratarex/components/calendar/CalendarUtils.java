/*
 * Static date helpers in the device's default calendar. Month numbers here are 1-based and are
 * turned into Calendar's 0-based months by adding or subtracting 1. The date-string helpers come
 * in two shapes: zero-padded yyyy-MM-dd from daysFromToday, and unpadded year-month-day from the
 * default range methods.
 */
package com.dratarex.components.calendar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日历计算：月份从1开始；星期列从周日=0到周六=6
 */
public final class CalendarUtils {

    private CalendarUtils() {
    }

    public static int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /** 当前月（1-12） */
    public static int getCurrentMonth() {
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    public static int getCurrentDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    /**
     * year年month月的天数；month可以越界一格：0是上一年12月，13是下一年1月
     */
    public static int getMonthDays(int year, int month) {
        // Wraps by one step only, so callers must keep month within 0..13.
        if (month > 12) {
            month = 1;
            year++;
        } else if (month < 1) {
            month = 12;
            year--;
        }
        // February is listed as 28 and raised to 29 in leap years.
        int[] days = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        if (month == 2 && isLeapYear(year)) {
            return 29;
        }
        return days[month - 1];
    }

    public static boolean isLeapYear(int year) {
        // Gregorian rule: years divisible by 100 are leap years only when also divisible by 400,
        // so 1900 is not and 2000 is.
        return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
    }

    /** year年month月1号在第几列（周日=0 … 周六=6） */
    public static int getFirstDayWeekIndex(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // clear() resets every field, so the result depends only on the date that gets set, not on
        // the current time or an earlier state.
        calendar.clear();
        calendar.set(year, month - 1, 1);
        // Calendar numbers Sunday as 1 through Saturday as 7, so subtracting 1 gives the 0..6
        // column.
        return calendar.get(Calendar.DAY_OF_WEEK) - 1;
    }

    /** date是否在本月 */
    public static boolean isThisMonth(CalendarDate date) {
        // Compares only year and month with today; the day is ignored.
        return date.getYear() == getCurrentYear() && date.getMonth() == getCurrentMonth();
    }

    /** 今天，yyyy-MM-dd */
    public static String getToday() {
        return daysFromToday(0);
    }

    /** 30天前，yyyy-MM-dd */
    public static String getDateBefore30Days() {
        return daysFromToday(-30);
    }

    /** 90天前，yyyy-MM-dd */
    public static String getDateBefore90Days() {
        return daysFromToday(-90);
    }

    /**
     * 默认查询时段的起点：30天前，与日历选择的写法一样不补零（如2024-3-5）
     */
    public static String defaultStartDate() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -30);
        // Calendar.add handles month and year rollover. Unlike getToday, parts are not
        // zero-padded, so March 5 prints as 3-5 rather than 03-05.
        return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
    }

    /** 默认查询时段的终点：今天，不补零 */
    public static String defaultEndDate() {
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
    }

    private static String daysFromToday(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        // A fixed locale keeps ASCII digits in the output whatever the device's language.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(c.getTime());
    }
}
