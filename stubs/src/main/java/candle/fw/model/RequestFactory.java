// Stand-in for the portal server's client framework: not the real class. Makes the requests the
// stand-in portal server serves: MANAGEDSYSTEMS and REPORT.
package candle.fw.model;

public class RequestFactory
{
    /** the stand-in builds its query models itself and needs no exemplar */
    public static void registerDefaultExemplar(Object exemplar)
    {
    }

    public static PBasedRequest makeRequest(String type, int operation, String key, Object id)
            throws RequestNotSupportedException
    {
        return makeRequest(type, operation, key, id, null);
    }

    public static PBasedRequest makeRequest(String type, int operation, String key, Object id, PropertySet props)
            throws RequestNotSupportedException
    {
        if (!type.equals("MANAGEDSYSTEMS") && !type.equals("REPORT"))
            throw new RequestNotSupportedException("the portal server does not serve " + type + " requests");
        return new PBasedRequest(type, operation, key, id, props);
    }
}
