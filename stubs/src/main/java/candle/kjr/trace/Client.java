// Stand-in for the portal server's client framework trace: not the real class. The stand-in keeps
// no trace, so starting and ending it, which a run does more than once, changes nothing.
package candle.kjr.trace;

public class Client
{
    public static void initialize(Object args)
    {
    }

    public static void terminate()
    {
    }
}
