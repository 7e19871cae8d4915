// Stand-in for the portal server: not the real server. Everything the stand-in framework serves
// is read from one XML state file, named by the system property portal.data, and the changes the
// commands make (overrides, calendar entries) are written back to the same file.
package candle.fw.model;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class PortalState
{
    private static File s_file;

    private static Document s_state;

    private PortalState()
    {
    }

    /** reads the state file; without one there is no portal server to talk to */
    public static void load() throws IOException
    {
        String name = System.getProperty("portal.data");
        if (name == null || !new File(name).isFile())
            throw new IOException("no portal server: state file " + name + " not found");
        s_file = new File(name);
        try {
            s_state = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(s_file);
        }
        catch (Exception e) {
            throw new IOException("portal server state " + name + " cannot be read", e);
        }
    }

    /** writes the state back to its file */
    public static void save()
    {
        try {
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(s_state),
                    new StreamResult(s_file));
        }
        catch (Exception e) {
            throw new IllegalStateException("portal server state " + s_file + " cannot be written", e);
        }
    }

    /** the root element, whose attributes hold the portal's settings */
    public static Element root()
    {
        return s_state.getDocumentElement();
    }

    public static List<Element> all(String tag)
    {
        List<Element> found = new ArrayList<Element>();
        NodeList nodes = s_state.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++)
            found.add((Element) nodes.item(i));
        return found;
    }

    /** the first element of that tag whose attribute has that value, or null */
    public static Element find(String tag, String attribute, String value)
    {
        for (Element e : all(tag))
            if (e.getAttribute(attribute).equals(value))
                return e;
        return null;
    }

    public static Element add(String tag)
    {
        Element e = s_state.createElement(tag);
        root().appendChild(e);
        return e;
    }

    public static void remove(Element e)
    {
        e.getParentNode().removeChild(e);
    }

    /** the comma separated values of an attribute, none for an empty one */
    public static List<String> list(Element e, String attribute)
    {
        List<String> values = new ArrayList<String>();
        for (String v : e.getAttribute(attribute).split(","))
            if (v.trim().length() > 0)
                values.add(v.trim());
        return values;
    }
}
