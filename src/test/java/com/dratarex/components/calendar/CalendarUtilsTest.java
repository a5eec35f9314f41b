/*
 * Checks the calendar helpers and the month card against fixed dates. It covers month lengths
 * across leap years and out-of-range month numbers, and the weekday column of a month's first day.
 * It also covers the date strings the follow-up lists use, with expected values computed at run
 * time from java.util.Calendar, and the six-week grid of a CalendarCard with its selection rules.
 */
package com.dratarex.components.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Month lengths, the column of the 1st, the date ranges the follow-up lists query, the month grid. */
@RunWith(RobolectricTestRunner.class)
public class CalendarUtilsTest {

    @Test
    public void monthLengthsFollowLeapYearsAndWrapOneMonth() {
        assertEquals(29, CalendarUtils.getMonthDays(2024, 2));
        assertEquals(28, CalendarUtils.getMonthDays(2023, 2));
        // 1900 is divisible by 100 but not 400, so February has 28 days; 2000 is divisible by 400
        // and has 29.
        assertEquals(28, CalendarUtils.getMonthDays(1900, 2));
        assertEquals(29, CalendarUtils.getMonthDays(2000, 2));
        assertEquals(30, CalendarUtils.getMonthDays(2024, 4));
        // month 0 is December of the year before, month 13 January of the next
        assertEquals(31, CalendarUtils.getMonthDays(2024, 0));
        assertEquals(31, CalendarUtils.getMonthDays(2024, 13));
    }

    @Test
    public void firstDayColumnCountsFromSunday() {
        assertEquals(0, CalendarUtils.getFirstDayWeekIndex(2023, 10)); // 2023-10-01 was a Sunday
        // Columns count from Sunday as 0, so Friday is 5.
        assertEquals(5, CalendarUtils.getFirstDayWeekIndex(2024, 3));  // 2024-03-01 was a Friday
    }

    @Test
    public void rangesEndTodayAndStart30Or90DaysBefore() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Calendar c = Calendar.getInstance();
        assertEquals(f.format(c.getTime()), CalendarUtils.getToday());
        c.add(Calendar.DATE, -30);
        assertEquals(f.format(c.getTime()), CalendarUtils.getDateBefore30Days());
        // A further 60 days back makes 90 before today in all.
        c.add(Calendar.DATE, -60);
        assertEquals(f.format(c.getTime()), CalendarUtils.getDateBefore90Days());
        // A CalendarDate built with no arguments falls in the current month; a 1999 date does not.
        assertTrue(CalendarUtils.isThisMonth(new CalendarDate()));
        assertFalse(CalendarUtils.isThisMonth(new CalendarDate(1999, 1, 1)));
    }

    @Test
    public void cardFillsSixWeeksAroundTheMonthAndPicksOnlyItsOwnDays() {
        CalendarCard card = new CalendarCard(RuntimeEnvironment.getApplication(), null);
        card.setCurrentYear(2024);
        card.setCurrentMonth(3);
        // March 2024 starts on a Friday: the row begins with February 25..29
        assertEquals(new CalendarDate(2024, 2, 25), card.getCellDate(0, 0));
        assertEquals(new CalendarDate(2024, 3, 1), card.getCellDate(0, 5));
        assertEquals(new CalendarDate(2024, 3, 31), card.getCellDate(5, 0));
        assertEquals(new CalendarDate(2024, 4, 6), card.getCellDate(5, 6));

        // A cell from the previous month selects nothing; a March cell sets the selected date and
        // reports it through CardListenerHolder.
        card.selectCell(0, 0, new TouchPoint(0, 0));
        assertEquals(null, card.getSelectedDate());
        card.selectCell(0, 5, new TouchPoint(0, 0));
        assertEquals(new CalendarDate(2024, 3, 1), card.getSelectedDate());
        assertEquals(new CalendarDate(2024, 3, 1), CardListenerHolder.date);

        // slideRight shows the next month, 3 to 4, and setYear(-1) then steps the shown year back
        // by one.
        card.slideRight();
        assertEquals(4, card.getShowDate().getMonth());
        card.setYear(-1);
        assertEquals(2023, card.getShowDate().getYear());
    }
}
