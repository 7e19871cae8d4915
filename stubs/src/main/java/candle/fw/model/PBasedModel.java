// Stand-in for the portal server's client framework: not the real class. An object of the portal
// (situation, user, attribute, query) described by its properties.
package candle.fw.model;

public class PBasedModel extends PropertySet
{
}
