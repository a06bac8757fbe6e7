/*
 * Cell style built by create, which constructs it and runs parse with the StyleHolder; child
 * handling is inherited from CellStyleBase and release adds no disposal.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class Band2Vertical extends CellStyleBase
{
    public Band2Vertical(Element element)
    {
        super(element);
    }

    public static Band2Vertical create(Element element, StyleHolder styles)
    {
        Band2Vertical instance = new Band2Vertical(element);
        instance.parse(styles);
        return instance;
    }

    @Override
    public void release()
    {

    }
}
