package com.valroro.o2.formula;

/**
 * Looks up a text range: length characters from offset within node.
 */
public class TextQuery extends ChildKey
{
    public LayoutNode2 node = null;
    public int offset = 0;
    public int length = 0;
}
