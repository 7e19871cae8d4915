// Stand-in for the portal server's client framework: not the real class. Where requests go.
package candle.fw.model;

public class RequestContext
{
    private String m_host;

    public void setHost(String host)
    {
        m_host = host;
    }
}
