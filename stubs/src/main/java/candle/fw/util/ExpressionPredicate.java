// Stand-in for the portal server's client framework: not the real class. One comparison of an
// expression: column, how it is read, operator, value, and the connector to the one before.
package candle.fw.util;

import candle.fw.model.PropertySet;

public class ExpressionPredicate
{
    private final PropertySet m_element = new PropertySet();

    public ExpressionPredicate(String column, Object function, String operator, String value, String connector)
    {
        m_element.putProperty("-17008", connector);
        m_element.putProperty("-17016", function);
        m_element.putProperty("-17017", column);
        m_element.putProperty("-17018", operator);
        m_element.putProperty("-17019", value);
    }

    /** the predicate as a formula element */
    public PropertySet toFormulaElement()
    {
        return m_element;
    }
}
