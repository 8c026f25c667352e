/*
 * Checks three date rules in DateUtils: a pill number is the count of whole days since a
 * dd/MM/yyyy start date, the date picker accepts only the 28 days from 27 days ago through today,
 * and demo pills fall on the last days of each 28-day pack. Dates are built from the current time,
 * so the tests follow the real clock.
 */
package com.qualatra.pill.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DateUtilsTest {

    private static Calendar daysFromToday(int days) {
        Calendar cal = Calendar.getInstance();
        // The time of day is kept, so only the date moves.
        cal.add(Calendar.DATE, days);
        return cal;
    }

    private static boolean pickable(int daysFromToday) {
        Calendar cal = daysFromToday(daysFromToday);
        // Calendar months start at 0, and the month goes to checkDate in that form.
        return DateUtils.checkDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void pillNumberCountsWholeDaysFromTheStartDate() {
        assertEquals(0, DateUtils.getPillNumFromDate(DateUtils.getFormatToday()));
        assertEquals(5, DateUtils.getPillNumFromDate(DateUtils.getFormatDateAddValuesToNow("dd/MM/yyyy", 0, 0, -5)));
        // The count is not capped at the 28 pills of a pack; 30 days gives 30.
        assertEquals(30, DateUtils.getPillNumFromDate(DateUtils.getFormatDateAddValuesToNow("dd/MM/yyyy", 0, 0, -30)));
    }

    @Test
    public void pickerAcceptsTodayAndTheLast27DaysOnly() {
        assertTrue(pickable(0));
        assertTrue(pickable(-27));
        // Day -28 would be a 29th day back and is refused, as is any future day.
        assertFalse(pickable(-28));
        assertFalse(pickable(1));
    }

    @Test
    public void demoPillsAreTheLastDaysOfEachPack() {
        Calendar start = daysFromToday(0);
        // With 7 demo pills in a 28-day pack, days 21 to 27 are demo (28 - 7 = 21); day 28 starts
        // the next pack, and day -1 is the last day of the pack before, so it counts as demo.
        assertFalse(DateUtils.isDemoPill(start, daysFromToday(20), 7));
        assertTrue(DateUtils.isDemoPill(start, daysFromToday(21), 7));
        assertTrue(DateUtils.isDemoPill(start, daysFromToday(27), 7));
        assertFalse(DateUtils.isDemoPill(start, daysFromToday(28), 7));
        assertTrue(DateUtils.isDemoPill(start, daysFromToday(-1), 7));
        // With 0 demo pills, even day 21 is a regular pill.
        assertFalse(DateUtils.isDemoPill(start, daysFromToday(21), 0));
    }
}
