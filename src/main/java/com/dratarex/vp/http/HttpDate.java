/*
 * Formats a Calendar as a date string of the form "Day, DD Mon YYYY HH:MM:SS GMT" using fixed
 * English abbreviations for days and months.
 */
package com.dratarex.vp.http;

import java.util.Calendar;

public class HttpDate
{
    private static final String[] MONTH_NAMES = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul",
            "Aug", "Sep", "Oct", "Nov", "Dec" };
    private static final String DAY_NAMES[] = { "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };

    private Calendar calendar;

    public HttpDate(Calendar calendar)
    {
        this.calendar=calendar;
    }

    public final static String monthName(int month)
    {
        // Calendar.MONTH is zero-based, January being 0, so the value indexes MONTH_NAMES
        // directly; anything outside 0..11 gives an empty string.
        int index = month + 0;
        return ((index >= 0) && (index < 12)) ? MONTH_NAMES[index] : "";
    }

    public final static String dayName(int day)
    {
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, hence the shift by one;
        // out-of-range values give an empty string.
        int index = day - 1;
        return ((index >= 0) && (index < 7)) ? DAY_NAMES[index] : "";
    }

    /**
     * Pads values below 10 with one zero: 7 gives "07", 12 stays "12".
     */
    public final static String twoDigits(int value)
    {
        String result = "";

        if (value < 10)
        {
            result += "0";
        }

        result += Integer.toString(value);

        return result;
    }

    public Calendar getCalendar()
    {
        return calendar;
    }

    public String formatHttpDate()
    {
        Calendar calendar = getCalendar();

        // Day of month and time fields are padded to two digits; the year is written without
        // padding.
        String result = dayName(calendar.get(Calendar.DAY_OF_WEEK)) + ", "
                + twoDigits(calendar.get(Calendar.DAY_OF_MONTH)) + " "
                + monthName(calendar.get(Calendar.MONTH)) + " "
                + Integer.toString(calendar.get(Calendar.YEAR)) + " "
                + twoDigits(calendar.get(Calendar.HOUR_OF_DAY)) + ":"
                + twoDigits(calendar.get(Calendar.MINUTE)) + ":"
                + twoDigits(calendar.get(Calendar.SECOND)) + " " + "GMT";

        return result;
    }
}
