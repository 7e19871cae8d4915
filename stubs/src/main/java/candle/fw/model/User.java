// Stand-in for the portal server's client framework: not the real class. A portal user as the
// state file holds it: name, permissions and (-1024) the server version.
package candle.fw.model;

import java.util.List;

public class User extends PBasedModel
{
    private final String m_name;

    private final List<String> m_permissions;

    public User(String name, List<String> permissions)
    {
        m_name = name;
        m_permissions = permissions;
    }

    public String getName()
    {
        return m_name;
    }

    public boolean isPermitted(String permission)
    {
        return m_permissions.contains(permission);
    }

    public String toString()
    {
        return m_name;
    }
}
