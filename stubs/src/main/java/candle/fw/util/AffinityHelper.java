// Stand-in for the portal server's client framework: not the real class. The affinity
// dictionaries, built from the products and managed systems of the portal state.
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

    /** managed system name to its affinity */
    public static HashMap createAffinityMapDict()
    {
        HashMap dict = new HashMap();
        for (Element e : PortalState.all("system"))
            dict.put(e.getAttribute("name"), e.getAttribute("affinity"));
        return dict;
    }

    /** the affinities of a product, or null for an unknown product */
    public static Array getAffinitiesForProduct(String productCode)
    {
        return (Array) createAffinityDataDict().get(productCode);
    }
}
