// Stand-in for the portal server's client framework: not the real class.
package candle.kjr.util;

public class Latin1DocumentFilter
{
    /** the index of the first character above U+00FF, or -1 */
    public static int containsNonLatin1Chars(String text)
    {
        for (int i = 0; i < text.length(); i++)
            if (text.charAt(i) > '\u00ff')
                return i;
        return -1;
    }
}
