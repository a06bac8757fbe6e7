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

    public int size()
    {
        return this.elements != null ? this.elements.length : 0;
    }
}
