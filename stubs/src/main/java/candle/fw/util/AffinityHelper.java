// Stand-in for the portal server's client framework: not the real class. The affinity
// dictionaries; only the products and their affinities are needed.
package candle.fw.util;

import candle.fw.model.PortalState;

import com.objectspace.jgl.Array;

import java.util.HashMap;

import org.w3c.dom.Element;

public class AffinityHelper
{
    /** product code to an Array of its affinities */
    public static HashMap createAffinityDataDict()
    {
        HashMap dict = new HashMap();
        for (Element e : PortalState.all("product"))
            dict.put(e.getAttribute("code"), new Array(PortalState.list(e, "affinities").toArray()));
        return dict;
    }

    /** the stand-in's affinities carry no symbols */
    public static HashMap createAffinitySymbolDict()
    {
        return new HashMap();
    }

    /** the stand-in reads each managed system's affinity from the portal state when asked */
    public static HashMap createAffinityMapDict()
    {
        return new HashMap();
    }

    /** the affinities of a product, or null for an unknown product */
    public static Array getAffinitiesForProduct(String productCode)
    {
        return (Array) createAffinityDataDict().get(productCode);
    }
}
