// Stand-in for the portal server's client framework: not the real class. The stand-in portal
// server asks for no key, so there is nothing to set up.
package candle.fw.util;

import candle.fw.model.RequestContext;

public class SecurityKey
{
    public static void init(RequestContext context)
    {
    }
}
