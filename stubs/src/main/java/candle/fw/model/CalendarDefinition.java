// Stand-in for the portal server's client framework: not the real class. A calendar entry: ID,
// name, description, info, type and cron data.
package candle.fw.model;

public class CalendarDefinition
{
    private final String m_id;

    private String m_name = "";

    private String m_description = "";

    private String m_info = "";

    private String m_type = "";

    private String m_data = "";

    private String m_lastUserUpdate = "";

    public CalendarDefinition(String id)
    {
        m_id = id;
    }

    public String getId()
    {
        return m_id;
    }

    public String getName()
    {
        return m_name;
    }

    public void setName(String name)
    {
        m_name = name;
    }

    public String getDescription()
    {
        return m_description;
    }

    public void setDescription(String description)
    {
        m_description = description;
    }

    public String getInfo()
    {
        return m_info;
    }

    public void setInfo(String info)
    {
        m_info = info;
    }

    public String getType()
    {
        return m_type;
    }

    public void setType(String type)
    {
        m_type = type;
    }

    public String getData()
    {
        return m_data;
    }

    public void setData(String data)
    {
        m_data = data;
    }

    public String getLastUserUpdate()
    {
        return m_lastUserUpdate;
    }

    public void setLastUserUpdate(String user)
    {
        m_lastUserUpdate = user;
    }
}
