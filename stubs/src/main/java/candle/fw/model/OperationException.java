// Stand-in for the portal server's client framework: not the real class. A request to the portal
// server failed.
package candle.fw.model;

public class OperationException extends Exception
{
    private static final long serialVersionUID = 0L;

    public OperationException(String message)
    {
        super(message);
    }
}
