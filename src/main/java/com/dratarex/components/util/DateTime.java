/*
 * A mutable local date-time held as separate year, month, day, hour, minute and second fields. The
 * month is kept zero-based inside so it can pass straight to GregorianCalendar and Date; the
 * constructor subtracts 1 and getMonth adds it back, so callers work with 1 to 12. Static helpers
 * build values from the clock or a pattern string and measure the gap between two values. Instance
 * methods shift the date or render it through SimpleDateFormat in the default time zone and
 * locale.
 */
package com.dratarex.components.util;

import android.annotation.SuppressLint;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

@SuppressLint("SimpleDateFormat")
public class DateTime {
    /**
     * difference compares these selectors by equality, so OR-ing two units together matches none
     * of them and yields 0.
     */
    public static int UNIT_YEAR = 0x000001;

    public static int UNIT_MONTH = 0x000002;

    public static int UNIT_DAY = 0x000004;

    public static int UNIT_HOUR = 0x000008;

    public static int UNIT_MINUTE = 0x000100;

    public static int UNIT_SECOND = 0x000200;

    /**
     * Reparses a full date-time string and keeps only its date part; any exception while parsing
     * gives an empty string.
     */
    public static String toDateOnly(String date) {
        String result = "";
        SimpleDateFormat df1 = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");

        SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd");
        Date d1 = null;
        try {
            d1 = df1.parse(date);
            result = df2.format(d1);
        } catch (Exception e) {
            return "";
        }
        return result;
    }

    private int year = 0, month = 0, day = 0, hour = 0, minute = 0, second = 0;

    /**
     * month is 1-based here and stored 0-based, and date is the day of the month. Values are not
     * range-checked, so out-of-range fields are only normalised later by the lenient calendar.
     */
    public DateTime(int year, int month, int date, int hour, int min, int sec) {
        this.year = year;
        this.month = month - 1;
        this.day = date;
        this.hour = hour;
        this.minute = min;
        this.second = sec;
    }

    /**
     * Splits the absolute gap into days, hours, minutes and seconds and returns only the component
     * for the chosen unit, not a total. For example, a 90,061,000 ms gap is 1 day 1 hour 1 minute
     * 1 second, so UNIT_HOUR gives 1 rather than 25. Month and year units skip the milliseconds
     * and compare calendar fields instead, and an unknown unit gives 0.
     */
    public static double difference(DateTime date1, DateTime date2, int unit) {
        long diff = millisBetween(date1, date2);

        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;

        long differenceInDate = diff / daysInMilli;
        diff = diff % daysInMilli;

        long differenceInHours = diff / hoursInMilli;
        diff = diff % hoursInMilli;

        long differenceInMinutes = diff / minutesInMilli;
        diff = diff % minutesInMilli;

        long differenceInSeconds = diff / secondsInMilli;

        if (unit == UNIT_DAY)
            return differenceInDate;
        else if (unit == UNIT_HOUR)
            return differenceInHours;
        else if (unit == UNIT_MINUTE)
            return differenceInMinutes;
        else if (unit == UNIT_SECOND)
            return differenceInSeconds;
        else if (unit == UNIT_MONTH)
            return monthsBetween(date1, date2);
        else if (unit == UNIT_YEAR)
            return yearsBetween(date1, date2);
        return 0;
    }

    /**
     * The absolute value makes the argument order irrelevant.
     */
    private static long millisBetween(DateTime date1, DateTime date2) {
        long millisDate1 = date1.getMillis();
        long millisDate2 = date2.getMillis();

        return Math.abs(millisDate2 - millisDate1);
    }

