// Stand-in for the portal server's client framework: not the real class. Predicates that belong
// together.
package candle.fw.util;

import java.util.ArrayList;
import java.util.List;

public class ExpressionList
{
    final List<ExpressionPredicate> m_predicates = new ArrayList<ExpressionPredicate>();

    public void addPredicate(ExpressionPredicate predicate)
    {
        m_predicates.add(predicate);
    }
}
