// Stand-in for the portal server's client framework: not the real class. Decides which situations
// take overrides and keeps the overrides of each situation and managed system in the state file,
// as override elements holding the override XML and its calendar id.
package candle.fw.model;

import com.objectspace.jgl.Array;

import org.w3c.dom.Element;

public class SituationOverrideHelper
{
    /** a situation takes overrides when its formula compares attribute values and nothing else */
    public static boolean isSituationOverridable(PropertySet situation)
    {
        String formula = ((String) situation.getProperty("-17007a")).trim();
        if (!formula.startsWith("*IF "))
            return false;
        for (String predicate : formula.substring(4).split("\\*AND|\\*OR"))
            if (!predicate.trim().startsWith("*VALUE "))
                return false;
        return true;
    }

    private static boolean isFor(Element e, String situation, String node)
    {
        return e.getAttribute("situation").equals(situation) && e.getAttribute("node").equals(node);
    }

    /** -17047: Array of {-1039 override XML, -17048 calendar id}; empty when there is none */
    public static PropertySet restoreSituationOverride(String situation, String node)
    {
        PropertySet result = new PropertySet();
        Array overrides = new Array();
        for (Element e : PortalState.all("override")) {
            if (isFor(e, situation, node)) {
                PropertySet override = new PropertySet();
                override.putProperty("-1039", e.getTextContent());
                if (e.hasAttribute("calendar"))
                    override.putProperty("-17048", e.getAttribute("calendar"));
                overrides.add(override);
            }
        }
        if (!overrides.isEmpty())
            result.putProperty("-17047", overrides);
        return result;
    }

    /** replaces the overrides of the situation on the node by those in -17047 */
    public static boolean saveSituationOverride(String situation, String node, String id, PropertySet overrides)
    {
        drop(situation, node);
        Array items = (Array) overrides.getProperty("-17047");
        for (int i = 0; i < items.size(); i++) {
            PropertySet item = (PropertySet) items.at(i);
            Element e = PortalState.add("override");
            e.setAttribute("situation", situation);
            e.setAttribute("node", node);
            e.setAttribute("id", String.valueOf(item.getProperty("-1020")));
            if (item.getProperty("-17048") != null)
                e.setAttribute("calendar", (String) item.getProperty("-17048"));
            e.setTextContent((String) item.getProperty("-1039"));
        }
        PortalState.save();
        return true;
    }

    public static boolean removeSituationOverride(String situation, String node)
    {
        drop(situation, node);
        PortalState.save();
        return true;
    }

    private static void drop(String situation, String node)
    {
        for (Element e : PortalState.all("override"))
            if (isFor(e, situation, node))
                PortalState.remove(e);
    }
}
