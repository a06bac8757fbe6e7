package com.valroro.text;

/** The engine's list of values; the items are kept by ArrayValue. */
public class NodeList extends ArrayValue
{
    public NodeList()
    {
        super();
    }
}
