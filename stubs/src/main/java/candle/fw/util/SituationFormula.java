// Stand-in for the portal server's client framework: not the real class. Compiles a situation
// formula such as "*IF *VALUE Table.Attr *GT 90 *AND *VALUE Table.Other *LT 5" far enough to name
// its attributes: the word after each *VALUE, in order.
package candle.fw.util;

import com.objectspace.jgl.Array;

public class SituationFormula
{
    private final String m_formula;

    private Array m_attributeNames;

    public SituationFormula(String situationName, String formula)
    {
        m_formula = formula;
    }

    public void compileFormula()
    {
        m_attributeNames = new Array();
        String[] words = m_formula.trim().split("\\s+");
        for (int i = 0; i + 1 < words.length; i++)
            if (words[i].equals("*VALUE"))
                m_attributeNames.add(words[i + 1]);
    }

    public Array getAttributeNames()
    {
        return m_attributeNames;
    }
}