    /**
     * Calendar months are 0-based, so 1 is added to match the constructor's 1-based input.
     */
    public static DateTime now() {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DATE);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);
        return new DateTime(year, month, day, hour, minute,
                second);

    }

    /**
     * Converts through the Date getters, adding 1900 to the year and 1 to the month to suit the
     * constructor. A string that does not match the pattern yields the current time instead of an
     * error.
     */
    public static DateTime parse(String time, String format) {
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        try {
            Date date = formatter.parse(time);
            return new DateTime(date.getYear() + 1900,
                    date.getMonth() + 1, date.getDate(), date.getHours(),
                    date.getMinutes(), date.getSeconds());
        } catch (ParseException e) {
            return now();
        }
    }

    /**
     * Counts month boundaries only and ignores days: month 11 of one year to month 2 of the next
     * gives |12 + (2 - 11)| = 3.
     */
    private static long monthsBetween(DateTime date1, DateTime date2) {
        int month1 = date1.getMonth();
        int month2 = date2.getMonth();
        int year1 = date1.getYear();
        int year2 = date2.getYear();
        return Math.abs((year2 - year1) * 12 + (month2 - month1));
    }

    /**
     * Divides the same month count by 12 and rounds it to one decimal through a formatted string,
     * so 14 months gives 1.1666… and then 1.2.
     */
    private static double yearsBetween(DateTime date1, DateTime date2) {
        int month1 = date1.getMonth();
        int month2 = date2.getMonth();
        int year1 = date1.getYear();
        int year2 = date2.getYear();
        double yearBetween = Math.abs((year2 - year1) * 12 + (month2 - month1)) / 12.0;

        DecimalFormat format = new DecimalFormat("0.0");
        yearBetween = Double.valueOf(format.format(yearBetween));
        return yearBetween;
    }

    /**
     * The Date is built from year, month and day only, so any time fields in the pattern render as
     * midnight.
     */
    public String format(String pattern) {
        Date d = new Date(this.year - 1900, this.month, this.day);
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        return format.format(d);
    }

    /**
     * Only the year is copied back from the shifted calendar, so month and day keep their stored
     * values.
     */
    public void addYears(int years) {
        GregorianCalendar cal = new GregorianCalendar(this.year, this.month,
                this.day, this.hour, this.minute, this.second);
        cal.add(Calendar.YEAR, years);
        this.year = cal.get(Calendar.YEAR);

    }

    public String toDateString() {
        Date d = new Date(this.year - 1900, this.month, this.day);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(d);
    }

    /**
     * The calendar carries overflow into month and year: day 30 of month index 0 plus 5 days
     * becomes day 4 of month index 1. The time of day is unchanged.
     */
    public void addDays(int days) {
        GregorianCalendar cal = new GregorianCalendar(this.year, this.month,
                this.day, this.hour, this.minute, this.second);
        cal.add(Calendar.DAY_OF_MONTH, days);
        this.year = cal.get(Calendar.YEAR);
        this.month = cal.get(Calendar.MONTH);
        this.day = cal.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Zero-pads each part to two digits, so 9, 5 and 0 become 09:05:00.
     */
    public String timeString() {
        String hs, ms, ss;
        hs = hour < 10 ? ("0" + hour) : String.valueOf(hour);
        ms = minute < 10 ? ("0" + minute) : String.valueOf(minute);
        ss = (second < 10 ? "0" + second : String.valueOf(second));
        return hs + ":" + ms + ":" + ss;
    }

    /**
     * Returns epoch milliseconds for these fields read in the default time zone; difference
     * depends on this through getMillis.
     */
    public long computeMillis() {
        return new GregorianCalendar(this.year, this.month,
                this.day, this.hour, this.minute, this.second)
                .getTimeInMillis();

    }

    public long getMillis() {
        return computeMillis();
    }

    /**
     * DAY_OF_WEEK runs from 1 for Sunday to 7, so subtracting 1 indexes this Sunday-first array of
     * names.
     */
    public String getWeekdayName() {
        Date d = new Date(this.year - 1900, this.month, this.day);
        String[] weekDays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);

        int day = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (day < 0)
            day = 0;
        return weekDays[day];
    }

    public int getYear() {
        return this.year;
    }

    public int getMonth() {
        return this.month + 1;
    }

    public int getDay() {
        return day;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    /**
     * Unlike format and toDateString, this includes the time of day.
     */
    @Override
    public String toString() {
        Date d = new Date(this.year - 1900, this.month, this.day, this.hour,
                this.minute, this.second);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(d);
    }
}
