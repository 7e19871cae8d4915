// Stand-in for the portal server's client framework: not the real class. Object groups of the
// state file distribute the situations they hold to the systems they name.
package candle.fw.model;

import com.objectspace.jgl.Array;

import org.w3c.dom.Element;

public class ObjectGroupManager
{
    /** the systems (-1020) an object is distributed to through object groups */
    public static Array getDistributionsForObject(String name, String type, PBasedModel request, boolean checkMSL)
    {
        Array systems = new Array();
        for (Element group : PortalState.all("objectgroup")) {
            if (PortalState.list(group, "situations").contains(name)) {
                for (String system : PortalState.list(group, "systems")) {
                    PBasedModel distribution = new PBasedModel();
                    distribution.putProperty("-1020", system);
                    systems.add(distribution);
                }
            }
        }
        return systems;
    }
}
