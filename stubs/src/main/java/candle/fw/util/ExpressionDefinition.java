// Stand-in for the portal server's client framework: not the real class. A named expression made
// of predicate lists.
package candle.fw.util;

import com.objectspace.jgl.Array;

import java.util.ArrayList;
import java.util.List;

public class ExpressionDefinition
{
    private final List<ExpressionList> m_lists = new ArrayList<ExpressionList>();

    public ExpressionDefinition(String name)
    {
    }

    public void addExpression(ExpressionList list, String connector)
    {
        m_lists.add(list);
    }

    /** every predicate as a formula element, in order */
    public Array toFormula()
    {
        Array formula = new Array();
        for (ExpressionList list : m_lists)
            for (ExpressionPredicate predicate : list.m_predicates)
                formula.add(predicate.toFormulaElement());
        return formula;
    }
}
