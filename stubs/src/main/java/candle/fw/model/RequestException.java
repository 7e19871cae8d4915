// Stand-in for the portal server's client framework: not the real class. The portal server
// refused a request with an error code (-108 no server, -109 bad user or password).
package candle.fw.model;

public class RequestException extends OperationException
{
    private static final long serialVersionUID = 0L;

    private final int m_errorCode;

    private final PropertySet m_properties;

    public RequestException(int errorCode, PropertySet properties)
    {
        super("request failed with error code " + errorCode);
        m_errorCode = errorCode;
        m_properties = properties;
    }

    public int getErrorCode()
    {
        return m_errorCode;
    }

    public PropertySet getProperties()
    {
        return m_properties;
    }
}
