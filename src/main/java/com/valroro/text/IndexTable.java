package com.valroro.text;

/**
 * A row or column index kept as a list item, so the lists of pending indices can be searched
 * with the IntValue lookups. lookup gives a new item that no list owns yet.
 */
public class IndexTable extends IntValue
{
    private static final IndexTable INSTANCE = new IndexTable(-1);

    public IndexTable(int value)
    {
        super(value);
    }

    public static IndexTable instance()
    {
        return INSTANCE;
    }

    public IndexTable lookup(int index)
    {
        return new IndexTable(index);
    }

    public int index()
    {
        return getValue();
    }
}
