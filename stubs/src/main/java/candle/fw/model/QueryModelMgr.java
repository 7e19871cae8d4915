// Stand-in for the portal server's client framework: not the real class. The stand-in needs no
// exemplar to build query models, so this one holds nothing.
package candle.fw.model;

public class QueryModelMgr
{
    public static QueryModelMgr make()
    {
        return new QueryModelMgr();
    }
}
