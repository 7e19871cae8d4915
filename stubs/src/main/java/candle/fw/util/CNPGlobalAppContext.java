// Stand-in for the portal server's client framework: not the real class. Client settings, and the
// features the portal server supports (the state's feature elements).
package candle.fw.util;

import candle.fw.model.PortalState;

import java.util.HashMap;

public class CNPGlobalAppContext
{
    private static final HashMap s_properties = new HashMap();

    public static void putProperty(String name, String value)
    {
        s_properties.put(name, value);
    }

    public static boolean isFeatureSupported(String feature)
    {
        return PortalState.find("feature", "name", feature) != null;
    }
}
