/*
 * Checks how DateUtils.parseDate shortens a time by its distance from now: today gives only the
 * time, yesterday adds 昨天, another day this year adds the month and day, and another year the full
 * date.
 */
package com.obrinor.app.component.whilepicker.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateUtilsTest {

    private static String format(String pattern, Calendar c) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(c.getTime());
    }

    @Test
    public void timesShowShorterTheNearerTheyAre() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 5);
        assertEquals("00:05", DateUtils.parseDate(c.getTimeInMillis()));
        c.add(Calendar.DAY_OF_MONTH, -1);
        assertEquals("昨天 00:05", DateUtils.parseDate(c.getTimeInMillis()));
        // c is now yesterday a year ago, so the full yyyy-MM-dd date is expected.
        c.add(Calendar.YEAR, -1);
        assertEquals(format("yyyy-MM-dd", c) + " 00:05", DateUtils.parseDate(c.getTimeInMillis()));

        Calendar earlier = Calendar.getInstance();
        // Day 1 must be neither today nor yesterday for the month-day form to be expected, so on
        // January 1 and 2 this block is skipped.
        if (earlier.get(Calendar.DAY_OF_YEAR) > 2) {
            earlier.set(Calendar.DAY_OF_YEAR, 1);
            earlier.set(Calendar.HOUR_OF_DAY, 8);
            earlier.set(Calendar.MINUTE, 30);
            assertEquals(format("MM-dd", earlier) + " 08:30", DateUtils.parseDate(earlier.getTimeInMillis()));
            assertEquals(format("MM-dd", earlier) + " 08:30", DateUtils.parseDate(format("yyyy-MM-dd", earlier) + " 08:30:00"));
        }
        assertEquals("not a date", DateUtils.parseDate("not a date"));
        assertEquals("03-09", DateUtils.formatTimeToMD("2016-03-09 10:00:00"));
    }
}
