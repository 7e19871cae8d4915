// Stand-in for the portal server's client framework: not the real class. The affinity of a
// managed system: the systems string of its agent type and the features (numbers) it supports.
package candle.kjr.util;

import candle.fw.model.PortalState;

import java.util.List;

public class Affinity
{
    private final String m_systems;

    private final List<String> m_features;

    public Affinity(String systems, List<String> features)
    {
        m_systems = systems;
        m_features = features;
    }

    /** the stand-in reads affinities from the portal state when asked, so it keeps no maps */
    public static void loadApplicationMap(Object dataDict, Object symbolDict, Object mapDict)
    {
    }

    /** the affinity of the portal server's hub (the state's cmsAffinity) */
    public static Affinity getCMSAffinity()
    {
        return new Affinity(PortalState.root().getAttribute("cmsAffinity"), List.of());
    }

    public Object systems()
    {
        return m_systems;
    }

    public boolean isFeatureSupported(int feature)
    {
        return m_features.contains(String.valueOf(feature));
    }
}
