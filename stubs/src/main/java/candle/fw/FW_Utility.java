// Stand-in for the portal server's client framework: not the real class.
package candle.fw;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.UUID;

public class FW_Utility
{
    /** a new unique id for an object of that name */
    public static String makeUUID(String name, Object unused)
    {
        return name + "_" + UUID.randomUUID();
    }

    /**
     * reads a portal timestamp CYYMMDDHHMMSS[mmm], C being 0 for 19xx and 1 for 20xx, in local time
     * or, when gmt is true, in GMT
     */
    public static Calendar calendarFromCTTimeStamp(String ts, boolean gmt)
    {
        Calendar cal = gmt ? Calendar.getInstance(TimeZone.getTimeZone("GMT")) : Calendar.getInstance();
        cal.clear();
        cal.set(1900 + 100 * digits(ts, 0, 1) + digits(ts, 1, 3), digits(ts, 3, 5) - 1, digits(ts, 5, 7),
                digits(ts, 7, 9), digits(ts, 9, 11), digits(ts, 11, 13));
        if (ts.length() >= 16)
            cal.set(Calendar.MILLISECOND, digits(ts, 13, 16));
        return cal;
    }

    private static int digits(String ts, int from, int to)
    {
        return Integer.parseInt(ts.substring(from, to));
    }
}
