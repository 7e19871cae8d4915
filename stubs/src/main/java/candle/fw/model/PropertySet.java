// Stand-in for the portal server's client framework: not the real class. A set of properties
// keyed by the portal's property ids.
package candle.fw.model;

import java.util.LinkedHashMap;

public class PropertySet
{
    private final LinkedHashMap m_properties = new LinkedHashMap();

    public void putProperty(String id, Object value)
    {
        m_properties.put(id, value);
    }

    public Object getProperty(String id)
    {
        return m_properties.get(id);
    }

    public boolean isEmpty()
    {
        return m_properties.isEmpty();
    }

    public String toString()
    {
        return m_properties.toString();
    }
}
