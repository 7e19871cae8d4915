// Stand-in for the portal server's client framework: not the real class. Runs a request against
// the portal state:
//  MANAGEDSYSTEMS -16601: -1043, the type (-16605, 3 for a list) of the systems and lists so named;
//  MANAGEDSYSTEMS -16606: NODELIST, the lists (-1020) a managed system belongs to;
//  REPORT -1039: the query of that id (operation 0), saved (10) or deleted (2) on the server for
//   the user that logged in;
//  REPORT REPORT: the rows of a saved query, a page at a time, each [timestamp, value].
package candle.fw.model;

import com.objectspace.jgl.Array;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Element;

public class PBasedRequest extends PropertySet
{
    /** the queries saved on the portal server, by id */
    private static final HashMap s_queries = new HashMap();

    private final String m_type;

    private final int m_operation;

    private final String m_key;

    private final Object m_id;

    private final PropertySet m_props;

    private PBasedModel m_object;

    private User m_user;

    private PropertySet m_constraints = new PropertySet();

    private int m_pageSize = 1000;

    private int m_page = 1;

    private List<PBasedArray> m_rows;

    private Object m_result;

    PBasedRequest(String type, int operation, String key, Object id, PropertySet props)
    {
        m_type = type;
        m_operation = operation;
        m_key = key;
        m_id = id;
        m_props = props;
    }

    public void setObject(PBasedModel object)
    {
        m_object = object;
    }

    /** the user a query is saved or deleted for */
    public void setUser(User user)
    {
        m_user = user;
    }

    /** the stand-in reads all rows at once, whatever is pulled */
    public void setPullSize(int rows)
    {
    }

    public void setPageSize(int rows)
    {
        m_pageSize = rows;
    }

    public void addConstraints(PropertySet constraints)
    {
        m_constraints = constraints;
    }

    public void setCursorToPage(int page)
    {
        m_page = page;
    }

    public void cleanup()
    {
        m_rows = null;
    }

    public Object getResult()
    {
        return m_result;
    }

    public void execute() throws OperationException
    {
        if (m_type.equals("MANAGEDSYSTEMS") && m_key.equals("-16601"))
            m_result = systemTypes((String) m_props.getProperty("-1020"));
        else if (m_type.equals("MANAGEDSYSTEMS") && m_key.equals("-16606"))
            m_result = listsOf((String) m_id);
        else if (m_key.equals("-1039") && (m_operation == 10 || m_operation == 2) && m_user == null)
            throw new OperationException("a query is saved or deleted only for a logged-in user");
        else if (m_key.equals("-1039") && m_operation == 10)
            s_queries.put(m_id, m_object);
        else if (m_key.equals("-1039") && m_operation == 2)
            s_queries.remove(m_id);
        else if (m_key.equals("-1039"))
            m_result = "BASELINE_TEMPLATE".equals(m_id) ? template() : s_queries.get(m_id);
        else if (m_key.equals("REPORT"))
            m_result = page();
        else
            throw new RequestNotSupportedException(m_type + " " + m_key + " is not served");
    }

    private static PBasedModel systemTypes(String name)
    {
        Array types = new Array();
        for (String tag : new String[] { "system", "list" }) {
            if (PortalState.find(tag, "name", name) != null) {
                PropertySet type = new PropertySet();
                type.putProperty("-16605", Integer.valueOf(tag.equals("list") ? 3 : 1));
                types.add(type);
            }
        }
        PBasedModel result = new PBasedModel();
        result.putProperty("-1043", types);
        return result;
    }

    private static PBasedModel listsOf(String node)
    {
        Array lists = new Array();
        for (Element e : PortalState.all("list")) {
            if (PortalState.list(e, "members").contains(node)) {
                PropertySet list = new PropertySet();
                list.putProperty("-1020", e.getAttribute("name"));
                lists.add(list);
            }
        }
        PBasedModel result = new PBasedModel();
        result.putProperty("NODELIST", lists);
        return result;
    }

