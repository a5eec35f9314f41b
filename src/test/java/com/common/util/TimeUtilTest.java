/*
 * Checks how TimeUtil.formatTime renders a time in seconds against a given now: a clock time for
 * today, "昨天" plus the time for yesterday, month and day earlier this year, and the full date
 * before this year.
 */
package com.common.util;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;

public class TimeUtilTest {

    private static Calendar at(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        // clear zeroes the seconds and milliseconds, so each time is an exact minute.
        c.clear();
        // Calendar months count from 0, so the helper takes 1-based months and subtracts 1.
        c.set(year, month - 1, day, hour, minute);
        return c;
    }

    /**
     * formatTime takes seconds, so the milliseconds are divided by 1000.
     */
    private static long seconds(Calendar c) {
        return c.getTimeInMillis() / 1000L;
    }

    @Test
    public void formatTimeShowsClockTodayYesterdayDateThisYearAndFullDateBefore() {
        Calendar now = at(2026, 5, 21, 14, 30);
        assertEquals("09:05", TimeUtil.formatTime(seconds(at(2026, 5, 21, 9, 5)), now));
        assertEquals("昨天 23:59", TimeUtil.formatTime(seconds(at(2026, 5, 20, 23, 59)), now));
        assertEquals("01-02 08:00", TimeUtil.formatTime(seconds(at(2026, 1, 2, 8, 0)), now));
        assertEquals("2025-12-31 10:00", TimeUtil.formatTime(seconds(at(2025, 12, 31, 10, 0)), now));
    }

    @Test
    public void yesterdayAcrossNewYearIsStillYesterday() {
        Calendar now = at(2026, 1, 1, 10, 0);
        // Yesterday is judged by day and not by year, so the last evening of the old year is still
        // "昨天" on the first morning of the new one.
        assertEquals("昨天 22:00", TimeUtil.formatTime(seconds(at(2025, 12, 31, 22, 0)), now));
    }

    @Test
    public void formatTimeReadsSecondsText() {
        long nowSeconds = System.currentTimeMillis() / 1000L;
        // The String form must give the same text as the long form used with the current Calendar.
        assertEquals(TimeUtil.formatTime(nowSeconds, Calendar.getInstance()),
                TimeUtil.formatTime(String.valueOf(nowSeconds)));
    }
}
