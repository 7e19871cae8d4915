// Stand-in for the portal server's client framework: not the real class.
package candle.fw.model;

import candle.fw.util.ExpressionDefinition;

import com.objectspace.jgl.Array;

public class ExpressionHelper
{
    /** the expression as the formula Array (-17007) that requests carry */
    public static Array createExpressionSet(ExpressionDefinition definition, boolean unused1, boolean unused2)
    {
        return definition.toFormula();
    }
}
