/*
 * Checks CronHelper.mayRunAt on times in December 2026 built by at.
 */
package com.ibm.tivoli.itm.adaptive;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

public class CronHelperTest
{
    /** a time on 7 December 2026, a Monday, or on the 6th, a Sunday */
    private static Calendar at(int day, int hour, int minute)
    {
        return new GregorianCalendar(2026, Calendar.DECEMBER, day, hour, minute);
    }

    @Test
    public void listsRangesAndSteps()
    {
        assertTrue(new CronHelper("0,30 * * * *").mayRunAt(at(7, 10, 30)));
        assertFalse(new CronHelper("0,30 * * * *").mayRunAt(at(7, 10, 31)));
        assertTrue(new CronHelper("* 9-17 * * 1-5").mayRunAt(at(7, 17, 59)));
        assertFalse(new CronHelper("* 9-17 * * 1-5").mayRunAt(at(7, 18, 0)));
        assertFalse(new CronHelper("* 9-17 * * 1-5").mayRunAt(at(6, 12, 0)));
        assertTrue(new CronHelper("*/15 * * * *").mayRunAt(at(7, 3, 45)));
        assertFalse(new CronHelper("*/15 * * * *").mayRunAt(at(7, 3, 50)));
        assertTrue(new CronHelper("* 8-20/4 * * *").mayRunAt(at(7, 16, 0)));
        assertFalse(new CronHelper("* 8-20/4 * * *").mayRunAt(at(7, 14, 0)));
    }

    @Test
    public void sundayIsZeroOrSevenAndRestrictedDaysMatchEither()
    {
        // The constructor copies 7 into slot 0, where a Sunday falls because DAY_OF_WEEK minus
        // SUNDAY is 0.
        assertTrue(new CronHelper("* * * * 7").mayRunAt(at(6, 12, 0)));
        assertFalse(new CronHelper("* * * * 7").mayRunAt(at(7, 12, 0)));
        // Both day fields are restricted here: day 6 misses 25 but the Sunday matches 0, so the
        // month alone decides.
        assertTrue(new CronHelper("* * 25 12 0").mayRunAt(at(6, 12, 0)));
        assertFalse(new CronHelper("* * 25 11 0").mayRunAt(at(6, 12, 0)));
        // Only the day of month is restricted here, so it must match, and 6 does not.
        assertFalse(new CronHelper("* * 25 * *").mayRunAt(at(6, 12, 0)));
    }
}
