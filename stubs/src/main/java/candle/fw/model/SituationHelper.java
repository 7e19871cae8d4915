// Stand-in for the portal server's client framework: not the real class. Reads the situations of
// the state file: -1020 short name, -17007a formula, -1032 application, -17005 distribution. With
// long names on (the state's longSituationNames), a situation is found by either name; "" is no long name.
package candle.fw.model;

import com.objectspace.jgl.Array;

import org.w3c.dom.Element;

public class SituationHelper
{
    public static boolean IsSituationLongNameEnabled()
    {
        return "true".equals(PortalState.root().getAttribute("longSituationNames"));
    }

    private static Element find(String name)
    {
        Element e = PortalState.find("situation", "name", name);
        if (e == null && !"".equals(name) && IsSituationLongNameEnabled())
            e = PortalState.find("situation", "longName", name);
        return e;
    }

    private static PBasedModel model(Element e)
    {
        PBasedModel situation = new PBasedModel();
        situation.putProperty("-1020", e.getAttribute("name"));
        situation.putProperty("-17007a", e.getAttribute("formula"));
        situation.putProperty("-1032", e.getAttribute("application"));
        situation.putProperty("-17005", new Array(PortalState.list(e, "distribution").toArray()));
        return situation;
    }

    /** the situation of that name, or null */
    public static PBasedModel GetSituationDefinition(String name)
    {
        Element e = find(name);
        return e == null ? null : model(e);
    }

    /** the short name of a situation named by either name, or null */
    public static String getSituationName(String name)
    {
        Element e = find(name);
        return e == null ? null : e.getAttribute("name");
    }

    /** the long name of a situation, or its short name when it has none */
    public static String getSituationDisplayName(String shortName)
    {
        String longName = PortalState.find("situation", "name", shortName).getAttribute("longName");
        return longName.length() > 0 ? longName : shortName;
    }

    /** the situations of one affinity */
    public static Array GetSituationNames(String affinity)
    {
        Array situations = new Array();
        for (Element e : PortalState.all("situation"))
            if (e.getAttribute("affinity").equals(affinity))
                situations.add(model(e));
        return situations;
    }
}
