// Stand-in for the portal server's client framework: not the real class.
package candle.fw.model;

import candle.kjr.util.Affinity;

import org.w3c.dom.Element;

public class ManagedSystemListHelper
{
    /** the affinity of a managed system, or null when the state has no such system */
    public static Affinity NodeAffinity(String node)
    {
        Element system = PortalState.find("system", "name", node);
        return system == null ? null : new Affinity(system.getAttribute("affinity"), PortalState.list(system, "features"));
    }
}
