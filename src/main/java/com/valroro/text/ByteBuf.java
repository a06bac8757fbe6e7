package com.valroro.text;

/**
 * One int passed by reference: a cursor, offset, length or result that the callee reads and
 * moves. The accessor names differ between callers; they all reach the same value.
 */
public class ByteBuf
{
    /** Passed where the callee's result is not read back. */
    public static final ByteBuf EMPTY = new ByteBuf();

    private int value;

    public ByteBuf()
    {
    }

    public ByteBuf(int value)
    {
        this.value = value;
    }

    public int get()
    {
        return value;
    }

    public int getValue()
    {
        return value;
    }

    public int value()
    {
        return value;
    }

    public int getPosition()
    {
        return value;
    }

    public int position()
    {
        return value;
    }

    public int getOffset()
    {
        return value;
    }

    public int getIndex()
    {
        return value;
    }

    public int getLength()
    {
        return value;
    }

    public int getLimit()
    {
        return value;
    }

    public int getSize()
    {
        return value;
    }

    public int size()
    {
        return value;
    }

    public int length()
    {
        return value;
    }

    public void set(int value)
    {
        this.value = value;
    }

    public void setValue(int value)
    {
        this.value = value;
    }

    public void setPosition(int value)
    {
        this.value = value;
    }

    public void setOffset(int value)
    {
        this.value = value;
    }

    public void setIndex(int value)
    {
        this.value = value;
    }

    public void setLength(int value)
    {
        this.value = value;
    }

    public void setLimit(int value)
    {
        this.value = value;
    }

    public void setSize(int value)
    {
        this.value = value;
    }

    public void setInt(int value)
    {
        this.value = value;
    }

    public void write(int value)
    {
        this.value = value;
    }

    public void reserve(int value)
    {
        this.value = value;
    }

    /** Holds no resources; kept for callers that release their out-parameters. */
    public void release()
    {
    }
}
