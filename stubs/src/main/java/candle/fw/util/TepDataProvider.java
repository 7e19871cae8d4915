// Stand-in for the portal server's client framework: not the real class. Connects to the portal
// server, here the state file named by portal.data, and logs users in against its users.
package candle.fw.util;

import candle.fw.model.PortalState;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestContext;
import candle.fw.model.RequestException;
import candle.fw.model.User;
import candle.fw.model.UserManager;

import java.io.IOException;

import org.w3c.dom.Element;

public class TepDataProvider
{
    public TepDataProvider(RequestContext context) throws IOException
    {
        PortalState.load();
    }

    /** the user, when the password is right; else error -109 */
    public User authorizeUser(String name, String password) throws RequestException
    {
        Element e = PortalState.find("user", "name", name);
        if (e == null || !e.getAttribute("password").equals(password)) {
            PropertySet props = new PropertySet();
            props.putProperty("-1020", name);
            throw new RequestException(-109, props);
        }
        User user = new User(name, PortalState.list(e, "permissions"));
        user.putProperty("-1024", e.getAttribute("version"));
        UserManager.setDefaultUser(user);
        return user;
    }
}
