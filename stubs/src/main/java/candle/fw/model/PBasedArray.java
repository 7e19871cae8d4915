// Stand-in for the portal server's client framework: not the real class. One row of a query
// result.
package candle.fw.model;

import com.objectspace.jgl.Array;

public class PBasedArray extends Array
{
    public PBasedArray(Object[] cells)
    {
        super(cells);
    }
}
