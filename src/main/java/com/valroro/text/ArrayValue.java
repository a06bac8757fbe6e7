package com.valroro.text;

public class ArrayValue extends BaseValue {
    protected Object[] elements = null;

    public ArrayValue()
    {
        super();
        this.elements = null;
    }

    /**
     * Matches by reference, not equals. A miss returns Integer.MAX_VALUE rather than -1; for
     * example, size 3 with no match.
     */
    public int indexOf(BaseValue obj)
    {
        int index = this.size();
        while (--index >= 0 && this.elements[index] != obj);
        return index != -1 ? index : Integer.MAX_VALUE;
    }

    public ArrayValue reset()
    {
        super.clear();
        this.elements = null;
        return this;
    }

    @Override
    public BaseValue clear()
    {
        return this.reset();
    }

    public BaseValue get(int i)
    {
        return (BaseValue) this.elements[i];
    }

    public int count()
    {
        return size();
    }

    public int size()
    {
        return this.elements != null ? this.elements.length : 0;
    }

    public void add(BaseValue item)
    {
        int n = this.size();
        Object[] items = new Object[n + 1];
        if (n > 0) {
            System.arraycopy(this.elements, 0, items, 0, n);
        }
        items[n] = item;
        this.elements = items;
    }

    public void removeAt(int index)
    {
        int n = this.size();
        Object[] items = new Object[n - 1];
        System.arraycopy(this.elements, 0, items, 0, index);
        System.arraycopy(this.elements, index + 1, items, index, n - index - 1);
        this.elements = items;
    }

    /** Puts item at index; a list shorter than that is first filled up with nulls. */
    public void set(int index, BaseValue item)
    {
        int n = this.size();
        if (index >= n) {
            Object[] items = new Object[index + 1];
            if (n > 0) {
                System.arraycopy(this.elements, 0, items, 0, n);
            }
            this.elements = items;
        }
        this.elements[index] = item;
    }

    /** Puts item at index; an index past the end (callers pass Integer.MAX_VALUE) appends it. */
    public void insert(int index, BaseValue item)
    {
        int n = this.size();
        if (index > n) {
            index = n;
        }
        Object[] items = new Object[n + 1];
        if (n > 0) {
            System.arraycopy(this.elements, 0, items, 0, index);
            System.arraycopy(this.elements, index, items, index + 1, n - index);
        }
        items[index] = item;
        this.elements = items;
    }
}
