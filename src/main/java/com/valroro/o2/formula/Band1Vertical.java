/*
 * Cell style built by create, which constructs it and runs parse with the StyleHolder; children
 * are handled by CellStyleBase and release frees nothing here.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class Band1Vertical extends CellStyleBase
{
    public Band1Vertical(Element element)
    {
        super(element);
    }

    public static Band1Vertical create(Element element, StyleHolder styles)
    {
        Band1Vertical instance = new Band1Vertical(element);
        instance.parse(styles);
        return instance;
    }

    @Override
    public void release()
    {

    }
}
