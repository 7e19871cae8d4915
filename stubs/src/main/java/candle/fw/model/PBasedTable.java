// Stand-in for the portal server's client framework: not the real class. One page of query
// result rows.
package candle.fw.model;

import com.objectspace.jgl.Array;

public class PBasedTable extends Array
{
    public void clear()
    {
        for (int i = size() - 1; i >= 0; i--)
            remove(i);
    }
}
