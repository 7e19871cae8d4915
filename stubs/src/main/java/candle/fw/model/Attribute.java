// Stand-in for the portal server's client framework: not the real class. An attribute of the
// state file: -1020 id, -16002 table, -16003 column, -16009 description, -16030 application,
// -16005 data type. Types 4 and 8 hold text; the others hold numbers, stored raw as whole numbers
// with "scale" decimal places shifted in and checked against "min" and "max" when shown.
package candle.fw.model;

import com.objectspace.jgl.Array;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.w3c.dom.Element;

public class Attribute extends PBasedModel
{
    private final Element m_definition;

    private Attribute(Element definition)
    {
        m_definition = definition;
        putProperty("-1020", definition.getAttribute("id"));
        putProperty("-16002", definition.getAttribute("table"));
        putProperty("-16003", definition.getAttribute("column"));
        putProperty("-16009", definition.getAttribute("description"));
        putProperty("-16030", definition.getAttribute("application"));
        putProperty("-16005", Integer.valueOf(definition.getAttribute("type")));
    }

    /** the attribute of that id, or null */
    public static Attribute getAttribute(String id)
    {
        Element e = PortalState.find("attribute", "id", id);
        return e == null ? null : new Attribute(e);
    }

    public static Array getAttributesInGroup(String application, String table)
    {
        Array group = new Array();
        for (Element e : PortalState.all("attribute"))
            if (e.getAttribute("application").equals(application) && e.getAttribute("table").equals(table))
                group.add(new Attribute(e));
        return group;
    }

    public boolean hasAtomize()
    {
        return "true".equals(m_definition.getAttribute("atomize"));
    }

    private int scale()
    {
        String scale = m_definition.getAttribute("scale");
        return scale.length() == 0 ? 0 : Integer.parseInt(scale);
    }

    /** raw value to shown value */
    public String unscale(String raw)
    {
        BigDecimal shown = new BigDecimal(raw).movePointLeft(scale()).stripTrailingZeros();
        return shown.scale() < 0 ? shown.setScale(0).toPlainString() : shown.toPlainString();
    }

    /** shown value to raw value */
    public String applyScale(String shown)
    {
        return new BigDecimal(shown.trim()).movePointRight(scale()).setScale(0, RoundingMode.HALF_UP).toPlainString();
    }

    public Number toNumber(String value, boolean scaled)
    {
        return Long.valueOf(scaled ? applyScale(value) : value.trim());
    }

    /** throws for a shown value that is not a number or lies out of the attribute's range */
    public void validate(String shown) throws InvalidObjException
    {
        int type = ((Number) getProperty("-16005")).intValue();
        if (type == 4 || type == 8)
            return;
        BigDecimal value;
        try {
            value = new BigDecimal(shown.trim());
        }
        catch (NumberFormatException e) {
            throw new InvalidObjException("\"" + shown + "\" is not a number");
        }
        String min = m_definition.getAttribute("min");
        String max = m_definition.getAttribute("max");
        if ((min.length() > 0 && value.compareTo(new BigDecimal(min)) < 0)
                || (max.length() > 0 && value.compareTo(new BigDecimal(max)) > 0))
            throw new InvalidObjException(shown + " is out of the range " + min + " to " + max);
    }
}
