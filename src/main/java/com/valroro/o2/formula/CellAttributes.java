/*
 * Holds three char attributes (flags, value and extra), all zero on construction, with plain
 * getters and setters; release frees nothing.
 */
package com.valroro.o2.formula;

class CellAttributes extends Node
{
    protected char flags;
    protected char value;
    protected char extra;

    public CellAttributes()
    {
        flags = '\0';
        value = '\0';
        extra = '\0';
    }

    @Override
    public void onAttached(Node node)
    {
        super.onAttached(node);
        // The cast requires the attached node to be a CellAttributes; any other node throws
        // ClassCastException after super.onAttached has already run.
        CellAttributes other = (CellAttributes)node;
        setFlags(other.getFlags());
        setValue(other.getValue());
        setExtra(other.getExtra());
    }

    public void setFlags(char newFlags)
    {
        flags = newFlags;
    }

    public void setValue(char newValue)
    {
        value = newValue;
    }

    public void setExtra(char newExtra)
    {
        extra = newExtra;
    }

    public char getFlags()
    {
        return flags;
    }

    public char getValue()
    {
        return value;
    }

    public char getExtra()
    {
        return extra;
    }

    @Override
    public void release()
    {
    }
}