    /** the historical query that baselines start from; its first formula element is the origin node */
    private static PBasedModel template()
    {
        PropertySet originNode = new PropertySet();
        originNode.putProperty("-17016", "VALUE");
        originNode.putProperty("-17018", "EQ");
        originNode.putProperty("-17019", "$NODE$");
        Array formula = new Array();
        formula.add(originNode);
        PropertySet definition = new PropertySet();
        definition.putProperty("-17007", formula);
        PBasedModel template = new PBasedModel();
        template.putProperty("-1020", "BASELINE_TEMPLATE");
        template.putProperty("-1039", definition);
        return template;
    }

    private PBasedTable page() throws OperationException
    {
        if (m_rows == null)
            m_rows = runQuery();
        PBasedTable page = new PBasedTable();
        for (int i = (m_page - 1) * m_pageSize; i < Math.min(m_rows.size(), m_page * m_pageSize); i++)
            page.add(m_rows.get(i));
        return page;
    }

    /**
     * the warehouse rows of the query's table for the NODE constraint, within the TIMESPAN of the
     * -17007 constraint and matching the query's condition elements, each [timestamp, value of the
     * selected column]
     */
    private List<PBasedArray> runQuery() throws OperationException
    {
        PBasedModel query = (PBasedModel) s_queries.get(m_id);
        if (query == null)
            throw new OperationException("no saved query " + m_id);
        PropertySet definition = (PropertySet) query.getProperty("-1039");
        String selected = (String) ((Array) definition.getProperty("-16003")).at(0);
        String table = selected.substring(0, selected.indexOf('.'));
        String column = selected.substring(selected.indexOf('.') + 1);
        boolean text = false;
        Array group = Attribute.getAttributesInGroup((String) query.getProperty("-1028"), table);
        for (int i = 0; i < group.size(); i++) {
            Attribute a = (Attribute) group.at(i);
            if (column.equals(a.getProperty("-16003")))
                text = isText(a);
        }
        String[] span = { "", "" };
        Array constraints = (Array) m_constraints.getProperty("-17007");
        for (int i = 0; constraints != null && i < constraints.size(); i++) {
            PropertySet element = (PropertySet) constraints.at(i);
            if ("TIMESPAN".equals(element.getProperty("-17017")))
                span = ((String) element.getProperty("-17019")).split(",", -1);
        }
        Array formula = (Array) definition.getProperty("-17007");
        List<PBasedArray> rows = new ArrayList<PBasedArray>();
        for (Element row : PortalState.all("row")) {
            String time = row.getAttribute("time");
            if (row.getAttribute("table").equals(table) && row.getAttribute("node").equals(m_constraints.getProperty("NODE"))
                    && (span[0].length() == 0 || stamp(time).compareTo(stamp(span[0])) >= 0)
                    && (span[1].length() == 0 || stamp(time).compareTo(stamp(span[1])) <= 0)
                    && meetsConditions(row, formula)) {
                String raw = row.getAttribute(column);
                rows.add(new PBasedArray(new Object[] { time, text ? (Object) raw : Long.valueOf(raw) }));
            }
        }
        return rows;
    }

    private static boolean isText(Attribute a)
    {
        int type = ((Number) a.getProperty("-16005")).intValue();
        return type == 4 || type == 8;
    }

    /** a 13 or 16 digit timestamp as 16 digits */
    private static String stamp(String ts)
    {
        return ts.length() == 13 ? ts + "000" : ts;
    }

    /** the elements after the first (the origin node, given by NODE) are conditions of equality */
    private static boolean meetsConditions(Element row, Array formula)
    {
        for (int i = 1; i < formula.size(); i++) {
            PropertySet condition = (PropertySet) formula.at(i);
            Attribute a = Attribute.getAttribute((String) condition.getProperty("-17017"));
            String value = (String) condition.getProperty("-17019");
            if (!row.getAttribute((String) a.getProperty("-16003")).equals(isText(a) ? value : a.applyScale(value)))
                return false;
        }
        return true;
    }
}
