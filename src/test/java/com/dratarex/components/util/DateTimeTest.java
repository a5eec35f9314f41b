package com.dratarex.components.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The age that the patient's health document and an ask's patient show: DateTime.difference in years. */
public class DateTimeTest {
    @Test
    public void monthsAndYearsAreCountedAcrossTheTurnOfAYear() {
        DateTime birthday = DateTime.parse("1980-12-01", "yyyy-MM-dd");
        DateTime today = DateTime.parse("2026-06-01", "yyyy-MM-dd");
        assertEquals(45, (int) DateTime.difference(birthday, today, DateTime.UNIT_YEAR));
        assertEquals(2, (int) DateTime.difference(DateTime.parse("2025-12-01", "yyyy-MM-dd"), DateTime.parse("2026-02-01", "yyyy-MM-dd"), DateTime.UNIT_MONTH));
    }
}
