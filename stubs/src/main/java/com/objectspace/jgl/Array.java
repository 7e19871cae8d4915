// Stand-in for JGL's Array, which no registry serves: not the real class. Only the members that
// the commands call, kept in a java.util.ArrayList.
package com.objectspace.jgl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;

public class Array
{
    private final ArrayList m_items = new ArrayList();

    public Array()
    {
    }

    public Array(Object[] items)
    {
        m_items.addAll(Arrays.asList(items));
    }

    public void add(Object item)
    {
        m_items.add(item);
    }

    public Object at(int index)
    {
        return m_items.get(index);
    }

    public int size()
    {
        return m_items.size();
    }

    public boolean isEmpty()
    {
        return m_items.isEmpty();
    }

    public Enumeration elements()
    {
        return Collections.enumeration(m_items);
    }

    public Object remove(int index)
    {
        return m_items.remove(index);
    }

    public String toString()
    {
        return m_items.toString();
    }
}
