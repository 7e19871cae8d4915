// Stand-in for the portal server's client framework: not the real class.
package candle.fw.model;

import candle.fw.util.AffinityHelper;
import candle.kjr.util.Affinity;

public class ManagedSystemListHelper
{
    /** the affinity of a managed system, or null when the state has no such system */
    public static Affinity NodeAffinity(String node)
    {
        String systems = (String) AffinityHelper.createAffinityMapDict().get(node);
        return systems == null ? null
                : new Affinity(systems, PortalState.list(PortalState.find("system", "name", node), "features"));
    }
}
