package com.valroro.base;

import java.util.ArrayList;

/**
 * A list of engine objects that a collector fills (for example the comments of a page range) and a
 * view reads back by index, in the order they were added.
 */
public class ObjectList
{
    private final ArrayList<Object> items = new ArrayList<Object>();

    public ObjectList()
    {
    }

    public void add(Object item)
    {
        items.add(item);
    }

    public Object get(int index)
    {
        return items.get(index);
    }

    public int getCount()
    {
        return items.size();
    }
}
