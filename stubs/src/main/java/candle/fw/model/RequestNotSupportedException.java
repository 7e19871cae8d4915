// Stand-in for the portal server's client framework: not the real class. The portal server does
// not serve this kind of request.
package candle.fw.model;

public class RequestNotSupportedException extends OperationException
{
    private static final long serialVersionUID = 0L;

    public RequestNotSupportedException(String message)
    {
        super(message);
    }
}
