// Stand-in for the portal server's client framework: not the real class. A value does not fit
// the object it is meant for.
package candle.fw.model;

public class InvalidObjException extends Exception
{
    private static final long serialVersionUID = 0L;

    public InvalidObjException(String message)
    {
        super(message);
    }
}
