package com.ibm.tivoli.itm.adaptive;

import java.util.Calendar;

/**
 * Tells whether a time matches a five-field cron specification (minute, hour, day of month, month,
 * day of week with 0 and 7 for Sunday), read as crontab(5) reads it. Each field is "*", a number, a
 * range "a-b", a step "*&#47;n", "a-b/n" or "a/n", or a comma separated list of those.
 */
public class CronHelper
{
    private static final int[] FIELD_MIN = { 0, 0, 1, 1, 0 };

    private static final int[] FIELD_MAX = { 59, 23, 31, 12, 7 };

    /** for each field, the values it allows, indexed by value */
    private final boolean[][] m_allowed = new boolean[5][];

    /** whether the day of month and the day of week fields are restricted (do not start with "*") */
    private final boolean m_dayOfMonthRestricted;

    private final boolean m_dayOfWeekRestricted;

    public CronHelper(String spec)
    {
        String[] fields = spec.trim().split("\\s+");
        if ( fields.length != 5 )
        {
            throw new IllegalArgumentException("A cron specification has five fields: \"" + spec + "\"");
        }
        for (int f = 0; f < 5; f++)
        {
            m_allowed[f] = parseField(fields[f], FIELD_MIN[f], FIELD_MAX[f]);
        }
        // 7 is Sunday as well as 0
        m_allowed[4][0] |= m_allowed[4][7];
        m_dayOfMonthRestricted = !fields[2].startsWith("*");
        m_dayOfWeekRestricted = !fields[4].startsWith("*");
    }

    private static boolean[] parseField(String field, int min, int max)
    {
        boolean[] allowed = new boolean[max + 1];
        String[] parts = field.split(",");
        for (int i = 0; i < parts.length; i++)
        {
            String range = parts[i];
            int step = 1;
            int slash = range.indexOf('/');
            if ( slash >= 0 )
            {
                step = Integer.parseInt(range.substring(slash + 1));
                range = range.substring(0, slash);
            }
            int from = min;
            int to = max;
            if ( !range.equals("*") )
            {
                int dash = range.indexOf('-');
                from = Integer.parseInt(dash < 0 ? range : range.substring(0, dash));
                // a single value runs to the end of the field only when it has a step
                if ( dash >= 0 )
                {
                    to = Integer.parseInt(range.substring(dash + 1));
                }
                else if ( slash < 0 )
                {
                    to = from;
                }
            }
            for (int v = from; v <= to; v += step)
            {
                allowed[v] = true;
            }
        }
        return allowed;
    }

    /**
     * True when minute, hour and month match and the day matches: when both day fields are
     * restricted, either of them may match; otherwise both must.
     */
    public boolean mayRunAt(Calendar time)
    {
        boolean dayOfMonth = m_allowed[2][time.get(Calendar.DAY_OF_MONTH)];
        boolean dayOfWeek = m_allowed[4][time.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY];
        boolean day = (m_dayOfMonthRestricted && m_dayOfWeekRestricted) ? (dayOfMonth || dayOfWeek)
                                                                        : (dayOfMonth && dayOfWeek);
        return m_allowed[0][time.get(Calendar.MINUTE)] && m_allowed[1][time.get(Calendar.HOUR_OF_DAY)]
               && m_allowed[3][time.get(Calendar.MONTH) + 1] && day;
    }
}
