// Stand-in for the portal server's client framework: not the real class.
package candle.fw.pres.adapters;

public class RequestHelper
{
    /** a predicate compares the column's value unless told otherwise */
    public static String getDefaultColumnAttribute()
    {
        return "VALUE";
    }
}
