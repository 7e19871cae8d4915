// Stand-in for the portal server's client framework: not the real class. Reads and writes the
// calendar elements of the state file.
package candle.fw.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.w3c.dom.Element;

public class CalendarHelper
{
    private static CalendarDefinition definition(Element e)
    {
        CalendarDefinition def = new CalendarDefinition(e.getAttribute("id"));
        def.setName(e.getAttribute("name"));
        def.setDescription(e.getAttribute("description"));
        def.setInfo(e.getAttribute("info"));
        def.setType(e.getAttribute("type"));
        def.setData(e.getAttribute("data"));
        return def;
    }

    public static Enumeration getCalendars()
    {
        List<CalendarDefinition> all = new ArrayList<CalendarDefinition>();
        for (Element e : PortalState.all("calendar"))
            all.add(definition(e));
        return Collections.enumeration(all);
    }

    /** the entry of that id, or null */
    public static CalendarDefinition getCalendar(String id)
    {
        Element e = PortalState.find("calendar", "id", id);
        return e == null ? null : definition(e);
    }

    /** the id of the entry of that name, or null */
    public static String getCalendarIdForName(String name)
    {
        Element e = PortalState.find("calendar", "name", name);
        return e == null ? null : e.getAttribute("id");
    }

    /** the name of the entry of that id, or null */
    public static String getCalendarName(String id)
    {
        Element e = PortalState.find("calendar", "id", id);
        return e == null ? null : e.getAttribute("name");
    }

    /** adds the entry, or replaces the one with its id */
    public static void putCalendar(CalendarDefinition def)
    {
        Element e = PortalState.find("calendar", "id", def.getId());
        if (e == null) {
            e = PortalState.add("calendar");
            e.setAttribute("id", def.getId());
        }
        e.setAttribute("name", def.getName());
        e.setAttribute("description", def.getDescription());
        e.setAttribute("info", def.getInfo());
        e.setAttribute("type", def.getType());
        e.setAttribute("data", def.getData());
        e.setAttribute("lastUserUpdate", def.getLastUserUpdate());
        PortalState.save();
    }
}
