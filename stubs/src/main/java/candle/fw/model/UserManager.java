// Stand-in for the portal server's client framework: not the real class. Holds the user that
// logged in last and the user the current work runs for.
package candle.fw.model;

public class UserManager
{
    private static User s_defaultUser;

    private static User s_currentUser;

    public static User getDefaultUser()
    {
        return s_defaultUser;
    }

    public static void setDefaultUser(User user)
    {
        s_defaultUser = user;
    }

    public static void setCurrentUser(User user)
    {
        s_currentUser = user;
    }
}
