package com.valroro.text;

/** The engine's list of values; the items are kept by ArrayValue. */
public class NodeList extends ArrayValue
{
    public NodeList()
    {
        super();
    }

    /**
     * An empty list sized for about capacity items. ArrayValue keeps its storage at the exact item
     * count (insertAt grows it up to the index), so the capacity is only a hint.
     */
    public NodeList(int capacity)
    {
        super();
    }

    /** Takes other's items (the same objects, in order) in place of its own; null empties it. */
    public void setFrom(ArrayValue other)
    {
        this.elements = other != null && other.elements != null ? other.elements.clone() : null;
    }

    /** Appends other's items (the same objects, in order) after its own; null adds nothing. */
    public void addAll(ArrayValue other)
    {
        for (int i = 0, n = other != null ? other.size() : 0; i < n; i++) {
            add(other.get(i));
        }
    }
}
