/*
 * Cell style built by create, which constructs it and parses it with the StyleHolder; child
 * handling is inherited from CellStyleBase and release adds no disposal.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class Band2Horizontal extends CellStyleBase
{
    public Band2Horizontal(Element element)
    {
        super(element);
    }

    public static Band2Horizontal create(Element element, StyleHolder styles)
    {
        Band2Horizontal instance = new Band2Horizontal(element);
        instance.parse(styles);
        return instance;
    }

    @Override
    public void release()
    {

    }
}
