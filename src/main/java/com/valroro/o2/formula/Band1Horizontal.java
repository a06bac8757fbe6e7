/*
 * Cell style built by create, which constructs it and parses it with the StyleHolder; child
 * parsing comes from CellStyleBase and release frees nothing here.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class Band1Horizontal extends CellStyleBase
{
    public Band1Horizontal(Element element)
    {
        super(element);
    }

    public static Band1Horizontal create(Element element, StyleHolder styles)
    {
        Band1Horizontal instance = new Band1Horizontal(element);
        instance.parse(styles);
        return instance;
    }

    @Override
    public void release()
    {

    }
}
